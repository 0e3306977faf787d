/*
 * Works out the device's country code, publishes it as the k_cou header on HeaderMap's shared
 * instance, and collects pending tags from it. detectCountry drives the flow: it resets the tag
 * list, reads the code, then runs the country check that may add a tag.
 */
package com.lanreza.starhalo.account;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanreza.starhalo.common.HeaderMap;

import java.util.ArrayList;
import java.util.Locale;

public class ChannelConfig {

    public static String homeTag = "h_home";
    public static String videoSiteTag = "h_videosite";
    public static String movieTag = "h_movie";
    public static String musicTag = "h_music";
    public static String tvShowTag = "h_tvshow";
    public static String videoTag = "h_video";
    public static String appsTag = "h_apps";
    public static String liveTvTag = "h_livetv";
    public static String memeTag = "h_meme";

    public static String hotVideoTag = "h_hotvideo";
    public static String hotMusicTag = "h_hotmusic";
    public static String hotCategoryTag = "h_hotcategory";

    public static String gamesTag = "games";
    public static String searchAllTag = "search_ALL";
    public static String searchMovieTag = "search_MOVIE";
    public static String searchMusicTag = "search_MUSIC";
    public static String searchTvShowTag = "search_TVSHOW";
    public static String searchAppsTag = "search_APPS";

    public static String dnsHost = "dnsws";

    private String countryCode;

    private static String[] excludedPackages = {
            "com.lanreza.vidmate.app.mobile9"

            , "com.lanreza.vidmate.app.mobango"

            , "com.lanreza.vidmate.app.apptoko"
    };

    /**
     * Tags collected during detectCountry; each call swaps in a fresh list, so tags from an
     * earlier call do not carry over.
     */
    private ArrayList<String> pendingTags = new ArrayList<String>();

    /**
     * Call this before reading pendingTags. The header is set even when the code comes back empty.
     */
    public void detectCountry(Context context) {
        pendingTags = new ArrayList<String>();
        countryCode = readCountryCode(context);
        checkCountry(countryCode);

        HeaderMap.getInstance().setHeader("k_cou", countryCode);
    }

    /**
     * Tries the SIM country, then the network country, then the default locale, and returns the
     * first non-empty one. It returns an empty string if all three are empty or if any step
     * throws, for example when getSystemService yields null and tm.getSimCountryIso fails.
     */
    private String readCountryCode(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String code = null;

            code = tm.getSimCountryIso();
            if(!TextUtils.isEmpty(code)) {
                return code;
            }

            code = tm.getNetworkCountryIso();
            if(!TextUtils.isEmpty(code)) {
                return code;
            }

            code = Locale.getDefault().getCountry();
            if(!TextUtils.isEmpty(code)) {
                return code;
            }

            return "";
        } catch(Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }

    /**
     * A null or empty code adds nothing. Case is ignored, so "id" and "ID" both skip the tag,
     * while any other code, such as "us", adds dnsHost.
     */
    private void checkCountry(String country)
    {
        if(country==null || country.equals(""))
            return;

        if(!country.toUpperCase().equals("ID"))
            addPendingTag(dnsHost);


    }

    /**
     * Keeps pendingTags free of duplicates, so a tag is added at most once per list.
     */
    private void addPendingTag(String tag) {
        if(!pendingTags.contains(tag)) {
            pendingTags.add(tag);
        }
    }
}
