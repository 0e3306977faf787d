package com.elravo.sdk.session.stats;

import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.stat.report.StatsProvider;
import com.elravo.sdk.stats.upload.UploadConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps one record per load session (key = ad json + task uuid): its start data, slot and the
 * actions that happened, in order. saveNow hands the records to a StatsProvider, which saves and
 * uploads them.
 */
public final class SessionStatsManager {
    private final Map<String, JSONObject> sessions = new LinkedHashMap<String, JSONObject>();
    private final StatsProvider output;

    public SessionStatsManager(BusinessContext context, UploadConfig config) {
        output = new StatsProvider(context, config);
    }

    public synchronized void startSession(String key, JSONObject startData, JSONObject slot) {
        JSONObject session = new JSONObject();
        try {
            session.put("key", key);
            session.put("start", startData);
            session.put("slot", slot);
            session.put("actions", new JSONArray());
        } catch (JSONException ignored) {
        }
        sessions.put(key, session);
    }

    /** Adds an action to the session; an unknown key starts a session for it. */
    public synchronized void addSessionAction(String key, String action, JSONObject data) {
        JSONObject session = sessions.get(key);
        if (session == null) {
            startSession(key, null, null);
            session = sessions.get(key);
        }
        JSONObject entry = new JSONObject();
        try {
            entry.put("action", action);
            entry.put("time", System.currentTimeMillis());
            if (data != null) {
                entry.put("data", data);
            }
        } catch (JSONException ignored) {
        }
        session.optJSONArray("actions").put(entry);
    }

    /** One standalone record for an ad of the session. */
    public synchronized void record(String key, String taskId, String action, JSONObject common, JSONObject slot, JSONObject data) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("task_id", taskId);
            entry.put("common", common);
            entry.put("slot", slot);
            entry.put("data", data);
        } catch (JSONException ignored) {
        }
        addSessionAction(key, action, entry);
    }

    public synchronized JSONObject getSession(String key) {
        return sessions.get(key);
    }

    /** Writes all sessions out and starts over. */
    public void saveNow() {
        synchronized (this) {
            for (JSONObject session : sessions.values()) {
                output.report("session", "session_stats", java.util.Collections.singletonMap("session", session.toString()));
            }
            sessions.clear();
        }
        output.flush();
    }
}
