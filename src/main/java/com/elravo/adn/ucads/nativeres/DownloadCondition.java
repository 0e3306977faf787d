/*
 * Lets a download ask whether it may go on, take network-state changes and report a priority.
 */
package com.elravo.adn.ucads.nativeres;

import android.net.NetworkInfo;

public interface DownloadCondition {

    boolean canDownload();

    void onStateChanged(NetworkInfo.State state);

    int getPriority();
}
