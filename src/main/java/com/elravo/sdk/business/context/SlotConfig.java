package com.elravo.sdk.business.context;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-task slot settings handed in by the caller: extra request parameters by name (e.g. "adnids").
 */
public final class SlotConfig {

    private final Map<String, Object> extraParams = new HashMap<>();

    public Map<String, Object> getExtraParams() {
        return extraParams;
    }
}
