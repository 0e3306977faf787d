/*
 * Captures events in memory for tests. newEvent returns a builder backed by its own fresh map.
 * addParam and addParams put into that map. send adds the event id under "action" and appends the
 * map to sent.
 */
package com.ixnobex.feature.base.publish;

import com.ixnobex.feature.base.host.EventBuilder;
import com.ixnobex.feature.base.host.EventService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test EventService: keeps the params of each event sent, with the event's name as "action". */
public final class RecordedEvents implements EventService {
    /**
     * CopyOnWriteArrayList lets a test read the list while events are added from other threads.
     */
    public final List<Map<String, String>> sent = new CopyOnWriteArrayList<>();

    @Override
    public EventBuilder newEvent(String eventId) {
        Map<String, String> params = new HashMap<>();
        return new EventBuilder() {
            @Override
            public EventBuilder addParam(String key, String value) {
                params.put(key, value);
                return this;
            }

            @Override
            @SuppressWarnings("unchecked")
            public EventBuilder addParams(Map map) {
                params.putAll(map);
                return this;
            }

            @Override
            public void send() {
                // action is put last, so it replaces any param named action added earlier. The map
                // itself is stored, so sending the same builder twice appends the same map twice.
                params.put("action", eventId);
                sent.add(params);
            }
        };
    }
}
