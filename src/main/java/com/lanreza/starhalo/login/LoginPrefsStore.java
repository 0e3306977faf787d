/*
 * Reads and clears the saved login details in the app's shared preferences, as the ProfileExtras
 * the login code expects.
 */
package com.lanreza.starhalo.login;

import android.content.SharedPreferences;

import com.ixnobex.login.entity.LoginType;
import com.ixnobex.login.logic.ProfileExtras;
import com.lanreza.starhalo.utils.SpUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginPrefsStore implements ProfileExtras {

    private SharedPreferences prefs;

    public LoginPrefsStore() {
        prefs = SpUtils.getPreferences();
    }

    @Override
    public Map<String, Object> getLoginInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("uid", prefs.getString("uid", ""));
        info.put("nickname", prefs.getString("nickname", ""));
        // The value is stored under the key "avatar" but returned under "avatar_url".
        info.put("avatar_url", prefs.getString("avatar", ""));
        info.put("sexual", prefs.getInt("sexual", 0));
        info.put("verified",prefs.getInt("verified",0));
        info.put("identifier", prefs.getString("identifier", ""));

        // A set logout flag overrides any stored identity type and reports NOT_LOGIN.
        if(prefs.getBoolean("logout", false)) {
            info.put("identity_type", LoginType.NOT_LOGIN.getIdentityType());
        } else {
            String type = prefs.getString("identity_type", "");
            // Maps the stored value "phone number" to PHONE's identity type. Any other value,
            // including an empty one, is passed through unchanged.
            if("phone number".equals(type)) {
                type = LoginType.PHONE.getIdentityType();
            }

            info.put("identity_type", type);
        }

        return info;
    }

    @Override
    public void clearLoginInfo() {
        // Removes the same keys that getLoginInfo reads, including the logout flag. apply writes
        // them in the background without reporting failure.
        prefs.edit().remove("uid").remove("nickname")
                .remove("avatar").remove("sexual").remove("verified")
                .remove("identifier")
                .remove("identity_type")
                .remove("logout")
                .apply();
    }
}
