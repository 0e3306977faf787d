/*
 * Maintains an old-to-new host substitution table used to rewrite URLs. loadRemoteDomains, on a
 * background thread, first loads the table from a cached file (only when the launch count exceeds
 * one) and then requests a fresh table; on status 1 it replaces the table and writes the raw JSON
 * back to the file for later launches. replaceDomains applies the table and is what ServerHosts
 * calls. The state is static: the map and the config file path.
 */
package com.lanreza.starhalo.domain;

import android.content.Context;
import android.text.TextUtils;

import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.ixnobex.library.base.util.FileDeleteUtils;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.api.EscapeDomainRequest;
import com.lanreza.starhalo.utils.JsonUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DomainManager {

    /**
     * Null until a table is loaded. It is replaced wholesale by assignment rather than edited in
     * place.
     */
    private static HashMap<String, String> domainMap;
    public static final String configPath;

    static {
        // configPath is <storage config dir>/domain.cfg. If getStorageDir returns null, a path
        // under the package's cache directory is used, with a fixed package name when there is no
        // context.
        Context context = StarHaloApplication.getInstance();
        File confDir = FileDeleteUtils.getStorageDir(context, "config");
        String dir;
        if (confDir != null)
            dir = confDir.getAbsolutePath();
        else
            dir = "/data/data/" + (context != null ? context.getPackageName() : "com.lanreza.starhalo") + "/cache/config";
        configPath = dir + "/domain.cfg";
    }

    public static String replaceDomains(String url) {
        synchronized (DomainManager.class){
            if(TextUtils.isEmpty(url)) return "";
            if (domainMap != null && !domainMap.isEmpty()) {
                for (String key : domainMap.keySet()) {
                    if (url.contains(key)) {
                        return url.replace(key, domainMap.get(key));
                    }
                }
            }
            return url;
        }
    }

    public static void loadRemoteDomains(){
        ExecutorHolder.BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The cached table is loaded before the request so rewrites work while the remote
                // answer is pending.
                loadLocalConfig();
                EscapeDomainRequest.fetchEscapeDomain(new NetworkRequest2.ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String response, Object extra, boolean isIMMediate) {
                        JSONObject json = JsonUtils.parseObject(response);
                        // A missing status reads as -1; only 1 is accepted, and any other value
                        // leaves the current table in place.
                        int status = JsonUtils.getInt(json, "status", -1).intValue();
                        if(status == 1) {
                            try {
                                String data = JsonUtils.getString(json, "data");
                                // Parsing happens before saving, so a malformed payload throws,
                                // and it is neither applied nor written to disk.
                                domainMap = parseDomainMap(data);
                                ExecutorHolder.BackgroundExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        saveConfig(data);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Exception exception, Object extra) {
                        // Only logged; whatever table was loaded from the file stays in use.
                        Logger.logError("DomainManager", exception.getMessage());
                    }
                }).execute();
            }
        });
    }

    private static synchronized void saveConfig(String json){
        try {
            FileDeleteUtils.writeText(new File(configPath), json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static synchronized void loadLocalConfig() {
        // the saved config is only read after the first launch
        if (StarHaloApplication.launchTimes > 1) {
            // Missing or empty content leaves the table unchanged, and parse errors are swallowed.
            String content = FileDeleteUtils.readText(new File(configPath));
            if (!TextUtils.isEmpty(content)) {
                try {
                    domainMap = parseDomainMap(content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Expects a JSON array of objects with "old" and "new" fields; for example
     * [{"old":"a","new":"b"}] gives {a=b}. An absent field reads as "" through optString, and for
     * a duplicate "old" the last entry wins.
     */
    private static HashMap parseDomainMap(String content) throws JSONException {
        JSONArray json = new JSONArray(content);
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject object = json.optJSONObject(i);
            map.put(object.optString("old"), object.optString("new"));
        }
        return map;
    }
}
