package com.elravo.sdk.business.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.elravo.sdk.util2.ThreadManager;

public final class WindowVisibilityView extends FrameLayout {
    private ViewShowListener viewShowListener;

    public WindowVisibilityView(Context context) {
        super(context);
    }

    private WindowVisibilityView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private WindowVisibilityView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public final void setViewShowListener(ViewShowListener viewShowListener2) {
        viewShowListener = viewShowListener2;
    }

    /**
     * The check is posted to handler 2, so size is read after the change. onViewShown fires on
     * every change to visible (0) while the view has nonzero width and height, not just once.
     */
    protected final void onWindowVisibilityChanged(final int i) {
        super.onWindowVisibilityChanged(i);
        ThreadManager.postOnHandler(2, new Runnable() {
            public final void run() {
                if (i == 0 && WindowVisibilityView.this.getHeight() > 0 && WindowVisibilityView.this.getWidth() > 0 && WindowVisibilityView.this.viewShowListener != null) {
                    WindowVisibilityView.this.viewShowListener.onViewShown();
                }
            }
        });
    }

    public interface ViewShowListener {
        void onViewShown();
    }
}
