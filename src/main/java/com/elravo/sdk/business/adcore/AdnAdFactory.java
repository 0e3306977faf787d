/*
 * Turns a waterfall entry into a network adapter by reflection. The adn id picks a package and
 * class prefix, and the placement type picks a class suffix. The class is then built with its
 * (AdnSettings, AdTask) constructor, and an unknown id or type gives null.
 */
package com.elravo.sdk.business.adcore;

import android.util.SparseArray;

import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.request.AdnSettings;

/**
 * Creates the network adapter for one waterfall entry: the class com.elravo.adn.&lt;network&gt;
 * .&lt;Prefix&gt;&lt;Type&gt;Adn chosen by adn id and placement type (1 native, 2-4 banner, 5 interstitial,
 * 6 rewarded video). An adapter that is not in the app gives null.
 */
public final class AdnAdFactory {
    private static final SparseArray<String> PREFIXES = new SparseArray<String>();

    static {
        PREFIXES.put(10008, "ucads.Uc");
        PREFIXES.put(10007, "facebook.Facebook");
        PREFIXES.put(10006, "admob.Admob");
        PREFIXES.put(10000, "vungle.Vungle");
        PREFIXES.put(10005, "tapjoy.Tapjoy");
        PREFIXES.put(10002, "ironsource.IronSource");
        PREFIXES.put(10003, "adcolony.Adcolony");
        PREFIXES.put(10004, "applovin.Applovin");
        PREFIXES.put(10001, "startapp.StartApp");
        PREFIXES.put(10010, "unity.Unity");
    }

    public static BaseAd createAdn(AdnSettings settings, AdTask task) {
        String prefix = PREFIXES.get(settings.getAdnId());
        if (prefix == null) {
            return null;
        }
        String type;
        switch (settings.placementType) {
            case 1:
                type = "Native";
                break;
            case 2:
            case 3:
            case 4:
                type = "Banner";
                break;
            case 5:
                // The ucads network serves both interstitial and rewarded through one Multi class:
                // adn 10008 with type 6 loads com.elravo.adn.ucads.UcMultiAdn.
                type = prefix.startsWith("ucads") ? "Multi" : "Interstitial";
                break;
            case 6:
                // Only Vungle uses the Rewarded suffix: 10000 with type 6 gives VungleRewardedAdn,
                // while 10006 gives AdmobRewardedVideoAdn.
                type = prefix.startsWith("ucads") ? "Multi" : prefix.startsWith("vungle") ? "Rewarded" : "RewardedVideo";
                break;
            default:
                return null;
        }
        try {
            Class<?> adnClass = Class.forName("com.elravo.adn." + prefix + type + "Adn");
            return (BaseAd) adnClass.getConstructor(AdnSettings.class, AdTask.class).newInstance(settings, task);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
