/*
 * Builds the settings screen, wiring each row in initViews and sending its clicks through onClick.
 * When no user is logged in, the account-only rows are hidden. The combined cache size is computed
 * once in initViews and kept in totalCacheSize, which the clear-cache confirm reports and then
 * resets. Logout, about, FAQ, block-list and language rows open other screens or pages. The
 * who-can-message row first fetches the current setting and only then opens its dialog.
 */
package com.lanreza.starhalo.ui.notifysetting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.privatemessage.core.request.user.MessageSettingRequest;
import com.ixnobex.feature.privatemessage.core.request.user.entity.SettingInfo;
import com.ixnobex.feature.ui.chatlist.ChatDialogView.ChatDialogFactory;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.ixnobex.library.base.util.ToastUtils;
import com.ixnobex.login.api.LoginApi;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.analytics.StatisticsReporter;
import com.lanreza.starhalo.helper.WebUrlHelper;
import com.lanreza.starhalo.player.cache.VideoPreloader;
import com.lanreza.starhalo.ui.article.ArticleTemplateCache;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.ui.language.LanguageSelectDialogFragment;
import com.lanreza.starhalo.ui.me.AboutFragment;
import com.lanreza.starhalo.ui.user.BlockUserFragment;
import com.lanreza.starhalo.utils.CacheManager;
import com.lanreza.starhalo.utils.DialogUtils;
import com.lanreza.starhalo.utils.FacebookUtil;
import com.lanreza.starhalo.web.cache.WebResourceCache;

public class SettingsPageFactory extends PageTrackFragment implements View.OnClickListener {

    private TextView logoutView;
    private View clearCacheView;
    private View aboutUsView;
    private View likeUsView;
    private TextView cacheSizeView;
    /**
     * Sum of the video, general and web cache sizes, computed in initViews; it is sent with the
     * clear-cache report and then set to 0.
     */
    private long totalCacheSize = 0L;
    private View faqsView;

    /**
     * Holds the most recently fetched message setting; a successful fetch with no data sets it to
     * null and no dialog opens.
     */
    private SettingInfo settingInfo;
    private View privacyGroupTitle;
    private View whoSendLayout;
    private View blockListLayout;


    /**
     * Stores the calling page's referer in the arguments so it survives fragment recreation.
     */
    public static SettingsPageFactory newInstance(String from){
        Bundle args = new Bundle();
        setPrePageReferer(args, from);
        SettingsPageFactory fragment = new SettingsPageFactory();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting, container, false);
        initViews(view);
        initData();
        return view;
    }



    @Override
    public String getReferrerSuffix() {
        return "set";
    }

    /**
     * Back always finishes the host activity and returns true to mark the press as handled.
     */
    @Override
    public boolean onBackPressedSupport() {
        getActivity().finish();
        return true;
    }

    private void initViews(View view) {
        // The toolbar id comes from the private-message module's resources, not this app's.
        Toolbar myToolbar = view.findViewById(com.ixnobex.feature.privatemessage.R.id.title_bar);
        myToolbar.setNavigationOnClickListener(this::onNavigationClick);

        logoutView = view.findViewById(R.id.logout);
        logoutView.setOnClickListener(this);
        privacyGroupTitle = view.findViewById(R.id.privacy_group_title);
        whoSendLayout = view.findViewById(R.id.who_send_layout);
        whoSendLayout.setOnClickListener(this);
        blockListLayout = view.findViewById(R.id.block_list_layout);
        blockListLayout.setOnClickListener(this);
        // Must run after logoutView, privacyGroupTitle, whoSendLayout and blockListLayout are
        // assigned, since it changes their visibility.
        hidePrivateItemsIfGuest();
        clearCacheView = view.findViewById(R.id.clear_cache);
        clearCacheView.setOnClickListener(this);
        aboutUsView = view.findViewById(R.id.about_us);
        aboutUsView.setOnClickListener(this);
        faqsView = view.findViewById(R.id.faqs);
        faqsView.setOnClickListener(this);
        // The FAQ row would be hidden only if its page address were empty.
        if (TextUtils.isEmpty("http://static.video-app.example/faqs.html")){
            faqsView.setVisibility(View.GONE);
        }
        likeUsView = view.findViewById(R.id.like_us);
        likeUsView.setOnClickListener(this);
        cacheSizeView = view.findViewById(R.id.cache_size);
        long videoCache = 0;
        // Reading the video cache size may throw; it then counts as 0, so the label still shows
        // the other two caches.
        try {
            videoCache = VideoPreloader.getCache(getContext()).getCacheSpace();
        } catch (Exception e) {
        }
        // For example, sizes of 10, 20 and 5 give a total of 35, which formatSize turns into the
        // label text.
        totalCacheSize = videoCache + CacheManager.getInstance().getCacheSize() + WebResourceCache.getCacheSize();
        cacheSizeView.setText(CacheManager.getInstance().formatSize(totalCacheSize));

        view.findViewById(R.id.language_layout).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                LanguageSelectDialogFragment setLanguageDialog = new LanguageSelectDialogFragment();
                setLanguageDialog.show(getFragmentManager(), "SelectLanguageDialog");
            }
        });

        view.findViewById(R.id.notification_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentContainerActivity.start(getActivity(), NotificationSettingFragment.newInstance(getReferer()), null);
            }
        });
    }

    private void onNavigationClick(View view) {
        getActivity().finish();
    }

    private void hidePrivateItemsIfGuest() {
        // For a logged-out user, the logout, privacy title, who-can-message and block-list rows
        // are hidden, since they need an account.
        if (!UserManager.getInstance().isLoggedIn()) {
            logoutView.setVisibility(View.GONE);
            privacyGroupTitle.setVisibility(View.GONE);
            whoSendLayout.setVisibility(View.GONE);
            blockListLayout.setVisibility(View.GONE);
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logout:
                // The login type is read for the report before logout() is called.
                StatisticsReporter.getHost("logout")
                        .put("item_type", ServiceLocator.get(LoginApi.class).getLoginType().getIdentityType())
                        .put("referer", getReferer()).report();
                UserManager.getInstance().logout();
                // The toast and closing need an attached activity; logout itself runs either way.
                if (getActivity() != null) {
                    ToastUtils.showShort(getContext(), getString(R.string.logout_successfully));
                    onBackPressedSupport();
                }
                Logger.logDebug("SettingFragment", "SignoutRequest:success");
                break;
            case R.id.clear_cache:
                // Confirming clears four caches and resets the label; cancelling closes the dialog
                // and leaves everything unchanged.
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setMessage(getString(R.string.clear_cache_tips))
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CacheManager.getInstance().clearCache();
                                VideoPreloader.scheduleCacheTrim();
                                WebResourceCache.clearCache();
                                ArticleTemplateCache.INSTANCE.clearCache();

                                // This report reads the size and the label text before both are
                                // reset below, so the pre-clear values are what gets sent.
                                StatisticsReporter.getHost("clear_cache")
                                        .put("vid_size", String.valueOf(totalCacheSize))
                                        .put("item_fmt", cacheSizeView.getText().toString())
                                        .put("referer", getReferer())
                                        .report();
                                // The label is set to the literal "0" rather than formatted
                                // through formatSize.
                                cacheSizeView.setText("0");
                                totalCacheSize = 0;
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create();
                dialog.show();
                break;
            case R.id.like_us:
                FacebookUtil.openFacebook(getActivity(), getReferer());
                StatisticsReporter.getHost("me_click")
                        .put("item_name", "contact")
                        .put("referer", getReferer()).report();
                break;
            case R.id.faqs:
                WebUrlHelper.openInAppPage(getActivity(), "http://static.video-app.example/faqs.html", getReferer());
                StatisticsReporter.getHost("me_click")
                        .put("item_name", "faqs")
                        .put("referer", getReferer()).report();
                break;
            case R.id.about_us:
                FragmentContainerActivity.start(getActivity(), AboutFragment.newInstance(getReferer()), "");
                break;
            case R.id.who_send_layout:
                // The loading indicator is dismissed in both the success and the error callback.
                DialogUtils.showLoading(getContext());
                MessageSettingRequest.fetch(new NetworkRequest2.ResponseCallback<BaseRequestEntity<SettingInfo>>() {
                    @Override
                    public void onSuccess(BaseRequestEntity<SettingInfo> result, Object args, boolean fromCache) {
                        DialogUtils.dismissLoading();
                        // A reply that arrives after the fragment is detached is dropped; the
                        // dialog opens only on success with non-null data.
                        if (getActivity() != null) {
                            if (result != null && result.isSuccess()) {
                                settingInfo = result.getData();
                                if (settingInfo!=null){
                                    ServiceLocator.get(ChatDialogFactory.class).create(settingInfo.getMsg_allow(), getReferer())
                                            .show(getFragmentManager(), "whocan");
                                }
                            }

                        }
                    }

                    @Override
                    public void onError(Exception ex, Object args) {
                        // String.valueOf keeps the log call working when the exception has no
                        // message.
                        Log.d("SettingFragment", String.valueOf(ex.getMessage()));
                        ToastUtils.showShort(getContext(), R.string.block_operation_fail);
                        DialogUtils.dismissLoading();
                    }
                }).execute();
                break;
            case R.id.block_list_layout:
                // Opens the blocked-user list in a container activity, passing this screen's
                // referer.
                FragmentContainerActivity.start(getActivity(), BlockUserFragment.newInstance(getReferer()), "");
                break;
        }
    }

    private void initData() {

    }
}
