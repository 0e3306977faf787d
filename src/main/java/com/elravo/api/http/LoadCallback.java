/*
 * Tells an ImageLoader caller whether fetching url succeeded.
 */
package com.elravo.api.http;

public interface LoadCallback {

    void onLoaded(String url, boolean success);

}
