// Stand-in for PlayerBase (com.kk.taurus.playerbase), which no registry serves: only the members this project
// calls, written from its callers.
package com.kk.taurus.playerbase.event;

import android.os.Bundle;

/** Player errors; receivers get them in onErrorEvent. */
public interface OnErrorEventListener {
    int ERROR_EVENT_DATA_PROVIDER_ERROR = -88000;
    int ERROR_EVENT_COMMON = -88011;
    int ERROR_EVENT_IO = -88013;

    void onErrorEvent(int eventCode, Bundle bundle);
}
