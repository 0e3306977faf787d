/*
 * Starts a referrer lookup, reports the result or a failure to one listener, and exposes the
 * referrer string.
 */
package com.ixnobex.feature.channel.source;

import com.ixnobex.feature.channel.entity.GpReferrerEntity;

public interface ReferrerSource {

    void startReferrer();

    void setListener(ReferrerListener listener);

    String getReferrer();

    interface ReferrerListener {
        void onReferrerReceived(GpReferrerEntity referrerEntity);

        void onFailure();
    }
}
