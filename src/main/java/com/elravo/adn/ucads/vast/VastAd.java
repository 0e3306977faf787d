/*
 * Holds one video ad's metadata, media file and tracking URL lists. parse builds an instance from
 * a flat JSON config, filling the lists and the media file. toJson writes the fields back under
 * the same key names that parse reads, building the string once and returning the cached copy
 * afterwards. The progress and absolute-time lists are re-sorted after each addition so they stay
 * in their elements' natural order. parse reports failures in the first slot of a Pair, with a
 * null ad.
 */
package com.elravo.adn.ucads.vast;

import android.graphics.Point;
import android.util.Pair;

import com.elravo.api.AdError2;
import com.elravo.sdk.util2.InstanceCache;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.StringUtil2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VastAd {
    public final List<ContentItem> impressionUrls = new ArrayList<>();
    public final List<ProgressTracking> videoProgressEvents = new ArrayList<>();
    public final List<ProgressMsTracking> absoluteEvents = new ArrayList<>();
    public final List<ContentItem> completeUrls = new ArrayList<>();
    public final List<MuteTracking> muteEvents = new ArrayList<>();
    public final List<ContentItem> clickUrls = new ArrayList<>();
    public final List<ContentItem> invisibleUrls = new ArrayList<>();
    public final List<Verification> verifications = new ArrayList<>();
    public String title;
    /**
     * -1 until set; parse replaces it with optInt("mute"), which is 0 when the key is missing.
     */
    public int mute = -1;
    public String description;
    public String adSystem;
    public MediaConfig mediaFile;
    /**
     * Starts at 0x0 and is overwritten by setSize, which setMediaFile calls with the media width
     * and height.
     */
    public Point size = new Point(0, 0);
    public String landingPageUrl;
    public long videoDuration;
    public long startTime;
    public String imgPath;
    /**
     * Expiry length that getExpireTime adds to startTime; only parse sets it, from "ad_exp".
     */
    long adExpiration;
    /**
     * errorUrls and visibleUrls are private: they are filled only through addErrorUrls and
     * addVisibleUrls and read only by toJson.
     */
    private final List<ContentItem> errorUrls = new ArrayList<>();
    private final List<ContentItem> visibleUrls = new ArrayList<>();
    /**
     * Set by the first successful toJson; once set, toJson returns it unchanged even if fields or
     * lists change later.
     */
    private String cachedJson;
    float ratio;

    public VastAd() {
    }

    public final void addImpressionUrls(List<ContentItem> urls) {
        impressionUrls.addAll(urls);
    }

    public final void addVisibleUrls(List<ContentItem> urls) {
        visibleUrls.addAll(urls);
    }

    public final void addInvisibleUrls(List<ContentItem> urls) {
        invisibleUrls.addAll(urls);
    }

    public final void addVerifications(List<Verification> vecs) {
        verifications.addAll(vecs);
    }

    public final void addCompleteUrls(List<ContentItem> urls) {
        completeUrls.addAll(urls);
    }

    public final void addMuteEvents(List<MuteTracking> events) {
        muteEvents.addAll(events);
    }

    public final void addClickUrls(List<ContentItem> clickUrlList) {
        clickUrls.addAll(clickUrlList);
    }

    public final void addVideoProgressEvents(List<ProgressTracking> events) {
        videoProgressEvents.addAll(events);
        // Sorting the whole list after each addAll keeps events ordered even when batches arrive
        // out of order.
        Collections.sort(videoProgressEvents);
    }

    public final void addAbsoluteEvents(List<ProgressMsTracking> abs) {
        absoluteEvents.addAll(abs);
        Collections.sort(absoluteEvents);
    }

    public final void addErrorUrls(List<ContentItem> urls) {
        errorUrls.addAll(urls);
    }

    private void setSize(int width, int height) {
        size.x = width;
        size.y = height;
    }

    /**
     * Non-positive values are ignored, so a missing "start_time" (optLong gives 0) leaves
     * startTime at its previous value, 0 by default.
     */
    public final void setStartTime(long startTime) {
        if (startTime > 0) {
            this.startTime = startTime;
        }
    }

    /**
     * Example: startTime 1000 and adExpiration 500 give 1500; an adExpiration of 0 or less gives 0
     * whatever startTime is.
     */
    public final long getExpireTime() {
        return adExpiration > 0 ? startTime + adExpiration : 0;
    }

    public final void setVideoDuration(long videoDuration) {
        if (videoDuration > 0) {
            this.videoDuration = videoDuration;
        }
    }

    /**
     * Any JSONException makes it return null without caching, so the next call builds again. This
     * includes one raised when JSONArray cannot parse an element's toString text.
     */
    public final String toJson() {
        if (StringUtil2.isNotEmpty(cachedJson)) {
            return cachedJson;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("title", title);
            obj.put("mute", mute);
            obj.put("description", description);
            obj.put("adsystem", adSystem);
            obj.put("ad_exp", adExpiration);
            obj.put("start_time", startTime);
            obj.put("v_dur", videoDuration);

            // Each list is first joined into array text by toJsonArray and then reparsed by
            // JSONArray, so every element's toString must yield valid JSON.
            obj.put("imp_urls", new JSONArray(toJsonArray(impressionUrls)));
            obj.put("v_per_t", new JSONArray(toJsonArray(videoProgressEvents)));
            obj.put("v_abs_t", new JSONArray(toJsonArray(absoluteEvents)));
            obj.put("v_com_t", new JSONArray(toJsonArray(completeUrls)));
            obj.put("v_mute_t", new JSONArray(toJsonArray(muteEvents)));
            obj.put("clicks_urls", new JSONArray(toJsonArray(clickUrls)));
            obj.put("v_err_t", new JSONArray(toJsonArray(errorUrls)));
            obj.put("v_vis_t", new JSONArray(toJsonArray(visibleUrls)));
            obj.put("v_invis_t", new JSONArray(toJsonArray(invisibleUrls)));
            obj.put("v_veri", new JSONArray(toJsonArray(verifications)));

            obj.put("landingpage_url", landingPageUrl);

            // Without a media file, the "w", "h", "url" and other media keys are left out
            // entirely.
            if (mediaFile != null) {
                obj.put("w", mediaFile.width);
                obj.put("url", mediaFile.url);
                obj.put("m_bir", mediaFile.bitrate);
                obj.put("m_fsz", mediaFile.fileSize);
                obj.put("m_mimt", mediaFile.mimeType);
                obj.put("h", mediaFile.height);
            }

            obj.put("img_path", imgPath);
        } catch (JSONException e) {
            return null;
        }

        cachedJson = obj.toString();
        return cachedJson;
    }

    /**
     * Joins the elements' toString results with commas inside brackets: two ContentItems give
     * [{"Content":"x"},{"Content":"y"}], and an empty list gives [].
     */
    private static <T> String toJsonArray(List<T> items) {
        Iterator<T> iterator = items.iterator();
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        while (iterator.hasNext()) {
            sb.append(iterator.next().toString());
            if (iterator.hasNext()) {
                sb.append(",");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Reads the "Content" string of each array object, "" when that key is missing; a null or
     * empty array yields an empty list.
     */
    private static List<ContentItem> parseContentList(JSONArray array) {
        List<ContentItem> list = new ArrayList<>();
        if (array == null || array.length() == 0) {
            return list;
        }
        int length = array.length();
        for (int i = 0; i < length; i++) {
            String content = array.optJSONObject(i).optString("Content");
            list.add(new ContentItem(content));
        }
        return list;
    }

    /**
     * Elements come from InstanceCache.getInstance and are filled by onResult; positions where the
     * instance or the array object is null are skipped.
     */
    private static <T extends JsonCallback> List<T> parseList(JSONArray array, Class<T> tClass) {
        List<T> list = new ArrayList<>();
        if (array == null || array.length() == 0) {
            return list;
        }
        int length = array.length();
        for (int i = 0; i < length; i++) {
            T v = InstanceCache.getInstance(tClass);
            JSONObject item = array.optJSONObject(i);

            if (v != null && item != null) {
                v.onResult(item);
                list.add(v);
            }
        }
        return list;
    }

    /**
     * Returns (error, null) or (null, ad). An empty config gives AdError2(1, 0), a missing or
     * empty "url" gives AdError2(1, 1), and a JSONException from the config text gives AdError2(1,
     * 2) after logging.
     */
    public static Pair<AdError2, VastAd> parse(String config) {
        AdError2 error = null;
        VastAd vastAd = null;
        JSONObject obj;

        if (StringUtil2.isEmpty(config)) {
            error = new AdError2(1, 0);
        } else {
            vastAd = new VastAd();
            try {
                obj = new JSONObject(config);

                // "url" is required and is checked before any field is read, since it becomes the
                // media file URL.
                String url = obj.optString("url");
                if (StringUtil2.isEmpty(url)) {
                    return new Pair<>(new AdError2(1, 1), null);
                }

                vastAd.title = obj.optString("title");
                vastAd.mute = obj.optInt("mute");

                vastAd.description = obj.optString("description");
                vastAd.adSystem = obj.optString("adsystem");
                vastAd.adExpiration = obj.optLong("ad_exp");
                vastAd.setStartTime(obj.optLong("start_time"));
                vastAd.setVideoDuration(obj.optLong("v_dur"));
                vastAd.addImpressionUrls(parseContentList(obj.optJSONArray("imp_urls")));

                // Entries are built here directly rather than through addVideoProgressEvents, each
                // from its "Content" string and a float progress, and the list is re-sorted after
                // every element.
                JSONArray array = obj.optJSONArray("v_per_t");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        String content = array.optJSONObject(i).optString("Content");
                        // optDouble returns NaN when "progress" is missing.
                        float progress = (float) array.optJSONObject(i).optDouble("progress");

                        ProgressTracking progressTracking = new ProgressTracking(content, progress);
                        vastAd.videoProgressEvents.add(progressTracking);
                        Collections.sort(vastAd.videoProgressEvents);
                    }
                }

                array = obj.optJSONArray("v_abs_t");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        String content = array.optJSONObject(i).optString("Content");
                        int millis = array.optJSONObject(i).optInt("pro_ms");

                        ProgressMsTracking progressMsTracking = new ProgressMsTracking(content, millis);
                        vastAd.absoluteEvents.add(progressMsTracking);
                        Collections.sort(vastAd.absoluteEvents);
                    }
                }

                array = obj.optJSONArray("v_mute_t");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        String content = array.optJSONObject(i).optString("Content");
                        // Any nonzero "mute" value, e.g. 2, counts as muted.
                        boolean mute = array.optJSONObject(i).optInt("mute") != 0;
                        MuteTracking muteTracking = new MuteTracking(content, mute);
                        vastAd.muteEvents.add(muteTracking);
                    }
                }

                int w = obj.optInt("w");
                int h = obj.optInt("h");
                int size = obj.optInt("m_fsz");
                int bitrate = obj.optInt("m_bir");

                String m_mimt = obj.optString("m_mimt");

                // The media file is always built, with zeros for missing numeric keys and "" for a
                // missing mime type.
                MediaConfig mediaConfig = new MediaConfig(w, h, size, bitrate, url, m_mimt);
                vastAd.setMediaFile(mediaConfig);
                vastAd.addCompleteUrls(parseContentList(obj.optJSONArray("v_com_t")));
                vastAd.addClickUrls(parseContentList(obj.optJSONArray("clicks_urls")));
                vastAd.addErrorUrls(parseContentList(obj.optJSONArray("v_err_t")));

                vastAd.addVisibleUrls(parseContentList(obj.optJSONArray("v_vis_t")));
                vastAd.addInvisibleUrls(parseContentList(obj.optJSONArray("v_invis_t")));

                vastAd.landingPageUrl = obj.optString("landingpage_url");
                vastAd.setSize(w, h);

                vastAd.imgPath = obj.optString("img_path");
                vastAd.addVerifications(parseList(obj.optJSONArray("v_veri"), Verification.class));
            } catch (JSONException e) {
                Logger.log("vastConfig", e.getMessage());
                vastAd = null;
                error = new AdError2(1, 2);
            }
        }
        return new Pair<>(error, vastAd);
    }

    /**
     * A null media file leaves size at its previous value.
     */
    public final void setMediaFile(MediaConfig mediaFile) {
        this.mediaFile = mediaFile;
        if (this.mediaFile != null) {
            setSize(this.mediaFile.width, this.mediaFile.height);
        }
    }

}
