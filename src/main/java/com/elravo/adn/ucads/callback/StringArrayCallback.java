/*
 * Callback interface that delivers a string array result for a given key.
 */
package com.elravo.adn.ucads.callback;

public interface StringArrayCallback {

    void onResult(String key, String[] value);
}
