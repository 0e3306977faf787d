package com.ixnobex.feature.ad.mediator.publish.loader;

/**
 * Gives the loader for a network and ad format, or null when there is none.
 */
public interface LoaderFactory {

    AdLoader2 createLoader(String network, String format);
}
