package com.ixnobex.feature.activation.publish.config;

/**
 * Values an older version of the app stored, handed to the activation module once for migration.
 */
public interface OldActivationData {

    String getDeviceId();

    String getAbSlot();

    long getCurrentTime();

    String getSessionId();

    String getAid();

    String getGaid();

    long getInstallTime();

    String getChannel();

    String getFirstExtra();

    String getSecondExtra();

    String getThirdExtra();

    String getFourthExtra();

    String getFifthExtra();
}
