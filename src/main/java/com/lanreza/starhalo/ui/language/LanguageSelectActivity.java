/*
 * Runs the first-run language picker. Picking an unlocked language in the grid saves its locale,
 * sets "language_showed" and reports the click to StatisticsReporter and AppsFlyer. It then shows
 * the loading dialog and starts a RemoteConfig fetch. The fetch listener registered in onCreate
 * hides the dialog, resets the config and shows a toast on failure, and in either case calls
 * goHome. goHome refreshes the "lan" request parameter, sends the Firebase token, applies the
 * saved locale and replaces this screen with HomeActivity. A separate switch stores or clears an
 * English client-language override in preferences and in the "k_clan" header, then posts
 * RefreshLanguageEvent.
 */
package com.lanreza.starhalo.ui.language;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ixnobex.feature.comment.view.ItemSpacingDecoration;
import com.ixnobex.feature.remoteconfig.api.FetchListener;
import com.ixnobex.feature.remoteconfig.api.RemoteConfig;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.analytics.StatisticsReporter;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.common.HeaderMap;
import com.lanreza.starhalo.event.RefreshLanguageEvent;
import com.lanreza.starhalo.helper.CommonParams;
import com.lanreza.starhalo.service.MyFirebaseMessagingService;
import com.lanreza.starhalo.ui.base.BaseActivity;
import com.lanreza.starhalo.ui.home.HomeActivity;
import com.lanreza.starhalo.ui.widget.OnItemClickListener;
import com.lanreza.starhalo.utils.LanguageUtils;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.SpUtils;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class LanguageSelectActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private Switch englishToggle;

    public LanguageSelectActivity() {
    }

    /**
     * Kept in a field so the same instance can be removed in onDestroy.
     */
    private FetchListener configListener = isSuccess -> handleConfigLoaded(isSuccess);

    private void handleConfigLoaded(boolean isSuccess) {
        hideLoadingDialog();

        // A failed fetch still leads home, after the config is reset.
        if (!isSuccess) {
            RemoteConfig.INSTANCE.resetConfig();
            ToastUtils.showLongAsync(R.string.load_failed);
        }
        goHome();
    }

    /**
     * One entry in the grid; locked entries are displayed, but taps on them are ignored.
     */
    public static class LanguageItem {
        public Locale locale;
        public String localName;
        public String englishName;
        public int sortOrder;
        public int backgroundRes;
        public boolean locked;

        public LanguageItem(Locale locale, String englishName, String localName, int sortOrder, int backgroundRes, boolean locked) {
            this.locale = locale;
            this.localName = localName;
            this.englishName = englishName;
            this.sortOrder = sortOrder;
            this.backgroundRes = backgroundRes;
            this.locked = locked;
        }
    }

    RecyclerView languageList;
    LanguageAdapter adapter;
    List<LanguageItem> languages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_select);
        initViews();

        // Removed again in onDestroy, so the RemoteConfig singleton stops calling back into a
        // destroyed activity.
        RemoteConfig.INSTANCE.addFetchListener(configListener);
    }

    @Override
    protected void onDestroy() {
        RemoteConfig.INSTANCE.removeFetchListener(configListener);
        super.onDestroy();
    }

    private void initViews() {
        // The id comes from com.ixnobex.login.R, so the layout must contain that id.
        languageList = findViewById(com.ixnobex.login.R.id.recyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        languageList.setLayoutManager(layoutManager);

        languageList.addItemDecoration(new ItemSpacingDecoration(3, ScreenUtil.dpToPx(this, 6), false));

        languages = LanguageUtils.getLanguageList();

        adapter = new LanguageAdapter(this, languages);
        adapter.setSelectedLocale(LanguageUtils.getSavedLocale());

        // Must match the decoration's 6 dp gap above, so that three cards plus two gaps fill a
        // row.
        adapter.setSpacing(ScreenUtil.dpToPx(this, 6));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, RecyclerView.ViewHolder holder) {
                // Locked entries return before anything is saved or reported.
                if (languages.get(position).locked) {
                    return;
                }
                // The locale is saved before the fetch so that goHome can apply it once the config
                // arrives.
                LanguageUtils.saveLocale(languages.get(position).locale);

                // Records that a language has been picked.
                //保存语言选择情况
                SpUtils.putBoolean("language_showed", true);
                //上报语言
                StatisticsReporter.getHost("language_click")
                        .put("item_name", languages.get(position).locale.getLanguage())
                        .put("referer", getReferer()).report();
                AppsFlyerLib.getInstance().trackEvent(StarHaloApplication.getInstance(), "language_click", null);

                // Leaving the screen waits for the fetch listener; nothing else on this path
                // navigates away.
                showLoadingDialog();
                RemoteConfig.INSTANCE.fetch();
            }
        });
        languageList.setAdapter(adapter);


        englishToggle = findViewById(R.id.english_toggle);
        String clientLanguage = SpUtils.getString("language_client");
        if (TextUtils.isEmpty(clientLanguage)) {
            englishToggle.setChecked(false);
        } else {
            englishToggle.setChecked(true);
        }
        // Attached only after the initial setChecked, so restoring the stored state writes nothing
        // and posts no event.
        englishToggle.setOnCheckedChangeListener(this);

        StatisticsReporter.getHost("language_show").put("referer", getReferer()).report();
        AppsFlyerLib.getInstance().trackEvent(StarHaloApplication.getInstance(), "language_show", null);
    }

    /**
     * Called only from the fetch listener, after a tap has saved the locale.
     */
    private void goHome() {
        //更新 language header
        CommonParams.getInstance().put("lan", HeaderMap.getInstance().getHeader("k_lan"));

        MyFirebaseMessagingService.updateTokenOnServer(FirebaseInstanceId.getInstance().getToken());
        //更新locale
        LanguageUtils.applyLocale(this);

        // The locale is applied before HomeActivity starts, and finish removes this picker from
        // the back stack.
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    public String getRefererSuffix() {
        return "bootpage";
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The stored value decides the outcome: an empty string means no override, and any other
        // value means English.
        String clientLan = SpUtils.getString("language_client");

        if (isChecked) {
            // An override is already stored, so checking again writes nothing and posts no second
            // event.
            if (!TextUtils.isEmpty(clientLan)) {
                return;
            }
            SpUtils.putString("language_client", java.util.Locale.ENGLISH.getLanguage());
            SpUtils.putString("country_client", "US");

            //Header
            HeaderMap.getInstance().setHeader("k_clan", java.util.Locale.ENGLISH.getLanguage());

            EventBus.getDefault().post(new RefreshLanguageEvent());

            StatisticsReporter.getHost("langguage_change").put("item_type", "english")
                    .put("referer", getReferer()).report();
        } else {
            if (TextUtils.isEmpty(clientLan)) {
                return;
            }

            // Empty strings are what the adapter and the switch read as no override.
            SpUtils.putString("language_client", "");
            SpUtils.putString("country_client", "");

            //Header
            HeaderMap.getInstance().setHeader("k_clan", "");

            EventBus.getDefault().post(new RefreshLanguageEvent());

            StatisticsReporter.getHost("langguage_change").put("item_type", "default")
                    .put("referer", getReferer()).report();
        }
    }
}
