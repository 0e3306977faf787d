/*
 * Shows push notification switches. They are filled first from values kept by SpUtils, then from
 * the server's SettingInfo, and change listeners are attached only after the fetch ends, whether
 * it succeeded or failed. Because of that order, setChecked calls made while filling never send
 * updates back. Each user toggle saves the value locally, sends it to the server as 1 for on or 2
 * for off, and reports an analytics event. When no user is logged in, the like, comment, follow
 * and message rows are hidden.
 */
package com.lanreza.starhalo.ui.notifysetting;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;

import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.privatemessage.core.request.user.MessageSettingRequest;
import com.ixnobex.feature.privatemessage.core.request.user.UserActionRequest;
import com.ixnobex.feature.privatemessage.core.request.user.entity.SettingInfo;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.analytics.StatisticsReporter;
import com.lanreza.starhalo.utils.DialogUtils;
import com.lanreza.starhalo.utils.SpUtils;

public class NotificationSettingFragment extends PageTrackFragment implements
        CompoundButton.OnCheckedChangeListener{

    private RelativeLayout followerLayout, likeLayout, commentLayout, messageLayout;
    private Switch dailyPushSwitch, likeSwitch, commentSwitch, followSwitch, messageSwitch;
    /**
     * Set from a successful fetch; stays null until then, or if the response carries no data.
     */
    private SettingInfo settingInfo;

    public NotificationSettingFragment() {
    }

    public static NotificationSettingFragment newInstance(String from) {
        Bundle args = new Bundle();
        setPrePageReferer(args, from);

        NotificationSettingFragment fragment = new NotificationSettingFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public String getReferrerSuffix() {
        return "notify_set";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_setting, container, false);
        initViews(view);
        // Fetches on every view creation; the loading dialog shown in loadSettings is dismissed in
        // both callbacks.
        loadSettings();
        return view;
    }

    private void loadSettings() {
        DialogUtils.showLoading(getContext());
        MessageSettingRequest.fetch(new NetworkRequest2.ResponseCallback<BaseRequestEntity<SettingInfo>>() {
            @Override
            public void onError(Exception e, Object tag) {
                Log.d("NotificationSetFragment",String.valueOf(e.getMessage()));
                DialogUtils.dismissLoading();
                // If the callback arrives after the fragment left its activity, listeners are
                // never attached. Otherwise the switches keep their local values and become
                // usable.
                if (getActivity() == null) return;
                registerListeners();
            }

            @Override
            public void onSuccess(BaseRequestEntity<SettingInfo> response, Object tag, boolean fromCache) {
                DialogUtils.dismissLoading();
                if (getActivity() == null) return;

                // A failed response or missing data leaves the locally restored values in place,
                // and listeners are still attached below.
                if (response != null && response.isSuccess()) {
                    settingInfo = response.getData();
                    if (settingInfo != null) {
                        // The server uses 1 for on; any other value unchecks. For example
                        // getLike() returning 2 (the off value sent by updateSetting) unchecks
                        // like. No listener is attached yet, so nothing is sent back.
                        dailyPushSwitch.setChecked(settingInfo.getDailypush() == 1);
                        likeSwitch.setChecked(settingInfo.getLike() == 1);
                        followSwitch.setChecked(settingInfo.getFollow() == 1);
                        commentSwitch.setChecked(settingInfo.getComment() == 1);
                        messageSwitch.setChecked(settingInfo.getMessage() == 1);
                    }
                }

                registerListeners();
            }
        }).execute();
    }

    private void registerListeners() {
        dailyPushSwitch.setOnCheckedChangeListener(this);
        likeSwitch.setOnCheckedChangeListener(this);
        followSwitch.setOnCheckedChangeListener(this);
        commentSwitch.setOnCheckedChangeListener(this);
        messageSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Sends one key and value. A non-success response shows the server message and an error shows
     * "set failed". Either way the switch and the stored preference keep the new value.
     */
    private void updateSetting(String key, int val) {
        DialogUtils.showLoading(getContext());
        UserActionRequest.send(key, val,
                new NetworkRequest2.ResponseCallback<BaseRequestEntity<Object>>() {
                    @Override
                    public void onSuccess(BaseRequestEntity<Object> response, Object tag, boolean fromCache) {
                        DialogUtils.dismissLoading();
                        if (!response.isSuccess()) {
                            Log.d("NotificationSetFragment", response.getMsg());
                            ToastUtils.showShort(getContext(), response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Exception e, Object tag) {
                        Log.d("NotificationSetFragment", String.valueOf(e.getMessage()));
                        DialogUtils.dismissLoading();
                        ToastUtils.showShort(getContext(), "set failed");

                    }
                }).execute();
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        // Maps each switch id to its preference key and server type, e.g. like_toggle to
        // "switch_like" and "like". Other ids are ignored.
        switch (view.getId()) {
            case R.id.daily_push_toggle:
                applyToggle(isChecked,"switch_daily_push", "dailypush");
                break;
            case R.id.like_toggle:
                applyToggle(isChecked, "switch_like", "like");
                break;
            case R.id.comment_toggle:
                applyToggle(isChecked, "switch_comment", "comment");
                break;
            case R.id.follow_toggle:
                applyToggle(isChecked, "switch_follow", "follow");
                break;
            case R.id.message_toggle:
                applyToggle(isChecked, "switch_message", "message");
                break;
            default:
                break;
        }
    }

    /**
     * Example: unchecking comment stores switch_comment=false, sends ("comment", 2) and reports
     * item_type "0". The server's off value is 2 while analytics uses 0.
     */
    private void applyToggle(boolean isChecked, String key, String type) {
        if (isChecked) {
            SpUtils.putBoolean(key, true);
        } else {
            SpUtils.putBoolean(key, false);
        }
        updateSetting(type, isChecked ? 1: 2);
        StatisticsReporter.getHost("pushmsg_setting")
                .append("item_type", isChecked ? "1" : "0")
                .append("item_name", type)
                .append("referer", getReferer())
                .report();
    }

    private void initViews(View view) {
        Toolbar toolbar = view.findViewById(com.ixnobex.feature.privatemessage.R.id.title_bar);
        toolbar.setNavigationOnClickListener(this::onBackClick);

        dailyPushSwitch = view.findViewById(R.id.daily_push_toggle);
        // Listeners are cleared before the setChecked calls below, so restoring local state cannot
        // send updates.
        dailyPushSwitch.setOnCheckedChangeListener(null);
        likeSwitch = view.findViewById(R.id.like_toggle);
        likeSwitch.setOnCheckedChangeListener(null);
        commentSwitch = view.findViewById(R.id.comment_toggle);
        commentSwitch.setOnCheckedChangeListener(null);
        followSwitch = view.findViewById(R.id.follow_toggle);
        followSwitch.setOnCheckedChangeListener(null);
        likeLayout = view.findViewById(R.id.like_layout);
        commentLayout = view.findViewById(R.id.comment_layout);
        followerLayout = view.findViewById(R.id.follower_layout);
        // A missing message preference keeps the switch's layout state until the server values
        // arrive.
        messageSwitch = view.findViewById(R.id.message_toggle);
        messageSwitch.setChecked(SpUtils.getBoolean("switch_message", messageSwitch.isChecked()));
        messageLayout = view.findViewById(R.id.message);
        //hide toggles when not signed in
        updateLayoutVisibility();
        // A missing preference defaults to on for follow, comment, like and daily push, unlike
        // message above.
        if (SpUtils.getBoolean("switch_follow", true)) {
            followSwitch.setChecked(true);
        } else {
            followSwitch.setChecked(false);
        }

        if (SpUtils.getBoolean("switch_comment", true)) {
            commentSwitch.setChecked(true);
        } else {
            commentSwitch.setChecked(false);
        }

        if (SpUtils.getBoolean("switch_like", true)) {
            likeSwitch.setChecked(true);
        } else {
            likeSwitch.setChecked(false);
        }

        if (SpUtils.getBoolean("switch_daily_push",true)) {
            dailyPushSwitch.setChecked(true);
        } else {
            dailyPushSwitch.setChecked(false);
        }

    }

    private void onBackClick(View v) {
        getActivity().onBackPressed();
    }

    /**
     * Only hides rows; when logged in, the visibility set in the layout is kept.
     */
    private void updateLayoutVisibility() {
        if (!UserManager.getInstance().isLoggedIn()) {
            likeLayout.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);
            followerLayout.setVisibility(View.GONE);
            messageLayout.setVisibility(View.GONE);
        }
    }
}
