/*
 * Invite-link and sharing service fetched through ServiceLocator; FriendsRequest uses getInviteUrl
 * as base URL, getInviteTitle as path and buildInviteUrl(userId) as its "ms" parameter.
 */
package com.ixnobex.feature.contactshare.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixnobex.feature.base.host.entity.UserEntity;

public interface ShareApi {

    String getInviteUrl();

    String getInviteTitle();

    String getInviteContent();

    String buildInviteUrl(String userId);

    void shareToApp(Activity activity, UserEntity share, String referer, View view);

    void sendInvite(Context context, UserEntity share, String referer);
}
