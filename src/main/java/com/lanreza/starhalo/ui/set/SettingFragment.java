/*
 * Builds the main settings screen. initViews wires the rows to this fragment or to inline
 * listeners, hides account-only entries for guests and shows the combined cache size; onClick then
 * dispatches each tap by view id. The cacheSize field is shared between initViews, which computes
 * it, and the clear-cache handler, which reports and resets it. The message-privacy row fetches
 * the server settings before showing its dialog, and the notification row opens
 * NotificationSettingFragment. Both the toolbar arrow and the system back press finish the hosting
 * activity rather than stepping back.
 */
package com.lanreza.starhalo.ui.set;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnobex.feature.base.publish.FeatureRegistry;
import com.ixnobex.feature.base.publish.log.FeatureLogger;
import com.ixnobex.feature.base.publish.ui.BaseFragment;
import com.ixnobex.feature.network.okhttp.HttpRequest;
import com.ixnobex.feature.privatemessage.core.request.user.GetSettingRequest;
import com.ixnobex.feature.privatemessage.core.request.user.entity.SettingInfo;
import com.ixnobex.feature.ui.privacy.BlockListView;
import com.ixnobex.feature.ui.privacy.MessagePrivacy;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.ixnobex.library.base.util.ToastUtils;
import com.ixnobex.login.manager.LoginManager;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.data.BrowserLauncher;
import com.lanreza.starhalo.stats.EventBuilder;
import com.lanreza.starhalo.net.UserSession;
import com.lanreza.starhalo.player.cache.VideoCacheUtils;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.ui.language.SelectLanguageDialog;
import com.lanreza.starhalo.ui.me.AboutUsFragment;
import com.lanreza.starhalo.utils.CacheManager;
import com.lanreza.starhalo.utils.ContactUtils;
import com.lanreza.starhalo.utils.LoadingDialogUtils;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    private TextView logoutButton;
    private View aboutUsView;
    private View likeUsView;
    private View faqsView;
    private TextView cacheSizeText;
    private View clearCacheView;
    /**
     * Video cache size plus CacheManager size, as computed in initViews; set to 0 after a
     * confirmed clear.
     */
    private long cacheSize = 0;
    private View privacyGroupTitle;
    private View whoSendLayout;
    private View blockListLayout;
    /**
     * Settings from the last successful fetch for the message-privacy dialog; null until such a
     * fetch succeeds.
     */
    private SettingInfo settingInfo;

    public static SettingFragment newInstance(String referer) {
        Bundle args = new Bundle();
        setPrePageReferer(args, referer);
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getPageTag() {
        return "set";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.setting, container, false);

        initViews(root);
        initData();

        return root;
    }

    @Override
    public boolean onBackPressed() {
        getActivity().finish();
        return true;
    }

    private void initViews(View root) {
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.title_bar);
        toolbar.setNavigationOnClickListener((View v) -> this.onBackClicked(v));

        logoutButton = (TextView) root.findViewById(R.id.logout);
        // logoutButton and the three privacy views must be found before hideGuestViews runs,
        // because it sets their visibility.
        logoutButton.setOnClickListener(this);

        privacyGroupTitle = root.findViewById(R.id.privacy_group_title);
        whoSendLayout = root.findViewById(R.id.who_send_layout);
        whoSendLayout.setOnClickListener(this);
        blockListLayout = root.findViewById(R.id.block_list_layout);
        blockListLayout.setOnClickListener(this);
        hideGuestViews();

        clearCacheView = root.findViewById(R.id.clear_cache);
        clearCacheView.setOnClickListener(this);

        aboutUsView = root.findViewById(R.id.about_us);
        aboutUsView.setOnClickListener(this);

        faqsView = root.findViewById(R.id.faqs);
        faqsView.setOnClickListener(this);
        if (TextUtils.isEmpty("http://static.example/faqs.html")) {
            faqsView.setVisibility(View.GONE);
        }

        likeUsView = root.findViewById(R.id.like_us);
        likeUsView.setOnClickListener(this);

        cacheSizeText = (TextView) root.findViewById(R.id.cache_size);
        // Any exception from the video cache leaves its share at 0, so the label still shows the
        // CacheManager size. For example, 3,000,000 video bytes plus 500,000 other bytes gives a
        // cacheSize of 3,500,000, and formatSize turns that into the text shown.
        long videoMemorySize = 0;
        try {
            videoMemorySize = VideoCacheUtils.get(getContext()).getCacheSize();
        } catch (Exception e) {
        }
        cacheSize = videoMemorySize + CacheManager.getInstance().getCacheSize();
        cacheSizeText.setText(CacheManager.formatSize(cacheSize));

        // The language dialog is shown on this fragment's FragmentManager under the tag
        // "SelectLanguageDialog".
        root.findViewById(R.id.language_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SelectLanguageDialog().showDialog(getFragmentManager(), "SelectLanguageDialog");
            }
        });

        root.findViewById(R.id.notification_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen's referer is handed to the new fragment through newInstance.
                startFragment(NotificationSettingFragment.newInstance(getReferer()));
            }
        });
    }

    private void onBackClicked(View v) {
        getActivity().finish();
    }

    /**
     * Guests lose the logout button and the whole privacy group; every other row stays visible to
     * everyone.
     */
    private void hideGuestViews() {
        if (!UserSession.getInstance().isLoggedIn()) {
            logoutButton.setVisibility(View.GONE);
            privacyGroupTitle.setVisibility(View.GONE);
            whoSendLayout.setVisibility(View.GONE);
            blockListLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_us:
                FragmentContainerActivity.start(getActivity(), AboutUsFragment.newInstance(getReferer()), "");
                break;
            // The FAQ and contact rows each open their target and then log a me_click event with
            // their own item_name and the referer.
            case R.id.faqs: {
                BrowserLauncher.open(getActivity(), "http://static.example/faqs.html", getReferer());
                EventBuilder.create("me_click")
                        .put("item_name", "faqs")
                        .put("referer", getReferer())
                        .send();
            }
            break;
            case R.id.like_us:
                ContactUtils.contactUs(getActivity(), getReferer());
                EventBuilder.create("me_click")
                        .put("item_name", "contact")
                        .put("referer", getReferer())
                        .send();
                break;
            case R.id.who_send_layout:
                // The dialog opens with the current msg_allow value from the server, so the
                // settings are fetched on every tap. The loading dialog is dismissed on every
                // outcome, and a failed response or null data simply shows nothing.
                LoadingDialogUtils.show(getContext());
                GetSettingRequest.create(new HttpRequest.ResponseCallback<BaseRequestEntity<SettingInfo>>() {
                    @Override
                    public void onSuccess(BaseRequestEntity<SettingInfo> response, Object object, boolean fromCache) {
                        LoadingDialogUtils.dismiss();
                        // Returns if the fragment has lost its activity, since showing the dialog
                        // needs the fragment manager.
                        if (getActivity() == null) {
                            return;
                        }
                        if (response != null && response.isSuccess()) {
                            settingInfo = response.getData();
                            if (settingInfo != null) {
                                FeatureRegistry.get(MessagePrivacy.WhoCanDialog.class)
                                        .newInstance(settingInfo.getMsg_allow(), getReferer())
                                        .showDialog(getFragmentManager(), "whocan");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception exception, Object object) {
                        Log.d("SettingFragment", exception.getMessage());
                        // A transport failure shows a block-operation failure text, and no dialog
                        // appears.
                        ToastUtils.show(getContext(), R.string.block_operation_fail);
                        LoadingDialogUtils.dismiss();
                    }
                }).execute();
                break;
            case R.id.block_list_layout:
                // The block list fragment comes from the factory registered with FeatureRegistry
                // and is hosted in a FragmentContainerActivity.
                Fragment blockListFragment = FeatureRegistry.get(BlockListView.Factory.class)
                        .newInstance(getReferer()).getFragment();
                FragmentContainerActivity.start(getActivity(), blockListFragment, "");
                break;
            case R.id.clear_cache: {
                // Nothing is cleared until the user confirms; the negative button just closes the
                // dialog.
                new AlertDialog.Builder(getContext())
                        .setMessage(getString(R.string.clear_cache_tips))
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CacheManager.getInstance().clearCache();
                                VideoCacheUtils.clear();
                                // vid_size is the combined byte total from initViews, not only the
                                // video part, and 0 once the cache has been cleared here.
                                EventBuilder.create("clear_cache")
                                        .put("vid_size", String.valueOf(cacheSize))
                                        .put("item_fmt", cacheSizeText.getText().toString())
                                        .put("referer", getReferer())
                                        .send();
                                // The reset comes after the event, so item_fmt still carries the
                                // formatted size that was shown before clearing. The label then
                                // shows a plain "0" rather than formatted text.
                                cacheSizeText.setText("0");
                                cacheSize = 0;
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create()
                        .show();

            }
            break;
            case R.id.logout: {
                // The event is built before UserSession.logout, so the identity type comes from
                // the user who is signing out.
                EventBuilder.create("logout")
                        .put("item_type", FeatureRegistry.get(LoginManager.class).getCurrentUser().getIdentityType())
                        .put("referer", getReferer())
                        .send();

                UserSession.getInstance().logout();

                // Showing the toast and closing the screen both need an attached activity;
                // onBackPressed finishes it.
                if (getActivity() != null) {
                    ToastUtils.show(getContext(), getString(R.string.logout_successfully));
                    onBackPressed();
                }

                // This is logged whether or not the activity was still attached.
                FeatureLogger.debug("SettingFragment", "SignoutRequest:success");
            }
            break;
            default:
                break;
        }
    }

    private void initData() {

    }
}
