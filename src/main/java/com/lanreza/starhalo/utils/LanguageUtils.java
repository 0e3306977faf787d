/*
 * Chooses and persists the app's display language and describes the supported languages. Saved
 * language and country preferences, read through SpUtils, feed applyLocale, which rewrites the
 * Resources configuration of a given Context, while saveLocale writes those preferences and the
 * k_lan request header together. getLanguageList builds the selectable languages once and caches
 * them; getSavedLanguage searches that list, getLanguageIconRes maps a language code to a
 * drawable, and matchesLanguage checks a tag's language against the k_lan header.
 */
package com.lanreza.starhalo.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ixnobex.feature.remoteconfig.api.RemoteConfig;
import com.ixnobex.library.base.util.FormatUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.common.HeaderMap;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.ui.language.LanguageSelectActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LanguageUtils {
    /**
     * Cache filled on the first getLanguageList call and kept for the life of the process.
     */
    private static List<LanguageSelectActivity.LanguageItem> languageList;
    /**
     * Maps lowercase language names to language_country codes in the same form saveLocale writes
     * into the k_lan header, so matchesLanguage can compare a tag given by name; lookups are
     * case-sensitive.
     */
    private static HashMap<String,String> languageCodes = new HashMap<>();

    static {
        languageCodes.put("bengali","bn_IN");
        languageCodes.put("hindi","hi_IN");
        languageCodes.put("punjabi","pa_IN");
        languageCodes.put("tamil","ta_IN");
        languageCodes.put("telugu","te_IN");
        languageCodes.put("assamese","as_IN");
        languageCodes.put("marathi","mr_IN");
        languageCodes.put("kannada","kn_IN");
        languageCodes.put("malayalam","ml_IN");
        languageCodes.put("gujarati","gu_IN");
        languageCodes.put("rajasthani","rj_IN");
        languageCodes.put("haryanvi","hy_IN");
        languageCodes.put("bhojpuri","bh_IN");
        languageCodes.put("odia","or_IN");
        languageCodes.put("english","en_IN");
    }

    /**
     * Preferences under language_client and country_client take precedence, but only when both are
     * non-empty; otherwise the saved language and country are used, each falling back to the
     * matching part of the device default locale when unset.
     */
    public static void applyLocale(Context context) {
        String clientLanguage = SpUtils.getString("language_client");
        String clientCountry = SpUtils.getString("country_client");
        if (!TextUtils.isEmpty(clientLanguage) && !TextUtils.isEmpty(clientCountry)) {
            Locale clientLocale = new Locale(clientLanguage, clientCountry);
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            // Changes the configuration of this Context's Resources in place, so only resources
            // loaded from them afterwards follow the new locale.
            configuration.locale = clientLocale;
            DisplayMetrics dm = resources.getDisplayMetrics();
            resources.updateConfiguration(configuration, dm);
        } else {
            String selectLanguage = SpUtils.getString("language", Locale.getDefault().getLanguage());
            String selectCountry = SpUtils.getString("country", Locale.getDefault().getCountry());
            // If the device default locale has no country and none is saved, selectCountry is
            // empty and nothing is applied.
            if (!TextUtils.isEmpty(selectLanguage) && !TextUtils.isEmpty(selectCountry)) {
                Locale selectLocale = new Locale(selectLanguage, selectCountry);
                Resources resources = context.getResources();
                Configuration configuration = resources.getConfiguration();
                configuration.locale = selectLocale;
                DisplayMetrics dm = resources.getDisplayMetrics();
                resources.updateConfiguration(configuration, dm);
            }
        }
    }

    /**
     * Writes both parts and sets k_lan to language_country; for example, new Locale("hi", "IN")
     * gives "hi_IN", and a null locale throws.
     */
    public static void saveLocale(Locale curentLocale){
        SpUtils.putString("country", curentLocale.getCountry());
        SpUtils.putString("language", curentLocale.getLanguage());
        HeaderMap.getInstance().setHeader("k_lan",curentLocale.getLanguage()+"_"+curentLocale.getCountry());
    }

    /**
     * Returns null unless both language and country are stored; unlike applyLocale it never falls
     * back to the device locale.
     */
    public static Locale getSavedLocale() {
        String language = SpUtils.getString("language");
        String country = SpUtils.getString("country");
        if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(country)) {
            return new Locale(language, country);
        }
        return null;
    }

    /**
     * Matches on language only, takes the first entry in list order, and returns null when nothing
     * matches; an English preference can match only when show_english put English into the cached
     * list.
     */
    public static LanguageSelectActivity.LanguageItem getSavedLanguage() {
        String language = SpUtils.getString("language");
        LanguageSelectActivity.LanguageItem selectedLanguage = null;
        for (LanguageSelectActivity.LanguageItem item : getLanguageList()) {
            if (item.locale != null && FormatUtils.isEqual(language, item.locale.getLanguage())) {
                selectedLanguage = item;
                break;
            }
        }
        return selectedLanguage;
    }

    /**
     * The list is built once, so show_english from remote config is read only on that first call
     * and later changes to the flag do not alter it; callers receive the cached list itself, so
     * any change one caller makes to it is seen by every later caller.
     */
    public static List<LanguageSelectActivity.LanguageItem> getLanguageList() {
        if (languageList != null) {
            return languageList;
        }

        languageList = new ArrayList<>();
                // Hindi is always first; English, when enabled, comes second, and the remaining
                // entries follow in the fixed order below.
                languageList.add(new LanguageSelectActivity.LanguageItem(new Locale("hi", "IN"), "Hindi", "हिंदी", -6660659, R.drawable.icon_language_hindi, false));
                if (RemoteConfig.INSTANCE.getConfig("buss", "switch").getBoolean("show_english", false)) {
                    languageList.add(new LanguageSelectActivity.LanguageItem(new Locale("en", "IN"), "English", "English", -12886843, R.drawable.icon_language_english, false));
                }
                languageList.add(new LanguageSelectActivity.LanguageItem(new Locale("ta", "IN"), "Tamil", "தமிழ்", -1027268, R.drawable.icon_language_tamil, false));
                languageList.add(new LanguageSelectActivity.LanguageItem(new Locale("te", "IN"), "Telugu", "తెలుగు", -12014096, R.drawable.icon_language_telugu, false));
                languageList.add(new LanguageSelectActivity.LanguageItem(new Locale("pa", "IN"), "Punjabi", "ਪੰਜਾਬੀ", -15360, R.drawable.icon_language_punjabi, false));
                languageList.add(new LanguageSelectActivity.LanguageItem(new Locale("mr", "IN"), "Marathi", "मराठी", -7881469, R.drawable.icon_language_marathi, false));
                languageList.add(new LanguageSelectActivity.LanguageItem(new Locale("gu", "IN"), "Gujarati", "ગુજરાતી", -1277655, R.drawable.icon_language_gujarati, false));
                languageList.add(new LanguageSelectActivity.LanguageItem(new Locale("ml", "IN"), "Malayalam", "മലയാളം", -10330181, R.drawable.icon_language_malayalam, false));
                languageList.add(new LanguageSelectActivity.LanguageItem(new Locale("bn", "IN"), "Bengali", "বাংলা", -16601976, R.drawable.icon_language_bengali, false));
                languageList.add(new LanguageSelectActivity.LanguageItem(new Locale("or", "IN"), "Odia", "\u0b13\u0b21\u0b3c\u0b3f\u0b06", -5160226, R.drawable.icon_language_odia, false));
                languageList.add(new LanguageSelectActivity.LanguageItem(new Locale("kn", "IN"), "Kannada", "ಕನ್ನಡ", -1277655, R.drawable.icon_language_kannada, false));
                languageList.add(new LanguageSelectActivity.LanguageItem(new Locale("as", "IN"), "Assamese", "\u0985\u09b8\u09ae\u09c0\u09af\u09bc\u09be", -7881469, R.drawable.icon_language_assamese, false));
                languageList.add(new LanguageSelectActivity.LanguageItem(new Locale("bh", "IN"), "Bhojpuri", "भोजपुरी", -1027268, R.drawable.icon_language_bhojpuri, false));
                languageList.add(new LanguageSelectActivity.LanguageItem(new Locale("hy", "IN"), "Haryanvi", "हरयाणवी", -12014096, R.drawable.icon_language_hayyanvi, false));
                languageList.add(new LanguageSelectActivity.LanguageItem(new Locale("rj", "IN"), "Rajasthani", "राजस्थानी", -15360, R.drawable.icon_language_rajasthani, false));
                return languageList;
    }

    public static int getLanguageIconRes() {
        String language = SpUtils.getString("language");
        return getLanguageIconRes(language);
    }

    /**
     * Takes a bare language code such as "hi", the form saveLocale stores under language, and
     * returns the generic language icon for null, empty or unlisted codes.
     */
    public static int getLanguageIconRes(String language) {
        if (TextUtils.isEmpty(language)) {
            return R.drawable.icon_title_language;
        }
        switch (language) {
            case "hi":
                return R.drawable.language_hi;
            case "as":
                return R.drawable.language_as;
            case "bh":
                return R.drawable.language_bh;
            case "bn":
                return R.drawable.language_ba;
            case "en":
                return R.drawable.language_en;
            case "gu":
                return R.drawable.language_gu;
            case "hy":
                return R.drawable.language_hr;
            case "kn":
                return R.drawable.language_ka;
            case "ml":
                return R.drawable.language_ml;
            case "mr":
                return R.drawable.language_mr;
            case "or":
                return R.drawable.language_od;
            case "pa":
                return R.drawable.language_pa;
            case "rj":
                return R.drawable.language_ra;
            case "ta":
                return R.drawable.language_ta;
            case "te":
                return R.drawable.language_te;
        }
        return R.drawable.icon_title_language;
    }

    /**
     * Returns true when the tag or its language is null, when FormatUtils.isEqual accepts the
     * header against the tag's language as given, or when it accepts the header against the code
     * that languageCodes maps that language to: with k_lan "hi_IN", a tag lang of "hi_IN" or
     * "hindi" matches, while "Hindi" finds no code.
     */
    public static boolean matchesLanguage(TagChildEntity tagChildEntity) {
        if (tagChildEntity == null || tagChildEntity.getLang() == null) {
            return true;
        }
        String language = HeaderMap.getInstance().getHeader("k_lan");
        if (FormatUtils.isEqual(language, tagChildEntity.getLang())) {
            return true;
        }
        return FormatUtils.isEqual(language, languageCodes.get(tagChildEntity.getLang()));
    }
}
