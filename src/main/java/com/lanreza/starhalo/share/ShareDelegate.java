/*
 * The app's implementation of the share and invite API. Invite links use the configured domain
 * host, and invite text comes from remote config for the current language header. Sharing or
 * inviting a user opens the profile screen or a private-message chat.
 */
package com.lanreza.starhalo.share;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.crypto.CryptoHelper;
import com.ixnobex.feature.contactshare.api.ShareApi;
import com.ixnobex.feature.remoteconfig.api.RemoteConfig;
import com.lanreza.starhalo.common.HeaderMap;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.private_message.PrivateMessageNavigator;
import com.lanreza.starhalo.ui.user.UserProfileFragment;

public class ShareDelegate implements ShareApi {

    @Override
    public String getInviteUrl() {
        return ServerHosts.getDomainHost();
    }

    @Override
    public String getInviteContent() {
        // Reads the buss/share_txt config entry using the k_lan header value as the key, and
        // defaults to an empty string when that key is absent.
        String str = RemoteConfig
                .INSTANCE
                .getConfig("buss", "share_txt")
                .getString(HeaderMap.getInstance().getHeader("k_lan"), "");
        // An empty or missing config value falls back to a fixed English invite text.
        if(TextUtils.isEmpty(str)){
            return "Hi friend! Tell you a super APP which has lots of trending status. Click to download www.sharedapp.example";
        }
        return str;
    }

    @Override
    public String buildInviteUrl(String uid) {
        // The result is the uid passed through CryptoHelper.encrypt.
        return CryptoHelper.encrypt(uid);
    }

    @Override
    public void shareToApp(Activity activity, UserEntity user, String pageName, View shareView) {
        UserProfileFragment.open(activity,user,pageName);
    }

    @Override
    public void sendInvite(Context context, UserEntity user, String pageName) {
        new PrivateMessageNavigator().openUserEntity(context,user,pageName);
    }

    @Override
    public String getInviteTitle() {

        return "/sh/api/user/setter/friends";
    }
}
