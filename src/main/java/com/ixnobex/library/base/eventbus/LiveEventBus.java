/*
 * Hands out named BusLiveData channels from one process-wide map, creating each on first request.
 * Each channel counts its setValue calls. Its observe records the count at registration, so a
 * value set earlier is never passed on to an observer added later. Observers stay registered until
 * their owner is destroyed, whatever its state in between.
 */
package com.ixnobex.library.base.eventbus;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * Named channels of LiveData. An observer gets only the values set after it started observing,
 * so an event is not delivered again to a page opened later.
 */
public final class LiveEventBus {

    private static final LiveEventBus INSTANCE = new LiveEventBus();

    /**
     * Keyed by name only: with("x", A.class) and with("x", B.class) return the same channel.
     */
    private final Map<String, BusLiveData<Object>> channels = new HashMap<>();

    public static LiveEventBus get() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> BusLiveData<T> with(String key, Class<T> type) {
        BusLiveData<Object> channel = channels.get(key);
        if (channel == null) {
            channel = new BusLiveData<>();
            channels.put(key, channel);
        }
        return (BusLiveData<T>) channel;
    }

    public BusLiveData<Object> with(String key) {
        return with(key, Object.class);
    }

    public static class BusLiveData<T> extends MutableLiveData<T> {
        /**
         * Number of setValue calls so far; observe compares against it to tell new values from old
         * ones.
         */
        private int version;

        @Override
        public void setValue(T value) {
            // Incremented before super.setValue, so the wrapper already sees the higher count when
            // it is called for this value.
            version++;
            super.setValue(value);
        }

        /** Delivers until the owner is destroyed, also while it is stopped under another screen. */
        @Override
        public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
            // A destroyed owner would never send ON_DESTROY, which is what removes the wrapper, so
            // nothing is registered for it.
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
            // observeForever hands the current value to the new wrapper at once. With version 3 at
            // registration, that delivery is skipped because 3 > 3 is false, and the next setValue
            // (version 4) gets through.
            final int startVersion = version;
            final Observer<T> wrapper = new Observer<T>() {
                @Override
                public void onChanged(T value) {
                    if (version > startVersion) {
                        observer.onChanged(value);
                    }
                }
            };
            // Registered without the owner, so delivery goes on while the owner is stopped or
            // paused.
            observeForever(wrapper);
            owner.getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        // Removes both the data observer and this lifecycle observer, so neither
                        // stays attached to the owner after destruction.
                        removeObserver(wrapper);
                        source.getLifecycle().removeObserver(this);
                    }
                }
            });
        }
    }
}
