/*
 * Queues typed preference operations in call order and runs them all when takeOperations is
 * called, returning one PreferenceBatch.Operation result per queued entry. Each get call switches
 * the pending batch to read mode. A batch with no gets goes through a single
 * SharedPreferences.Editor and is saved by commit or apply, depending on syncExecute. A batch with
 * any get runs every entry one by one against a lazily built SharedPreferencesStore.
 * takeOperations then empties the queue and leaves writeMode true, so the next batch starts fresh.
 */
package com.ixnobex.library.preferences.batch

import android.content.SharedPreferences
import com.ixnobex.library.preferences.api.PreferenceBatch

/**
 * [PreferenceBatch] implement class to do SharedPreferences batch read/write operations.
 */
class BatchEditor(
    private val sharedPreferences: SharedPreferences?,
    private val syncExecute: Boolean
) : PreferenceBatch {

    /**
     * PreferenceBatch.Operation queue in call order and run in that order on takeOperations; the list is cleared
     * after each run.
     */
    private val operations = mutableListOf<Operation>()
    /**
     * Built only on first access through preferences, which only the read path uses, so a batch
     * with no gets never creates the store; it receives the same nullable SharedPreferences and
     * syncExecute flag.
     */
    private val lazyPreferences = lazy { SharedPreferencesStore(sharedPreferences, syncExecute) }

    /**
     * Stays true until a get is queued; takeOperations checks it to pick the path and sets it back
     * to true before reading, so it covers one batch at a time.
     */
    private var writeMode = true

    // operationType: 1 get, 2 put, 3 contains, 4 remove
    // dataType: 1 int, 2 boolean, 3 string, 4 long, 5 float, 6 double
    data class Operation(val operationType: Int, val dataType: Int, val key: String, val value: Any)

    override fun getInt(key: String, defValue: Int): PreferenceBatch {
        /**
         * A single get anywhere sends every queued entry, puts included, through executeReads; for
         * example putInt("a", 1) then getInt("b", 0) runs the put via writeValue and then the get
         * via readValue, in that order.
         */
        writeMode = false
        operations.add(Operation(1, 1, key, defValue))
        return this
    }

    override fun getString(key: String, defValue: String): PreferenceBatch {
        writeMode = false
        operations.add(Operation(1, 3, key, defValue))
        return this
    }

    override fun putInt(key: String, value: Int): PreferenceBatch {
        // Puts leave writeMode alone, so a batch of only puts is written with one editor.
        operations.add(Operation(2, 1, key, value))
        return this
    }

    override fun putBoolean(key: String, value: Boolean): PreferenceBatch {
        operations.add(Operation(2, 2, key, value))
        return this
    }

    override fun putString(key: String, value: String): PreferenceBatch {
        operations.add(Operation(2, 3, key, value))
        return this
    }

    override fun takeOperations(): Array<PreferenceBatch.Operation> {
        val results = if (writeMode) {
            executeWrites()
        } else {
            writeMode = true
            executeReads()
        }
        // results is a separate list from operations, so copying it before the queue is cleared
        // keeps the returned array intact.
        val array = results.toTypedArray()
        operations.clear() // clear the operations.
        return array
    }

    /**
     * Execute all the write operations at once.
     */
    private fun executeWrites(): List<PreferenceBatch.Operation> {
        // With no SharedPreferences no results are produced, and the queued entries are dropped
        // when takeOperations clears the queue.
        val editor = sharedPreferences?.edit() ?: return emptyList()
        val results = ArrayList<PreferenceBatch.Operation>(operations.size)
        operations.forEach {
            // Types other than put (2) and remove (4) throw IllegalArgumentException before the
            // editor is saved, so nothing from the batch is written.
            val result = when (it.operationType) {
                2 -> { // put
                    writeToEditor(editor, it)
                }
                4 -> { // remove
                    editor.remove(it.key)
                    it.toResult()
                }
                else -> {
                    throw IllegalArgumentException("operation type error")
                }
            }
            results.add(result)
        }
        // commit reports one outcome for the whole editor: results start as true from toResult and
        // all turn false if it fails, so two puts with a failed commit both report false; apply
        // returns nothing, so those results stay true.
        if (syncExecute) {
            // true: set successful, false: set failed.
            if (!editor.commit()) { // set all the operations with false values.
                results.forEach { it.setResult(false) }
            }
        } else {
            editor.apply()
        }
        return results
    }

    /**
     * Execute all the read operations.
     */
    private fun executeReads(): List<PreferenceBatch.Operation> {
        val results = ArrayList<PreferenceBatch.Operation>(operations.size)
        operations.forEach {
            // Each entry runs separately against the store, so each result carries its own value
            // or success flag rather than one shared outcome.
            val result = when (it.operationType) {
                1 -> { // read
                    readValue(it)
                }
                2 -> { // write
                    writeValue(it)
                }
                3 -> { // contains
                    // contains and remove put the store's Boolean answer in the result's value
                    // slot.
                    val value = preferences.contains(it.key)
                    PreferenceBatch.Operation(it.key, value, it.dataType, it.operationType)
                }
                4 -> { // delete
                    val value = preferences.remove(it.key)
                    PreferenceBatch.Operation(it.key, value, it.dataType, it.operationType)
                }
                else -> {
                    throw IllegalArgumentException("operation type error")
                }
            }
            results.add(result)
        }
        return results
    }

    /**
     * Write a value in a SharedPreferences.Editor.
     */
    private fun writeToEditor(editor: SharedPreferences.Editor, operation: Operation): PreferenceBatch.Operation {
        val key = operation.key
        when (operation.dataType) {
            1 -> {
                editor.putInt(key, operation.value as Int)
            }
            2 -> {
                editor.putBoolean(key, operation.value as Boolean)
            }
            3 -> {
                editor.putString(key, operation.value as String)
            }
            4 -> {
                editor.putLong(key, operation.value as Long)
            }
            5 -> {
                editor.putFloat(key, operation.value as Float)
            }
            6 -> {
                // The editor has no double method, so the value is saved as its toString text,
                // e.g. 1.5 becomes "1.5".
                editor.putString(key, (operation.value as Double).toString())
            }
            else -> {
                throw IllegalArgumentException("data type error")
            }
        }
        return operation.toResult()
    }

    /**
     * Marks an entry successful before saving; executeWrites may turn it false after a failed
     * commit.
     */
    private fun Operation.toResult() = PreferenceBatch.Operation(key, true, dataType, operationType)

    /**
     * Write a value in a [SharedPreferences].
     */
    private fun writeValue(operation: Operation): PreferenceBatch.Operation {
        // Each store put returns a Boolean, which becomes the result value for that entry.
        val value: Boolean = with(preferences) {
            val key = operation.key
            when (operation.dataType) {
                1 -> {
                    putInt(key, operation.value as Int)
                }
                2 -> {
                    putBoolean(key, operation.value as Boolean)
                }
                3 -> {
                    putString(key, operation.value as String)
                }
                4 -> {
                    putLong(key, operation.value as Long)
                }
                5 -> {
                    putFloat(key, operation.value as Float)
                }
                6 -> {
                    putDouble(key, operation.value as Double)
                }
                else -> {
                    throw IllegalArgumentException("data type error")
                }
            }
        }
        return PreferenceBatch.Operation(operation.key, value, operation.dataType, operation.operationType)
    }

    /**
     * Read a value form a [SharedPreferences].
     */
    private fun readValue(operation: Operation): PreferenceBatch.Operation {
        // The queued default is passed as the fallback, so its type must match dataType or the
        // cast throws ClassCastException.
        val value: Any = with(preferences) {
            val key = operation.key
            when (operation.dataType) {
                1 -> {
                    getInt(key, operation.value as Int)
                }
                2 -> {
                    getBoolean(key, operation.value as Boolean)
                }
                3 -> {
                    getString(key, operation.value as String)
                }
                4 -> {
                    getLong(key, operation.value as Long)
                }
                5 -> {
                    getFloat(key, operation.value as Float)
                }
                6 -> {
                    getDouble(key, operation.value as Double)
                }
                else -> {
                    throw IllegalArgumentException("data type error")
                }
            }
        }
        return PreferenceBatch.Operation(operation.key, value, operation.dataType, operation.operationType)
    }

    /**
     * Resolves lazyPreferences on first use, creating the store then.
     */
    private val preferences: SharedPreferencesStore
        get() = lazyPreferences.value
}
