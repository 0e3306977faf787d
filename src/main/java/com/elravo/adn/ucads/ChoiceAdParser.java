/*
 * Turns a JSON ad object into native ad fields in the inherited data map: a random star rating,
 * call-to-action text, a choice badge scaled from dp to pixels, video details, an icon and cover
 * images. Video is recognised only when the nested video object has positive w and h and a
 * non-empty vast_xml; otherwise the shd_is_video flag decides. Icon and cover images come from the
 * images arrays first, with plain URL fields as fallback. The JSON is stored as text last, so it
 * reflects the removal of an accepted video object.
 */
package com.elravo.adn.ucads;

import android.text.TextUtils;

import com.elravo.sdk.business.ad.AdWrapper;
import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.StringUtil2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceAdParser extends NativeAdData {
    private static final String TAG = "u";

    public ChoiceAdParser(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    protected final void onParsed(JSONObject jsonObj) {
        final double[] ADSTARS = new double[]{3, 3.5, 4, 4.5, 5};
        // Picks one of the five ratings uniformly on every parse, e.g. index 2 gives 4.0, so the
        // same ad can get a different value each time.
        int index = new Random().nextInt(ADSTARS.length);

        data.put(4001, ADSTARS[index]);
        data.put(4005, jsonObj.optString("cta"));
        data.put(4011, jsonObj.optString("ad_sign", "0"));
        float density = BusinessContext.getAppContext().getResources().getDisplayMetrics().density;
        // Badge size is dp times screen density, truncated: the default 15 dp at density 1.5 gives
        // 22.5, stored as 22 pixels.
        AdWrapper.AdSize2 choice = new AdWrapper.AdSize2(jsonObj.optString("choice_image_url", ""),
                (int) (jsonObj.optInt("choice_width_dp", 15) * density),
                (int) (jsonObj.optInt("choice_height_dp", 15) * density));
        data.put(4012, choice);
        data.put(4013, jsonObj.optString("choice_clikc_url", ""));

        boolean isVideo = false;
        // 广告视频物料
        JSONObject video = jsonObj.optJSONObject("video");
        if (video != null) {
            int video_w = video.optInt("w");
            if (video_w > 0) {
                data.put(4031, video_w);
                int video_h = video.optInt("h");
                if (video_h > 0) {
                    data.put(4032, video_h);
                    String vastXml = video.optString("vast_xml");
                    if (!StringUtil2.isEmpty(vastXml)) {
                        data.put(4033, vastXml);
                        isVideo = true;
                    }
                }
            }
        }

        // Removing video once it is accepted keeps it out of the JSON text stored under 4039
        // below; without accepted video, the shd_is_video flag is used instead.
        if (isVideo) {
            jsonObj.remove("video");
        } else {
            isVideo = jsonObj.optBoolean("shd_is_video", false);
        }
        data.put(4030, isVideo);
        data.put(4041, jsonObj.optString("shd_sm_vast"));
        data.put(4035, jsonObj.optJSONObject("moat_tag"));

        JSONObject imagesObj = jsonObj.optJSONObject("images");

        List<AdWrapper.AdSize2> icons = imagesObj != null ? parseImageArray(imagesObj, "icon") : null;
        AdWrapper.AdSize2 is2 = null;
        // When images has no usable icon array, the icon_url string is wrapped with width and
        // height -1.
        if (icons != null && icons.size() > 0) {
            is2 = icons.get(0);
        } else {
            String imageUrl = jsonObj.optString("icon_url", "");
            is2 = new AdWrapper.AdSize2(imageUrl, -1, -1);
        }
        data.put(4004, is2);

        String impTrackers = getCoverUrl();
        prepareCoverImages();
        List<AdWrapper.AdSize2> covers = imagesObj != null ? parseImageArray(imagesObj, "cover") : null;
        // Fallback covers come from splitting the string that getCoverUrl returned before
        // prepareCoverImages ran.
        if (covers == null || covers.size() <= 0) {
            covers = parseImageUrls(impTrackers);
        }
        data.put(4006, covers);

        data.put(4039, jsonObj.toString());
        data.put(4046, 1);
    }

    /**
     * 拆分url字符串，并封装成size2对象返回
     *
     * @param imgsUrl 逗号隔开的字符串
     */
    private static List<AdWrapper.AdSize2> parseImageUrls(String imgsUrl) {
        // Returns an empty list for null or empty input; otherwise each comma-separated piece
        // becomes one entry with size -1, e.g. "a.jpg,b.jpg" gives two entries.
        List<AdWrapper.AdSize2> ret = new ArrayList<>();
        if (TextUtils.isEmpty(imgsUrl)) {
            return ret;
        }
        String[] urlArrays = imgsUrl.split(",");
        for (String url : urlArrays) {
            ret.add(new AdWrapper.AdSize2(url, -1, -1));
        }
        return ret;
    }

    /**
     * 从json数组中读取图片url及尺寸
     *
     * @param arrayObj json对象
     * @param arrName  数组名称
     */
    private static List<AdWrapper.AdSize2> parseImageArray(JSONObject arrayObj, String arrName) {
        List<AdWrapper.AdSize2> ret = new ArrayList<>();
        if (arrayObj == null) {
            return ret;
        }
        try {
            // A missing or non-array field throws here and yields an empty list; an element that
            // is not an object stops the loop but keeps the entries already added.
            JSONArray jArray = arrayObj.getJSONArray(arrName);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject imgJson = jArray.getJSONObject(i);
                int width = imgJson.optInt("width", 0);
                int height = imgJson.optInt("height", 0);
                String url = imgJson.optString("url", "");

                AdWrapper.AdSize2 is2 = new AdWrapper.AdSize2(url, width, height);
                ret.add(is2);
            }
        } catch (JSONException e) {
            Logger.log(TAG, e.getMessage());
        }

        return ret;
    }
}
