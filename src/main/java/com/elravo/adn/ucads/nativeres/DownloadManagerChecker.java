/*
 * Nudges the manager from time to time. When tasks are queued and more than getMaxCount() minutes
 * have passed since the last nudge (for example 5 gives 300000 ms), it records the time and runs a
 * normal scheduling pass.
 */
package com.elravo.adn.ucads.nativeres;

import com.elravo.adn.ucads.UcAdConfig;

public final class DownloadManagerChecker implements Runnable {
    final DownloadManager2 manager;

    public DownloadManagerChecker(DownloadManager2 dm2) {
		manager = dm2;
	}

	@Override
	public final void run() {
		if (manager.tasks.size() > 0) {
			long now = System.currentTimeMillis();
			long timeout = (UcAdConfig.getMaxCount() * 60 * 1000L);
			if (now - manager.lastCheckTime > timeout) {
				manager.lastCheckTime = System.currentTimeMillis();
				manager.schedule(null, false);
			}
		}
	}
}
