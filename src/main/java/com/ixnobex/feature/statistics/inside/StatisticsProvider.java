/*
 * Receives the inserts that LogIpcClient makes and routes them to the dispatcher by URI path. An
 * addlog path carries one event, with its priority in KEY_LOG_PRIORITY. A flush path asks the
 * dispatcher to flush, and a repair path is only logged. Before the manager is initialized, the
 * work is posted to the worker and waits there. insert always returns null, and query, update,
 * delete and getType do nothing.
 */
package com.ixnobex.feature.statistics.inside;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ixnobex.feature.statistics.StatisticsManager;
import com.ixnobex.feature.statistics.util.StatisticsUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

public class StatisticsProvider extends ContentProvider {

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Once the manager is initialized, the insert is handled on the calling thread.
        if (StatisticsManager.isInitialized()) {
            handleInsert(uri, values);
        } else {
            insertAsync(uri, values);
        }
        return null;
    }

    // Waits for initialization on the worker thread before handling the request.
    private void insertAsync(final Uri uri, final ContentValues values) {
        StatisticsUtils.post(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker task until initLock opens, so no event is dispatched before
                // initialization.
                StatisticsManager.initLock.block();
                handleInsert(uri, values);
            }
        });
    }

    private void handleInsert(Uri uri, ContentValues values) {
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Checked with contains in this order, so a path holding both addlog and flush is treated
        // as addlog.
        if (path.contains("addlog")) {
            if (values == null) {
                return;
            }
            StatisticsUtils.logDebug("--IPC--insert-get-add-log");
            HashMap<String, String> map = extractMap(values);
            // The key is removed so the priority does not reach the batch as a field; its text
            // must parse as an integer.
            int priority = Integer.valueOf(map.remove("KEY_LOG_PRIORITY"));
            StatisticsDispatcher.getInstance().log(map, priority);
            return;
        }

        if (path.contains("repair")) {
            StatisticsUtils.logDebug("--IPC--insert-get-repair-log-param");
            return;
        }

        if (path.contains("flush")) {
            StatisticsUtils.logDebug("--IPC--insert-get-flush");
            StatisticsDispatcher.getInstance().flush();
        }
    }

    // Reads the backing map of ContentValues via reflection.
    private HashMap<String, String> extractMap(ContentValues values) {
        HashMap map = null;
        try {
            Field field = ContentValues.class.getDeclaredField("mValues");
            field.setAccessible(true);
            // On success the returned map is the ContentValues' own storage, not a copy.
            map = (HashMap<String, String>) field.get(values);
        } catch (Exception e) {
        }
        if (map == null) {
            // Falls back to copying the values through the public API.
            map = new HashMap<String, String>();
            // getAsString turns non-string values into text.
            for (String key : values.keySet()) {
                map.put(key, values.getAsString(key));
            }
        }
        return map;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    public String getType(Uri uri) {
        return null;
    }

    public boolean onCreate() {
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
