package com.elravo.sdk.business.waterfall;

import com.elravo.sdk.business.adcore.BaseAd;
import com.elravo.sdk.util2.ThreadManager;

/**
 * Two-slot gate for ad network loads: one loading ad (current) and one queued ad (waiting). Each
 * slot entry expires after 120 s, so a stuck load cannot block the gate forever.
 */
public final class AdnLoadSlots {

    BaseAd waiting;
    BaseAd current;

    private long waitingSetTime;
    private long currentSetTime;

    /**
     * @return -1：未成功加入队列 0：当前有 adn 正在加载，无法加载广告。
     *         1，加载广告
     */
    public final int offer(BaseAd baseAdn) {
        synchronized (this) {
            // 120 * 1000 ms = 120 s. An entry older than that counts as a free slot.
            if (System.currentTimeMillis() - currentSetTime > 120 * 1000) {
                current = null;
            }
            if (System.currentTimeMillis() - waitingSetTime > 120 * 1000) {
                waiting = null;
            }
            // baseAdn is only taken when a slot is free. The waiting ad is promoted into current
            // when it offers itself again (release reloads it); any other ad takes the free current
            // slot and the waiting ad stays queued.
            if (current == null || waiting == null) {
                if (current == null) {
                    if (waiting == baseAdn) {
                        current = waiting;
                        waiting = null;
                        currentSetTime = System.currentTimeMillis();
                    } else {
                        current = baseAdn;
                        currentSetTime = System.currentTimeMillis();
                    }
                } else {
                    waiting = baseAdn;
                    waitingSetTime = System.currentTimeMillis();
                }

                // 1 means baseAdn holds current and the caller may load now. 0 means the ad is
                // queued behind current.
                return current == baseAdn && waiting != baseAdn ? 1 : 0;
            }
            // Both slots are occupied and fresh, so the offer is rejected.
            return -1;
        }
    }

    public final void release(final BaseAd baseAdn) {

        // Runs on a background thread, so the slots change after release returns.
        ThreadManager.execute(new Runnable() {
            @Override
            public final void run() {
                synchronized (AdnLoadSlots.this) {
                    if (current == baseAdn) {
                        current = null;
                    } else {
                        (new String[1])[0] = "update adn state error, this is not allowed, baseAdn = " + baseAdn;
                    }
                    if (waiting != null && current == null) {
                        (new String[1])[0] = "continue load next node";
                        // Loads the waiting ad while the lock is still held; its loadAd offers it
                        // again, which moves it into current. A release by an ad that no longer
                        // holds current leaves the waiting ad for the holder's own release.
                        waiting.loadAd(waiting.getAdCallBack());
                    } else {
                        (new String[1])[0] = "mWaitingAdn is invalidate, no adn need continue load";
                    }
                }
            }
        });
    }
}
