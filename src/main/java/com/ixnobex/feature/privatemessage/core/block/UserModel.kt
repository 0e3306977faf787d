/*
 * Keeps an LRU cache of up to 200 UserInfo objects keyed by uid. The cache is filled from the
 * database, or with a placeholder when there is no row, and a user is fetched again from the
 * network once its data is over six hours old. A BlockModel listener keeps each cached user's
 * isBlocked flag in step with the block list. Registered UserChangeListeners are told about block
 * changes and fresh profiles. Login state and the current user come from the session service on
 * first use of the object. After that they change only through setCurrentUser and
 * clearCurrentUser.
 */
package com.ixnobex.feature.privatemessage.core.block

import android.util.LruCache
import com.ixnobex.feature.base.host.entity.UserEntity
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.common.UserSessionInfo
import com.ixnobex.feature.network.okhttp.NetworkRequest2
import com.ixnobex.feature.privatemessage.core.db.MessageDataBase
import com.ixnobex.feature.privatemessage.core.request.user.UserInfoRequest
import com.ixnobex.feature.privatemessage.core.util.MsgLogger
import com.ixnobex.feature.privatemessage.data.UserInfo
import com.ixnobex.library.base.entity.BaseRequestEntity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object UserModel {
    private val userCache by lazy {
        LruCache<String, UserInfo>(200)
    }

    private val userChangeListeners = ArrayList<UserChangeListener>()

    /**
     * Only users already in the cache are changed here. A user loaded later gets its flag from
     * BlockModel inside getUser.
     */
    private val blockListListener = object : BlockModel.BlockUpdateListener {
        override fun onUpdated() {
            // users no longer in the list will be set to false
            userCache.snapshot().entries.forEach {
                if (it.value.isBlocked && !BlockModel.isBlocked(it.key)) {
                    it.value.isBlocked = false
                    notifyUserBlocked(it.value)
                }
            }

            // update blocked list
            val list = BlockModel.getBlockedUidList()
            if (list.isNotEmpty()) {
                list.forEach {
                    userCache.get(it)?.let {
                        if (!it.isBlocked) {
                            it.isBlocked = true
                            notifyUserBlocked(it)
                        }
                    }
                }
            }
        }

        override fun onBlocked(uid: String) {
            // Unlike onUpdated, onBlocked and onUnblocked notify even when the flag already had
            // that value.
            userCache.get(uid)?.let {
                it.isBlocked = true
                notifyUserBlocked(it)
            }
        }

        override fun onUnblocked(uid: String) {
            userCache.get(uid)?.let {
                it.isBlocked = false
                notifyUserBlocked(it)
            }
        }
    }

    private var loggedIn = false
    private var currentUser: UserInfo? = null

    /**
     * Runs once, on first access to the object, and subscribes to block list changes from that
     * point.
     */
    init {
        val userSession = ServiceLocator.get(UserSessionInfo::class.java)
        loggedIn = userSession.isLoggedIn()
        if (loggedIn) {
            currentUser = userSession.getUserInfo()
        }

        BlockModel.addUpdateListener(blockListListener)
    }

    fun getCurrentUser() = currentUser

    fun isLoggedIn() = loggedIn

    /**
     * A listener that is already registered is not added again, so it is never called twice for
     * one event.
     */
    fun addUserChangeListener(userChangeListener: UserChangeListener) {
        if (!userChangeListeners.contains(userChangeListener)) {
            userChangeListeners.add(userChangeListener)
        }
    }

    fun removeUserChangeListener(userChangeListener: UserChangeListener) {
        if (userChangeListeners.contains(userChangeListener)) {
            userChangeListeners.remove(userChangeListener)
        }
    }

    fun notifyUserUpdated(userInfo: UserInfo) {
        userChangeListeners.forEach { it.onUserUpdated(userInfo) }
    }

    fun notifyUserBlocked(userInfo: UserInfo) {
        userChangeListeners.forEach { it.onUserBlocked(userInfo) }
    }

    /**
     * Never returns null. An unknown uid gets a UserInfo(uid) placeholder, and that placeholder is
     * cached. The object returned is the cached one; a refresh puts a new object in the cache
     * instead of changing this one, so callers see new data through onUserUpdated.
     */
    fun getUser(uid: String): UserInfo {
        var userInfo = userCache.get(uid)
        if (userInfo == null) {
            userInfo = MessageDataBase.instance().userDao().queryUser(uid)?.let {
                MessageConverter.toUserInfo(it)
            } ?: UserInfo(uid)

            userInfo.isBlocked = BlockModel.isBlocked(uid)
            userCache.put(uid, userInfo)
        }

        // refresh users not updated for six hours
        if (System.currentTimeMillis() / 1000 - userInfo.updateTime > 6 * 60 * 60) {
            updateUser(uid)
        }

        return userInfo
    }

    fun setCurrentUser(userInfo: UserInfo) {
        loggedIn = true
        currentUser = userInfo
    }

    fun clearCurrentUser() {
        loggedIn = false
        currentUser = null
    }

    fun isCurrentUser(uid: String): Boolean = uid == currentUser?.uid

    fun getCurrentUid(): String {
        return currentUser?.uid ?: ""
    }

    /**
     * Returns the session's getUserId value.
     */
    fun getCurrentToken(): String {
        return ServiceLocator.get(UserSessionInfo::class.java).getUserId()
    }

    private val updatingUsers = HashMap<String, UserInfoRequest>()
    /**
     * Allows only one request per uid at a time. Both callbacks remove the entry, so a later call
     * can try again after a success or an error.
     */
    private fun updateUser(uid: String) {
        if (updatingUsers.containsKey(uid)) {
            return
        }

        MsgLogger.debug("start update user uid=$uid")
        UserInfoRequest.create(uid, object : NetworkRequest2.ResponseCallback<BaseRequestEntity<UserEntity>> {
            override fun onSuccess(entity: BaseRequestEntity<UserEntity>?, extra: Any?, cache: Boolean) {
                updatingUsers.remove(uid)

                if (entity?.data != null) {
                    MsgLogger.debug("end update user succ uid=$uid")
                    val oldUser = userCache.get(uid)

                    val user = UserInfo(
                            entity.data!!.uid,
                            entity.data!!.nickname,
                            entity.data!!.avatar,
                            entity.data!!.verified,
                            entity.data!!.is_following,
                            entity.data!!.sexual)

                    user.updateTime = System.currentTimeMillis() / 1000
                    // The new object is built without a block flag, so it keeps the old cached
                    // one. If the old user was evicted, it falls back to false.
                    user.isBlocked = oldUser?.isBlocked ?: false
                    userCache.put(uid, user)

                    // The database write runs in a GlobalScope coroutine, so listeners may be
                    // notified before the row is stored.
                    GlobalScope.launch {
                        MessageDataBase.instance().userDao().insertOrUpdate(MessageConverter.toDbUser(user))
                    }
                    notifyUserUpdated(user)
                }
            }

            override fun onError(throwable: Exception?, extra: Any?) {
                updatingUsers.remove(uid)
                MsgLogger.debug("end update user fail uid=$uid")
            }

        }).also {
            // The request is recorded before execute, so the entry already exists when a callback
            // removes it.
            updatingUsers[uid] = it

        }.execute()
    }

    interface UserChangeListener {
        fun onUserUpdated(userInfo: UserInfo)
        fun onUserBlocked(userInfo: UserInfo)
    }
}
