/*
 * Implements OldActivationData so the activation module can read device values kept in app
 * preferences through SpUtils. ActivationLauncher hands a new instance to the config as its host
 * monitor. Each getter calls SpUtils again, so this class holds no values of its own. Current time
 * comes from the system clock, and the five extra fields are empty strings.
 */
package com.lanreza.starhalo.activation;

import com.ixnobex.feature.activation.publish.config.OldActivationData;
import com.lanreza.starhalo.utils.SpUtils;

/**
 * Supplies the locally stored device values to the activation module.
 */
class ActivationInfoProvider implements OldActivationData {
    @Override
    public String getDeviceId() {
        return loadDeviceId();
    }

    @Override
    public String getAbSlot() {
        return loadAbSlot();
    }

    @Override
    public long getCurrentTime() {
        // Epoch milliseconds read live from the clock rather than from storage, so the value
        // differs between calls.
        return System.currentTimeMillis();
    }

    @Override
    public String getSessionId() {
        return loadSessionId();
    }

    @Override
    public String getAid() {
        return loadAid();
    }

    @Override
    public String getGaid() {
        return loadGaid();
    }

    @Override
    public long getInstallTime() {
        // Read as a long, unlike the string values kept under the other keys.
        return SpUtils.getLong("k_install_time");
    }

    @Override
    public String getChannel() {
       // Read directly from preferences, without a private load helper like the other string
       // values.
       return SpUtils.getString("k_cha");
    }

    // The remaining values are not provided by this app.
    @Override
    public String getFirstExtra() {
        return "";
    }

    @Override
    public String getSecondExtra() {
        return "";
    }

    @Override
    public String getThirdExtra() {
        return "";
    }

    @Override
    public String getFourthExtra() {
        return "";
    }

    @Override
    public String getFifthExtra() {
        return "";
    }

    /**
     * The static load helpers share no state, and each one maps a single getter to its preference
     * key.
     */
    private static String loadSessionId() {
        return SpUtils.getString("k_sid");
    }

    private static String loadAid() {
        return SpUtils.getString("k_aid");
    }

    private static String loadGaid() {
        return SpUtils.getString("k_gaid");
    }

    private static String loadDeviceId() {
        return SpUtils.getString("k_did");
    }

    private static String loadAbSlot() {
        return SpUtils.getString("k_abslot");
    }
}
