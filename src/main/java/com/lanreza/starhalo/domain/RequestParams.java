/*
 * Supplies the network library's log parameters from HeaderMap values. getCommonParams copies the
 * k_lat, k_lng, k_city and k_ste headers under shorter names when they are non-empty, and adds
 * enmode=1 when k_clan is set. Each identity getter returns a single header as it stands. The
 * static helpers read shared headers from the library's own RequestParams service and add a dev
 * flag.
 */
package com.lanreza.starhalo.domain;

import android.text.TextUtils;

import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.network.request.netlog.NetLogParams;
import com.lanreza.starhalo.common.CommonFlags;
import com.lanreza.starhalo.common.HeaderMap;

import java.util.HashMap;
import java.util.Map;

public class RequestParams implements NetLogParams {
    @Override
    public Map<String, String> getCommonParams() {
        // A new map is built on each call; empty headers are left out, so the result can be empty.
        Map<String, String> map = new HashMap<>();
        if(!TextUtils.isEmpty(HeaderMap.getInstance().getHeader("k_lat"))){
            map.put("lat", HeaderMap.getInstance().getHeader("k_lat"));
        }
        if(!TextUtils.isEmpty(HeaderMap.getInstance().getHeader("k_lng"))){
            map.put("lng", HeaderMap.getInstance().getHeader("k_lng"));
        }
        if(!TextUtils.isEmpty(HeaderMap.getInstance().getHeader("k_city"))){
            map.put("city", HeaderMap.getInstance().getHeader("k_city"));
        }
        if(!TextUtils.isEmpty(HeaderMap.getInstance().getHeader("k_ste"))){
            map.put("ste", HeaderMap.getInstance().getHeader("k_ste"));
        }
        if(!TextUtils.isEmpty(HeaderMap.getInstance().getHeader("k_clan"))){
            map.put("enmode", "1");
        }
        return map;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns no extra headers.
        return null;
    }

    @Override
    public String getDeviceId() {
        return HeaderMap.getInstance().getHeader("k_sty");
    }

    @Override
    public String getAppVersion() {
        return HeaderMap.getInstance().getHeader("k_lan");
    }

    @Override
    public String getChannel() {
        return HeaderMap.getInstance().getHeader("k_reg");
    }

    /**
     * Looks up the network library's RequestParams type, not this class despite the shared simple
     * name, through ServiceLocator and returns its headers.
     */
    public static Map<String, String> getSharedParams() {
        return ServiceLocator.get(com.ixnobex.feature.network.manager.RequestParams.class).getHeaders();
    }

    /**
     * Mutates the caller's map, adding __dev=true only when CommonFlags.devMode is set; the map
     * must be mutable.
     */
    public static void addDebugFlag(Map<String, String> params){
        if(CommonFlags.devMode){
            params.put("__dev","true");
        }
    }
}
