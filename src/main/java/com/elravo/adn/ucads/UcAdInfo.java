/*
 * Parses one ad's JSON object into a TypedBag keyed by integer codes, and exposes typed getters
 * plus builders for impression and click tracking events. The constructor runs parseFields and
 * then onParsed, both overridable, so a subclass's overrides run before that subclass's own field
 * initialisers. Subclasses can change the image list, tracking id, clickability and the extra
 * tracking URL lists that both event builders append.
 */
package com.elravo.adn.ucads;

import android.text.TextUtils;

import com.elravo.adn.ucads.tracking.TrackEvent;
import com.elravo.sdk.util2.CryptoUtil;
import com.elravo.sdk.util2.PackageUtils;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.util2.StringUtils;
import com.elravo.sdk.util2.EncodingUtil;
import com.elravo.sdk.util2.TypedBag;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UcAdInfo {
    private static final String TAG = "d";
    protected final TypedBag data = new TypedBag();

    protected UcAdInfo(JSONObject object) {
        this.parseFields(object);
        this.onParsed(object);
    }

    /**
     * Reads every field through an opt call, so a missing JSON key never throws. optString without
     * a default yields an empty string for dsp_id and dsp_name. pos_id, start_time, end_time,
     * show_time and is_pd yield 0 when absent.
     */
    protected void parseFields(JSONObject object) {
        this.data.put(2001, object.optString("id", ""));
        this.data.put(2002, object.optString("ulink_id", ""));
        this.data.put(2016, object.optString("search_id", ""));
        this.data.put(4002, object.optString("title", ""));
        this.data.put(2004, object.optString("landingpage_url", ""));
        this.data.put(2005, object.optString("imp_tracurl", ""));
        this.data.put(2014, object.optInt("track_type", 0));
        this.data.put(2006, object.optString("click_tracurl", ""));
        this.data.put(2007, object.optInt("sdk_ad_style_id", 0));
        this.data.put(2008, object.optString("ad_type_id", ""));
        this.data.put(2003, object.optString("cover_url", ""));
        this.data.put(2010, object.optJSONArray("imp_urls"));
        this.data.put(2011, object.optJSONArray("clicks_urls"));
        this.data.put(2012, object.optString("dsp_id"));
        this.data.put(2015, object.optString("dsp_name"));
        this.data.put(2013, object.optInt("pos_id"));
        this.data.put(4009, object.optString("scheme_url", ""));
        this.data.put(4010, object.optString("pkg_name", ""));
        this.data.put(4007, object.optString("is_jstag", ""));
        this.data.put(4014, object.optLong("start_time"));
        this.data.put(4015, object.optLong("end_time"));
        this.data.put(4022, object.optLong("show_time"));
        this.data.put(4038, object.optInt("is_pd"));
        this.data.put(4003, object.optString("description", ""));
        this.data.put(4036, object.optInt("industry1", -1));
        // Advertiser and app details a house ad may carry.
        this.data.put(4060, object.optString("advertiser_name", ""));
        this.data.put(4061, object.optString("brand_name", ""));
        this.data.put(4062, object.optString("developer_name", ""));
        this.data.put(4063, object.optString("app_version", ""));
        this.data.put(4064, object.optString("app_icon_url", ""));
        this.data.put(4065, object.optString("app_size", ""));
        this.data.put(4066, object.optString("permission_url", ""));
        this.data.put(4067, object.optString("app_desc", ""));
        this.data.put(4068, object.optString("report_data", ""));
        this.data.put(4069, object.optInt("trace_id", 0));
        this.data.put(4070, object.optString("app_name", ""));
        this.data.put(4071, object.optString("icon_url", ""));
        this.data.put(4037, object.optInt("industry2", -1));
        // Both extra tracking URL lists come from the overridable hooks called with null. In this
        // class each list holds one entry, the charge log URL.
        this.data.put(4042, this.getDefaultUrls((JSONObject)null));
        this.data.put(4043, this.getFallbackUrls((JSONObject)null));
        // A present screen_num is kept under 4016; when it is absent, only a FALSE marker is
        // stored under 4017. Channel below follows the same pattern with 4018 and 4019.
        if (object.has("screen_num")) {
            this.data.put(4016, object.optString("screen_num"));
        } else {
            this.data.put(4017, Boolean.FALSE);
        }

        if (object.has("channel")) {
            this.data.put(4018, object.optString("channel"));
        } else {
            this.data.put(4019, Boolean.FALSE);
        }

        // getPrice returns whatever double CryptoUtil.decryptToDouble yields for the price text,
        // not the raw field.
        String priceCypher = object.optString("price");
        double priceVal = CryptoUtil.decryptToDouble(priceCypher);
        this.data.put(4029, priceVal);
        // Parse time is the fallback for shd_rv_time both here and in the jstag placeholder below,
        // so both use the same value when the field is missing.
        long defaultShdRvTime = System.currentTimeMillis();
        this.data.put(4040, object.optLong("shd_rv_time", defaultShdRvTime));
        this.data.put(4047, object.optBoolean("shd_pfl", false));
        // A jstag that EncodingUtil cannot decode gives null and is stored as empty. Otherwise
        // each [timestamp] placeholder is replaced with shd_rv_time; for example, "t=[timestamp]"
        // with shd_rv_time 12345 becomes "t=12345".
        byte[] jstagBytes = EncodingUtil.decode(object.optString("jstag", ""));
        String jstagDecoded = jstagBytes == null ? "" : new String(jstagBytes);
        jstagDecoded = jstagDecoded.replace("[timestamp]", "" + object.optLong("shd_rv_time", defaultShdRvTime));
        this.data.put(4008, jstagDecoded);
    }

    public final String getTitle() {
        return this.data.get(4002, "");
    }

    public final String getLandingPageUrl() {
        return this.data.get(2004, "");
    }

    public final String getImpTrackUrl() {
        return this.data.get(2005, "");
    }

    public final int getTrackType() {
        return this.data.get(2014, -1);
    }

    public final String getClickTrackUrl() {
        return this.data.get(2006, "");
    }

    public final String getUlinkId() {
        return this.data.get(2002, "");
    }

    public final String getSearchId() {
        return this.data.get(2016, "");
    }

    public final String getId() {
        return this.data.get(2001, "");
    }

    public final String getDspId() {
        return this.data.get(2012, "");
    }

    public final String getDspName() {
        return this.data.get(2015, "");
    }

    public final int getSdkAdStyleId() {
        return this.data.get(2007, -1);
    }

    public final String getCoverUrl() {
        return this.data.get(2003, "");
    }

    public final String getPkgName() {
        return this.data.get(4010, "");
    }

    public final String getSchemeUrl() {
        return this.data.get(4009, "");
    }

    public final String getExtraField() {
        return this.data.get(4045, "");
    }

    public final String getJstagFlag() {
        return this.data.get(4007, "");
    }

    public final String getJstagContent() {
        return this.data.get(4008, "");
    }

    public final int getPosId() {
        return this.data.get(2013, -1);
    }

    public final double getPrice() {
        return this.data.get(4029, -1.0D);
    }

    public final long getShowTime() {
        return this.data.get(4022, -1L);
    }

    public final long getStartTime() {
        return this.data.get(4014, -1L);
    }

    public final long getEndTime() {
        return this.data.get(4015, -1L);
    }

    public final String getScreenNum() {
        return this.data.get(4016, "");
    }

    public final String getChannel() {
        return this.data.get(4018, "");
    }

    public final String getDescription() {
        return this.data.get(4003, "");
    }

    public final int getIndustry1() {
        return this.data.get(4036, -1);
    }

    public final int getIndustry2() {
        return this.data.get(4037, -1);
    }

    public final boolean isSpecialFlag() {
        return this.data.get(4030, Boolean.FALSE);
    }

    public final long getShdRvTime() {
        return this.data.get(4040, -1L);
    }

    /**
     * This class never puts key 4044, so the result is false unless a subclass stores 2 there.
     * When true, it changes the extra tracking events' type from 4 to 1.
     */
    public final boolean isSpecialType() {
        return this.data.get(4044, -1) == 2;
    }

    public boolean isClickable() {
        return false;
    }

    /** An ad whose end time has passed gives up its cached files. */
    public final boolean shouldDelete() {
        long endTime = getEndTime();
        // An end time of zero or less means no expiry. parseFields stores 0 when end_time is
        // missing, so such ads are never deleted.
        return endTime > 0L && endTime < System.currentTimeMillis();
    }

    public final String getAdvertiserName() {
        return this.data.get(4060, "");
    }

    public final String getBrandName() {
        return this.data.get(4061, "");
    }

    public final String getDeveloperName() {
        return this.data.get(4062, "");
    }

    public final String getAppVersion() {
        return this.data.get(4063, "");
    }

    public final String getAppIconUrl() {
        return this.data.get(4064, "");
    }

    public final String getAppSize() {
        return this.data.get(4065, "");
    }

    public final String getPermissionUrl() {
        return this.data.get(4066, "");
    }

    public final String getAppDescription() {
        return this.data.get(4067, "");
    }

    public final String getReportData() {
        return this.data.get(4068, "");
    }

    /** 0 when the ad carries no trace id. */
    public final int getTraceId() {
        return this.data.get(4069, 0);
    }

    public String getAppName() {
        return this.data.get(4070, "");
    }

    public String getIconUrl() {
        return this.data.get(4071, "");
    }

    /** Banner ads carry no tracking id; native ads keep theirs. */
    public String getTrackingId() {
        return "";
    }

    /** The ad's image urls (none for a banner, whose creative is html). */
    public List<String> getImageUrls() {
        return new ArrayList<>();
    }

    /**
     * Goes through the overridable getImageUrls, so it is 0 in this class and follows a subclass's
     * list otherwise.
     */
    public int getImageCount() {
        return getImageUrls().size();
    }

    /**
     * A deep link counts only when a scheme URL is present and PackageUtils reports a valid source
     * directory for pkg_name.
     */
    private boolean isDeepLinkValid() {
        return !StringUtil2.isEmpty(this.getSchemeUrl()) && PackageUtils.hasValidSourceDir(this.getPkgName());
    }

    /**
     * Key 2010 may hold a semicolon-separated, URL-encoded String, or the JSONArray stored by
     * parseFields whose elements are objects carrying imp_tracurl. Anything else, including null,
     * yields an empty list.
     */
    public List<String> getImpTrackUrls() {
        Object objValue = this.data.get(2010, null);
        if (objValue instanceof String) {
            return decodeUrlList((String) objValue);
        } else {
            return parseUrlArray(objValue instanceof JSONArray ? (JSONArray)objValue : null, "imp_tracurl");
        }
    }

    /**
     * Same rules as getImpTrackUrls, for key 2011, reading the clicks_url field of each array
     * element.
     */
    public List<String> getClickTrackUrls() {
        Object objValue = this.data.get(2011, null);
        if (objValue instanceof String) {
            return decodeUrlList((String) objValue);
        } else {
            return parseUrlArray(objValue instanceof JSONArray ? (JSONArray)objValue : null, "clicks_url");
        }
    }

    /**
     * A non-empty single imp_tracurl is used alone; only when it is empty does the imp_urls list
     * supply events. Each URL under 4042 then adds one more event, with type 1 for special-type
     * ads and 4 otherwise. For example, an empty imp_tracurl with two imp_urls and the base
     * one-entry list gives three events, each with asid set to name.
     */
    public final List<TrackEvent> buildImpressions(String name) {
        List<TrackEvent> trackEvents = new ArrayList<>();
        String url = this.getImpTrackUrl();
        if (StringUtil2.isEmpty(url)) {
            for(String impTrackUrl : this.getImpTrackUrls()) {
                TrackEvent impression = this.createImpression(name);
                impression.url = impTrackUrl;
                trackEvents.add(impression);
            }
        } else {
            TrackEvent impression = this.createImpression(name);
            impression.url = url;
            trackEvents.add(impression);
        }

        List<String> impressionFallbackUrls = this.data.get(4042, null);
        if (impressionFallbackUrls != null) {
            for(String fallbackUrl : impressionFallbackUrls) {
                TrackEvent impression = this.createImpression(name);
                impression.url = fallbackUrl;
                impression.type = this.isSpecialType() ? 1 : 4;
                trackEvents.add(impression);
            }
        }

        return trackEvents;
    }

    /**
     * Same order as buildImpressions: the single click_tracurl if non-empty, else the clicks_urls
     * list, then one event per URL under 4043.
     */
    public final List<TrackEvent> buildClicks(String name) {
        List<TrackEvent> trackEvents = new ArrayList<>();
        String url = this.getClickTrackUrl();
        if (StringUtil2.isEmpty(url)) {
            for(String clickTrackUrl : this.getClickTrackUrls()) {
                TrackEvent click = this.createClick(name);
                click.url = clickTrackUrl;
                trackEvents.add(click);
            }
        } else {
            TrackEvent click = this.createClick(name);
            click.url = url;
            trackEvents.add(click);
        }

        List<String> clickFallbackUrls = this.data.get(4043, null);
        if (clickFallbackUrls != null) {
            for(String fallbackUrl : clickFallbackUrls) {
                TrackEvent click = this.createClick(name);
                click.url = fallbackUrl;
                click.type = this.isSpecialType() ? 1 : 4;
                trackEvents.add(click);
            }
        }

        return trackEvents;
    }

    /**
     * Each element must be a JSON object, because optJSONObject returns null for other values. An
     * object without key contributes an empty string, so the list has one entry per array element.
     */
    private static List<String> parseUrlArray(JSONArray array, String key) {
        List<String> urls = new ArrayList<>();
        if (array == null) return urls;

        for(int i = 0; i < array.length(); ++i) {
            urls.add(array.optJSONObject(i).optString(key));
        }

        return urls;
    }

    /**
     * Splits on ";" and URL-decodes each piece as UTF-8. For example, "a%3Db;c%20d" gives "a=b"
     * and "c d". Empty or null input gives an empty list.
     */
    private static List<String> decodeUrlList(String str) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(str)) return urls;
        String[] items = StringUtils.split(str, ";");

        for (String item : items) {
            try {
                urls.add(URLDecoder.decode(item, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Ignore encoding exception
            }
        }

        return urls;
    }

    /**
     * Hook run right after parseFields with the same JSON; it does nothing here.
     */
    protected void onParsed(JSONObject object) {
    }

    /**
     * The argument is ignored here. The result is stored under 4042 and read by buildImpressions.
     */
    protected List<String> getDefaultUrls(JSONObject array) {
        List<String> defaultList = new ArrayList<>();
        defaultList.add(UcAdConfig.getChargeLogUrl());
        return defaultList;
    }

    /**
     * Same as getDefaultUrls, but the result is stored under 4043 and read by buildClicks.
     */
    protected List<String> getFallbackUrls(JSONObject array) {
        List<String> fallbackList = new ArrayList<>();
        fallbackList.add(UcAdConfig.getChargeLogUrl());
        return fallbackList;
    }

    /**
     * Sets the event to "show". Track type 0 maps to type 1 and track type 1 to type 3; any other
     * track type leaves the TrackEvent's default type.
     */
    private TrackEvent createImpression(String name) {
        TrackEvent impression = this.createBaseAd(name);
        impression.event = "show";
        if (this.getTrackType() == 0) {
            impression.type = 1;
        } else if (this.getTrackType() == 1) {
            impression.type = 3;
        }
        return impression;
    }

    /**
     * Click events use type 2 rather than 3 for track type 1; other values map as in
     * createImpression.
     */
    private TrackEvent createClick(String name) {
        TrackEvent click = this.createBaseAd(name);
        click.event = "click";
        if (this.getTrackType() == 0) {
            click.type = 1;
        } else if (this.getTrackType() == 1) {
            click.type = 2;
        }
        return click;
    }

    /**
     * Fills the fields shared by every tracking event; name becomes the event's asid.
     */
    public final TrackEvent createBaseAd(String name) {
        TrackEvent event = new TrackEvent();
        event.adId = this.getId();
        event.asid = name;
        event.logInfo = this.getDspName();
        event.searchId = this.getSearchId();
        event.deepLinkValid = this.isDeepLinkValid();
        event.ulinkId = this.getUlinkId();
        return event;
    }
}
