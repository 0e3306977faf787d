/*
 * A base notification message that carries data parsed from a JSON extra. parseExtra fills the
 * sender's user info and the vid and cid values. The notice subclasses read that user info through
 * getUserInfo to build their titles, so parseExtra must run before getTitle for a named title. The
 * class also supplies an id fallback and a tap intent into the home screen, and it returns false
 * from dayMaxNumMatched and isNotifyBusy.
 */
package com.lanreza.starhalo.notification;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.library.base.util.GsonUtils;
import com.lanreza.starhalo.account.MessageManager;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.db.FMessage;
import com.lanreza.starhalo.helper.DispatchEventParser;
import com.lanreza.starhalo.ui.home.HomeActivity;
import com.lanreza.starhalo.utils.JsonUtils;

import org.json.JSONObject;

public class StarHaloMessage extends FMessage {
    private String vid;
    private String cid;
    private UserEntity userInfo;

    public UserEntity getUserInfo() {
        return userInfo;
    }

    @Override
    public int getId() {
        // A zero or negative id is replaced by the hash of the message id, so the notification
        // still gets an id that stays the same for that message.
        if(super.getId() <= 0 && !TextUtils.isEmpty(getMessageId())){
            return getMessageId().hashCode();
        }

        return super.getId();
    }

    @Override
    public void parseExtra() {
        if(!TextUtils.isEmpty(getExtra())){
            JSONObject extraObj = JsonUtils.parseObject(getExtra());
            userInfo = GsonUtils.fromJson(JsonUtils.getString(extraObj,"userinfo"),UserEntity.class);
            vid = JsonUtils.getString(extraObj,"vid");
            cid = JsonUtils.getString(extraObj,"cid");
        }
    }

    @Override
    public Intent getIntent(FMessage message) {
        Intent intent = new Intent(StarHaloApplication.getInstance(), HomeActivity.class);
        // The activity is started from the application context, so FLAG_ACTIVITY_NEW_TASK is
        // needed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(DispatchEventParser.buildItemDeepLink(message.getItem_id(),
                "message",
                MessageManager.getChannelId())));
        return intent;
    }

    @Override
    public boolean dayMaxNumMatched() {
        return false;
    }

    @Override
    public boolean isNotifyBusy() {
        return false;
    }
}
