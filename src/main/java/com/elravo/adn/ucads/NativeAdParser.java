/*
 * Parses an ad whose adm string wraps a native template in a JSON shell that holds a native
 * object. parseFields stores common ad fields, then unwraps adm to read the title, description,
 * landing and fallback links, deeplink, package and the raw tracker arrays. onParsed checks ext
 * for a video size and treats adm as VAST XML when both sizes are positive; otherwise it unwraps
 * adm again to read the star rating, call to action, logo, icon and images. Asset lookups scan the
 * assets array in order and match on ext.type, and the tracker getters turn the stored JSON arrays
 * back into string lists.
 */
package com.elravo.adn.ucads;

import com.elravo.sdk.business.ad.AdWrapper;
import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.util2.StringUtil2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdParser extends NativeAdData {
    private static final String TAG = "s";

    public NativeAdParser(JSONObject resp) {
        super(resp);
    }

    @Override
    protected final void parseFields(JSONObject respJson) {
        // 广告基础信息
        data.put(2001, respJson.optString("crid"));
        data.put(2016, respJson.optString("search_id", ""));
        data.put(2014, 0);
        data.put(4044, respJson.optInt("shd_par"));
        data.put(4029, respJson.optDouble("price", -1));
        long curTime = System.currentTimeMillis();
        data.put(4040, respJson.optLong("shd_rv_time", curTime));
        data.put(4047, respJson.optBoolean("shd_pfl", false));
        // The ext trackers are stored here as string lists under 4042 and 4043, separately from
        // the template's own tracker arrays stored under 2010 and 2011 below.
        JSONObject extObj = respJson.optJSONObject("ext");
        data.put(4042, getDefaultUrls(extObj));
        data.put(4043, getFallbackUrls(extObj));

        String dsp_id = extObj != null ? extObj.optString("dsp_id") : "";
        data.put(2012, dsp_id);
        String dsp_name = extObj != null ? extObj.optString("dsp_name") : "";
        data.put(2015, dsp_name);

        // adm中的原生物料外面有一层壳，这里将它剥开
        String blowout = respJson.optString("adm");
        // An empty adm, a shell that is not valid JSON or a shell without a native object ends
        // parsing here with only the common fields set; 4046 is written only after these checks
        // pass.
        if (StringUtil2.isEmpty(blowout)) {
            return;
        }
        // 解析壳
        JSONObject shell = null;
        try {
            shell = new JSONObject(blowout);
        } catch (JSONException e) {
            // Nothing to do
        }
        if (shell == null) {
            return;
        }
        JSONObject nativeObj = shell.optJSONObject("native");
        if (nativeObj == null) {
            return;
        }
        // 下面解析模板

        data.put(4046, 1);

        JSONArray assets = nativeObj.optJSONArray("assets");
        JSONObject link = nativeObj.optJSONObject("link");

        data.put(4002, getTitle(assets));
        data.put(2004, link == null ? "" : link.optString("url"));
        data.put(4045, link == null ? "" : link.optString("fallback"));
        // The JSONArray itself is stored; getImpTrackUrls and getClickTrackUrls convert it to
        // strings when read, and a missing link stores null for click trackers.
        data.put(2010, nativeObj.optJSONArray("imptrackers"));
        data.put(2011, link == null ? null : link.optJSONArray("clicktrackers"));
        // Deeplink and package come from link.ext and are empty strings when link or its ext is
        // missing.
        data.put(4009, link == null ? "" : link.optJSONObject("ext") == null ? "" : link.optJSONObject("ext").optString("deeplink"));
        data.put(4010, link == null ? "" : link.optJSONObject("ext") == null ? "" : link.optJSONObject("ext").optString("pkg"));
        data.put(4003, getDescription(assets));
    }

    @Override
    protected final void onParsed(JSONObject jsonObj) {
        data.put(4035, jsonObj.optJSONObject("moat_tag"));
        // The JSON text is captured before adm may be removed below, so it still contains adm in
        // the video case.
        data.put(4039, jsonObj.toString());
        data.put(4041, jsonObj.optString("shd_sm_vast"));

        JSONObject extObj = jsonObj.optJSONObject("ext");
        boolean isVideo = false;
        // Without ext the width is -1 and video is not detected; with ext, a missing video_w reads
        // as 0 and also fails the check.
        int video_w = extObj != null ? extObj.optInt("video_w") : -1;
        if (video_w > 0) {
            data.put(4031, video_w);
            int video_h = extObj.optInt("video_h", -1);
            if (video_h > 0) {
                data.put(4032, video_h);
                String vastXml = jsonObj.optString("adm");
                if (!StringUtil2.isEmpty(vastXml)) {
                    data.put(4033, vastXml);
                    isVideo = true;
                }
            }
        }

        // Once adm is taken as VAST XML it is removed, so the adm read below is empty and the
        // template fields are not parsed; e.g. ext with video_w 640, video_h 360 and a non-empty
        // adm sets video and returns before the star rating is stored.
        if (isVideo) {
            jsonObj.remove("adm");
        } else {
            isVideo = jsonObj.optBoolean("shd_is_video", false);
        }
        data.put(4030, isVideo);

        // This repeats the shell unwrapping from parseFields, with the same early returns on an
        // empty, malformed or native-less adm.
        String jsonblowout = jsonObj.optString("adm");
        if (StringUtil2.isEmpty(jsonblowout)) {
            return;
        }
        // 解析壳
        JSONObject jsonshell = null;
        try {
            jsonshell = new JSONObject(jsonblowout);
        } catch (JSONException e) {
            // Nothing to do
        }
        if (jsonshell == null) {
            return;
        }
        JSONObject jsonnativeObj = jsonshell.optJSONObject("native");
        if (jsonnativeObj == null) {
            return;
        }
        // 下面解析模板
        JSONArray jsonassets = jsonnativeObj.optJSONArray("assets");

        // The index is uniform over 0 to 4, matching the five ratings, e.g. 3 gives 4.5.
        int index = new Random().nextInt(5);
        final double[] ADSTARS = new double[]{3, 3.5, 4, 4.5, 5};

        data.put(4001, ADSTARS[index]);
        data.put(4005, getCallToAction(jsonassets));
        data.put(4012, getLogoImage(jsonassets));
        data.put(4013, getLogoClickUrl(jsonassets));
        data.put(4004, getIconImage(jsonassets));
        data.put(4006, getImageList(jsonassets));
    }

    @Override
    public final List<String> getImpTrackUrls() {
        // Returns an empty list when no array was stored under 2010; each element goes through
        // optString, keeping order.
        List<String> urls = new ArrayList<>();
        JSONArray jsonArray = data.get(2010, null);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                urls.add(jsonArray.optString(i));
            }
        }
        return urls;
    }

    @Override
    public final List<String> getClickTrackUrls() {
        List<String> urls = new ArrayList<>();
        // Reads the click tracker array taken from link and stored under 2011, with the same
        // conversion as for impressions.
        JSONArray jsonArray = data.get(2011, null);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                urls.add(jsonArray.optString(i));
            }
        }
        return urls;
    }

    private static String getTitle(JSONArray assets) {
        if (assets == null) {
            return "";
        }
        // Returns the text of the first asset that has a title key; non-object elements are
        // skipped and no match gives an empty string.
        for (int idx = 0; idx < assets.length(); ++idx) {
            JSONObject element = assets.optJSONObject(idx);
            if (element == null) {
                continue;
            }
            if (element.has("title")) {
                return element.optJSONObject("title").optString("text");
            }
        }
        return "";
    }

    private static String getDescription(JSONArray assets) {
        if (assets == null) {
            return "";
        }
        // Only data assets whose ext.type is 2 count; a data asset without ext gets type -1 and is
        // passed over, so the first type-2 value wins.
        for (int idx = 0; idx < assets.length(); ++idx) {
            JSONObject element = assets.optJSONObject(idx);
            if (element == null) {
                continue;
            }
            if (element.has("data")) {
                JSONObject dataObj = element.optJSONObject("data");
                JSONObject extObj = dataObj.optJSONObject("ext");
                int type = extObj == null ? -1 : extObj.optInt("type", -1);
                if (type == 2) {
                    return dataObj.optString("value");
                }
            }
        }
        return "";
    }

    private static String getCallToAction(JSONArray assets) {
        if (assets == null) {
            return "";
        }
        // Same scan as getDescription, matching data assets whose ext.type is 12.
        for (int idx = 0; idx < assets.length(); ++idx) {
            JSONObject element = assets.optJSONObject(idx);
            if (element == null) {
                continue;
            }
            if (element.has("data")) {
                JSONObject dataObj = element.optJSONObject("data");
                JSONObject extObj = dataObj.optJSONObject("ext");
                int type = extObj == null ? -1 : extObj.optInt("type", -1);
                if (type == 12) {
                    return dataObj.optString("value");
                }
            }
        }
        return "";
    }

    private static AdWrapper.AdSize2 getLogoImage(JSONArray assets) {
        if (assets == null) {
            return null;
        }
        for (int idx = 0; idx < assets.length(); ++idx) {
            JSONObject element = assets.optJSONObject(idx);
            if (element == null) {
                continue;
            }
            if (element.has("image")) {
                JSONObject imageObj = element.optJSONObject("image");
                // The first image asset of type 501 wins; its w and h are multiplied by screen
                // density and truncated, e.g. 20 at density 2.75 gives 55.
                int type = getImageType(imageObj);
                if (type == 501) {
                    String url = imageObj.optString("url");
                    float density = BusinessContext.getAppContext().getResources().getDisplayMetrics().density;
                    int width = (int) (imageObj.optInt("w", -1) * density);
                    int height = (int) (imageObj.optInt("h", -1) * density);
                    return new AdWrapper.AdSize2(url, width, height);
                }
            }
        }
        return null;
    }

    private static String getLogoClickUrl(JSONArray assets) {
        if (assets == null) {
            return "";
        }
        for (int idx = 0; idx < assets.length(); ++idx) {
            JSONObject element = assets.optJSONObject(idx);
            if (element == null) {
                continue;
            }
            // Matches the same type-501 image as getLogoImage and returns clickurl from that
            // image's ext; no match gives an empty string.
            if (element.has("image")) {
                JSONObject imageObj = element.optJSONObject("image");
                JSONObject extObj = imageObj.optJSONObject("ext");
                int type = getImageType(imageObj);
                if (type == 501) {
                    return extObj.optString("clickurl");
                }
            }
        }
        return "";
    }

    private static AdWrapper.AdSize2 getIconImage(JSONArray assets) {
        if (assets == null) {
            return null;
        }
        for (int idx = 0; idx < assets.length(); ++idx) {
            JSONObject element = assets.optJSONObject(idx);
            if (element == null) {
                continue;
            }
            if (element.has("image")) {
                JSONObject imageObj = element.optJSONObject("image");
                int type = getImageType(imageObj);
                // Unlike the logo, the type-1 icon keeps its w and h unscaled, with -1 when a size
                // is missing.
                if (type == 1) {
                    String url = imageObj.optString("url");
                    int width = imageObj.optInt("w", -1);
                    int height = imageObj.optInt("h", -1);
                    return new AdWrapper.AdSize2(url, width, height);
                }
            }
        }
        return null;
    }

    private static List<AdWrapper.AdSize2> getImageList(JSONArray assets) {
        // Returns null when assets is null but an empty list when nothing matches; every type-3
        // image is collected in array order.
        if (assets == null) {
            return null;
        }
        List<AdWrapper.AdSize2> images = new ArrayList<>();
        for (int idx = 0; idx < assets.length(); ++idx) {
            JSONObject element = assets.optJSONObject(idx);
            if (element == null) {
                continue;
            }
            if (element.has("image")) {
                JSONObject imageObj = element.optJSONObject("image");
                int type = getImageType(imageObj);
                if (type == 3) {
                    String url = imageObj.optString("url");
                    int width = imageObj.optInt("w", -1);
                    int height = imageObj.optInt("h", -1);
                    images.add(new AdWrapper.AdSize2(url, width, height));
                }
            }
        }
        return images;
    }

    private static int getImageType(JSONObject image) {
        // The type comes from the image's ext.type and is -1 when ext or type is missing, so such
        // images match none of the lookups.
        JSONObject ext = image.optJSONObject("ext");
        return ext == null ? -1 : ext.optInt("type", -1);
    }

    @Override
    protected final List<String> getDefaultUrls(JSONObject extObj) {
        // Converts ext.imptrackers element by element with optString; a null ext or missing array
        // gives an empty list.
        JSONArray imptrackers = extObj != null ? extObj.optJSONArray("imptrackers") : null;
        List<String> urlList = new ArrayList<>();
        if (imptrackers != null) {
            int size = imptrackers.length();
            for (int i = 0; i < size; ++i) {
                urlList.add(imptrackers.optString(i));
            }
        }
        return urlList;
    }

    @Override
    protected final List<String> getFallbackUrls(JSONObject extObj) {
        // Same conversion for ext.clicktrackers.
        JSONArray clicktrackers = extObj != null ? extObj.optJSONArray("clicktrackers") : null;
        List<String> urlList = new ArrayList<>();
        if (clicktrackers != null) {
            int size = clicktrackers.length();
            for (int i = 0; i < size; ++i) {
                urlList.add(clicktrackers.optString(i));
            }
        }
        return urlList;
    }
}
