package com.ixnobex.feature.ad.mediator.publish.adinfo;

/**
 * One loaded ad of a network.
 */
public interface AdInfo {

    String getAdType();

    String getPlatform();

    String getTitle();

    String getDescription();

    String getCallToAction();
}
