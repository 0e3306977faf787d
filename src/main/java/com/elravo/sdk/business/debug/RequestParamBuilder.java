/*
 * Builds the map of device, app and location parameters that the config requests send. The
 * constructor opens the named private preferences file and fills an in-memory map with defaults
 * taken from Build, the device helpers, the device id provider and the business context. toMap
 * asks getParam for each key in paramKeys. getParam returns a non-empty value from the map first,
 * then a non-empty value from preferences, which it copies into the map, then a computed fallback.
 * Every method locks the instance, so the map and preferences are read under one monitor.
 */
package com.elravo.sdk.business.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.deviceid.sdk.common.util.StringUtils;
import com.deviceid.sdk.identity.DeviceIdInfo;
import com.deviceid.sdk.identity.DeviceIdProvider;
import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.common.net.util.UserAgentUtils;
import com.elravo.sdk.util2.DeviceInfo;
import com.elravo.sdk.util2.NetworkUtil;
import com.elravo.sdk.util2.PackageUtils;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.util2.TimeZoneUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 用于生成请求参数 Map
 */
public final class RequestParamBuilder {
 /**
  * These are exactly the keys toMap returns. Keys that fillDefaults also stores but that are not
  * listed here, such as ua, trc_enable or scr_width, never reach toMap. net, ip, country, province
  * and city have no default, so they come from preferences or getFallbackParam.
  */
 private static final String[] paramKeys = {
         "platform",
         "brand",
         "model",
         "rom",
         "isp",
         "mem",
         "resolution",
         "cpu",
         "mcc_mnc",
         "mac",
         "language",
         "net",
         "gaid",
         "api_level",
         "android_id",
         "pkg_name",
         "pkg_vn",
         "pkg_vc",
         "sdk_vn",
         "sdk_vc",
         "utdid",
         "ali_utdid",
         "ip" ,
         "country",
         "province",
         "city",
         "app_key",
         "isuname" };
 private SharedPreferences prefs;
 private SharedPreferences.Editor prefsEditor;
 private BusinessContext sdkConfig;
 private Map<String, String> params;
 private Context context;

 /**
  * fillDefaults runs here and reads the app key through sdkConfig.getListener(), so the business
  * context must already have its listener set when this is constructed.
  */
 public RequestParamBuilder(BusinessContext businessContext, Context context, String prefsFileName) {
  this.sdkConfig = businessContext;
  this.context = context;
  this.prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
  new StringBuilder("Noah getsped ").append(this.prefs);
  this.prefsEditor = this.prefs.edit();
  fillDefaults();
 }

 /**
  * Replaces the whole map, so any value that getParam copied in from preferences is discarded.
  */
 private synchronized void fillDefaults() {
  params = new HashMap<String, String>();
  params.put("platform", "android");
  params.put("brand", Build.BRAND);
  params.put("model", Build.MODEL);
  params.put("isp", DeviceInfo.getOperatorName(context));
  params.put("rom", Build.VERSION.RELEASE);
  // This is the heap the runtime has currently allocated to this process, in bytes, not the
  // device's total memory.
  params.put("mem", String.valueOf(Runtime.getRuntime().totalMemory()));
  params.put("resolution", DeviceInfo.getScreenSize(context));
  params.put("cpu", Build.CPU_ABI);
  params.put("mcc_mnc", DeviceInfo.getMccMnc(context));
  params.put("mac", DeviceInfo.getMacAddress(context));
  params.put("language", Locale.getDefault().getLanguage());
  params.put("gaid", DeviceInfo.getAdvertisingId(context));
  params.put("trc_enable", String.valueOf(DeviceInfo.isAdTrackingLimited()));
  params.put("android_id", DeviceInfo.getAndroidId(context));
  params.put("pkg_name", context.getPackageName());
  params.put("isuname", PackageUtils.getInstallerPackageName());
  params.put("pkg_vn", DeviceInfo.getAppVersionName(context));
  params.put("pkg_vc", String.valueOf(DeviceInfo.getAppVersionCode(context)));
  params.put("sdk_vn", "1.4.2");
  params.put("sdk_vc", "16");
  DeviceIdInfo deviceIdInfo = DeviceIdProvider.getDeviceIdInfo(context);
  // When the provider returns null or an empty utdid, a fixed string of f characters is stored
  // instead. The key is therefore never empty in the map, and getParam never reaches preferences
  // for it.
  params.put("utdid", deviceIdInfo != null && !StringUtils.isEmpty(deviceIdInfo.utdid) ? deviceIdInfo.utdid : "ffffffffffffffffffffffff");
  DeviceIdInfo aliDeviceIdInfo = DeviceIdProvider.getDeviceIdInfo(context);
  params.put("ali_utdid", aliDeviceIdInfo != null && !StringUtils.isEmpty(aliDeviceIdInfo.aliUtdid) ? aliDeviceIdInfo.aliUtdid : "ffffffffffffffffffffffff");
  params.put("api_level", String.valueOf(DeviceInfo.getSdkVersion()));
  params.put("ua", UserAgentUtils.getUserAgent());
  params.put("scr_width", String.valueOf(DeviceInfo.getScreenWidth(context)));
  params.put("scr_height", String.valueOf(DeviceInfo.getScreenHeight(context)));
  params.put("gmt_timezone", TimeZoneUtils.getGmtTimeZoneName());
  params.put("app_key", sdkConfig.getListener().getAppKey());
 }

 public Map<String, String> toMap() {
  synchronized (this) {
   Map<String, String> params = new HashMap<String, String>();
   String[] keys = paramKeys;
    int count = keys.length;
    for (int index = 0; index < count; index++) {
      String key = keys[index];
      params.put(key, getParam(key));
     }
    return params;
   }
 }

 /**
  * Empty strings count as missing at each step. For ip, for example, there is no default. If
  * preferences hold no ip either, the pool's client_ip is returned, and because fallback values
  * are not cached, the pool is read again on the next call.
  */
 public synchronized String getParam(String key) {
  String cachedParam = getCachedParam(key);
  if (StringUtil2.isNotEmpty(cachedParam)) {
    return cachedParam;
  }
  String prefsPam = getPrefsParam(key);
  if (StringUtil2.isNotEmpty(prefsPam)) {
    cacheParam(key, prefsPam);
    return prefsPam;
  }
  return getFallbackParam(key);
 }

 private synchronized void cacheParam(String key, String value) {
  params.put(key, value);
 }

 /**
  * Results here are never written to the map, so network type and pool location reflect the state
  * at the time of each call. Any key not handled below, including an unknown one, yields "".
  */
 private synchronized String getFallbackParam(String key) {
  if ("net".equals(key))
  {
   return NetworkUtil.getNetworkTypeName();
  }
  if ("ortb_net".equals(key))
  {
   return String.valueOf(NetworkUtil.getNetworkTypeCode());
  }
  if ("ip".equals(key)) {
   return sdkConfig.getPool().getStringOrDefault("client_ip", "");
  }
  if ("country".equals(key)) {
   return sdkConfig.getPool().getStringOrDefault("country", "");
  }
  if ("province".equals(key)) {
   return sdkConfig.getPool().getStringOrDefault("province", "");
  }
  if ("city".equals(key)) {
   return sdkConfig.getPool().getStringOrDefault("city", "");
  }
  if ("app_key".equals(key)) {
   return sdkConfig.getListener().getAppKey();
  }
  return "";
 }

 private synchronized String getCachedParam(String key) {
  return params.get(key);
 }

 private synchronized String getPrefsParam(String key) {
  if (prefs != null) {
    return prefs.getString(key, "");
   }
  return "";
 }
}
