// Stand-in for PlayerBase (com.kk.taurus.playerbase), which no registry serves: only the members this project
// calls, written from its callers; it plays through android.media.MediaPlayer or a decoder plan.
package com.kk.taurus.playerbase.event;

import android.os.Bundle;

/** Event bundles. */
public final class BundlePool {
    private BundlePool() {
    }

    public static Bundle obtain() {
        return new Bundle();
    }
}
