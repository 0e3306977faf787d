/*
 * Holds one event's fields in an insertion-ordered map and renders them as key=value pairs joined
 * by backticks. The constructor fills lt, ev_ct, ev_ac, a formatted local time tm and the epoch
 * milliseconds ctm, in that order. Callers and subclasses add fields through the put methods.
 */
package com.elravo.sdk.common.event;

import com.elravo.sdk.util2.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 事件基类
 */
public class BaseEvent {

    private final Map<String, String> params;

    protected final String className = getClass().getSimpleName();

    /**
     * Made lazily and shared; SimpleDateFormat is not thread-safe, so its creation and every
     * format call stay inside the lock on BaseEvent.class.
     */
    private static SimpleDateFormat dateFormat;

    public BaseEvent(String logType, String evCt, String evAc) {
        String tm;
        synchronized (BaseEvent.class) {
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.getDefault());
            }
            tm = dateFormat.format(new Date());
        }
        params = new LinkedHashMap<String, String>();
        params.put('l' + "t", logType);// lt  -- Log type
        params.put("ev_ct", evCt);
        params.put("ev_ac", evAc);
        params.put("tm", tm);
        params.put("ctm", String.valueOf(System.currentTimeMillis()));
        putAllParams(params);
    }

    public final void putAllParams(Map<String, String> params) {
        this.params.putAll(params);
    }

    /**
     * Blank keys or values are dropped silently, unlike putLong and putInt, which store whatever
     * key they get.
     */
    public final void putParam(String key, String value){
        if (StringUtils.isBlank(key) || StringUtils.isBlank(value)) {
            return;
        }
        params.put(key, value);
    }

    public final void putLong(String key, long value){
        params.put(key, String.valueOf(value));
    }

    public final void putInt(String key, int value) {
        params.put(key, String.valueOf(value));
    }
    
    public final String getParam(String key){
        return params.get(key);
    }

    /**
     * Example: lt=ev, ev_ct=ad, ev_ac=null renders as lt=ev`ev_ct=ad`ev_ac=`tm=..., where a blank
     * value leaves just its key and the equals sign.
     */
    @Override
    public final String toString() {
        boolean first = true;
        StringBuilder temp = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) {
                first = false;
            } else {
                temp.append('`');
            }
            temp.append(entry.getKey());
            temp.append('=');
            String val = entry.getValue();
            if (!StringUtils.isBlank(val)) {
                temp.append(val);
            }
        }
        return temp.toString();

    }

}
