/*
 * Keeps the app's activation identity and install data in PreferenceStore and caches some of it in
 * fields: a generated software id, an Android id, the gaid, version names, install and first-open
 * times, channel values and a did record. init registers for referrer callbacks, copies
 * OldActivationData once, then fills in missing values and detects a version change, so it should
 * run before the flags and times are read. Most getters try the field, then the stored value, then
 * generate or fetch a value and store it. Setters ignore empty or non-positive input, and referrer
 * data can only move the install time earlier.
 */
package com.ixnobex.feature.activation.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixnobex.feature.activation.data.GaidFetcher.FetchListener;
import com.ixnobex.feature.activation.impl.ActivationImpl;
import com.ixnobex.feature.activation.publish.entity.DidEntity;
import com.ixnobex.feature.activation.publish.entity.SigninEntity;
import com.ixnobex.feature.activation.publish.config.OldActivationData;
import com.ixnobex.feature.activation.util.UuidUtil;
import com.ixnobex.feature.base.host.AppInfo;
import com.ixnobex.feature.base.host.HostEnvironment;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.channel.api2.ChannelSdk;
import com.ixnobex.feature.channel.entity.GpReferrerEntity;
import com.ixnobex.feature.channel.impl.DefaultInstallInfoReader;
import com.ixnobex.feature.channel.source.ReferrerSource;
import com.ixnobex.library.base.log.LogManager;
import com.ixnobex.library.base.util.DeviceUtils;

public class ActivationDataReader
        implements SharedPreferences.OnSharedPreferenceChangeListener, AppInfo,
        ReferrerSource.ReferrerListener {



    /**
     * Casts whatever AppInfo is registered in ServiceLocator, so this throws ClassCastException if
     * a different AppInfo implementation is registered there.
     */
    public static ActivationDataReader getInstance() {
        return (ActivationDataReader) ServiceLocator.get(AppInfo.class);
    }

    private String softwareId;

    private String androidId;

    private String gaid;

    private String currentVersionName;
    private String lastVersionName;

    /**
     * Sentinel returned by the getters when nothing is stored; the code tests values with "> 0"
     * rather than comparing them with this.
     */
    public static int unsetInt = -1;

    public static long unsetLong = -1L;

    /**
     * Cache of the stored first-open time; getFirstOpenTime reloads it from the store while it is
     * not positive.
     */
    private long firstOpenTime = unsetLong;

    /**
     * Set only by initVersions and cleared only by resetFlags, so it stays true for the rest of
     * the process after an upgrade unless reset.
     */
    private boolean versionChanged = false;

    private boolean installFlag = false;

    /**
     * True when init found no stored last version, which is treated as a first run.
     */
    private boolean freshInstall = false;

    private OldActivationData oldData;

    private SigninEntity signinEntity;

    /**
     * Migration must come before initState, otherwise initState would generate a random sid and
     * stamp the current time as the install time before the old values could be copied in.
     */
    public void init() {
        ChannelSdk channelSdk = ServiceLocator.get(ChannelSdk.class);
        if (channelSdk != null) {
            channelSdk.addReferrerListener(this);
        }

        migrateOldData();
        initState();
    }

    /**
     * Runs only when the host config supplies old data and migrate_flag is not yet set. Because
     * every setter skips empty or non-positive values, blank fields in the old data never
     * overwrite stored ones.
     */
    private void migrateOldData() {
        LogManager.debug("ActivationDataReader", "migrateOldData: start");
        oldData = ActivationImpl.getInstance().getConfig().getHostMonitor();
        if (oldData == null) {
            return;
        }
        boolean migrate = PreferenceStore.getBoolean("migrate_flag", false);
        if (migrate) {
            return;
        }
        LogManager.debug("ActivationDataReader", "migrateOldData: migrate pre");
        setSoftwareId(oldData.getSessionId());
        setAndroidId(oldData.getAid());
        setGaid(oldData.getGaid());
        // The numbered extras are mapped by position: first to last version, second to current
        // version, third to ip country, fourth to sub channel and fifth to install info.
        setLastVersionName(oldData.getFirstExtra());
        setCurrentVersionName(oldData.getSecondExtra());
        setInstallTime(oldData.getInstallTime());
        setIpCountry(oldData.getThirdExtra());
        setChannel(oldData.getChannel());
        setSubChannel(oldData.getFourthExtra());
        setInstallInfo(oldData.getFifthExtra());
        // A did record is built only when the old device id is present; setDidEntity then also
        // stores its install time if that is positive.
        if (!TextUtils.isEmpty(oldData.getDeviceId())) {
            DidEntity didEntity = new DidEntity(oldData.getDeviceId(),
                    oldData.getCurrentTime(), oldData.getAbSlot(), oldData.getInstallTime());
            setDidEntity(didEntity);
        }
        PreferenceStore.putBoolean("migrate_flag", true);
        LogManager.debug("ActivationDataReader", "migrateOldData: migrate post");
    }

    /**
     * Versions are resolved before first-open time because a version change resets it. Install
     * time is set before first-open time so that, on a first run, first-open time can take the
     * install time that was just stored.
     */
    private void initState() {
        initSoftwareId();
        initVersions();
        initInstallTime();
        initFirstOpenTime();
    }

    /**
     * Called for its side effect: getChannel generates and stores a sid if none exists yet.
     */
    private void initSoftwareId() {
        getChannel();
    }

    /**
     * Example: stored lastver "1.0", curver "1.0" and app "1.1" give lastVersionName "1.0",
     * currentVersionName "1.1" and versionChanged true. With no stored lastver, both keys are
     * written with the app version, but the currentVersionName field stays empty, so
     * getCurrentVersionName reloads it from the store later.
     */
    private void initVersions() {
        lastVersionName = getLastVersionName();
        currentVersionName = getCurrentVersionName();
        String appVer = DeviceUtils.getVersionName(getAppContext());
        if (TextUtils.isEmpty(lastVersionName)) {
            freshInstall = true;
            lastVersionName = appVer;
            PreferenceStore.putString("lastver", appVer);
            PreferenceStore.putString("curver", appVer);
        } else if (!appVer.equals(currentVersionName)) {
            lastVersionName = currentVersionName;
            currentVersionName = appVer;
            PreferenceStore.putString("lastver", lastVersionName);
            PreferenceStore.putString("curver", currentVersionName);
            versionChanged = true;
        }
    }

    /**
     * A stored positive value is kept unless the version changed, in which case it becomes now, so
     * first-open time counts from the latest upgrade. With nothing stored, it falls back to the
     * install time, or to now.
     */
    private void initFirstOpenTime() {
        firstOpenTime = getFirstOpenTime();
        if (firstOpenTime > 0) {
            if (versionChanged) {
                firstOpenTime = System.currentTimeMillis();
                PreferenceStore.putLong("fstopen", firstOpenTime);
            }
            return;
        }
        long insTime = getInstallTime();
        if (insTime <= 0) {
            insTime = System.currentTimeMillis();
        }
        firstOpenTime = insTime;
        PreferenceStore.putLong("fstopen", firstOpenTime);
    }

    /**
     * Writes the current time only when no positive install time is stored; a referrer callback
     * may later move it earlier.
     */
    private void initInstallTime() {
        long time = getInstallTime();
        LogManager.debug("ActivationDataReader", "initInstallTime pre: " + time);
        if (time > 0) {
            return;
        }
        time = System.currentTimeMillis();
        LogManager.debug("ActivationDataReader", "initInstallTime post: " + time);
        PreferenceStore.putLong("insttime", time);
    }

    /**
     * Shared by all loadGaid calls; only the listener passed most recently receives callbacks from
     * a running fetch.
     */
    private FetchListener listener;

    /**
     * If a gaid is cached or stored, onResult is called right away on the caller's thread and
     * onStart never fires. Otherwise, each call starts a new GaidFetcher thread and the callbacks
     * arrive later.
     */
    public void loadGaid(FetchListener l) {
        gaid = getLanguage();
        listener = l;
        if (TextUtils.isEmpty(gaid)) {
            GaidFetcher fetcher = new GaidFetcher();
            fetcher.setReader(gaidCallback);
            fetcher.start();
        } else {
            l.onResult(gaid);
        }
    }

    private FetchListener gaidCallback = new FetchListener() {
        @Override
        public void onStart() {
            if (listener != null) {
                listener.onStart();
            }
        }

        // setGaid ignores an empty result, so a failed fetch leaves the store unchanged, but the
        // listener still receives the empty value.
        @Override
        public void onResult(String gaid) {
            setGaid(gaid);
            if (listener != null) {
                listener.onResult(gaid);
            }
        }
    };

    /**
     * Returns "" when no version has been stored; initVersions uses that to detect a fresh
     * install.
     */
    public String getLastVersionName() {
        if (!TextUtils.isEmpty(lastVersionName)) {
            return lastVersionName;
        }
        lastVersionName = PreferenceStore.getString("lastver", "");
        return lastVersionName;
    }

    public void setLastVersionName(String lastVersionName) {
        LogManager.debug("ActivationDataReader", "setLastVersionName: " +
                lastVersionName);
        if (TextUtils.isEmpty(lastVersionName)) {
            return;
        }
        this.lastVersionName = lastVersionName;
        PreferenceStore.putString("lastver", this.lastVersionName);
    }

    public String getCurrentVersionName() {
        if (!TextUtils.isEmpty(currentVersionName)) {
            return currentVersionName;
        }
        currentVersionName = PreferenceStore.getString("curver", "");
        return currentVersionName;
    }

    public void setCurrentVersionName(String currentVersionName) {
        LogManager.debug("ActivationDataReader", "setCurrentVersionName: " +
                currentVersionName);
        if (TextUtils.isEmpty(currentVersionName)) {
            return;
        }
        this.currentVersionName = currentVersionName;
        PreferenceStore.putString("curver", this.currentVersionName);
    }

    /**
     * An empty stored value, or one equal to the default channel, is replaced by asking ChannelSdk
     * again and storing the answer, so a later real value can replace the default. synchronized
     * keeps concurrent callers from querying and writing at the same time.
     */
    @Override
    public synchronized String getAppId() {
        String cha = PreferenceStore.getString("cha", "");
        if (TextUtils.isEmpty(cha) ||
                DefaultInstallInfoReader.DEFAULT_CHANNEL.equals(cha)) {
            cha = ServiceLocator.get(ChannelSdk.class).getPub();
            PreferenceStore.putString("cha", cha);
        }
        return cha;
    }

    public void setChannel(String channel) {
        LogManager.debug("ActivationDataReader", "setChannel: " + channel);
        if (TextUtils.isEmpty(channel)) {
            return;
        }
        PreferenceStore.putString("cha", channel);
    }

    /**
     * Same fallback as getAppId, using the sub key and ChannelSdk.getSubPub.
     */
    @Override
    public synchronized String getAppKey() {
        String sub = PreferenceStore.getString("sub", "");
        if (TextUtils.isEmpty(sub) ||
                DefaultInstallInfoReader.DEFAULT_CHANNEL.equals(sub)) {
            sub = ServiceLocator.get(ChannelSdk.class).getSubPub();
            PreferenceStore.putString("sub", sub);
        }
        return sub;
    }

    public void setSubChannel(String subChannel) {
        LogManager.debug("ActivationDataReader", "setSubChannel: " + subChannel);
        if (TextUtils.isEmpty(subChannel)) {
            return;
        }
        PreferenceStore.putString("sub", subChannel);
    }

    /**
     * Same fallback as getAppId, using the instinfo key and ChannelSdk.getClickId.
     */
    public synchronized String getInstallInfo() {
        String info = PreferenceStore.getString("instinfo", "");
        if (TextUtils.isEmpty(info) ||
                DefaultInstallInfoReader.DEFAULT_CHANNEL.equals(info)) {
            info = ServiceLocator.get(ChannelSdk.class).getClickId();
            PreferenceStore.putString("instinfo", info);
        }
        return info;
    }

    public void setInstallInfo(String installInfo) {
        LogManager.debug("ActivationDataReader", "setInstallInfo: " + installInfo);
        if (TextUtils.isEmpty(installInfo)) {
            return;
        }
        PreferenceStore.putString("instinfo", installInfo);
    }

    /**
     * Returns the software id: first the field, then the stored sid, otherwise a new random UUID
     * that is stored, so the id stays the same across runs once written.
     */
    @Override
    public synchronized String getChannel() {
        if (!TextUtils.isEmpty(softwareId)) {
            return softwareId;
        }
        softwareId = PreferenceStore.getString("sid", "");
        if (!TextUtils.isEmpty(softwareId)) {
            return softwareId;
        }
        softwareId = UuidUtil.randomUuid();
        PreferenceStore.putString("sid", softwareId);
        return softwareId;
    }

    public void setSoftwareId(String softwareId) {
        LogManager.debug("ActivationDataReader", "setSoftwareId: " + softwareId);
        if (TextUtils.isEmpty(softwareId)) {
            return;
        }
        this.softwareId = softwareId;
        PreferenceStore.putString("sid", softwareId);
    }

    /**
     * Returns null when no did is stored. Missing gen and install times come back as 0 here, not
     * as the -1 sentinel the other getters use.
     */
    public DidEntity getDidEntity() {
        String did = PreferenceStore.getString("did", "");
        if (TextUtils.isEmpty(did)) {
            return null;
        }
        long didGenTime = PreferenceStore.getLong("did_gen_time", 0);
        long insTime = PreferenceStore.getLong("insttime", 0);
        String abslot = PreferenceStore.getString("abslot", "");
        return new DidEntity(did, didGenTime, abslot, insTime);
    }

    /**
     * Each part is written only when it is present or positive and differs from the stored value,
     * so a partial entity updates only the parts it carries. Unlike onReferrerReceived, this can
     * move the install time later.
     */
    public void setDidEntity(DidEntity entity) {
        if (entity == null) {
            return;
        }
        LogManager.debug("ActivationDataReader",
                "setDidEntity: did: %s, abslot: %s, genTime: %d",
                entity.getDid(), entity.getAbslot(), entity.getGenTime());
        String oldDid = getDeviceId();
        if (!TextUtils.isEmpty(entity.getDid()) &&
                !entity.getDid().equals(oldDid)) {
            PreferenceStore.putString("did", entity.getDid());
        }
        String oldAbslot = getCountry();
        if (!TextUtils.isEmpty(entity.getAbslot()) &&
                !entity.getAbslot().equals(oldAbslot)) {
            PreferenceStore.putString("abslot", entity.getAbslot());
        }
        long oldGenTime = getDidGenTime();
        if (entity.getGenTime() > 0 && oldGenTime != entity.getGenTime()) {
            PreferenceStore.putLong("did_gen_time", entity.getGenTime());
        }
        long oldInsTime = getInstallTime();
        if (entity.getInstallTime() > 0 && oldInsTime != entity.getInstallTime()) {
            PreferenceStore.putLong("insttime", entity.getInstallTime());
        }
    }

    @Override
    public String getDeviceId() {
        return PreferenceStore.getString("did", "");
    }

    public long getDidGenTime() {
        return PreferenceStore.getLong("did_gen_time", unsetLong);
    }

    /**
     * Returns the gaid from the field or from the store, or "" if it was never fetched; it never
     * starts a fetch itself.
     */
    @Override
    public String getLanguage() {
        if (!TextUtils.isEmpty(gaid)) {
            return gaid;
        }
        gaid = PreferenceStore.getString("gaid", "");
        return gaid;
    }

    public void setGaid(String gaid) {
        LogManager.debug("ActivationDataReader", "setGaid: " + gaid);
        if (TextUtils.isEmpty(gaid)) {
            return;
        }
        this.gaid = gaid;
        PreferenceStore.putString("gaid", this.gaid);
    }

    /**
     * Returns the Android id from the field or the aid key; otherwise it reads the id from the
     * device and stores it.
     */
    @Override
    public String getRegion() {
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        androidId = PreferenceStore.getString("aid", "");
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        androidId = DeviceUtils.getAndroidId(getAppContext());
        PreferenceStore.putString("aid", androidId);
        return androidId;
    }

    public void setAndroidId(String androidId) {
        LogManager.debug("ActivationDataReader", "setAndroidId: " + androidId);
        if (TextUtils.isEmpty(androidId)) {
            return;
        }
        this.androidId = androidId;
        PreferenceStore.putString("aid", this.androidId);
    }

    @Override
    public String getCountry() {
        return PreferenceStore.getString("abslot", "");
    }

    public long getInstallTime() {
        return PreferenceStore.getLong("insttime", unsetLong);
    }

    public void setInstallTime(long installTime) {
        LogManager.debug("ActivationDataReader", "setInstallTime: " + installTime);
        if (installTime <= 0) {
            return;
        }
        PreferenceStore.putLong("insttime", installTime);
    }

    /**
     * Kept only in memory and never persisted.
     */
    public void setSigninEntity(SigninEntity entity) {
        signinEntity = entity;
    }

    public void setIpCountry(String ipCountry) {
        LogManager.debug("ActivationDataReader", "setIpCountry: " + ipCountry);
        if (TextUtils.isEmpty(ipCountry)) {
            return;
        }
        PreferenceStore.putString("ipcountry", ipCountry);
    }

    /**
     * Returns -1 when nothing is stored.
     */
    public long getFirstOpenTime() {
        if (firstOpenTime > 0) {
            return firstOpenTime;
        }
        firstOpenTime = PreferenceStore.getLong("fstopen", unsetLong);
        return firstOpenTime;
    }

    public boolean isVersionChanged() {
        return versionChanged;
    }

    /**
     * Clears only the in-memory flags; init recomputes them on its next run.
     */
    public void resetFlags() {
        versionChanged = false;
        freshInstall = false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String ss){
    }

    public void setInstallFlag(boolean b) {
        installFlag = b;
        PreferenceStore.putBoolean("install_flag", installFlag);
    }

    /**
     * Unlike the other setters, this stores the value as given, even when it is empty.
     */
    public void setInstallChannel(String s) {
        PreferenceStore.putString("install_channel", s);
    }

    public String getInstallChannel() {
        return PreferenceStore.getString("install_channel", "");
    }

    private Context getAppContext() {
        HostEnvironment environment = ServiceLocator.get(HostEnvironment.class);
        return environment.getContext();
    }

    /**
     * Example: stored 1000 and referrer 800 store 800, while referrer 1200 is ignored. If no
     * install time were stored, the -1 sentinel would make every positive referrer time fail the
     * "<" test.
     */
    @Override
    public void onReferrerReceived(GpReferrerEntity entity) {
        if (entity != null) {
            long insTime = getInstallTime();
            long refInstTime = entity.getInstallTime();
            // Only move the stored install time backwards
            if (refInstTime > 0 && refInstTime < insTime) {
                setInstallTime(refInstTime);
            }
        }
    }

    @Override
    public void onFailure() {
    }
}
