/*
 * Holds an event code and a string-to-string parameter map. Callers can add entries one at a time
 * or in bulk, and read them back either as the map itself or flattened into an alternating
 * key/value array.
 */
package com.ixnobex.library.base.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ReporterEntity implements Serializable {

    private String mEventCode;

    private HashMap<String,String> mParams;

    public  ReporterEntity() {
        mParams = new HashMap<>();
    }
    public  ReporterEntity(String code) {
        mEventCode = code;
        mParams = new HashMap<>();
    }

    /**
     * Stores the given map by reference, so later put calls change the caller's map too. A null
     * map is tolerated because put and putAll recreate it.
     */
    public  ReporterEntity(String code,HashMap<String,String> params) {
        mEventCode = code;
        mParams = params;
    }

    public String getActionCode() {
        return mEventCode;
    }

    public void setEventCode(String eventCode) {
        this.mEventCode = eventCode;
    }

    /**
     * Returns the previous value for the key, or null when there was none, as HashMap.put does.
     */
    public String put(String key,String value) {
        if(mParams == null) {
            mParams = new HashMap<>();
        }
        return mParams.put(key,value);
    }

    public void putAll(HashMap<String, String> map) {
        if(mParams == null) {
            mParams = new HashMap<>();
        }
        mParams.putAll(map);
    }

    /**
     * Flattens the map as key, value, key, value, so two entries give a four-element array. The
     * order follows HashMap iteration, and a null map yields the empty array.
     */
    public String[] toArray() {
        String[] result = {};
        int i =0;
        if(mParams != null) {
            result = new String[mParams.size()*2];
            for (Map.Entry<String,String> entry : mParams.entrySet()) {
                result[i] = (entry.getKey());
                result[i+1] = (entry.getValue());
                i = i+2;
            }
        }

        return result;
    }

    public HashMap<String, String> getParams() {
        return mParams;
    }

    @Override
    public String toString() {
        return "ReporterEntity{" +
                "mEventCode='" + mEventCode + '\'' +
                ", mParams=" + mParams +
                '}';
    }
}
