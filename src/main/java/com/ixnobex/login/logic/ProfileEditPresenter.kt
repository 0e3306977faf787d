/*
 * Sends profile edits for the signed-in user to the server and reports each outcome to a
 * LoginContract.View2. A nickname is screened locally by validateNickname and only then checked
 * remotely. saveProfile pushes nickname and sex. uploadAvatar compresses the picked image with
 * Luban, then uploadAvatarFile Base64-encodes it on a background executor and posts it. A
 * successful save or avatar upload updates both the view and the AccountPresenter singleton, while
 * failures end in view.onUpdateFailed or view.onNicknameCheckFailed.
 */
package com.ixnobex.login.logic

import android.text.TextUtils
import com.ixnobex.feature.base.host.entity.UserBasicInfo
import com.ixnobex.library.base.entity.BaseRequestEntity
import com.ixnobex.library.base.util.ExecutorHolder
import com.ixnobex.library.base.util.FileDeleteUtils
import com.ixnobex.login.R
import com.ixnobex.login.network.UserInfoApi
import com.lanreza.starhalo.utils.Base64Util
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File

class ProfileEditPresenter(val view: LoginContract.View2) : LoginContract.Presenter {
    /**
     * Names in this set skip the server check; validateNickname reports them to the view as
     * available, with no message.
     */
    private val reservedNicknames = HashSet<String>()

    override fun submitNickname(nickname: String) {
        // Returns early when the local check has already told the view the outcome, so only names
        // that pass reach the server.
        if (!validateNickname(nickname)) return

        UserInfoApi.checkNickname(nickname, object : Callback<BaseRequestEntity<Unit>> {
            override fun onResponse(call: Call<BaseRequestEntity<Unit>>, response: Response<BaseRequestEntity<Unit>>) {
                // A null body or a false isSuccess counts as taken, and the server's msg, if any,
                // goes to the view as the reason.
                val available = response.body()?.isSuccess == true
                view.onNicknameChecked(nickname, available, response.body()?.msg)
            }

            override fun onFailure(call: Call<BaseRequestEntity<Unit>>, t: Throwable) {
                view.onNicknameCheckFailed()
            }
        })
    }

    override fun saveProfile(nickName: String, sex: Int) {
        UserInfoApi.updateUserInfo(nickName, sex, object : Callback<BaseRequestEntity<UserBasicInfo>> {
            override fun onResponse(call: Call<BaseRequestEntity<UserBasicInfo>>, response: Response<BaseRequestEntity<UserBasicInfo>>) {
                if (response.body()?.isSuccess == true && response.body()?.data != null) {
                    view.showUserInfo(response.body()!!.data!!)
                    // The cached account gets the values that were submitted, not those in the
                    // returned UserBasicInfo.
                    AccountPresenter.getInstance().updateNickNameAndSex(nickName, sex)
                } else {
                    view.onUpdateFailed(response.body()?.msg)
                }
            }

            override fun onFailure(call: Call<BaseRequestEntity<UserBasicInfo>>, t: Throwable) {
                view.onUpdateFailed(null)
            }
        })
    }

    fun uploadAvatar(avatarPath: String) {
        if (avatarPath.isNotEmpty() && File(avatarPath).exists()) {
            // Compressed output goes into the app's cache dir; images under 200 KB, Luban's unit
            // for ignoreBy, are not compressed.
            Luban.with(view.context)
                .load(avatarPath)
                .setTargetDir(FileDeleteUtils.getCacheDir(view.context))
                .ignoreBy(200)
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                    }

                    override fun onSuccess(file: File) {
                        // Compression finishes asynchronously, so both callbacks drop the result
                        // once the screen is gone instead of touching a destroyed view.
                        if (view.isDestroyed2()) {
                            return
                        }
                        uploadAvatarFile(file)
                    }

                    override fun onError(e: Throwable) {
                        if (view.isDestroyed2()) {
                            return
                        }
                        view.onUpdateFailed("file compress error")
                    }
                })
                .launch()
        } else {
            // An empty path or a missing file fails at once, without starting compression.
            view.onUpdateFailed("file io error")
        }
    }

    private fun uploadAvatarFile(file: File) {
        ExecutorHolder.backgroundExecutor.execute(object : Runnable {
            override fun run() {
                // The whole file is read and encoded on the background executor rather than on the
                // caller's thread.
                val avatar = Base64Util.encodeFileBase64(file)
                UserInfoApi.updateAvatar(avatar, object : Callback<BaseRequestEntity<UserBasicInfo>> {
                    override fun onResponse(call: Call<BaseRequestEntity<UserBasicInfo>>, response: Response<BaseRequestEntity<UserBasicInfo>>) {
                        if (response.body()?.isSuccess == true && response.body()?.data != null) {
                            view.showUserInfo(response.body()!!.data!!)
                            // A null avatarUrl is stored as an empty string.
                            AccountPresenter.getInstance().updateAvatar(response.body()!!.data!!.avatarUrl ?: "")
                        } else {
                            view.onUpdateFailed(response.body()?.msg)
                        }
                    }

                    override fun onFailure(call: Call<BaseRequestEntity<UserBasicInfo>>, t: Throwable) {
                        view.onUpdateFailed(null)
                    }
                })
            }
        })
    }

    /**
     * Returns true only for a name of 6 to 30 characters that is not in reservedNicknames, and in
     * that case tells the view nothing. Every other name is reported through onNicknameChecked. A
     * name shorter than 6, such as "abc", is reported unavailable with no message. A name longer
     * than 30 is reported unavailable with the nick_name_illegal text, or with null when there is
     * no context. A reserved name is reported available with no message.
     */
    private fun validateNickname(nickName: String): Boolean {
        var validate = false
        var available = true
        var errorMsg: String? = null

        if (TextUtils.isEmpty(nickName) || nickName.length < 6) {
            available = false
            errorMsg = null
        } else if (nickName.length > 30) {
            errorMsg = if (view.context != null) view.context.getString(R.string.nick_name_illegal) else null
            available = false
        } else if (!reservedNicknames.contains(nickName)) {
            available = false
            validate = true
            errorMsg = null
        }
        if (!validate) {
            view.onNicknameChecked(nickName, available, errorMsg)
        }
        return validate
    }
}
