/*
 * Adds two more update fields: the engine version from key "ve", defaulting to "", and the version
 * name from key "vc", defaulting to "1.0.0".
 */
package com.elravo.adn.ucads.report;

import org.json.JSONObject;

public final class VersionConfig extends UpdateConfig {

    public VersionConfig(JSONObject json) {
        super(json);
    }

    public String getEngineVersion() {
        return json.optString("ve", "");
    }

    public String getVersionName() {
        return json.optString("vc", "1.0.0");
    }

}
