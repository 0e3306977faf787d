/*
 * Integer codes for download states: none 0, running and paused as the bits 1 and 2, done 3.
 */
package com.lanreza.starhalo.download;

public class DownloadState {
    public static int STATE_NONE = 0;
    public static int STATE_RUNNING = 1 << 0;
    public static int STATE_PAUSED = 1 << 1;
    public static int STATE_DONE = 3;
}
