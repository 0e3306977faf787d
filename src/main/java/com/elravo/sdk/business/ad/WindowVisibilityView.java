package com.elravo.sdk.business.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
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

    private WindowVisibilityView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public final void setViewShowListener(ViewShowListener viewShowListener) {
        this.viewShowListener = viewShowListener;
    }

    /**
     * The check is posted to handler 2, so size is read after the change. onViewShown fires on
     * every change to visible while the view has nonzero width and height, not just once.
     */
    protected final void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
        ThreadManager.postOnHandler(2, new Runnable() {
            public final void run() {
                if (visibility == View.VISIBLE && WindowVisibilityView.this.getHeight() > 0 && WindowVisibilityView.this.getWidth() > 0 && WindowVisibilityView.this.viewShowListener != null) {
                    WindowVisibilityView.this.viewShowListener.onViewShown();
                }
            }
        });
    }

    public interface ViewShowListener {
        void onViewShown();
    }
}
