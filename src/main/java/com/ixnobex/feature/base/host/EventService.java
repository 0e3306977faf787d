package com.ixnobex.feature.base.host;

/**
 * Makes statistics events; the statistics library registers one with ServiceLocator.
 */
public interface EventService {
    EventBuilder newEvent(String eventId);
}
