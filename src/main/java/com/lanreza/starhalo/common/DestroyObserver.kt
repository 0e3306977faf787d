/*
 * Cancels a LifecycleScope's job once its owner's lifecycle reaches DESTROYED. It checks the
 * scope's owner state on every event and does not look at the event type.
 */
package com.lanreza.starhalo.common

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class DestroyObserver(private val scope: LifecycleScope) : LifecycleEventObserver{
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (scope.lifecycleOwner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            //生命周期已销毁，取消协程
            scope.job.cancel()
        }

    }
}
