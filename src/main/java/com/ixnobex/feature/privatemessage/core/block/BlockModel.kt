/*
 * Keeps an in-memory set of blocked user ids that is filled from a block-list request and adjusted
 * after block or unblock requests succeed. Each public action builds a request with a matching
 * callback class and executes it. Successful results are applied on the main dispatcher while
 * holding the monitor of this object, which the @Synchronized readers also take. Registered update
 * listeners are then notified. The set stays empty until init or refresh returns data, and
 * block-status lookups pass results straight to their listener without touching the set.
 */
package com.ixnobex.feature.privatemessage.core.block

import com.ixnobex.feature.network.okhttp.NetworkRequest2.ResponseCallback
import com.ixnobex.feature.privatemessage.core.request.user.BlockListRequest
import com.ixnobex.feature.privatemessage.core.request.user.BlockStatusRequest
import com.ixnobex.feature.privatemessage.core.request.user.BlockUserRequest
import com.ixnobex.feature.privatemessage.core.request.user.entity.BlockStatusEntity
import com.ixnobex.feature.privatemessage.core.request.user.entity.BlockUserEntity
import com.ixnobex.feature.privatemessage.core.util.MsgLogger
import com.ixnobex.library.base.entity.BaseRequestEntity
import java.util.Collections
import java.util.HashSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object BlockModel {
    /**
     * Listeners are called on the main dispatcher after each applied change, and addUpdateListener
     * skips an instance that is already registered.
     */
    private val updateListeners = ArrayList<BlockUpdateListener>()
    private val blockedUids = Collections.synchronizedSet(HashSet<String>())

    fun addUpdateListener(updateListener: BlockUpdateListener) {
        if (!updateListeners.contains(updateListener)) {
            updateListeners.add(updateListener)
        }
    }

    fun init() {
        updateBlockListV2()
    }

    @Synchronized
    fun clearBlockedUids() {
        blockedUids.clear()
    }

    @Synchronized
    fun isBlocked(uid: String): Boolean {
        return blockedUids.contains(uid)
    }

    @Synchronized
    fun getBlockedUidList(): List<String> {
        // Returns a new list, so callers can iterate it after the lock is released and later
        // server updates will not change it.
        return blockedUids.toList()
    }

    fun blockUserV2(uid: String, action: BlockActionListener?) {
        // Block and unblock use the same request type and differ only in the boolean flag, true
        // here and false in unblockUserV2.
        BlockUserRequest.create(uid, true, BlockUserCallback(action, uid)).execute()
    }

    fun unblockUserV2(uid: String, action: BlockActionListener?) {
        BlockUserRequest.create(uid, false, UnblockUserCallback(action, uid)).execute()
    }

    fun refresh() {
        updateBlockListV2()
    }

    private fun updateBlockListV2() {
        BlockListRequest.create(100, UpdateBlockListCallback()).execute()
    }

    fun getBlockStatus(uid: String, listener: BlockStatusListener?) {
        BlockStatusRequest.create(uid, BlockStatusCallback(listener)).execute()
    }

    interface BlockUpdateListener {
        fun onUpdated()
        fun onBlocked(uid: String)
        fun onUnblocked(uid: String)
    }

    interface BlockActionListener {
        fun onSuccess()
        fun onFailure()
    }

    interface BlockStatusListener {
        fun onStatus(status: BlockStatusEntity)
        fun onError()
    }

    class BlockUserCallback(
        private val action: BlockActionListener?,
        private val uid: String
    ) : ResponseCallback<BaseRequestEntity<Any>> {

        override fun onSuccess(result: BaseRequestEntity<Any>?, cache: Any?, isFromCache: Boolean) {
            // The local set changes only after the server reports success, so isBlocked stays
            // false while the request is pending. Failures call action on the callback's own
            // thread rather than on Main.
            if (result != null && result.isSuccess) {
                //成功回到Ui线程处理
                GlobalScope.launch(Dispatchers.Main) {
                    synchronized(BlockModel) {
                        blockedUids.add(uid)
                    }
                    // The caller's action is told of success before the listeners, so both see the
                    // uid already added to the set.
                    action?.onSuccess()
                    updateListeners.forEach {
                        it.onBlocked(uid)
                    }
                }
            } else {
                MsgLogger.error("block user fail, $result")
                action?.onFailure()
            }
        }

        override fun onError(error: Exception?, cache: Any?) {
            // Transport errors and unsuccessful results both reach the caller as onFailure, and
            // the exception is dropped here.
            action?.onFailure()
        }

    }

    class UnblockUserCallback(
        private val action: BlockActionListener?,
        private val uid: String
    ) : ResponseCallback<BaseRequestEntity<Any>> {

        override fun onSuccess(result: BaseRequestEntity<Any>?, cache: Any?, isFromCache: Boolean) {
            if (result != null && result.isSuccess) {
                //成功回到Ui线程处理
                GlobalScope.launch(Dispatchers.Main) {
                    synchronized(BlockModel) {
                        // Removing a uid that is not in the set does nothing, so unblock listeners
                        // still fire even if the list never held that uid.
                        blockedUids.remove(uid)
                    }
                    action?.onSuccess()
                    updateListeners.forEach {
                        it.onUnblocked(uid)
                    }
                }
            } else {
                MsgLogger.error("unblock user fail, $result")
                action?.onFailure()
            }
        }

        override fun onError(error: Exception?, cache: Any?) {
            action?.onFailure()
        }

    }

    class UpdateBlockListCallback : ResponseCallback<BaseRequestEntity<List<BlockUserEntity>>> {

        override fun onSuccess(result: BaseRequestEntity<List<BlockUserEntity>>?, cache: Any?, isFromCache: Boolean) {
            val list = result?.data
            // A null result or null data leaves the current set untouched and notifies no
            // listener, so stale entries stay until a later refresh.
            if (list != null) {
                //成功回到Ui线程处理
                GlobalScope.launch(Dispatchers.Main) {
                    synchronized(BlockModel) {
                        // Clear and refill happen under one lock, so a concurrent isBlocked sees
                        // either the old set or the new one. For example, a reply holding uids a
                        // and b turns the set {a, c} into {a, b}.
                        blockedUids.clear()
                        list.forEach {
                            blockedUids.add(it.uid)
                        }
                    }
                    updateListeners.forEach {
                        it.onUpdated()
                    }
                }
            } else {
                MsgLogger.error("update block list result empty, $result")
            }
        }


        override fun onError(error: Exception?, cache: Any?) {
            MsgLogger.error("update block list fail $error")
        }

    }

    class BlockStatusCallback(private val listener: BlockStatusListener?): ResponseCallback<BaseRequestEntity<BlockStatusEntity>> {
        override fun onSuccess(result: BaseRequestEntity<BlockStatusEntity>?, cache: Any?, isFromCache: Boolean) {
            if (result != null && result.isSuccess) {
                val status = result.data
                // A successful reply with no data is only logged, and the listener receives
                // neither onStatus nor onError. Unlike the block callbacks, this one calls the
                // listener without switching to Main.
                if (status != null) {
                    listener?.onStatus(status)
                } else {
                    MsgLogger.error("getBlockStatus result empty, $result")
                }
            } else {
                MsgLogger.error("getBlockStatus fail, $result")
                listener?.onError()
            }
        }

        override fun onError(error: Exception?, cache: Any?) {
            MsgLogger.error("getBlockStatus  fail, $error")
            listener?.onError()
        }

    }
}
