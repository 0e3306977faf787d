/*
 * Shows five notification switches and keeps them in step with local preferences and the server.
 * initViews sets four switches from stored preferences, which default to on, and hides the
 * per-item rows for guests. loadSettings then fetches the server settings and overwrites the
 * switches. Only after that does it attach the fragment as their listener, so these programmatic
 * setChecked calls send no updates. Each later user toggle goes through onCheckedChanged to
 * saveToggle, which stores the preference, sends an update request and logs an analytics event.
 */
package com.lanreza.starhalo.ui.set;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.ixnobex.feature.base.publish.ui.BaseFragment;
import com.ixnobex.feature.network.okhttp.HttpRequest;
import com.ixnobex.feature.privatemessage.core.request.user.GetSettingRequest;
import com.ixnobex.feature.privatemessage.core.request.user.UpdateSettingRequest;
import com.ixnobex.feature.privatemessage.core.request.user.entity.SettingInfo;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.net.UserSession;
import com.lanreza.starhalo.stats.EventBuilder;
import com.lanreza.starhalo.utils.LoadingDialogUtils;
import com.lanreza.starhalo.utils.PrefsUtils;

public class NotificationSettingFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    private Switch dailyPushSwitch;
    private Switch likeSwitch;
    private Switch commentSwitch;
    private Switch followSwitch;
    private RelativeLayout likeLayout;
    private RelativeLayout commentLayout;
    private RelativeLayout followerLayout;
    private Switch messageSwitch;
    private RelativeLayout messageLayout;
    /**
     * Last settings returned by the server; stays null until a successful load that carries data.
     */
    private SettingInfo settingInfo;

    /**
     * The referer is stored in the arguments bundle through setPrePageReferer and is read back
     * with getReferer when toggle events are sent.
     */
    public static NotificationSettingFragment newInstance(String referer) {
        Bundle args = new Bundle();
        setPrePageReferer(args, referer);
        NotificationSettingFragment fragment = new NotificationSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getPageTag() {
        return "notify_set";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.notification_setting, container, false);
        // initViews must run first, because the callbacks of loadSettings write to the switch
        // fields it assigns.
        initViews(root);
        loadSettings();

        return root;
    }

    /**
     * Both callbacks dismiss the loading dialog and then register the listeners, so the switches
     * respond to the user whether or not the fetch worked. If the fragment has lost its activity
     * by then, they return before touching the views.
     */
    private void loadSettings() {
        LoadingDialogUtils.show(getContext());
        GetSettingRequest.create(new HttpRequest.ResponseCallback<BaseRequestEntity<SettingInfo>>() {
            @Override
            public void onSuccess(BaseRequestEntity<SettingInfo> response, Object object, boolean fromCache) {
                LoadingDialogUtils.dismiss();
                if (getActivity() == null) {
                    return;
                }
                if (response != null && response.isSuccess()) {
                    settingInfo = response.getData();
                    if (settingInfo != null) {
                        // A server value of 1 checks a switch and any other value unchecks it,
                        // which matches saveToggle sending 1 for on and 2 for off. A failed
                        // response or null data leaves the preference-based states in place.
                        dailyPushSwitch.setChecked(settingInfo.getDailypush() == 1);
                        likeSwitch.setChecked(settingInfo.getLike() == 1);
                        followSwitch.setChecked(settingInfo.getFollow() == 1);
                        commentSwitch.setChecked(settingInfo.getComment() == 1);
                        messageSwitch.setChecked(settingInfo.getMessage() == 1);
                    }
                }
                // Listeners are attached only after the switches show the server state
                registerListeners();
            }

            @Override
            public void onFailure(Exception exception, Object object) {
                Log.d("NotificationSetFragment", exception.getMessage());
                LoadingDialogUtils.dismiss();
                if (getActivity() == null) {
                    return;
                }
                registerListeners();
            }
        }).execute();
    }

    /**
     * One listener serves all five switches, and onCheckedChanged tells them apart by view id.
     */
    private void registerListeners() {
        dailyPushSwitch.setOnCheckedChangeListener(this);
        likeSwitch.setOnCheckedChangeListener(this);
        followSwitch.setOnCheckedChangeListener(this);
        commentSwitch.setOnCheckedChangeListener(this);
        messageSwitch.setOnCheckedChangeListener(this);
    }


    /**
     * type is the server setting name and setValue is 1 or 2. If a response arrives but reports
     * failure, its server message is toasted; a transport failure shows a fixed text instead. In
     * both cases the switch and its stored preference keep the value the user chose.
     */
    private void updateSetting(String type, int setValue) {
        LoadingDialogUtils.show(getContext());
        UpdateSettingRequest.create(type, setValue, new HttpRequest.ResponseCallback<BaseRequestEntity<Object>>() {
            @Override
            public void onSuccess(BaseRequestEntity<Object> response, Object object, boolean fromCache) {
                LoadingDialogUtils.dismiss();
                if (!response.isSuccess()) {
                    Log.d("NotificationSetFragment", response.getMsg());
                    ToastUtils.show(getContext(), response.getMsg());
                }
            }

            @Override
            public void onFailure(Exception exception, Object object) {
                Log.d("NotificationSetFragment", exception.getMessage());
                LoadingDialogUtils.dismiss();
                ToastUtils.show(getContext(), "set failed");
            }
        }).execute();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each case pairs a preference key with a server setting name; any id not listed is
        // ignored.
        switch (compoundButton.getId()) {
            case R.id.daily_push_toggle:
                saveToggle(isChecked, "switch_daily_push", "dailypush");
                break;
            case R.id.like_toggle:
                saveToggle(isChecked, "switch_like", "like");
                break;
            case R.id.follow_toggle:
                saveToggle(isChecked, "switch_follow", "follow");
                break;
            case R.id.comment_toggle:
                saveToggle(isChecked, "switch_comment", "comment");
                break;
            case R.id.message_toggle:
                saveToggle(isChecked, "switch_message", "message");
                break;
            default:
                break;
        }

    }

    /**
     * The steps run in this order: preference write, server request, analytics event. For example,
     * turning off the like switch stores false under "switch_like", calls updateSetting("like", 2)
     * and sends item_type "0" with item_name "like". The server uses 1 and 2 while the event uses
     * "1" and "0".
     */
    private void saveToggle(boolean isChecked, String key, String action) {
        if (isChecked) {
            PrefsUtils.putBoolean(key, true);
        } else {
            PrefsUtils.putBoolean(key, false);
        }
        updateSetting(action, isChecked ? 1 : 2);
        EventBuilder.create("pushmsg_setting")
                .put("item_type", isChecked ? "1" : "0")
                .put("item_name", action)
                .put("referer", getReferer())
                .send();
    }

    private void initViews(View root) {
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.title_bar);
        toolbar.setNavigationOnClickListener((View v) -> this.onBackClicked(v));

        dailyPushSwitch = (Switch) root.findViewById(R.id.daily_push_toggle);
        // With no listener attached, the setChecked calls below only change what is shown;
        // loadSettings attaches the real listener later.
        dailyPushSwitch.setOnCheckedChangeListener(null);
        likeSwitch = (Switch) root.findViewById(R.id.like_toggle);
        likeSwitch.setOnCheckedChangeListener(null);
        commentSwitch = (Switch) root.findViewById(R.id.comment_toggle);
        commentSwitch.setOnCheckedChangeListener(null);
        followSwitch = (Switch) root.findViewById(R.id.follow_toggle);
        followSwitch.setOnCheckedChangeListener(null);
        likeLayout = (RelativeLayout) root.findViewById(R.id.like_layout);
        commentLayout = (RelativeLayout) root.findViewById(R.id.comment_layout);
        followerLayout = (RelativeLayout) root.findViewById(R.id.follower_layout);
        messageSwitch = (Switch) root.findViewById(R.id.message_toggle);
        messageLayout = (RelativeLayout) root.findViewById(R.id.message);

        // Runs only after all the layout fields are assigned, since it reads them.
        hideLayoutsIfGuest();

        // A key that was never stored reads as true, so these switches start on until the server
        // values arrive.
        if (PrefsUtils.getBoolean("switch_follow", true)) {
            followSwitch.setChecked(true);
        } else {
            followSwitch.setChecked(false);
        }
        if (PrefsUtils.getBoolean("switch_comment", true)) {
            commentSwitch.setChecked(true);
        } else {
            commentSwitch.setChecked(false);
        }
        if (PrefsUtils.getBoolean("switch_like", true)) {
            likeSwitch.setChecked(true);
        } else {
            likeSwitch.setChecked(false);
        }
        if (PrefsUtils.getBoolean("switch_daily_push", true)) {
            dailyPushSwitch.setChecked(true);
        } else {
            dailyPushSwitch.setChecked(false);
        }
    }

    private void onBackClicked(View v) {
        goBack();
    }

    /**
     * Guests keep only the daily push row; the like, comment, follower and message rows are
     * removed from layout with GONE.
     */
    private void hideLayoutsIfGuest() {
        if (!UserSession.getInstance().isLoggedIn()) {
            likeLayout.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);
            followerLayout.setVisibility(View.GONE);
            messageLayout.setVisibility(View.GONE);
        }


    }


}
