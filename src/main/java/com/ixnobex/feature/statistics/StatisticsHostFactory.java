/*
 * Serves the host event service by handing each requested event id to a fresh LogEvent builder;
 * nothing is kept between calls.
 */
package com.ixnobex.feature.statistics;

import com.ixnobex.feature.base.host.EventBuilder;
import com.ixnobex.feature.base.host.EventService;
import com.ixnobex.feature.statistics.inside.LogEvent;

public class StatisticsHostFactory implements EventService {

    @Override
    public EventBuilder newEvent(String eventId) {
        return new LogEvent(eventId);
    }


}
