/*
 * Keeps at most one weakly held callback per event name on a frame layout and passes named events
 * with string arguments to it. A subclass calls dispatchEvent; when no listener is registered, or
 * its listener has been garbage-collected, the dispatch does nothing.
 */
package com.elravo.adn.ucads.nativeui;

import android.content.Context;
import android.widget.FrameLayout;

import com.elravo.adn.ucads.callback.StringArrayCallback;
import com.elravo.sdk.util2.StringUtil2;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseAdView extends FrameLayout {
    /**
     * Keyed by event name. Values are weak references, so a callback with no other strong
     * reference can be collected, and its events then reach nobody.
     */
    public Map<String, WeakReference<StringArrayCallback>> listeners = new ConcurrentHashMap<String, WeakReference<StringArrayCallback>>();

    public BaseAdView(Context context) {
        super(context);
    }

    /**
     * 注册事件的监听器
     *
     * @param event    事件名
     * @param listener 监听方法
     */
    public final void addListener(String event, StringArrayCallback listener) {
        // The first registration wins: a live listener blocks a replacement, but a collected one
        // reads as null here and is overwritten.
        if (getListener(event) == null) {
            listeners.put(event, new WeakReference<StringArrayCallback>(listener));
        }
    }

    /**
     * 清除所有的监听事件
     */
    public final void clearListeners() {
        listeners.clear();
    }

    /**
     * 触发事件
     *
     * @param event 事件名
     * @param args  参数列表
     */
    public final void dispatchEvent(String event, String[] args) {
        StringArrayCallback callback = getListener(event);
        if (callback != null) {
            callback.onResult(event, args);
        }
    }

    public final StringArrayCallback getListener(String event) {
        if (StringUtil2.isEmpty(event)) {
            return null;
        }
        WeakReference<StringArrayCallback> listener = listeners.get(event);
        if (listener == null) {
            return null;
        }
        return listener.get();
    }
}
