/*
 * Keeps the signed-in account in the "account_data" preferences store and mirrors it in lazily
 * filled in-memory fields. Each getter reads its key once and caches the result, while setters
 * update the cache, any built UserEntity and the store together. Construction may copy a legacy
 * account from ProfileExtras once, guarded by a stored flag. logout blanks both the cache and the
 * stored values instead of removing them. isLoggedIn needs both a stored uid and a stored identity
 * type other than NOT_LOGIN.
 */
package com.ixnobex.login.data

import android.util.Log
import com.ixnobex.feature.base.host.entity.UserBasicInfo
import com.ixnobex.feature.base.host.entity.UserEntity
import com.ixnobex.library.preferences.builder.PreferencesInitializer
import com.ixnobex.login.entity.LoginType
import com.ixnobex.login.logic.ProfileExtras

class LoginDataManager(multiProcess: Boolean, legacyInfo: ProfileExtras?) {
    private val preferences = PreferencesInitializer.Builder()
        .setName("account_data")
        .setMultiProcess(multiProcess)
        .build()

    init {
        // Legacy data is imported only when there is some and, in multi-process mode, only once
        // PreferencesInitializer has been initialized.
        if (legacyInfo != null && (!multiProcess || PreferencesInitializer.isInitialized())) {
            importLegacyAccount(legacyInfo)
        }
    }

    fun logout() {
        clearCache()
        clearPreferences()
    }

    @Synchronized private fun clearCache() {
        // The cached UserBasicInfo is blanked in place, not dropped, so loadUserBasicInfo keeps
        // returning this object with an empty uid; the identity, phone and token fields get
        // non-null blank values, so their getters return them without reading the store again.
        userBasicInfo?.run {
            uid = ""
            nickName = ""
            avatarUrl = ""
            sexual = 0
            verified = 0
        }
        userEntity = null
        loginType = LoginType.NOT_LOGIN
        identifier = ""
        phoneBound = false
        accessToken = ""
        refreshToken = ""
    }

    private fun clearPreferences() {
        // Every account key is overwritten with its empty or NOT_LOGIN value in one batch, leaving
        // the keys present in the store.
        preferences.batch(false)
            .putString("uid", "")
            .putString("nickname", "")
            .putString("avatar_url", "")
            .putInt("sexual", 0)
            .putInt("verified", 0)

            .putString("identifier", "")
            .putString("identity_type", LoginType.NOT_LOGIN.identityType)
            .putBoolean("phone_bound", false)

            .putString("access_token", "")
            .putString("refresh_token", "")
            .takeOperations()
    }

    private fun importLegacyAccount(legacyInfo: ProfileExtras) {
        val imported = preferences.getBoolean("_account_imported", false)
        // The stored flag makes the import run once; a null legacy map returns before the flag is
        // set, so a later construction tries again.
        if (imported) return
        val map = legacyInfo.getLoginInfo() ?: return
        for (e in map) {
            val key = e.key
            val value = e.value ?: continue
            // Keys that resolveType maps to Int must hold Int values and all others String values;
            // a mismatch is logged and skipped, yet the flag is still set and the legacy data
            // cleared afterwards.
            if (ProfileExtras.resolveType(key) == Int::class) {
                if (value is Int) {
                    preferences.putInt(key, value)
                } else Log.w("LoginDataManager", "type error, key=$key")
            }
            else {
                if (value is String) {
                    preferences.putString(key, value)
                } else Log.w("LoginDataManager", "type error, key=$key")
            }
        }
        preferences.putBoolean("_account_imported", true)
        legacyInfo.clearLoginInfo()
    }

    private var userBasicInfo: UserBasicInfo? = null
    private var userEntity: UserEntity? = null

    @Synchronized
    fun getUserBasicInfo(): UserBasicInfo? {
        return loadUserBasicInfo()
    }

    @Synchronized
    fun getUserEntity(): UserEntity? {
        if (userEntity == null) {
            val info = loadUserBasicInfo()
            // An entity is built only for a stored, non-empty uid; until one exists, each call
            // retries.
            if (info != null && !info.uid.isNullOrEmpty()) userEntity = info.toUserEntity()
        }
        return userEntity
    }

    private fun UserBasicInfo.toUserEntity(): UserEntity {
        return UserEntity().apply {
            uid = this@toUserEntity.uid
            nickname = this@toUserEntity.nickName
            avatar = this@toUserEntity.avatarUrl
            sexual = this@toUserEntity.sexual
            verified = this@toUserEntity.verified
            // These getters may read identifier and identity_type from the store if they are not
            // cached yet.
            identifier = this@LoginDataManager.getIdentifier()
            identity_type = this@LoginDataManager.getLoginType().identityType
        }
    }

    private fun loadUserBasicInfo(): UserBasicInfo? {
        if (userBasicInfo == null) {
            val uid = preferences.getString("uid", "")
            // An empty stored uid means no account, and null is returned without caching, so the
            // next call reads the store again.
            if (uid.isNotEmpty()) {
                userBasicInfo = UserBasicInfo()
                userBasicInfo?.apply {
                    this.uid = uid
                    loadBasicInfoFields(this)
                }
            }
        }
        return userBasicInfo
    }

    private fun loadBasicInfoFields(userInfo: UserBasicInfo) {
        for (operation in preferences.batch()
            .getString("nickname", "")
            .getString("avatar_url", "")
            .getInt("sexual", 0)
            .getInt("verified", 0)
            .takeOperations()) {
            // Results are matched by key, not by position; numeric results are read as Number and
            // converted with toInt.
            when (operation.getKey()) {
                "nickname" -> userInfo.nickName = operation.getResult<String>()
                "avatar_url" -> userInfo.avatarUrl = operation.getResult<String>()
                "sexual" -> userInfo.sexual = operation.getResult<Number>().toInt()
                "verified" -> userInfo.verified = operation.getResult<Number>().toInt()
            }
        }
    }

    fun isLoggedIn(): Boolean {
        // identity_type is read from the store on every call, not from the cached loginType.
        return getUserBasicInfo() != null && loadIdentityType() != LoginType.NOT_LOGIN.identityType
    }

    private fun loadIdentityType(): String {
        return preferences.getString("identity_type", LoginType.NOT_LOGIN.identityType)
    }

    @Synchronized
    fun saveUserBasicInfo(userInfo: UserBasicInfo) {
        userBasicInfo = userInfo
        userEntity = userInfo.toUserEntity()
        preferences.batch(false)
            .putString("uid", userInfo.uid ?: "")
            .putString("nickname", userInfo.nickName ?: "")
            .putString("avatar_url", userInfo.avatarUrl ?: "")
            .putInt("sexual", userInfo.sexual)
            .putInt("verified", userInfo.verified)
            .takeOperations()
    }

    fun setNickName(nickName: String) {
        // getUserBasicInfo loads the cache from the store first, so the in-memory copy is updated
        // only when a uid is stored; the preference is written either way.
        getUserBasicInfo()?.nickName = nickName
        userEntity?.nickname = nickName
        preferences.putString("nickname", nickName)
    }

    fun setAvatarUrl(avatarUrl: String) {
        getUserBasicInfo()?.avatarUrl = avatarUrl
        userEntity?.avatar = avatarUrl
        preferences.putString("avatar_url", avatarUrl)
    }

    fun setSexual(sexual: Int) {
        getUserBasicInfo()?.sexual = sexual
        userEntity?.sexual = sexual
        preferences.putInt("sexual", sexual)
    }

    private var loginType: LoginType? = null
    private var identifier: String? = null

    fun setIdentity(type: LoginType, identifier: String) {
        this.loginType = type
        this.identifier = identifier

        userEntity?.apply {
            identity_type = type.identityType
            this.identifier = identifier
        }
        preferences.putString("identity_type", type.identityType)
        preferences.putString("identifier", identifier)
    }

    fun getIdentifier(): String? {
        if (identifier == null) {
            identifier = preferences.getString("identifier", "")
        }
        return identifier
    }

    fun getLoginType(): LoginType {
        if (loginType == null) {
            val identityType = preferences.getString("identity_type", LoginType.NOT_LOGIN.identityType)
            loginType = LoginType.fromIdentityType(identityType)
        }
        // The !! assumes fromIdentityType returned a non-null LoginType.
        return loginType!!
    }

    private var phoneBound: Boolean? = null

    fun setPhoneBound(isBound: Boolean) {
        phoneBound = isBound
        preferences.putBoolean("phone_bound", isBound)
    }

    @Synchronized
    fun isPhoneBound(): Boolean {
        if (phoneBound == null) {
            phoneBound = preferences.getBoolean("phone_bound", false)
        }
        return phoneBound!!
    }

    private var accessToken: String? = null
    private var refreshToken: String? = null

    fun setAccessToken(token: String, expire: Long) {
        accessToken = token
        preferences.putString("access_token", token)
        // The expiry is stored alongside the token but is not read anywhere in this class.
        preferences.putLong("access_expire", expire)
    }

    fun setRefreshToken(token: String, expire: Long) {
        refreshToken = token
        preferences.putString("refresh_token", token)
        preferences.putLong("refresh_expire", expire)
    }

    @Synchronized
    fun getAccessToken(): String {
        if (accessToken == null) {
            accessToken = preferences.getString("access_token", "")
        }
        return accessToken!!
    }

    @Synchronized
    fun getRefreshToken(): String {
        if (refreshToken == null) {
            refreshToken = preferences.getString("refresh_token", "")
        }
        return refreshToken!!
    }
}
