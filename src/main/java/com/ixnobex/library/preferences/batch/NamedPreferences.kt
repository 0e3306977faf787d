package com.ixnobex.library.preferences.batch

import android.content.Context
import com.ixnobex.library.preferences.api.PreferenceBatch

/**
 * A [SharedPreferencesStore] backed by the SharedPreferences file with the given name.
 */
class NamedPreferences(context: Context, name: String) :
    SharedPreferencesStore(
        context.getSharedPreferences(name, Context.MODE_PRIVATE)
    ) {
    /**
     * Create an instance of [PreferenceBatch] to perform batch data read and write operations.
     */
    override fun batch(syncExecute: Boolean): PreferenceBatch {
        // Each call returns a new BatchEditor with its own empty queue, so callers never share
        // pending operations.
        return BatchEditor(sharedPref, syncExecute)
    }
}
