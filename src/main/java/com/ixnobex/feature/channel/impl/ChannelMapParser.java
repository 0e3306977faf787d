/*
 * Splits a backtick-separated channel string into pub, subpub, clickid and deepid values, and
 * reads pub and subpub back from the resulting map.
 */
package com.ixnobex.feature.channel.impl;

import android.text.TextUtils;

import com.ixnobex.feature.channel.source.ChannelMapCodecV3;

import java.util.HashMap;
import java.util.Map;

/**
 * NMTP创建的渠道号的格式是：
 * NMTP:pub=12345`subpub=1-2`clickid=20195_1_8b34c5410731
 * <p>
 * - 解码
 * (1) '`'号
 * (2) 前缀'NMTP:'和''
 */
public class ChannelMapParser implements ChannelMapCodecV3 {

    /**
     * [NMTP:pub=,subpub=,clickid=,deepid=]
     */
    @Override
    public Map<String, String> parse(String channelInfo) {

        // 未获取到渠道号信息
        if (TextUtils.isEmpty(channelInfo)) {
            // Null or empty input gives null rather than an empty map.
            return null;
        }

        // Fields missing from the input stay as empty strings in the map.
        String pub = "";
        String subpub = "";
        String clickId = "";
        String deepId = "";

        // 解析1
        String[] channelArray = channelInfo.split("`");
        // split never returns null. A string of only backticks splits into zero parts, so it also
        // gives null.
        if (channelArray == null || channelArray.length == 0) {
            return null;
        }

        for (String chInfo : channelArray) {
            if (TextUtils.isEmpty(chInfo)) {
                continue;
            }
            // Prefixes match case-sensitively and a repeated key overwrites the earlier one.
            // "pub=5" without the NMTP: prefix is ignored.
            if (chInfo.startsWith("NMTP:pub=")) {
                // 解析2
                pub = chInfo.substring(9, chInfo.length());
            } else if (chInfo.startsWith("subpub=")) {
                subpub = chInfo.substring(7, chInfo.length());
            } else if (chInfo.startsWith("clickid=")) {
                clickId = chInfo.substring(8, chInfo.length());
            } else if (chInfo.startsWith("deepid=")) {
                deepId = chInfo.substring(7, chInfo.length());
            }
        }

        Map<String, String> map = new HashMap<>(4);
        // The map keys keep their prefixes, including the equals sign, and getPub and getSubPub
        // look up these exact keys.
        map.put("NMTP:pub=", pub);
        map.put("subpub=", subpub);
        map.put("clickid=", clickId);
        map.put("deepid=", deepId);
        return map;
    }

    @Override
    public String getPub(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }

        return map.get("NMTP:pub=");
    }

    @Override
    public String getSubPub(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }

        return map.get("subpub=");
    }

}
