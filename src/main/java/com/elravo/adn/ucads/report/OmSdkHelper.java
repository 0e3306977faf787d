/*
 * Prepares an Open Measurement session for ads. init reads the measurement JavaScript into the
 * shared script field, preferring a cached file over the bundled asset. A second task then
 * activates Omid and creates the shared Partner. createAdSession depends on that state: it returns
 * null until partner exists. After that, it turns each VAST verification and an optional JSON
 * verification into script resources and builds a native session from them. Both shared fields are
 * volatile because they are written on ThreadManager threads and read by callers of
 * createAdSession.
 */
package com.elravo.adn.ucads.report;

import android.content.Context;

import com.iab.omid.library.alibabainc.Omid;
import com.iab.omid.library.alibabainc.adsession.AdSession;
import com.iab.omid.library.alibabainc.adsession.AdSessionConfiguration;
import com.iab.omid.library.alibabainc.adsession.AdSessionContext;
import com.iab.omid.library.alibabainc.adsession.Owner;
import com.iab.omid.library.alibabainc.adsession.Partner;
import com.iab.omid.library.alibabainc.adsession.VerificationScriptResource;
import com.elravo.adn.ucads.vast.VastAd;
import com.elravo.adn.ucads.vast.Verification;
import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.business.debug.SdkConstants;
import com.elravo.sdk.util2.AppInfo;
import com.elravo.sdk.util2.FileCache;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.util2.ThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class OmSdkHelper {

    private static volatile Partner partner;
    private static volatile String script = "";

    public static void init(final String partnerName) {
        // Only a created partner stops repeat calls. A call made while the first load is still
        // running queues another load, which exits early once script is filled.
        if (partner != null) {
            return;
        }
        ThreadManager.postToBackground(new Runnable() {
            @Override
            public void run() {
                if (StringUtil2.isNotEmpty(script)) {
                    return;
                }
                Context context = BusinessContext.getAppContext();
                InputStream is = null;
                File cacheFile =
                        new File(FileCache.getJsCacheDir());

                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                try {
                    if (cacheFile.isFile()) {
                        is = new FileInputStream(cacheFile);
                    } else {
                        is = context.getAssets().open("omsdk-v1.js");
                    }
                    byte[] data = new byte[1024 * 8];
                    int nLen;
                    while ((nLen = is.read(data)) != -1) {
                        bos.write(data, 0, nLen);
                    }
                    bos.flush();

                    byte[] bytes = bos.toByteArray();
                    // Decoded with the platform default charset. On an IOException, script stays
                    // empty, and the activation task below then returns without creating a
                    // partner.
                    script = new String(bytes);
                    if (SdkConstants.forceUpgrade) {
                        Logger.log("OMSdkHelper", "omsdk load js success ");
                    }
                } catch (IOException e) {
                    if (SdkConstants.forceUpgrade) {
                        Logger.log("OMSdkHelper", "omsdk load ioexception " + e.getMessage());
                    }
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {

                        }
                    }
                    try {
                        bos.close();
                    } catch (IOException e) {

                    }
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // This task checks script itself, so a failed or empty load leaves partner null,
                // and every later createAdSession returns null.
                if (StringUtil2.isEmpty(script)) {
                    return;
                }
                // Guards against a second partner when two init calls both reach this task.
                if (partner != null) {
                    return;
                }
                try {
                    Omid.activateWithOmidApiVersion(Omid.getVersion(), BusinessContext.getAppContext());
                    partner = Partner.createPartner(partnerName, AppInfo.getVersionName());
                } catch (IllegalArgumentException e) {
                    return;
                }

            }
        });
    }

    public static AdSession createAdSession(VastAd vastAd, JSONObject verification, boolean videoAd) {
        if (partner == null) {
            return null;
        }
        if (SdkConstants.forceUpgrade) {
            Logger.log("OMSdkHelper", "omsdk generateAdSession");
        }
        try {
            List<Verification> vastVerifications = new ArrayList<>();
            if (vastAd != null) {
                vastVerifications = vastAd.verifications;
                if (SdkConstants.forceUpgrade) {
                    Logger.log("OMSdkHelper", "omsdk vast verifications size " + vastVerifications.size());
                }
            }
            // count only sizes the list. Resources that fail to build are skipped, so the final
            // list can be shorter.
            int count = vastVerifications.size();
            if (verification != null) {
                count++;
            }
            List<VerificationScriptResource> scriptResourceList = new ArrayList<>(count);

            // vast tags
            for (Verification v : vastVerifications) {
                VerificationScriptResource tag = createVerificationResource(v.javaScriptResource, v.vendor, v.verificationParameters);
                if (tag != null) {
                    scriptResourceList.add(tag);
                }
            }

            // newbee tag
            if (verification != null) {
                // optString returns an empty string for missing keys. A missing
                // javascriptResourceUrl therefore makes createVerificationResource return null,
                // and the tag is left out.
                VerificationScriptResource tag = createVerificationResource(verification.optString("javascriptResourceUrl"),
                        verification.optString("vendorKey"),
                        verification.optString("verificationParameters"));
                if (tag != null) {
                    scriptResourceList.add(tag);
                    if (SdkConstants.forceUpgrade) {
                        Logger.log("OMSdkHelper", "omsdk newbee verification add success.");
                    }
                }
            }

            // With no usable URL from either source, no session is made. For example, one VAST
            // verification with a malformed URL and no JSON yields null.
            if (scriptResourceList.isEmpty()) {
                if (SdkConstants.forceUpgrade) {
                    Logger.log("OMSdkHelper", "omsdk vast has no tag, newbee has no tag, no need omsdk");
                }
                return null;
            }
            AdSessionContext adSessionContext = AdSessionContext
                    .createNativeAdSessionContext(partner, script, scriptResourceList, "");
            Owner owner = Owner.NATIVE;
            AdSessionConfiguration adSessionConfiguration = AdSessionConfiguration
                    .createAdSessionConfiguration(owner, videoAd ? owner : null, false);
            return AdSession.createAdSession(adSessionConfiguration, adSessionContext);
        } catch (IllegalArgumentException e) {
            if (SdkConstants.forceUpgrade) {
                Logger.log("OMSdkHelper", "omsdk generateAdSession fail");
            }
            return null;
        }
    }

    /**
     * Picks one of three factory calls. A blank vendor uses the URL alone and ignores any
     * parameters, a vendor without parameters uses vendor and URL, and a vendor with parameters
     * uses all three. A blank or malformed URL gives null.
     */
    private static VerificationScriptResource createVerificationResource(String scriptUrl, String vendorKey, String verificationParameters) {
        if (StringUtil2.isEmpty(scriptUrl)) {
            return null;
        }
        boolean emptyVendor = StringUtil2.isEmpty(vendorKey);
        boolean emptyParams = StringUtil2.isEmpty(verificationParameters);
        VerificationScriptResource resource = null;
        try {
            if (emptyVendor) {
                resource = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(new URL(scriptUrl));
            } else if (emptyParams) {
                resource = VerificationScriptResource
                        .createVerificationScriptResourceWithoutParameters(vendorKey, new URL(scriptUrl));
            } else {
                resource = VerificationScriptResource
                        .createVerificationScriptResourceWithParameters(vendorKey, new URL(scriptUrl), verificationParameters);
            }
        } catch (MalformedURLException e) {
        }
        return resource;
    }

    public static String getVersion() {
        return Omid.getVersion();
    }

}
