/*
 * Runnable that deletes an ad's mapping file and linked download files through
 * AdResourceManager.deleteAdInfo. It calls the callback only when that returns true; a failed
 * delete produces no callback.
 */
package com.elravo.adn.ucads.nativeres;

import com.elravo.adn.ucads.UcAdData;

public final class DeleteAdInfoTask implements Runnable {
    final AdResourceManager manager;
    final UcAdData ad;
    final AdResourceManager.ResultCallback callback;

    public DeleteAdInfoTask(AdResourceManager recource, UcAdData data, AdResourceManager.ResultCallback callback) {
        this.manager = recource;
        this.ad = data;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (AdResourceManager.deleteAdInfo(ad)) {
            callback.onSuccess();
        }
    }
}
