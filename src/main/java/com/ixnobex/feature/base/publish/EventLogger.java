/*
 * Chains parameter calls into one event and ends with send, which hands the name and collected
 * params to the EventService registered at that moment. Each factory returns a new instance with
 * its own params.
 */
package com.ixnobex.feature.base.publish;

import com.ixnobex.feature.base.host.EventBuilder;
import com.ixnobex.feature.base.host.EventService;

import java.util.HashMap;
import java.util.Map;

/**
 * The program's statistics event: collects the params, and on send hands them to the EventService
 * registered with ServiceLocator. With no EventService registered the event is dropped.
 */
public final class EventLogger implements EventBuilder {

    private final String name;
    private final HashMap<String, String> params = new HashMap<>();

    private EventLogger(String name) {
        this.name = name;
    }

    public static EventBuilder event(String name) {
        return new EventLogger(name);
    }

    public static EventBuilder create(String name) {
        return event(name);
    }

    public static EventBuilder newEvent(String name) {
        return event(name);
    }

    public static EventBuilder start(String name) {
        return event(name);
    }

    @Override
    public EventBuilder addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public EventBuilder addParams(Map map) {
        // A null map is ignored; each key is turned into text with String.valueOf, so a null key
        // becomes "null".
        if (map != null) {
            for (Map.Entry<Object, Object> e : ((Map<Object, Object>) map).entrySet()) {
                put(String.valueOf(e.getKey()), e.getValue());
            }
        }
        return this;
    }

    @Override
    public void send() {
        // The service is looked up at send, not at creation, so an event built before registration
        // still goes out once a service is registered. The params are kept, so a second send
        // repeats the event.
        EventService service = ServiceLocator.get(EventService.class);
        if (service != null) {
            service.newEvent(name).addParams(params).send();
        }
    }
}
