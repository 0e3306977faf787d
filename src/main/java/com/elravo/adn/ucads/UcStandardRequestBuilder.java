/*
 * Builds the ORTB-style request the UC adapters send when the listener asks for ORTB: a JSON body
 * with a random id, device, geo, app and a single impression for the placement, stamped with the
 * client time. Most field values come from UcAdConfig, and operation becomes imp.ext.ad_type,
 * which callers here pass as 1 for native, 2 for banner and -1 for multi. The body is then turned
 * into bytes, optionally encrypted, and sent by POST to the slot URL, whose host may be swapped
 * for a remote environment host.
 */
package com.elravo.adn.ucads;

import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.common.net.request.HttpRequestBuilder;
import com.elravo.sdk.common.net.request.MediaTypeUtil;
import com.elravo.sdk.common.net.request.RequestBody;
import com.elravo.sdk.common.net.request.RequestFactory;
import com.elravo.sdk.util2.CryptoUtil;
import com.elravo.sdk.util2.DeviceInfo;
import com.elravo.sdk.util2.FlagChecker;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.StringUtil2;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UcStandardRequestBuilder {

    /**
     * Content type of the POST body, which may hold encrypted bytes rather than JSON text.
     */
    public static final MediaTypeUtil OCTET_STREAM_TYPE = MediaTypeUtil.parse("application/octet-stream");

    public static HttpRequestBuilder build(AdnSettings adnInfo, BusinessContext context, int operation) {
        JSONObject object = new JSONObject();
        try {
            // A new random UUID on each call.
            object.put("id", UUID.randomUUID().toString());

            JSONObject device = new JSONObject();
            device.put("ifa", DeviceInfo.getAdvertisingId(BusinessContext.getAppContext()));
            device.put("carrier", UcAdConfig.getConfigValue("isp"));
            device.put("make", UcAdConfig.getConfigValue("brand"));
            device.put("model", UcAdConfig.getConfigValue("model"));
            device.put("language", UcAdConfig.getConfigValue("language"));
            device.put("connectiontype", Integer.valueOf(UcAdConfig.getConfigValue("ortb_net")));
            device.put("dnt", 1);
            device.put("ip", UcAdConfig.getConfigValue("ip"));
            device.put("os", UcAdConfig.getConfigValue("platform"));
            device.put("osv", UcAdConfig.getConfigValue("rom"));
            device.put("w", Integer.valueOf(UcAdConfig.getConfigValue("scr_width")));
            device.put("h", Integer.valueOf(UcAdConfig.getConfigValue("scr_height")));
            device.put("ua", UcAdConfig.getConfigValue("ua"));

            JSONObject geo = new JSONObject();
            // Bit 0x10 of the area flags decides whether an empty country is filled in: with the
            // bit set, an empty country becomes "IN"; without it, the configured value is sent as
            // it is.
            boolean isOverSea = (context.getListener().getAreaFlags() & 0x10) != 0;
            String country = UcAdConfig.getConfigValue("country");
            if (isOverSea) {
                country = StringUtil2.isEmpty(country) ? "IN" : country;
            }
            geo.put("country", country);
            //扩展
            JSONObject geoExt = new JSONObject();
            geoExt.put("province", UcAdConfig.getConfigValue("province"));
            geoExt.put("city", UcAdConfig.getConfigValue("city"));
            geoExt.put("timezone", UcAdConfig.getConfigValue("gmt_timezone"));
            geo.put("ext", geoExt);

            device.put("geo", geo);

            JSONObject deviceExt = new JSONObject();
            deviceExt.put("utdid", UcAdConfig.getConfigValue("utdid"));
            deviceExt.put("ali_utdid", UcAdConfig.getConfigValue("ali_utdid"));
            deviceExt.put("api_level", Integer.valueOf(UcAdConfig.getConfigValue("api_level")));

            device.put("ext", deviceExt);

            object.put("device", device);

            JSONObject app = new JSONObject();
            app.put("bundle", UcAdConfig.getConfigValue("pkg_name"));
            app.put("ver", UcAdConfig.getConfigValue("pkg_vn"));

            object.put("app", app);

            JSONArray imp = new JSONArray();
            JSONObject im = new JSONObject();
            // Exactly one impression, with id "0", is sent per request; tagid carries the
            // placement and ad_type carries the operation.
            im.put("id", "0");
            im.put("tagid", adnInfo.getPlacementId());
            im.put("displaymanagerver", UcAdConfig.getConfigValue("sdk_vn"));
            //扩展
            JSONObject imExt = new JSONObject();
            imExt.put("adn_id", adnInfo.getAdnId());
            imExt.put("ad_type", operation);
            im.put("ext", imExt);

            imp.put(im);
            object.put("imp", imp);

            object.put("clienttimestamp", System.currentTimeMillis());
        } catch (JSONException e) {
            Logger.log("UCStandardRequestBuilder", e.getMessage());
        }

        Logger.log("UCStandardRequestBuilder", object.toString());

        String slotUrl = UcAdConfig.getSlotUrl();
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        byte[] tmp = object.toString().getBytes();

        //加密
        int mode = context.getListener().getAreaFlags();
        boolean enableEncrypt = RequestFactory.isEncryptEnabled(context);
        String url = RequestFactory.getRemoteEnvHost(enableEncrypt, (mode & 0x10) != 0);
        if (StringUtil2.isNotEmpty(url)) {
            slotUrl = RequestFactory.replaceHost(slotUrl, url);
        }
        // Encryption happens after the host choice and before the body is created, so the POST
        // length is that of the encrypted bytes.
        if (enableEncrypt) {
            tmp = CryptoUtil.encryptWithHeader(tmp, "ENCRYPTION_KEY_PLACEHOLDER");
        }

        // When the flag check passes, a GET with no body is returned and the built payload is
        // dropped.
        if (FlagChecker.hasFlag(context)) {
            return HttpRequestBuilder.newBuilder()
                    .url(slotUrl)
                    .method("GET", (RequestBody) null)
                    .build();
        } else {
            RequestBody rb = RequestBody.create(OCTET_STREAM_TYPE, tmp, tmp.length);
            return HttpRequestBuilder.newBuilder()
                    .url(slotUrl)
                    .method("POST", rb)
                    .build();
        }
    }
}
