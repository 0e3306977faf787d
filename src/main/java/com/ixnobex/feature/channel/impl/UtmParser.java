/*
 * Turns a URL-encoded referrer string into a map of utm_source, utm_campaign and a youtubeads
 * marker, then reads the channel (pub) and campaign (sub-pub) values back out of that map. parse
 * decodes first and extracts each parameter with getParamValue; getPub falls back to the
 * youtubeads marker when utm_source is empty.
 */
package com.ixnobex.feature.channel.impl;

import android.text.TextUtils;

import com.ixnobex.feature.channel.source.ChannelMapCodec;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class UtmParser implements ChannelMapCodec {

    @Override
    public Map<String, String> parse(String referrer) {
        if (TextUtils.isEmpty(referrer)) {
            return null;
        }

        // Decoding first lets encoded '=' and '&' act as separators; if decoding fails the raw
        // string is used. E.g. utm_source%3Dads%26utm_campaign%3Dspring gives utm_source ads and
        // utm_campaign spring.
        String decoded = decodeUrl(referrer);

        String utmSource = getParamValue(decoded, "utm_source");
        String utmCampaign = getParamValue(decoded, "utm_campaign");
        // Checked on the raw, undecoded string; the value is the word itself or empty.
        String youtube = referrer.contains("youtubeads") ? "youtubeads" : "";

        Map<String, String> params = new HashMap<>(2);
        params.put("utm_source", utmSource);
        params.put("utm_campaign", utmCampaign);
        params.put("youtubeads", youtube);
        return params;
    }

    private String decodeUrl(String referrer) {
        try {
            referrer = URLDecoder.decode(referrer, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return referrer;
    }


    @Override
    public String getPub(Map<String, String> referrerMap) {
        if (referrerMap == null || referrerMap.isEmpty()) {
            return null;
        }

        // For maps from parse, an empty utm_source falls back to the youtubeads entry, which is
        // itself empty unless the raw referrer contained that word.
        String channelId = referrerMap.get("utm_source");
        if (TextUtils.isEmpty(channelId)) {
            channelId = referrerMap.get("youtubeads");
        }
        return channelId;
    }

    @Override
    public String getSubPub(Map<String, String> referrerMap) {
        if (referrerMap == null || referrerMap.isEmpty()) {
            return null;
        }
        return referrerMap.get("utm_campaign");
    }


    /**
     * Returns the text between the first '=' and the next '&' after the first
     * case-insensitive occurrence of param, or "" if there is none.
     */
    public static String getParamValue(String referrer, String param) {
        if (TextUtils.isEmpty(param)) {
            return "";
        }

        String result = "";

        if (!TextUtils.isEmpty(referrer)) {
            int start = referrer.toUpperCase().indexOf(param.toUpperCase());
            if (start == -1) {
                return result;
            }

            String temp = referrer.substring(start);
            if (!TextUtils.isEmpty(temp)) {
                StringBuilder sb = null;

                // Characters are collected only after the first '=' and collection stops at '&'.
                // E.g. for utm_source=ads&utm_campaign=x and param utm_campaign, temp is
                // utm_campaign=x and the loop yields x; a match with '&' before any '=' gives an
                // empty string.
                for (int i = 0; i < temp.length(); i++) {
                    if ('&' == temp.charAt(i)) {
                        break;
                    }

                    if (sb != null) {
                        sb.append(temp.charAt(i));
                    } else if ('=' == temp.charAt(i)) {
                        sb = new StringBuilder();
                    }
                }

                if (sb != null) {
                    result = sb.toString();
                }
            }
        }

        return result;
    }
}
