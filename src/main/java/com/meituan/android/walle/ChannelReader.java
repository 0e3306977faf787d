package com.meituan.android.walle;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the id-value pairs stored as JSON in the signing block of an apk.
 */
public final class ChannelReader {
    /**
     * Attempts to extract the id-value pairs out of the provided file.
     *
     * @param apkFile the target apk file.
     * @return The map or null if no map could be found.
     */
    public static Map<String, String> getMap(File apkFile) {
        // Any JSON parse failure returns null as a whole, never a partially filled map.
        try {
            String payload = getRaw(apkFile);
            if (payload == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(payload);
            Iterator<String> keys = jsonObject.keys();
            Map<String, String> result = new HashMap<>();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every key comes from the object's own iterator, so getString is only asked for
                // keys that exist.
                result.put(key, jsonObject.getString(key));
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the payload string stored under block id 1903654775, or null if there is none.
     */
    public static String getRaw(File file) {
        // Only the block with this id is read; any other blocks in the signing block are ignored.
        return PayloadReader.getString(file, 1903654775);
    }
}
