/*
 * Read-only view over an update JSON object, giving an update flag, a download URL and an MD5
 * string. Missing keys fall back to defaults.
 */
package com.elravo.adn.ucads.report;

import org.json.JSONObject;

public class UpdateConfig {

    /**
     * Must be non-null, because every getter dereferences it.
     */
    protected JSONObject json;

    public UpdateConfig(JSONObject json) {
        this.json = json;
    }

    public boolean isUpdate() {
        // Only an integer value of 1 counts. A missing key or 0 gives false.
        return json.optInt("update", 0) == 1;
    }

    public String getDownloadUrl() {
        return json.optString("downloadUrl", "");
    }

    public String getMd5() {
        // Lowercased and trimmed, so " ABC " becomes "abc", ready for comparison against a
        // lowercase hex digest.
        return json.optString("md5", "").toLowerCase().trim();
    }
}
