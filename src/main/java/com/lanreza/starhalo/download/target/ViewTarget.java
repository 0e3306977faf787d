/*
 * Adapts a view to Target2 through a weak reference, so the target does not keep the view alive,
 * and hands progress to a subclass only on the main thread.
 */
package com.lanreza.starhalo.download.target;

import android.os.Looper;
import android.view.View;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class ViewTarget implements Target2 {

    protected Reference<View> viewRef;
    protected Object tag;

    public ViewTarget(View view, Object tag) {
        viewRef = new WeakReference<>(view);
        this.tag = tag;
    }

    @Override
    public int getKey() {
        View t = this.viewRef.get();
        // Falls back to the target's identity hash once the view is collected, so the key can
        // change over the target's life.
        return t == null ? super.hashCode() : t.hashCode();
    }

    @Override
    public boolean isCleared() {
        View view = viewRef.get();
        if (view == null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean notifyProgress(int progress) {
        // Calls from any other thread return false and drop the update.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return false;
        }

        View view = viewRef.get();
        if (view != null) {
            deliverProgress(progress, view);
        } else {
            return false;
        }
        return true;
    }

    public abstract void deliverProgress(int progress, View view);
}
