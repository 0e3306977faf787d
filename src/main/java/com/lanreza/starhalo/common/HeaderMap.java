/*
 * Holds the request header values as a process-wide singleton map whose entries are also written
 * to SpUtils preferences. init fills device, app, locale and network values once, and later calls
 * only report that through the listener; every call still starts AppLaunchTracker. Reads through
 * get or getHeader fall back to the stored preference when a key is not in memory and cache what
 * they find, while writes through put or setHeader update both the map and the stored copy, which
 * is saved asynchronously.
 */
package com.lanreza.starhalo.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ixnobex.library.base.util.DeviceUtils;
import com.lanreza.starhalo.account.ChannelConfig;
import com.lanreza.starhalo.account.StyleTracker;
import com.lanreza.starhalo.entity.AppEntity;
import com.lanreza.starhalo.helper.AppLaunchTracker;
import com.lanreza.starhalo.utils.HardwareInfoUtil;
import com.lanreza.starhalo.utils.NetworkUtils;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.SpUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * Request header values, cached in memory and persisted through SpUtils.
 */
public class HeaderMap extends HashMap {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile HeaderMap instance = null;
    private AppEntity appEntity = null;
    private boolean initialized = false;
    private Context context;

    public static HeaderMap getInstance() {
        if (instance == null) {
            synchronized (HeaderMap.class) {
                if (instance == null) {
                    instance = new HeaderMap();
                }
            }
        }
        return instance;
    }

    public void init(Context context, OnInitListener listener){
        this.context = context;
        // Fetched only while still null, so a null result from DeviceUtils is retried on the next
        // init call.
        if (appEntity == null) {
            appEntity = DeviceUtils.getAppEntity(context);
        }
        if (!initialized) {
            // loads stored values into the map
            getHeader("k_uid");
            getHeader("k_ctag");
            // Without an AppEntity, the version falls back to the current time in milliseconds and
            // the version code to "-1".
            setHeader("k_ver", appEntity == null ? String.valueOf(System.currentTimeMillis()) : appEntity.getAppVer());
            setHeader("k_verc", appEntity == null ? "-1" : String.valueOf(appEntity.getAppCode()));
            setHeader("k_cou", "");
            setHeader("k_reg", "in");
            // Stored language and country override the Locale defaults, e.g. stored "en" with no
            // stored country on a device whose default country is "IN" gives "en_IN".
            setHeader("k_lan", com.lanreza.starhalo.utils.SpUtils.getString("language", Locale.getDefault().getLanguage()) + "_" + com.lanreza.starhalo.utils.SpUtils.getString("country", Locale.getDefault().getCountry()));
            String clanguage = com.lanreza.starhalo.utils.SpUtils.getString("language_client");
            // The client language header is written only when a non-empty value was stored;
            // otherwise k_clan is left untouched.
            if (!TextUtils.isEmpty(clanguage)){
                setHeader("k_clan", clanguage);
            }
            setHeader("k_slan", DeviceUtils.getSystemLanguage());
            setHeader("k_pf", "android");
            setHeader("k_os", Integer.toString(Build.VERSION.SDK_INT));
            setHeader("k_net", NetworkUtils.getNetworkTypeName().toLowerCase());
            setHeader("k_brd", DeviceUtils.getBrand().toLowerCase());
            setHeader("k_mod", DeviceUtils.getModel().toLowerCase());

            setHeader("k_isp", DeviceUtils.getOperatorName(context));
            setHeader("k_sty", StyleTracker.getStyle());
            setHeader("k_sw", String.valueOf(ScreenUtil.getScreenWidth(context)));
            setHeader("k_sh", String.valueOf(ScreenUtil.getScreenHeight(context)));
            setHeader("k_cpu", HardwareInfoUtil.readCpuInfoField());
            setHeader("k_cpuf", String.valueOf(HardwareInfoUtil.getMaxCpuFreq()/1000));
            setHeader("k_ram", String.valueOf(HardwareInfoUtil.getTotalMemoryMb()));

            new ChannelConfig().detectCountry(context);

            // Set only after every header is written, so a second init call goes straight to
            // onInit(1).
            initialized = true;
            if (listener != null) listener.onInit(0);
        } else {
            if (listener != null) listener.onInit(1);
        }

        // Runs on every init call, whether or not the headers were just filled.
        AppLaunchTracker.init(context);
    }

    @Override
    public Object get(Object key){
        return getHeader(key);
    }

    @Override
    public Object put(Object key, Object value){
        // Keys and values must be Strings; anything else fails the cast with ClassCastException.
        return setHeader((String)key, (String)value);
    }

    /**
     * The preference write is queued before the map update, and the previous in-memory value is
     * returned.
     */
    public synchronized String setHeader(String key, String value){
        saveHeader(key, value);
        return (String) super.put(key, value);
    }

    public synchronized String getHeader(Object key){
        if (super.containsKey(key)){
            return (String) super.get(key);
        }
        // On a miss, an empty or missing stored value counts as absent and yields null; a
        // non-empty one is cached through setHeader, which also writes it back. E.g. get("k_uid")
        // with "42" stored returns "42", and later reads hit the map.
        String value = SpUtils.getString(key.toString());
        if (!TextUtils.isEmpty(value)){
            setHeader(key.toString(), value);
            return value;
        }
        return null;
    }

    private void saveHeader(String k, String v){
        SpUtils.putStringAsync(k, v);
    }

    public interface OnInitListener {
        /**
         * @param result 0 success, 1 already executed
         */
        public void onInit(int result);
    }
}
