package com.lanreza.starhalo.task;

import com.lanreza.starhalo.activation.ActivationLauncher;

/**
 * Runs once the install referrer has named a channel: activation starts again so the install
 * report carries that channel.
 */
public class ReferrerTracker {
    public static void track() {
        ActivationLauncher.resetActivation();
    }
}
