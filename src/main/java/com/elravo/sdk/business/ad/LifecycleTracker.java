/*
 * Process-wide singleton that fans Activity lifecycle callbacks out to LifecycleListener objects.
 * Listeners are held by WeakReference, so registering does not keep a listener alive. addListener
 * and removeListener change the list inside tasks posted to ThreadManager handler 2. The on*
 * methods iterate the list on whatever thread Android invokes them. Events arrive only after the
 * tracker is passed to Application.registerActivityLifecycleCallbacks.
 */
package com.elravo.sdk.business.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.elravo.sdk.util2.ThreadManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static LifecycleTracker instance = new LifecycleTracker();
    /**
     * Entries whose listener was collected are never pruned: dispatch skips them, and
     * removeListener cannot match them, so they stay in the list.
     */
    private List<WeakReference<LifecycleListener>> listeners = new ArrayList();

    public static LifecycleTracker getInstance() {
        return instance;
    }

    private LifecycleTracker() {
    }

    /**
     * Each live listener receives the event in registration order, and cleared references are
     * skipped; the other dispatch methods follow the same loop.
     */
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            LifecycleListener lifecycleListener = (LifecycleListener) ((WeakReference) it.next()).get();
            if (lifecycleListener != null) {
                lifecycleListener.onCreated(activity);
            }
        }
    }

    /**
     * Registration is deferred until the posted task runs, so an activity event dispatched before
     * then does not reach this listener. Identity (==) comparison keeps the same object from being
     * added twice.
     */
    public final void addListener(final LifecycleListener lifecycleListener) {
        ThreadManager.postOnHandler(2, new Runnable() {
            public final void run() {
                Iterator it = LifecycleTracker.this.listeners.iterator();
                boolean alreadyAdded = false;
                while (true) {
                    if (it.hasNext()) {
                        LifecycleListener existing = (LifecycleListener) ((WeakReference) it.next()).get();
                        if (existing != null && existing == lifecycleListener) {
                            alreadyAdded = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (!alreadyAdded) {
                    LifecycleTracker.this.listeners.add(new WeakReference(lifecycleListener));
                }
            }
        });
    }

    /**
     * Also deferred through handler 2. It drops the first live entry identical to the listener and
     * stops there, which suffices because addListener never stores duplicates.
     */
    public final void removeListener(final LifecycleListener lifecycleListener) {
        ThreadManager.postOnHandler(2, new Runnable() {
            public final void run() {
                Iterator it = LifecycleTracker.this.listeners.iterator();
                while (true) {
                    if (it.hasNext()) {
                        WeakReference weakReference = (WeakReference) it.next();
                        LifecycleListener existing = (LifecycleListener) weakReference.get();
                        if (existing != null && existing == lifecycleListener) {
                            // Removing through the list instead of the iterator is safe only
                            // because the loop breaks immediately, so the iterator is never
                            // advanced afterwards.
                            LifecycleTracker.this.listeners.remove(weakReference);
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        });
    }

    public final void onActivityStarted(Activity activity) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            LifecycleListener lifecycleListener = (LifecycleListener) ((WeakReference) it.next()).get();
            if (lifecycleListener != null) {
                lifecycleListener.onStarted(activity);
            }
        }
    }

    public final void onActivityResumed(Activity activity) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            LifecycleListener lifecycleListener = (LifecycleListener) ((WeakReference) it.next()).get();
            if (lifecycleListener != null) {
                lifecycleListener.onResumed(activity);
            }
        }
    }

    public final void onActivityPaused(Activity activity) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            LifecycleListener lifecycleListener = (LifecycleListener) ((WeakReference) it.next()).get();
            if (lifecycleListener != null) {
                lifecycleListener.onPaused(activity);
            }
        }
    }

    public final void onActivityStopped(Activity activity) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            LifecycleListener lifecycleListener = (LifecycleListener) ((WeakReference) it.next()).get();
            if (lifecycleListener != null) {
                lifecycleListener.onStopped(activity);
            }
        }
    }

    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            LifecycleListener lifecycleListener = (LifecycleListener) ((WeakReference) it.next()).get();
            if (lifecycleListener != null) {
                lifecycleListener.onSaveInstanceState(activity, bundle);
            }
        }
    }

    /**
     * Destroy events are not forwarded, and LifecycleListener has no destroy hook.
     */
    public final void onActivityDestroyed(Activity activity) {
    }

    /**
     * Every hook defaults to doing nothing, so subclasses override only the events they need.
     */
    public static abstract class LifecycleListener {
        public void onCreated(Activity activity) {
        }

        public void onPaused(Activity activity) {
        }

        public void onResumed(Activity activity) {
        }

        public void onSaveInstanceState(Activity activity, Bundle bundle) {
        }

        public void onStarted(Activity activity) {
        }

        public void onStopped(Activity activity) {
        }
    }
}
