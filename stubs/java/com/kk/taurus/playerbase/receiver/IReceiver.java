// Stand-in for PlayerBase (com.kk.taurus.playerbase), which no registry serves: only the members this project
// calls, written from its callers.
package com.kk.taurus.playerbase.receiver;

import android.os.Bundle;

/** A part of a video view (cover or invisible helper) that hears the player's events. */
public interface IReceiver {
    void bindGroup(IReceiverGroup receiverGroup);

    void bindReceiverEventListener(OnReceiverEventListener listener);

    void bindStateGetter(PlayerStateGetter stateGetter);

    void onReceiverBind();

    void onReceiverUnBind();

    void onPlayerEvent(int eventCode, Bundle bundle);

    void onErrorEvent(int eventCode, Bundle bundle);

    void onReceiverEvent(int eventCode, Bundle bundle);

    void setKey(String key);

    String getKey();
}
