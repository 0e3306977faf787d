// Stand-in for PlayerBase (com.kk.taurus.playerbase), which no registry serves: only the members this project
// calls, written from its callers.
package com.kk.taurus.playerbase.receiver;

import android.content.Context;
import android.os.Bundle;

/** A receiver without a view. */
public abstract class BaseReceiver implements IReceiver {
    private final Context mContext;
    private IReceiverGroup mReceiverGroup;
    private OnReceiverEventListener mOnReceiverEventListener;
    private PlayerStateGetter mStateGetter;
    private String mKey;

    public BaseReceiver(Context context) {
        this.mContext = context;
    }

    @Override
    public final void bindGroup(IReceiverGroup receiverGroup) {
        this.mReceiverGroup = receiverGroup;
    }

    @Override
    public final void bindReceiverEventListener(OnReceiverEventListener listener) {
        this.mOnReceiverEventListener = listener;
    }

    @Override
    public final void bindStateGetter(PlayerStateGetter stateGetter) {
        this.mStateGetter = stateGetter;
    }

    @Override
    public void onReceiverBind() {
    }

    @Override
    public void onReceiverUnBind() {
    }

    protected final Context getContext() {
        return mContext;
    }

    protected final GroupValue getGroupValue() {
        return mReceiverGroup != null ? mReceiverGroup.getGroupValue() : null;
    }

    /** Null until the receiver is attached to a video view. */
    protected final PlayerStateGetter getPlayerStateGetter() {
        return mStateGetter;
    }

    /** Sends an event to the video view (its event handler and listener) and to every receiver of the group. */
    protected final void notifyReceiverEvent(int eventCode, Bundle bundle) {
        if (mOnReceiverEventListener != null) {
            mOnReceiverEventListener.onReceiverEvent(eventCode, bundle);
        }
    }

    @Override
    public final void setKey(String key) {
        this.mKey = key;
    }

    @Override
    public final String getKey() {
        return mKey;
    }

    public Object getTag() {
        return mKey != null ? mKey : getClass().getSimpleName();
    }
}
