/*
 * Implements the batch by queuing closures over a backing Preferences, and the store is not
 * touched until takeOperations runs them in the order they were added. Each closure turns its call
 * into an Operation whose result is the read value or the write's success flag. For example,
 * putInt("a", 1).getInt("a", 0).takeOperations() gives two records with results true (if the write
 * succeeds) and 1, because the write runs before the read.
 */
package com.ixnobex.library.preferences.batch

import com.ixnobex.library.preferences.api.PreferenceBatch
import com.ixnobex.library.preferences.api.Preferences

open class PreferenceBatchImpl(private val preferences: Preferences) : PreferenceBatch {
    /**
     * Pending steps in call order; takeOperations empties it.
     */
    private val actions = mutableListOf<Action>()

    override fun getInt(key: String, defValue: Int): PreferenceBatch {
        // The read happens inside toOperation, so it sees writes queued earlier in the same batch.
        actions += object : Action {
            override fun toOperation() = PreferenceBatch.Operation(
                key,
                preferences.getInt(key, defValue),
                PreferenceBatch.Operation.TYPE_INT,
                PreferenceBatch.Operation.OPERATION_GET
            )

        }
        return this
    }

    override fun getString(key: String, defValue: String): PreferenceBatch {
        actions += object : Action {
            override fun toOperation() = PreferenceBatch.Operation(
                key,
                preferences.getString(key, defValue),
                PreferenceBatch.Operation.TYPE_STRING,
                PreferenceBatch.Operation.OPERATION_GET
            )

        }
        return this
    }

    /**
     * The write is also deferred, and its Boolean return becomes the Operation result.
     */
    override fun putInt(key: String, value: Int): PreferenceBatch {
        actions += object : Action {
            override fun toOperation() = PreferenceBatch.Operation(
                key,
                preferences.putInt(key, value),
                PreferenceBatch.Operation.TYPE_INT,
                PreferenceBatch.Operation.OPERATION_PUT
            )
        }
        return this
    }

    override fun putBoolean(key: String, value: Boolean): PreferenceBatch {
        actions += object : Action {
            override fun toOperation() = PreferenceBatch.Operation(
                key,
                preferences.putBoolean(key, value),
                PreferenceBatch.Operation.TYPE_BOOLEAN,
                PreferenceBatch.Operation.OPERATION_PUT
            )
        }
        return this
    }

    override fun putString(key: String, value: String): PreferenceBatch {
        actions += object : Action {
            override fun toOperation() = PreferenceBatch.Operation(
                key,
                preferences.putString(key, value),
                PreferenceBatch.Operation.TYPE_STRING,
                PreferenceBatch.Operation.OPERATION_PUT
            )
        }
        return this
    }

    /**
     * Runs every queued action and then clears the queue, so a second call with nothing new
     * returns an empty array. If an action throws, the clear is skipped and the queue is left as
     * it was.
     */
    override fun takeOperations(): Array<PreferenceBatch.Operation> {
        return mutableListOf<PreferenceBatch.Operation>().apply {
            actions.forEach {
                add(it.toOperation())
            }
        }.toTypedArray().also {
            actions.clear()
        }
    }

    interface Action {
        fun toOperation(): PreferenceBatch.Operation
    }
}
