/*
 * Creates a VideoPlayer that reports its events to playCallback.
 */
package com.elravo.api.http;

public interface PlayerFactory {

    VideoPlayer create(PlayCallback playCallback);

}
