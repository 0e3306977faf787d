package com.lanreza.starhalo.helper;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The report parameters shared by the whole process (country, channel, version, ...), filled by
 * AppLaunchTracker.init.
 */
public class CommonParams {

    private static final CommonParams instance = new CommonParams();

    private final Map<String, String> params = new HashMap<>();
    private Context context;

    public static CommonParams getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void put(String key, String value) {
        params.put(key, value);
    }
}
