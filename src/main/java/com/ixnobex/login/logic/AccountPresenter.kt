/*
 * Process-wide presenter that sends login, account-linking, binding, SMS-code, pre-login and
 * sign-out requests through AccountApi, then writes the results into a LoginDataManager and
 * spreads them to listeners. Each network method takes a caller callback. On success it stores
 * user info, identity and tokens, tells the caller, then the registered LoginApi.LoginCallback
 * listeners and the event buses; on failure it reports a status and message, with -1 for transport
 * errors. initLoginConfig must run first: until then accountStore is null, so store writes are
 * skipped, and loginConfig is unset. When login answers with LoginErrorCodes.currentCode, the
 * credentials are kept in fields so loginOrCreate or loginOrBind can replay the request with a
 * mode string.
 */
package com.ixnobex.login.logic

import com.facebook.login.LoginManager
import com.ixnobex.feature.base.host.entity.UserBasicInfo
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.feature.base.publish.log.Logger
import com.ixnobex.library.base.entity.BaseRequestEntity
import com.ixnobex.library.base.eventbus.LiveEventBus
import com.ixnobex.login.api.LoginApi
import com.ixnobex.login.api.LoginConfig
import com.ixnobex.login.data.LoginDataManager
import com.ixnobex.login.entity.BindEntity
import com.ixnobex.login.entity.LoginEntity
import com.ixnobex.login.entity.LoginType
import com.ixnobex.login.entity.PreLoginEntity
import com.ixnobex.login.entity.TokenEntity
import com.ixnobex.login.network.AccountApi
import com.ixnobex.login.network.LoginErrorCodes
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Reached through getInstance, so every caller shares the same store, listener list, pending
 * credentials and SMS timestamps.
 */
class AccountPresenter {
    /**
     * Set only by initLoginConfig; sendPhoneCode reads smsHash from it, so calling that first
     * throws Kotlin's uninitialized-property error.
     */
    lateinit var loginConfig: LoginConfig
    private val tag = "AccountPresenter"
    /**
     * Passed as the first argument of the AccountEvent posted on the greenrobot bus after each
     * successful login.
     */
    private val eventType = 6
    /**
     * Replaced by a new LoginDataManager on every initLoginConfig call; all writes go through ?.
     * and do nothing while it is null.
     */
    var accountStore: LoginDataManager? = null
        private set
    /**
     * Listeners registered through addCallback, told about login, logout and user info changes by
     * the notify methods below.
     */
    private val accountCallbacks = CopyOnWriteArrayList<LoginApi.LoginCallback>()
    /**
     * requestLogin answers onLoginFailed(-2, "data error") unless identityType, identifier and
     * credential are all non-null; infoJson may stay null.
     */
    var identityType: String? = null
    var identifier: String? = null
    var credential: String? = null
    /**
     * Maps a phone number to the time in milliseconds when the server last accepted a code request
     * for it, and is written only on that success.
     */
    private val requestCodeTimeCache by lazy { HashMap<String, Long>() }
    var infoJson: String? = null

    /**
     * Builds the store from the config's debugMode and dataCompat flags, so the config must be set
     * before the store is used.
     */
    fun initLoginConfig(loginConfig: LoginConfig) {
        this.loginConfig = loginConfig
        accountStore = LoginDataManager(loginConfig.debugMode, loginConfig.dataCompat)
    }

    /**
     * Three outcomes: a success status goes to handleLoginResponse, currentCode saves the
     * credentials and asks the caller to link accounts, and any other status is reported as a
     * failure. pageReferer fills the argument that requestLogin fills with a mode string.
     */
    fun login(identityType: String, identifier: String, credential: String, infoJson: String?, pageReferer: String?, result: LoginCallback) {
        AccountApi.login(identityType, identifier, credential, infoJson, pageReferer, object : Callback<BaseRequestEntity<LoginEntity>> {

            override fun onFailure(call: Call<BaseRequestEntity<LoginEntity>>, t: Throwable) {
                Logger.logError(AccountApi.tag, "login failed : " + t.message)
                // -1 with a null message marks a transport failure, apart from any status the
                // server sends.
                result.onLoginFailed(-1, null)
                EventLogger.event("login_fail")
                        .addParam("item_type", identityType)
                        .addParam("item_name", identifier)
                        .addParam("reason", t.message)
                        .send()
            }

            override fun onResponse(call: Call<BaseRequestEntity<LoginEntity>>, response: Response<BaseRequestEntity<LoginEntity>>) {
                Logger.logDebug(AccountApi.tag, "login success : " + response.body()?.getData())
                // A null body makes this false and also misses the currentCode check, so it ends
                // in onLoginFailed(null, null).
                if (response.body()?.isSuccess == true) {
                    handleLoginResponse(response, identityType, identifier, result)
                } else if (response.body()?.status == LoginErrorCodes.currentCode) {
                    // 保存登录参数，供 loginOrCreate / loginOrBind 重新请求
                    this@AccountPresenter.identityType = identityType
                    this@AccountPresenter.identifier = identifier
                    this@AccountPresenter.credential = credential
                    this@AccountPresenter.infoJson = infoJson
                    // guest_info may be null and is handed to the caller as it is.
                    val info: UserBasicInfo? = response.body()?.getData()?.guest_info
                    result.onNeedLinkAccount(info)
                } else {
                    result.onLoginFailed(response.body()?.status, response.body()?.getMsg())
                    EventLogger.event("login_fail")
                            .addParam("item_type", identityType)
                            .addParam("item_name", identifier)
                            .addParam("reason", response.body()?.getMsg())
                            .send()
                }
            }
        })
    }

    /**
     * The order matters: user info and identity are stored before result.onLoginSuccess and
     * notifyLoginCallbacks, which read them back. The token is saved last, so listeners run before
     * it is stored. The token is saved even when user_info is null.
     */
    private fun handleLoginResponse(response: Response<BaseRequestEntity<LoginEntity>>, identityType: String, identifier: String, result: LoginCallback) {
        val userInfo: UserBasicInfo? = response.body()?.getData()?.user_info
        if (userInfo != null) {
            storeUserInfo(userInfo)
            accountStore?.setIdentity(LoginType.Companion.fromIdentityType(identityType), identifier)
            // A null or missing need_bind_phone counts as bound. Only the value 1 leaves the phone
            // unbound, and that same value triggers onNeedBindPhone below, after onLoginSuccess.
            if (response.body()?.getData()?.need_bind_phone != 1) {
                accountStore?.setPhoneBound(true)
            }
            // userInfo was non-null, so the body and getData() were non-null when read above.
            result.onLoginSuccess(response.body()!!.getData()!!)
            LiveEventBus.get().with("login_finish_event_key").setValue(LoginUtils())
            // Posted on the greenrobot bus after the LiveEventBus key is set and before the
            // registered listeners run.
            EventBus.getDefault().post(AccountEvent(eventType, 0))
            notifyLoginCallbacks()
            if (response.body()?.getData()?.need_bind_phone == 1) {
                result.onNeedBindPhone()
            }
            // Only the value 1 asks for a profile edit; 0 or null skip it.
            if (response.body()?.getData()?.need_update_profile == 1) {
                result.onNeedEditProfile()
            }

            EventLogger.event("login_succ")
                    .addParam("item_type", identityType)
                    .addParam("item_name", identifier)
                    .send()
        } else {
            // A server success whose user_info is null is still reported through onLoginFailed,
            // with the server's own status and message.
            result.onLoginFailed(response.body()?.status, response.body()?.getMsg())
            EventLogger.event("login_fail")
                    .addParam("item_type", identityType)
                    .addParam("item_name", identifier)
                    .addParam("reason", "user data null")
                    .send()
        }

        val token = response.body()?.getData()?.token
        saveToken(token)
    }

    /**
     * A null entity stores nothing. Each token is stored only when present, and both use the same
     * expire, with 0 when it is missing. Example: access_token "a", refresh_token null, expire
     * 3600 stores only the access token with 3600.
     */
    fun saveToken(accessToken: TokenEntity?) {
        accessToken?.apply {
            access_token?.let {
                accountStore?.setAccessToken(it, accessToken.expire ?: 0)
            }
        }
        accessToken?.apply {
            refresh_token?.let {
                accountStore?.setRefreshToken(it, accessToken.expire ?: 0)
            }
        }
    }

    private fun storeUserInfo(userInfo: UserBasicInfo) {
        accountStore?.saveUserBasicInfo(userInfo)
    }

    /**
     * Replays the saved credentials with the NEW_IF_EXIST mode string.
     */
    fun loginOrCreate(result: LoginCallback) {
        requestLogin(result, AccountMode.NEW_IF_EXIST.methodStr)
    }

    /**
     * Replays the saved credentials with the BIND_IF_EXIST mode string.
     */
    fun loginOrBind(result: LoginCallback) {
        requestLogin(result, AccountMode.BIND_IF_EXIST.methodStr)
    }

    /**
     * The mode goes in the argument that login fills with pageReferer. A currentCode answer is not
     * handled again here; it falls into onLoginFailed.
     */
    private fun requestLogin(result: LoginCallback, mode: String) {
        if (null != identityType && null != identifier && null != credential) {
            AccountApi.login(identityType!!, identifier!!, credential!!, infoJson, mode, object : Callback<BaseRequestEntity<LoginEntity>> {

                override fun onFailure(call: Call<BaseRequestEntity<LoginEntity>>, t: Throwable) {
                    Logger.logError(AccountApi.tag, "login failed : " + t.message)
                    result.onLoginFailed(-1, null)
                    EventLogger.event("login_fail")
                            .addParam("item_type", identityType)
                            .addParam("item_name", identifier)
                            .addParam("reason", t.message)
                            .send()
                }

                override fun onResponse(call: Call<BaseRequestEntity<LoginEntity>>, response: Response<BaseRequestEntity<LoginEntity>>) {
                    Logger.logDebug(AccountApi.tag, "login success : " + response.body()?.getData())
                    if (response.body()?.isSuccess == true) {
                        // The fields are read again when the response arrives, not at the time the
                        // request was sent.
                        handleLoginResponse(response, identityType!!, identifier!!, result)
                    } else {
                        result.onLoginFailed(response.body()?.status, response.body()?.getMsg())
                    }
                }
            })
        } else {
            result.onLoginFailed(-2, "data error")
        }
    }

    /**
     * Binds another identity to the account now logged in by sending the stored access token.
     * Success with user info stores it and notifies listeners through onUserInfoUpdated, not
     * onLoginSuccess.
     */
    fun bindAccount(identityType: String, identifier: String, credential: String, infoJson: String, pageReferer: String, result: ResultCallback<BindEntity>) {
        EventLogger.event("account_bind_commit")
                .addParam("item_type", identityType)
                .addParam("referer", pageReferer)
                .send()
        AccountApi.bindAccount(identityType, identifier, credential, infoJson, accountStore?.getAccessToken(), object : Callback<BaseRequestEntity<BindEntity>> {
            override fun onFailure(call: Call<BaseRequestEntity<BindEntity>>, t: Throwable) {
                Logger.logError(AccountApi.tag, "bind failed : " + t.message)
                result.onError(-1, null)
                EventLogger.event("account_bind_fail")
                        .addParam("item_type", identityType)
                        .addParam("reason", "network")
                        .addParam("referer", pageReferer)
                        .send()
            }

            override fun onResponse(call: Call<BaseRequestEntity<BindEntity>>, response: Response<BaseRequestEntity<BindEntity>>) {
                Logger.logDebug(AccountApi.tag, "bind success : " + response.body()?.getData())
                if (response.body()?.isSuccess == true) {
                    val userInfo: UserBasicInfo? = response.body()?.getData()?.user_info
                    if (userInfo != null) {
                        storeUserInfo(userInfo)
                        accountStore?.setIdentity(LoginType.Companion.fromIdentityType(identityType), identifier)
                        // Only a phone-type identity marks the phone as bound; other identity
                        // types leave that flag unchanged.
                        if (LoginType.PHONE.identityType == identityType) {
                            accountStore?.setPhoneBound(true)
                        }
                        result.onSuccess(response.body()?.status, response.body()?.getData())
                        LiveEventBus.get().with("login_finish_event_key").setValue(LoginUtils())
                        notifyUserInfoCallbacks()
                        EventLogger.event("account_bind_succ")
                                .addParam("item_type", identityType)
                                .addParam("referer", pageReferer)
                                .send()
                    } else {
                        result.onError(response.body()?.status, response.body()?.getMsg())
                        EventLogger.event("account_bind_fail")
                                .addParam("item_type", identityType)
                                .addParam("referer", pageReferer)
                                .addParam("reason", response.body()?.getMsg() ?: "unknown")
                                .send()
                    }
                    // Runs for any server success, so tokens from a response without user info are
                    // still saved.
                    saveToken(response.body()?.getData()?.token)
                } else {
                    result.onError(response.body()?.status, response.body()?.getMsg())
                    EventLogger.event("account_bind_fail")
                            .addParam("item_type", identityType)
                            .addParam("referer", pageReferer)
                            .addParam("reason", response.body()?.getMsg() ?: "unknown")
                            .send()
                }
            }
        })
    }

    /**
     * Sends the identity and the stored access token, then reports the result and logs events; the
     * store is not changed.
     */
    fun preBindAccount(identityType: String, identifier: String, pageReferer: String, result: ResultCallback<Void>) {
        EventLogger.event("account_pre_bind_commit")
                .addParam("item_type", identityType)
                .addParam("referer", pageReferer)
                .send()

        AccountApi.preBind(identityType, identifier, accountStore?.getAccessToken(), object : Callback<BaseRequestEntity<Void>> {
            override fun onFailure(call: Call<BaseRequestEntity<Void>>, t: Throwable) {
                Logger.logError(AccountApi.tag, "bind failed : " + t.message)
                result.onError(-1, null)
                EventLogger.event("account_pre_bind_fail")
                        .addParam("item_type", identityType)
                        .addParam("reason", "network")
                        .addParam("referer", pageReferer)
                        .send()
            }

            override fun onResponse(call: Call<BaseRequestEntity<Void>>, response: Response<BaseRequestEntity<Void>>) {
                Logger.logDebug(AccountApi.tag, "bind success : " + response.body()?.getData())
                if (response.body()?.isSuccess == true) {
                    result.onSuccess(response.body()?.status, response.body()?.getData())
                    EventLogger.event("account_pre_bind_succ")
                            .addParam("item_type", identityType)
                            .addParam("referer", pageReferer)
                            .send()
                } else {
                    result.onError(response.body()?.status, response.body()?.getMsg())

                    EventLogger.event("account_pre_bind_fail")
                            .addParam("item_type", identityType)
                            .addParam("reason", response.body()?.getMsg() ?: "unknown")
                            .addParam("referer", pageReferer)
                            .send()
                }
            }
        })
    }

    /**
     * Local state is cleared and listeners are told before the sign-out request goes out, so the
     * user is logged out locally whatever the network result. The Facebook SDK is logged out only
     * when the stored login type is FACEBOOK.
     */
    fun logout() {
        if (LoginType.FACEBOOK == accountStore?.getLoginType()) {
            LoginManager.getInstance().logOut()
        }
        accountStore?.logout()
        notifyLogoutCallbacks()
        AccountApi.signOut(object : Callback<BaseRequestEntity<Void>> {
            // The sign-out outcome is only logged and never reported to a caller.
            override fun onFailure(call: Call<BaseRequestEntity<Void>>, t: Throwable) {
                Logger.logError(AccountApi.tag, "loginOut failed : " + t.message)
            }

            override fun onResponse(call: Call<BaseRequestEntity<Void>>, response: Response<BaseRequestEntity<Void>>) {
                Logger.logDebug(AccountApi.tag, "loginOut success : " + response.body()?.getData())
            }
        })
    }

    /**
     * 0 for a phone never sent a code, so the cooldown check in sendPhoneCode always passes for
     * it.
     */
    fun getLastCodeSentTime(phone: String): Long {
        return requestCodeTimeCache[phone] ?: 0
    }

    fun sendPhoneCode(phone: String, result: ResultCallback<Void>, pageReferer: String) {
        // Cooldown of 60 * 1000 = 60000 ms. Example: a code accepted at 1,000,000 and a new
        // request at 1,030,000 gives 30000 < 60000, so the caller gets onSuccess(1, null) with no
        // request and no event; at 1,060,000 the difference is 60000, not less, so the request is
        // sent.
        if (System.currentTimeMillis() - getLastCodeSentTime(phone) < 60 * 1000) {
            result.onSuccess(1, null)
            return
        }
        EventLogger.event("phone_number_submit").addParam("referer", pageReferer).send()
        val callback = object : Callback<BaseRequestEntity<Void>> {
            override fun onFailure(call: Call<BaseRequestEntity<Void>>, t: Throwable) {
                Logger.logError(AccountApi.tag, "reqSendCode failed : " + t.message)
                result.onError(-1, null)

                EventLogger.event("phone_number_submit_fail")
                        .addParam("referer", pageReferer)
                        .addParam("reason", "network_error")
                        .send()
            }

            override fun onResponse(call: Call<BaseRequestEntity<Void>>, response: Response<BaseRequestEntity<Void>>) {
                if (response.body()?.isSuccess == true) {
                    // Stamped only on server success, so failed requests do not start the
                    // cooldown.
                    requestCodeTimeCache[phone] = System.currentTimeMillis()
                    result.onSuccess(response.body()?.status, response.body()?.getData())
                    EventLogger.event("phone_number_submit_succ").addParam("referer", pageReferer).send()
                } else {
                    result.onError(response.body()?.status, response.body()?.getMsg())
                    EventLogger.event("phone_number_submit_fail")
                            .addParam("referer", pageReferer)
                            .addParam("reason", response.body()?.getMsg() ?: "unknown")
                            .send()
                }
            }
        }
        // smsHash comes from loginConfig, so initLoginConfig must have run.
        AccountApi.sendSmsCode(phone, 4, callback, loginConfig.smsHash)
    }

    /**
     * Passes the pre-login result straight to the caller; no presenter state or store value
     * changes.
     */
    fun preLogin(result: ResultCallback<PreLoginEntity>) {
        AccountApi.preLogin(object : Callback<BaseRequestEntity<PreLoginEntity>> {
            override fun onFailure(call: Call<BaseRequestEntity<PreLoginEntity>>, t: Throwable) {
                Logger.logError(AccountApi.tag, "reqPrelogin failed : " + t.message)
                result.onError(-1, null)
            }

            override fun onResponse(call: Call<BaseRequestEntity<PreLoginEntity>>, response: Response<BaseRequestEntity<PreLoginEntity>>) {
                // A null body counts as failure and is reported as onError(null, null).
                if (response.body()?.isSuccess == true) {
                    result.onSuccess(response.body()?.status, response.body()?.getData())
                } else {
                    result.onError(response.body()?.status, response.body()?.getMsg())
                }
                Logger.logDebug(AccountApi.tag, "reqPrelogin success : " + response.body()?.getData())
            }
        })
    }

    /**
     * 更新昵称和性别
     */
    fun updateNickNameAndSex(nickName: String, sex: Int) {
        // Updates only the local store, with no request; listeners then get user info read back
        // from the store.
        accountStore?.setNickName(nickName)
        accountStore?.setSexual(sex)
        notifyUserInfoCallbacks()
    }

    /**
     * 更新头像
     */
    fun updateAvatar(avatarUrl: String) {
        accountStore?.setAvatarUrl(avatarUrl)
        notifyUserInfoCallbacks()
    }

    /**
     * 保存用户信息
     */
    fun updateUserInfo(userInfo: UserBasicInfo) {
        // nickName and avatarUrl must be non-null here, while sexual is copied as it is.
        accountStore?.setNickName(userInfo.nickName!!)
        accountStore?.setSexual(userInfo.sexual)
        accountStore?.setAvatarUrl(userInfo.avatarUrl!!)
        notifyUserInfoCallbacks()
    }

    /**
     * 通知已登陆状态
     */
    private fun notifyLoginCallbacks() {
        // This uses the same lock as the @Synchronized addCallback and removeCallback. Callbacks
        // run while the lock is held, so one that adds or removes a callback during notification
        // re-enters the lock on the same thread; the list is copied on write, so that change
        // does not disturb the loop.
        synchronized(this) {
            for (callback: LoginApi.LoginCallback in accountCallbacks) {
                // User info is read from the store again for each listener, after
                // handleLoginResponse stored it.
                callback.onLoginSuccess(accountStore?.getUserBasicInfo()!!)
            }
        }
    }

    /**
     * 通知已退出登录
     */
    private fun notifyLogoutCallbacks() {
        // Runs after accountStore.logout, so listeners see the store already cleared.
        synchronized(this) {
            for (callback: LoginApi.LoginCallback in accountCallbacks) {
                callback.onLogout()
            }
        }
    }

    /**
     * 通知用户信息已更新
     */
    private fun notifyUserInfoCallbacks() {
        synchronized(this) {
            for (callback: LoginApi.LoginCallback in accountCallbacks) {
                // Called from updateNickNameAndSex, updateAvatar, updateUserInfo and a successful
                // bindAccount, each time after the store write.
                callback.onUserInfoUpdated(accountStore?.getUserBasicInfo()!!)
            }
        }
    }

    @Synchronized
    fun addCallback(callback: LoginApi.LoginCallback) {
        accountCallbacks.add(callback)
    }

    @Synchronized
    fun removeCallback(callback: LoginApi.LoginCallback) {
        if (accountCallbacks.contains(callback)) {
            accountCallbacks.remove(callback)
        }
    }

    companion object {
        /**
         * SYNCHRONIZED lazy builds a single instance on the first getInstance call;
         * initLoginConfig must still be called on it separately.
         */
        private val holder: AccountPresenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AccountPresenter() }

        @JvmStatic
        fun getInstance(): AccountPresenter = holder
    }
}
