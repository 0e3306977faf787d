/*
 * Checks that LocationHelper copies the network provider's last known fix into the shared
 * HeaderMap as k_lat and k_lng, and that clearLocation resets them.
 */
package com.lanreza.starhalo.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.lanreza.starhalo.common.HeaderMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A location fix fills the location headers; a denial clears them. */
@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    @Test
    public void fixSetsHeadersAndClearEmptiesThem() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled and given a last known fix through the shadow. requestLocation
        // then finds 28.61 and 77.2 without an update arriving, since the headers are read right
        // after the call.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(28.61);
        fix.setLongitude(77.2);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        LocationHelper.requestLocation();
        assertEquals("28.61", HeaderMap.getInstance().getHeader("k_lat"));
        assertEquals("77.2", HeaderMap.getInstance().getHeader("k_lng"));

        LocationHelper.clearLocation();
        assertEquals("", HeaderMap.getInstance().get("k_lat"));
    }
}
