/*
 * Tests ConfigStore as a full config and a later slot update fill it. Reads by slot fall back to
 * the global config and then to the caller's default. A slot update replaces the slot's whole
 * entry. A store built with an AdContext and no app-given URLs gives https server addresses.
 */
package com.elravo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elravo.api.AdConfig;
import com.elravo.api.InitConfig;
import com.elravo.sdk.business.context.BusinessContext;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Config: the SDK's config store as the config requests fill it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigStoreTest {

    @Test
    public void slotValueFallsBackToGlobalAndSlotUpdateReplacesSameKey() throws Exception {
        // No AdContext is passed; the calls in this test need none.
        ConfigStore store = new ConfigStore(RuntimeEnvironment.getApplication(), null);
        store.putAllConfig(new JSONObject("{\"global_config\":{\"fetch_ad_timeout\":\"5000\"},"
                + "\"slot_configs\":[{\"slot_key\":\"feed\",\"ad_type\":\"1\",\"sdk_configs\":{\"adn_lnr_num\":\"2\"},"
                + "\"mediations\":[{\"adn_id\":10008}]}]}"));
        // The slot's own sdk_configs value 2 is returned instead of the default 3.
        assertEquals(2, store.getIntByPlacement("feed", "adn_lnr_num", 3));
        // The slot has no fetch_ad_timeout, so the global "5000" is used, read as a long.
        assertEquals(5000L, store.getLongByPlacement("feed", "fetch_ad_timeout", 60000L));
        // The slot counts as enabled; it has a mediation entry.
        assertTrue(store.isPlacementEnabled("feed"));

        // The update replaces the whole "feed" entry, including its sdk_configs, with ad_type 5
        // and two mediations.
        store.putConfig("feed", new JSONObject("{\"slot_configs\":[{\"slot_key\":\"feed\",\"ad_type\":\"5\","
                + "\"mediations\":[{\"adn_id\":10007},{\"adn_id\":10006}]}]}"));
        // getSlotVersion reads back 5, the new entry's ad_type.
        assertEquals(5, store.getSlotVersion("feed"));
        assertEquals(2, store.getJsonArray("feed").length());
        // the replaced slot entry no longer has its own value: the default comes back
        assertEquals(3, store.getIntByPlacement("feed", "adn_lnr_num", 3));
    }

    @Test
    public void builtInServerUrlsAreHttpsWhenTheAppGivesNone() {
        Application app = RuntimeEnvironment.getApplication();
        // BusinessContext is set up before the store is built with an AdContext.
        BusinessContext.init(app, AdConfig.newBuilder().build());
        ConfigStore store = new ConfigStore(app, new AdContext(app, new InitConfig.Builder().setAppKey("key").build()));
        // All four getters, including getUpdateTime and getSessionId, return server addresses here
        // and each must use https.
        for (String url : new String[]{store.getConfigUrl(), store.getSlotConfigUrl(), store.getUpdateTime(),
                store.getSessionId()}) {
            assertTrue(url, url.startsWith("https://"));
        }
    }
}
