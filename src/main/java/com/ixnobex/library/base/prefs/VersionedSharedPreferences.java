/*
 * Implements SharedPreferences over one JSON file. The constructor loads the file into the values
 * map, getters read that map under the instance lock, and EditorImpl gathers changes to apply in
 * one batch. Applying a batch updates the map, adds one to version and serializes a snapshot.
 * commit writes the snapshot on the calling thread, apply gives it to a shared background writer,
 * and writeIfNewer keeps an older snapshot from replacing a newer one. Listeners are held weakly
 * and told on the main thread once per changed key.
 */
package com.ixnobex.library.base.prefs;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SharedPreferences kept in one file of its own. The file holds the values with their types and a
 * version that counts the writes, so a new file has version 0.
 */
class VersionedSharedPreferences implements SharedPreferences {

    /**
     * One thread for every instance, so queued writes run one at a time in the order they were
     * queued.
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "prefs-writer");
        t.setDaemon(true);
        return t;
    });

    private final File file;
    /**
     * Live values: Integer, Long, Float, Boolean, Set<String> or String, whichever type the key
     * was last put as.
     */
    private final Map<String, Object> values = new HashMap<>();
    /**
     * Used as a weak set; the stored value is ignored. A listener stays registered only while
     * something else still refers to it.
     */
    private final WeakHashMap<OnSharedPreferenceChangeListener, Object> listeners = new WeakHashMap<>();
    /**
     * Incremented once per commit or apply, even when the batch changes nothing.
     */
    private int version;
    /**
     * Highest version written to the file in this process, starting at 0 whatever version the file
     * was loaded with.
     */
    private int writtenVersion;

    VersionedSharedPreferences(File file) {
        this.file = file;
        // Runs on the constructing thread, before any get or edit.
        load();
    }

    synchronized int getVersion() {
        return version;
    }

    private void load() {
        // A missing file leaves the map empty and version at 0.
        if (!file.exists()) {
            return;
        }
        try {
            JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            version = root.optInt("version");
            JSONObject data = root.getJSONObject("data");
            for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                String key = it.next();
                JSONArray typed = data.getJSONArray(key);
                values.put(key, fromJson(typed.getString(0), typed.get(1)));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a stored [tag, value] pair back into the type it was put as. Tags "i", "l" and "f"
     * narrow the parsed number, e.g. ["l", 5], parsed as Integer 5, becomes Long 5L. Any other
     * tag, "s" included, becomes a String.
     */
    private static Object fromJson(String type, Object v) throws JSONException {
        switch (type) {
            case "i":
                return ((Number) v).intValue();
            case "l":
                return ((Number) v).longValue();
            case "f":
                return ((Number) v).floatValue();
            case "b":
                return v;
            case "set":
                Set<String> set = new HashSet<>();
                JSONArray a = (JSONArray) v;
                for (int i = 0; i < a.length(); i++) {
                    // Each element is read as a String, matching what putStringSet accepts.
                    set.add(a.getString(i));
                }
                return set;
            default:
                return String.valueOf(v);
        }
    }

    /**
     * Tags each value with its type, so JSON numbers come back as the type they were put as.
     */
    private static JSONArray toJson(Object v) {
        JSONArray typed = new JSONArray();
        if (v instanceof Integer) {
            typed.put("i");
        } else if (v instanceof Long) {
            typed.put("l");
        } else if (v instanceof Float) {
            typed.put("f");
        } else if (v instanceof Boolean) {
            typed.put("b");
        } else if (v instanceof Set) {
            typed.put("set");
            // The set's elements become a JSON array, which fromJson turns back into a HashSet.
            typed.put(new JSONArray((Set<?>) v));
            return typed;
        } else {
            typed.put("s");
        }
        // A Float is widened to double: 0.1f is stored as 0.10000000149011612, and floatValue
        // turns it back into 0.1f.
        typed.put(v instanceof Float ? (double) (Float) v : v);
        return typed;
    }

    /** Snapshot of the file's content, taken under the lock. */
    private String serialize() {
        JSONObject data = new JSONObject();
        try {
            for (Map.Entry<String, Object> e : values.entrySet()) {
                data.put(e.getKey(), toJson(e.getValue()));
            }
            // The layout load parses, e.g. an int 3 under "count" gives
            // {"version":n,"data":{"count":["i",3]}}.
            return new JSONObject().put("version", version).put("data", data).toString();
        } catch (JSONException e) {
            // A JSONException here reaches the caller of commit or apply as an unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    private synchronized boolean writeFile(String content) {
        File parent = file.getParentFile();
        // Creates missing parent directories before opening the file.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // FileOutputStream empties the file on opening, so each write replaces the whole content.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Writes the snapshot unless a newer one has already been written. */
    private synchronized boolean writeIfNewer(String content, int ver) {
        // Example: apply queues version 4, then commit writes version 5. When the queued write
        // runs, 4 <= 5, so it returns true and writes nothing, leaving version 5's content in
        // place.
        if (ver <= writtenVersion) {
            return true;
        }
        boolean ok = writeFile(content);
        if (ok) {
            // Only a successful write moves the mark, so after a failure the next newer snapshot
            // is still written.
            writtenVersion = ver;
        }
        return ok;
    }

    @Override
    public synchronized Map<String, ?> getAll() {
        // A new map of the same entries; the Set objects in it are the stored ones.
        return new HashMap<>(values);
    }

    @Override
    public synchronized String getString(String key, String defValue) {
        Object v = values.get(key);
        // A cast to the requested type: calling getString on a key stored by putInt throws
        // ClassCastException instead of returning the default.
        return v != null ? (String) v : defValue;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized Set<String> getStringSet(String key, Set<String> defValues) {
        Object v = values.get(key);
        // Returns a copy, so changes to it do not reach the stored set.
        return v != null ? new HashSet<>((Set<String>) v) : defValues;
    }

    @Override
    public synchronized int getInt(String key, int defValue) {
        Object v = values.get(key);
        return v != null ? (Integer) v : defValue;
    }

    @Override
    public synchronized long getLong(String key, long defValue) {
        Object v = values.get(key);
        return v != null ? (Long) v : defValue;
    }

    @Override
    public synchronized float getFloat(String key, float defValue) {
        Object v = values.get(key);
        return v != null ? (Float) v : defValue;
    }

    @Override
    public synchronized boolean getBoolean(String key, boolean defValue) {
        Object v = values.get(key);
        return v != null ? (Boolean) v : defValue;
    }

    @Override
    public synchronized boolean contains(String key) {
        return values.containsKey(key);
    }

    @Override
    public Editor edit() {
        // Each editor keeps its own changes until commit or apply; nothing is visible to getters
        // before that.
        return new EditorImpl();
    }

    @Override
    public synchronized void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        listeners.put(listener, this);
    }

    @Override
    public synchronized void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * changes maps a key to its new value, or to the editor itself as a marker for removal; clear
     * marks that all existing keys go first.
     */
    private final class EditorImpl implements Editor {
        private final Map<String, Object> changes = new HashMap<>();
        private boolean clear;

        @Override
        public Editor putString(String key, String value) {
            return put(key, value);
        }

        @Override
        public Editor putStringSet(String key, Set<String> values) {
            // Copied when put, so later changes to the caller's set do not alter the pending
            // value.
            return put(key, values == null ? null : new HashSet<>(values));
        }

        @Override
        public Editor putInt(String key, int value) {
            return put(key, value);
        }

        @Override
        public Editor putLong(String key, long value) {
            return put(key, value);
        }

        @Override
        public Editor putFloat(String key, float value) {
            return put(key, value);
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            return put(key, value);
        }

        @Override
        public Editor remove(String key) {
            // Stores the editor itself as a marker, which applyInMemory reads as removal of the
            // key.
            return put(key, this);
        }

        private synchronized Editor put(String key, Object value) {
            // A null value becomes the removal marker, so putString(key, null) removes the key.
            changes.put(key, value == null ? this : value);
            return this;
        }

        @Override
        public synchronized Editor clear() {
            clear = true;
            return this;
        }

        /** Applies the changes in memory; returns the keys changed and the file content to write. */
        private String applyInMemory(List<String> changed) {
            // The instance lock is taken first, then the editor's. This is the only place holding
            // both, so that order never reverses.
            synchronized (VersionedSharedPreferences.this) {
                synchronized (this) {
                    // Clearing comes before the puts, so clear().putInt("a", 1) leaves only "a".
                    // If "a" existed before, it is listed twice in changed.
                    if (clear) {
                        changed.addAll(values.keySet());
                        values.clear();
                    }
                    for (Map.Entry<String, Object> e : changes.entrySet()) {
                        if (e.getValue() == this) {
                            values.remove(e.getKey());
                        } else {
                            values.put(e.getKey(), e.getValue());
                        }
                        changed.add(e.getKey());
                    }
                    // Emptied after each batch, so the editor can be reused and a second commit
                    // does not replay the same changes.
                    changes.clear();
                    clear = false;
                }
                // Incremented after the map changes and before serializing, so the snapshot
                // carries the version that counts this batch.
                version++;
                return serialize();
            }
        }

        private void notifyListeners(final List<String> changed) {
            final List<OnSharedPreferenceChangeListener> targets;
            synchronized (VersionedSharedPreferences.this) {
                // Listeners are copied under the lock, so registrations during dispatch do not
                // affect this round.
                targets = new ArrayList<>(listeners.keySet());
            }
            if (targets.isEmpty()) {
                return;
            }
            // Posted to the main looper, so listeners run on the main thread after commit or apply
            // returns, once per changed key and listener.
            new Handler(Looper.getMainLooper()).post(() -> {
                for (String key : changed) {
                    for (OnSharedPreferenceChangeListener l : targets) {
                        l.onSharedPreferenceChanged(VersionedSharedPreferences.this, key);
                    }
                }
            });
        }

        @Override
        public boolean commit() {
            List<String> changed = new ArrayList<>();
            String content;
            int ver;
            // The lock covers both the apply and the read of version, so ver matches the snapshot
            // even if another editor commits at the same moment.
            synchronized (VersionedSharedPreferences.this) {
                content = applyInMemory(changed);
                ver = version;
            }
            // Written on the calling thread. The result is also true when a newer snapshot was
            // already on disk.
            boolean written = writeIfNewer(content, ver);
            // Listeners are told whether or not the write succeeded.
            notifyListeners(changed);
            return written;
        }

        @Override
        public void apply() {
            List<String> changed = new ArrayList<>();
            final String content;
            final int ver;
            synchronized (VersionedSharedPreferences.this) {
                content = applyInMemory(changed);
                ver = version;
            }
            // apply returns before the file is written, and the background write's result is
            // dropped.
            WRITER.execute(() -> writeIfNewer(content, ver));
            notifyListeners(changed);
        }
    }
}
