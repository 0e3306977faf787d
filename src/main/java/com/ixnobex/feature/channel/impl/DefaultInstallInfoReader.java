/*
 * Builds one reader per install source switched on in InstallConfig, then answers channel, source
 * and referrer queries by trying those sources in turn and falling back to UNKNOWN. Each query
 * tries vendor install info, then the APK-embedded source, then the stored Play referrer, then the
 * Play Install Referrer API; for the channel only, AppsFlyer is tried just before the API. Parsed
 * maps are held in fields so later calls can skip reparsing. The config flags must answer the same
 * on every call as at construction, since each branch uses readers that exist only if their flag
 * was on then.
 */
package com.ixnobex.feature.channel.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.ixnobex.feature.base.host.HostEnvironment;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.channel.api.ChannelReader;
import com.ixnobex.feature.channel.api.InstallConfig;
import com.ixnobex.feature.channel.source.ChannelIdSource;
import com.ixnobex.feature.channel.source.ChannelInfoSource;
import com.ixnobex.feature.channel.source.ChannelMapCodecV2;
import com.ixnobex.feature.channel.source.ChannelMapCodecV3;
import com.ixnobex.feature.channel.source.ChannelSource;
import com.ixnobex.feature.channel.source.ChannelValueStore;
import com.ixnobex.feature.channel.source.ExtendedChannelMapCodec;
import com.ixnobex.feature.channel.source.LegacyChannelMapCodec;
import com.ixnobex.feature.channel.source.ReferrerSource;
import com.ixnobex.library.base.log.LogManager;

import io.github.prototypez.appjoint.AppJoint;

import java.util.Map;

/**
 * Reads channel, source and referrer from the enabled install sources, in a fixed order of priority.
 */
public class DefaultInstallInfoReader implements ChannelReader {
    /**
     * Returned by all three queries when no enabled source gives a non-empty value.
     */
    public static String DEFAULT_CHANNEL = "UNKNOWN";

    /**
     * Read once in the constructor from ServiceLocator and consulted again on every query.
     */
    InstallConfig installConfig;

    private ChannelSource appsFlyerReader;
    private ChannelInfoSource vendorReader;
    private ChannelIdSource installSourceReader;
    private ReferrerSource gpInstallReferrerApi;
    private ChannelValueStore referrerStore;

    ChannelMapCodecV3 sourceReader;
    ChannelMapCodecV2 vendorApi;
    LegacyChannelMapCodec installReferrerParser;
    ExtendedChannelMapCodec gpReferrerParser;

    /**
     * Memoized parse of the APK source string, shared by getUtmSource and getUtmCampaign so both
     * read the same map.
     */
    Map<String, String> utmMap;
    /**
     * Memoized parse of the Install Referrer string, shared by getInstallSource and
     * getInstallCampaign.
     */
    Map<String, String> referrerMap;
    /**
     * Last parse of the stored Play referrer; unlike the other two maps it is overwritten on each
     * call.
     */
    Map<String, String> gpReferrerMap;

    public DefaultInstallInfoReader() {
        installConfig = ServiceLocator.get(InstallConfig.class);
        if (installConfig.isGpInstallReferrerEnabled()) {
            LogManager.debug("DefaultInstallInfoReader", "enableGpInstallReferrer is true");
            gpInstallReferrerApi = ServiceLocator.get(ReferrerSource.class);
            // The connection starts at construction so the Install Referrer result can arrive
            // before the first query needs it.
            gpInstallReferrerApi.startReferrer();

            installReferrerParser = ServiceLocator.get(LegacyChannelMapCodec.class);
        }

        if (installConfig.isGpReferrerEnabled()) {
            LogManager.debug("DefaultInstallInfoReader", "enableGpReferrer is true");
            referrerStore = ServiceLocator.get(ChannelValueStore.class);

            gpReferrerParser = ServiceLocator.get(ExtendedChannelMapCodec.class);
        }

        // A non-empty AppsFlyer key is the switch for that source, and the same key is passed to
        // the factory.
        if (!TextUtils.isEmpty(installConfig.getAppsFlyerKey())) {
            LogManager.debug("DefaultInstallInfoReader", "enableAppsFlyer is true");
            ChannelSource.ChannelSourceFactory appsFlyerReaderFactory = AppJoint.service(ChannelSource.ChannelSourceFactory.class);
            appsFlyerReader = appsFlyerReaderFactory.create(installConfig.getAppsFlyerKey());
        }

        if (installConfig.isApkSourceEnabled()) {
            ChannelIdSource.ChannelIdSourceFactory instantImpl = ServiceLocator.get(ChannelIdSource.ChannelIdSourceFactory.class);
            // The APK source reader and the vendor reader are both given the installed APK path,
            // which is empty when no context is available.
            installSourceReader = instantImpl.create(getApkSourceDir());

            sourceReader = ServiceLocator.get(ChannelMapCodecV3.class);
        }

        if (installConfig.isInstallInfoEnabled()) {
            ChannelInfoSource.ChannelInfoSourceFactory vendorReaderFactory = AppJoint.service(ChannelInfoSource.ChannelInfoSourceFactory.class);
            // The vendor factory may be absent from AppJoint, leaving vendorReader null; the query
            // methods check for that.
            if (vendorReaderFactory != null) {
                vendorReader = vendorReaderFactory.create(getApkSourceDir());
            }

            vendorApi = AppJoint.service(ChannelMapCodecV2.class);
        }
    }

    @Override
    public String getChannel() {
        // Throws when no config was obtained, before any flag is read.
        ensureInitialized();
        String installSource = "";

        // E.g. with only the APK source and the stored Play referrer enabled, an APK string
        // lacking utm_source and youtubeads leaves installSource empty, so the stored referrer's
        // utm_source is used next.
        if (installConfig.isInstallInfoEnabled()) {
            if (vendorReader != null) {
                installSource = getChannelFromMap(vendorReader.getParams());
            }
        }

        if (TextUtils.isEmpty(installSource) && installConfig.isApkSourceEnabled()) {
            installSource = getUtmSource(installSourceReader.getChannel());
        }

        if (TextUtils.isEmpty(installSource) && installConfig.isGpReferrerEnabled()) {
            String info = referrerStore.getValue();
            installSource = getGpSource(info);
        }

        // AppsFlyer's raw channel is used as is, with no UTM parsing, and only in this query;
        // getSource skips it.
        if (TextUtils.isEmpty(installSource) && !TextUtils.isEmpty(installConfig.getAppsFlyerKey())) {
            installSource = getFallbackValue(appsFlyerReader.getChannel());
        }

        if (TextUtils.isEmpty(installSource) && installConfig.isGpInstallReferrerEnabled()) {
            installSource = getInstallSource(gpInstallReferrerApi.getReferrer());
        }

        if (TextUtils.isEmpty(installSource)) {
            installSource = DEFAULT_CHANNEL;
        }

        return installSource;
    }

    @Override
    public String getSource() {
        ensureInitialized();
        // Same order as getChannel minus AppsFlyer, reading the campaign value from each source
        // instead of the channel.
        String channelId = "";

        if (installConfig.isInstallInfoEnabled()) {
            if (vendorReader != null) {
                channelId = getCampaignFromMap(vendorReader.getParams());
            }
        }

        if (TextUtils.isEmpty(channelId) && installConfig.isApkSourceEnabled()) {
            channelId = getUtmCampaign(installSourceReader.getChannel());
        }

        if (TextUtils.isEmpty(channelId) && installConfig.isGpReferrerEnabled()) {
            String info = referrerStore.getValue();
            channelId = getGpCampaign(info);
        }

        if (TextUtils.isEmpty(channelId) && installConfig.isGpInstallReferrerEnabled()) {
            channelId = getInstallCampaign(gpInstallReferrerApi.getReferrer());
        }

        if (TextUtils.isEmpty(channelId)) {
            channelId = DEFAULT_CHANNEL;
        }

        return channelId;
    }

    @Override
    public String getReferrer() {
        ensureInitialized();
        // Returns the raw, unparsed referrer string from the same sources, so callers get the
        // whole string rather than a single field.
        String referrer = "";

        if (installConfig.isInstallInfoEnabled()) {
            if (vendorReader != null) {
                referrer = vendorReader.getChannel();
            }
        }

        if (TextUtils.isEmpty(referrer) && installConfig.isApkSourceEnabled()) {
            referrer = installSourceReader.getChannel();
        }

        if (TextUtils.isEmpty(referrer) && installConfig.isGpReferrerEnabled()) {
            referrer = referrerStore.getValue();
        }

        if (TextUtils.isEmpty(referrer) && installConfig.isGpInstallReferrerEnabled()) {
            referrer = gpInstallReferrerApi.getReferrer();
        }

        if (TextUtils.isEmpty(referrer)) {
            referrer = DEFAULT_CHANNEL;
        }

        return referrer;
    }

    @Override
    public void setReferrerListener(ReferrerSource.ReferrerListener listener) {
        // The listener is dropped when the Install Referrer source is disabled, since then no API
        // object exists.
        if (gpInstallReferrerApi != null) {
            gpInstallReferrerApi.setListener(listener);
        }
    }

    /**
     * Returns null when install info is off, the vendor map is null or empty, or no vendor codec
     * was registered; otherwise the codec picks the channel out of the map.
     */
    public String getChannelFromMap(Map<String, String> referrer) {
        if (!installConfig.isInstallInfoEnabled()) {
            return null;
        }
        if (referrer == null || referrer.isEmpty() || vendorApi == null) {
            return null;
        }
        return vendorApi.getPub(referrer);
    }

    public String getCampaignFromMap(Map<String, String> referrer) {
        if (!installConfig.isInstallInfoEnabled()) {
            return null;
        }
        if (referrer == null || referrer.isEmpty() || vendorApi == null) {
            return null;
        }

        return vendorApi.getSubPub(referrer);
    }

    /**
     * The first non-empty referrer is parsed and kept in utmMap, and later calls reuse that map
     * and ignore their argument. A parse that returns a non-empty map is kept even if its values
     * are empty.
     */
    public String getUtmSource(String referrer) {
        if (!installConfig.isApkSourceEnabled()) {
            return null;
        }
        if (utmMap == null || utmMap.isEmpty()) {
            if (TextUtils.isEmpty(referrer)) {
                return null;
            }
            utmMap = sourceReader.parse(referrer);
        }

        return sourceReader.getPub(utmMap);
    }


    /**
     * Shares utmMap with getUtmSource, so whichever runs first does the parse.
     */
    public String getUtmCampaign(String referrer) {
        if (!installConfig.isApkSourceEnabled()) {
            return null;
        }
        if (utmMap == null || utmMap.isEmpty()) {
            if (TextUtils.isEmpty(referrer)) {
                return null;
            }
            utmMap = sourceReader.parse(referrer);
        }

        return sourceReader.getSubPub(utmMap);
    }

    /**
     * Same memoizing as getUtmSource, over the Install Referrer string and referrerMap.
     */
    public String getInstallSource(String referrer) {
        if (!installConfig.isGpInstallReferrerEnabled()) {
            return null;
        }
        if (referrerMap == null || referrerMap.isEmpty()) {
            if (TextUtils.isEmpty(referrer)) {
                return null;
            }
            referrerMap = installReferrerParser.parse(referrer);
        }

        return installReferrerParser.getPub(referrerMap);
    }

    public String getInstallCampaign(String referrer) {
        if (!installConfig.isGpInstallReferrerEnabled()) {
            return null;
        }
        if (referrerMap == null || referrerMap.isEmpty()) {
            if (TextUtils.isEmpty(referrer)) {
                return null;
            }
            referrerMap = installReferrerParser.parse(referrer);
        }

        return installReferrerParser.getSubPub(referrerMap);
    }

    /**
     * Parses the given stored referrer afresh on every call and returns its pub value; an empty
     * referrer gives null even when an earlier parse is held in gpReferrerMap.
     */
    public String getGpSource(String referrer) {
        if (!installConfig.isGpReferrerEnabled()) {
            return null;
        }
        if (gpReferrerMap != null && !gpReferrerMap.isEmpty()) {
            gpReferrerParser.getPub(gpReferrerMap);
        }
        if (TextUtils.isEmpty(referrer)) {
            return null;
        }

        gpReferrerMap = gpReferrerParser.parse(referrer);
        return gpReferrerParser.getPub(gpReferrerMap);
    }

    /**
     * Returns rawChannel untouched when the AppsFlyer key is set, else null, so getChannel moves
     * on to the next source.
     */
    public String getFallbackValue(String rawChannel) {
        // Check whether enables AppsFlyer
        if (TextUtils.isEmpty(installConfig.getAppsFlyerKey())) {
            return null;
        }
        return rawChannel;
    }

    /**
     * Mirror of getGpSource for the sub-pub value, sharing gpReferrerMap with it.
     */
    public String getGpCampaign(String referrer) {
        if (!installConfig.isGpReferrerEnabled()) {
            return null;
        }
        if (gpReferrerMap != null && !gpReferrerMap.isEmpty()) {
            gpReferrerParser.getSubPub(gpReferrerMap);
        }

        if (TextUtils.isEmpty(referrer)) {
            return null;
        }

        gpReferrerMap = gpReferrerParser.parse(referrer);
        return gpReferrerParser.getSubPub(gpReferrerMap);
    }

    /**
     * Guards every query; only installConfig is checked here, not the individual readers.
     */
    private void ensureInitialized() {
        if (installConfig == null) {
            throw new IllegalArgumentException("Can not be init ISPInstallConfig");
        }
    }

    /**
     * Returns the installed APK path from the host context's ApplicationInfo, or an empty string
     * when the context or its ApplicationInfo is null.
     */
    private String getApkSourceDir() {
        String apkPath = "";
        HostEnvironment hostEnvironment = ServiceLocator.get(HostEnvironment.class);
        Context context = hostEnvironment.getContext();
        if (context != null) {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo != null)
                apkPath = applicationInfo.sourceDir;
            LogManager.debug("InstallManager", "apkPath = " + apkPath);
        }

        return apkPath;
    }
}
