/*
 * Serves app settings read from the remote config store: feed tabs, translated strings, share
 * links, player buffering, search tabs, topic banners and ad settings, each with a built-in
 * default when the remote value is absent. One lazily created instance registers a listener on
 * construction, and that listener rebuilds the tab list on a background executor whenever the
 * "buss"/"unionTabs" config changes. The tab list is the shared mutable state: every rebuild and
 * read holds its monitor, and readers get copies. Ad settings are put together on first request
 * and then kept.
 */
package com.lanreza.starhalo.helper;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.feature.remoteconfig.api.ConfigGetter;
import com.ixnobex.feature.remoteconfig.api.RemoteConfig;
import com.ixnobex.feature.remoteconfig.api.UpdateSignatureKeyProvider;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.lanreza.starhalo.common.HeaderMap;
import com.lanreza.starhalo.entity.AdConfigEntity;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.TabChildEntity;
import com.lanreza.starhalo.entity.TabUnionEntity;
import com.lanreza.starhalo.entity.TopicBannerEntity;
import com.lanreza.starhalo.utils.LanguageUtils;
import com.lanreza.starhalo.utils.SpUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AppConfigHelper {

    private static volatile AppConfigHelper instance;

    private AdConfigEntity adConfig;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the lock makes sure only one instance, and so only one update listener, is
     * created.
     */
    public static AppConfigHelper getInstance() {
        if (instance == null) {
            synchronized (AppConfigHelper.class) {
                if (instance == null) {
                    instance = new AppConfigHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Holds the tabs filtered for the saved language. It is guarded by its own monitor in loadTabs
     * and getTabs, and it is refilled with the built-in defaults whenever the remote list yields
     * nothing.
     */
    List<TabUnionEntity> tabs = new ArrayList<>();

    /**
     * Supplies the remote config's signature key as a fixed string followed by the saved locale,
     * so the key differs for each saved locale.
     */
    public static final UpdateSignatureKeyProvider VERSION_PROVIDER = () -> getVersionName();

    private static String getVersionName() {
        return "3.06.0130601001" + LanguageUtils.getSavedLocale();
    }

    private AppConfigHelper() {
        // The callback only schedules work, so the remote config's calling thread never parses the
        // tab list itself.
        RemoteConfig.INSTANCE.addUpdateListener("buss", "unionTabs", this::onTabsUpdated);
    }

    /**
     * The key, group and getter are ignored; the whole list is reread from the current config.
     */
    private void onTabsUpdated(String key, String group, ConfigGetter getter) {
        ExecutorHolder.backgroundExecutor.execute(this::onTabsRemoteUpdated);
    }

    private void onTabsRemoteUpdated() {
        loadTabs();
    }

    private void reloadTabsInBackground() {
        loadTabs();
    }

    /**
     * Lets a caller build the tab list off the main thread before the first getTabs call, which
     * would otherwise load it synchronously.
     */
    public void preloadTabs() {
        ExecutorHolder.backgroundExecutor.execute(AppConfigHelper.this::reloadTabsInBackground);
    }

    private String getTranslation(String key) {
        return RemoteConfig.INSTANCE.getConfig("buss","trans").getString(key,"");
    }
    /**
     * Looks a key up in this order: the remote "trans" value for the key, then for the lower-cased
     * key, then an Android string resource named by the lower-cased key, and finally the key
     * itself. A non-empty key therefore always gives a non-empty result. When the
     * "language_client" preference holds any value, all lookups are skipped and the key is
     * returned as is.
     */
    public String getLocalizedString(Context context, String key) {
        if (TextUtils.isEmpty(key)){
            return "";
        }
        String string = SpUtils.getString("language_client");
        if (TextUtils.isEmpty(string)){
            String value = getTranslation(key);
            if (TextUtils.isEmpty(value)){
                value = getTranslation(key.toLowerCase());
                if (TextUtils.isEmpty(value)) {
                    // getIdentifier yields 0 when no such resource exists. getString(0) then
                    // throws NotFoundException, which is caught so the key fallback below still
                    // applies.
                    int resId = context.getResources().getIdentifier(key.toLowerCase(), "string", context.getPackageName());
                    try {
                        value = context.getString(resId);
                    }catch (Resources.NotFoundException ex){
                        ex.printStackTrace();
                    }
                    if (TextUtils.isEmpty(value)){
                        value = key;
                    }
                }
                return value;
            }
            return value;
        }else {
            return key;
        }
    }

    /**
     * Rebuilds the list in place from the "items" array of the remote tab config. A tab is kept
     * when it has no language restriction, or when its language value contains the saved
     * "language" preference. With no saved language, only unrestricted tabs survive. Example: with
     * the saved language "hi", a tab with an empty lan is kept, one whose lan contains "hi" is
     * kept, and one whose lan lacks it is dropped.
     */
    private void loadTabs() {
        synchronized (tabs) {
            // The list is cleared first so a reload replaces it rather than appending to it;
            // holding the lock keeps getTabs from seeing a half-built list.
            tabs.clear();
            Type tabsType = new TypeToken<List<TabUnionEntity>>() {
            }.getType();
                List<TabUnionEntity> tabUnionEntities = RemoteConfig.INSTANCE.getConfig("buss", "unionTabs").getObjectByType("items", tabsType, null);
                if (tabUnionEntities != null) {
                    String curSavedLanguage = SpUtils.getString("language");
                    for (TabUnionEntity tab : tabUnionEntities) {
                        if ((tab.getLan() == null || tab.getLan().isEmpty())
                                || (!TextUtils.isEmpty(curSavedLanguage) && tab.getLan().contains(curSavedLanguage))) {
                            tabs.add(tab);
                        }
                    }
                }
            // This fallback means getTabs never returns an empty list, even when the remote config
            // is missing or filters out every tab.
            if (tabs.isEmpty()) {
                tabs.addAll(buildDefaultTabs());
            }
        }
    }

    /**
     * Loads on the caller's thread the first time, then returns a copy so callers can change their
     * list without touching the shared one. The nested lock in loadTabs is reentrant, so calling
     * it here under the same monitor is allowed.
     */
    public List<TabUnionEntity> getTabs() {
        synchronized (tabs) {
            if (tabs.isEmpty()) {
                loadTabs();
            }
            return new ArrayList<>(tabs);
        }
    }

    /**
     * Three built-in tabs, each with one "All" child pointing at the recommendation endpoint; the
     * last two narrow it with an stype query.
     */
    private List<TabUnionEntity> buildDefaultTabs() {
        List<TabUnionEntity> tabUnionEntities = new ArrayList<>();
        TabUnionEntity tab1 = new TabUnionEntity();
        tab1.setName("Status");
        List<TabChildEntity> tab1Children = new ArrayList<>();
        tab1Children.add(new TabChildEntity("All", "/api/api/reco/tab_reco", "all", ""));
        tab1.setChildren(tab1Children);
        tabUnionEntities.add(tab1);

        TabUnionEntity tab2 = new TabUnionEntity();
        tab2.setName("Image");
        List<TabChildEntity> tab2Children = new ArrayList<>();
        tab2Children.add(new TabChildEntity("All", "/api/api/reco/tab_reco?stype=picture", "image", ""));
        tab2.setChildren(tab2Children);
        tabUnionEntities.add(tab2);

        TabUnionEntity tab3 = new TabUnionEntity();
        tab3.setName("Show");
        List<TabChildEntity> tab3Children = new ArrayList<>();
        tab3Children.add(new TabChildEntity("All", "/api/api/reco/tab_reco?stype=moment", "moment", ""));
        tab3.setChildren(tab3Children);
        tabUnionEntities.add(tab3);
        return tabUnionEntities;
    }

    /**
     * Builds a post link from the remote "person_page" template, with the author's uid put in
     * place of ${uid} and the detail path added after it. Example: uid "42", item "9" and language
     * "en" append "/detail?item_id=9&lan=en" to the template with ${uid} replaced by 42. A post
     * without an author uid gets the site root instead.
     */
    public String getShareLink(BaseContentEntity contentEntity) {
        String uid = "";
        if (contentEntity.getAuthor() != null) {
            uid = contentEntity.getAuthor().getUid();
        }
        if (TextUtils.isEmpty(uid)) {
            return "http://www.share-site.example";
        }
        String shareLink = getPersonPageUrl().replace("${uid}", uid)+"/detail?item_id="+contentEntity.getItem_id()+"&lan="+contentEntity.getLang();
        Logger.logDebug("ConfigGetHelper", "getsharelink: " + shareLink);
        return shareLink;
    }

    /**
     * Uses the same template as getShareLink, but points at the user page and takes the language
     * from the "k_lan" request header rather than from the content.
     */
    public String getShareUserLink(UserEntity userEntity) {
        if (userEntity == null || TextUtils.isEmpty(userEntity.getUid())) {
            return "http://www.share-site.example";
        }
        String shareLink = getPersonPageUrl().replace("${uid}", userEntity.getUid())+"/user?lan="+HeaderMap.getInstance().getHeader("k_lan")+"&uid="+userEntity.getUid();
        Logger.logDebug("ConfigGetHelper", "getShareUserLink: " + shareLink);
        return shareLink;
    }

    private String getPersonPageUrl() {
        return RemoteConfig.INSTANCE.getConfig("base", "app").getString("person_page", "http://${uid}.share-site.example");
    }

    public int getPlayBufferMs() {
        return RemoteConfig.INSTANCE.getConfig("buss", "player").getInt("play_buffer_ms", 500);
    }

    public String getWspGroupLink() {
        return RemoteConfig.INSTANCE.getConfig("base", "app").getString("wsp_group_link", "");
    }

    /**
     * Returns an empty list rather than null when the remote banner list is absent.
     */
    public List<TopicBannerEntity> getTopicBanners(){
        List<TopicBannerEntity> banners = RemoteConfig.INSTANCE.getConfig("opera", "topic_banner").getObjectByType("items", new TypeToken<List<TopicBannerEntity>>() {
        }.getType(), null);
        if (banners == null){
            banners = new ArrayList<>();
        }
        return banners;
    }

    /**
     * The default yields six tab keys. A remote value is split on commas with no trimming, so any
     * spaces stay part of the keys.
     */
    public String[] getSearchTabs(){
        String string = RemoteConfig.INSTANCE.getConfig("opera", "search").getString("tabs", "post,image,video,show,user,topic");
        return string.split(",");
    }

    private String getTopicShareUrl() {
        return RemoteConfig.INSTANCE.getConfig("base", "app").getString("topic_share", "https://topicdetail.share-site.example/topic");
    }

    /**
     * An empty or "other" topic language falls back to the app's "k_lan" header under the
     * parameter name "lan"; a real topic language goes under "lang". All three values are
     * URL-encoded. If encoding throws, the empty string set before the try is returned.
     */
    public String getShareTopicLink(String hash, String tag_lang, String tag) {
        if (hash == null || TextUtils.isEmpty(hash)) {
            return "http://www.share-site.example";
        }

        String shareLink = "";
        try {
            if (TextUtils.isEmpty(tag_lang) || "other".equals(tag_lang)) {
                shareLink = getTopicShareUrl() + "?taghash=" + URLEncoder.encode(hash, "UTF-8") + "&lan=" + URLEncoder.encode(HeaderMap.getInstance().getHeader("k_lan"), "UTF-8") + "&tag=" + URLEncoder.encode(tag, "UTF-8");
            } else {
                shareLink = getTopicShareUrl() + "?taghash=" + URLEncoder.encode(hash, "UTF-8") + "&lang=" + URLEncoder.encode(tag_lang, "UTF-8") + "&tag=" + URLEncoder.encode(tag, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Logger.logDebug("ConfigGetHelper", "getShareTopicLink: " + shareLink);
        return shareLink;
    }

    /**
     * Built on the first call and reused for the life of the singleton. Nothing in this class
     * rebuilds it, so later remote ad changes do not show here.
     */
    public AdConfigEntity getAdConfig() {
        if (adConfig == null) {
            loadAdConfig();
        }
        return adConfig;
    }

    private void loadAdConfig() {
        adConfig = new AdConfigEntity();
        adConfig.setAd_switch(RemoteConfig.INSTANCE.getConfig("opera", "ad_config").getInt("ad_switch", 0));
        adConfig.setIs_new_duration(RemoteConfig.INSTANCE.getConfig("opera", "ad_config").getInt("is_new_duration", 2));
        adConfig.setAd_admob_key(RemoteConfig.INSTANCE.getConfig("opera", "ad_config").getString("ad_admob_key", "YOUR_ADMOB_APP_ID"));
        adConfig.setTest_ad_config_base_url(RemoteConfig.INSTANCE.getConfig("opera", "ad_config").getString("test_ad_config_base_url", "http://api.test.mediation-test.example/api/adserver/mediation/get/"));
        adConfig.setAd_config_base_url(RemoteConfig.INSTANCE.getConfig("opera", "ad_config").getString("ad_config_base_url", "http://api.mediation.example/vapi/adserver/mediation/get/"));
        // Missing nested objects are replaced below with empty instances, so the native and
        // interstitial settings are never null on the returned config.
        AdConfigEntity.NativeAd nativeAd = RemoteConfig.INSTANCE.getConfig("opera", "ad_config").getObject("native_ad", AdConfigEntity.NativeAd.class, null);
        AdConfigEntity.InterstitialAd interstitial_ad = RemoteConfig.INSTANCE.getConfig("opera", "ad_config").getObject("interstitial_ad", AdConfigEntity.InterstitialAd.class, null);
        if (nativeAd == null) {
            nativeAd = new AdConfigEntity.NativeAd();
        }
        if (interstitial_ad == null) {
            interstitial_ad = new AdConfigEntity.InterstitialAd();
        }
        adConfig.setNative_ad(nativeAd);
        adConfig.setInterstitial_ad(interstitial_ad);
    }
}
