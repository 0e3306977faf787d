/*
 * Holds the last GPS fix known to the system as a latitude and longitude pair. The fix is read
 * once, when the shared instance is created. LocationHolder's static field creates that instance
 * on the first access to the holder class, so the read happens then and is never refreshed.
 */
package com.elravo.sdk.util2;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.elravo.sdk.business.context.BusinessContext;

public final class LocationHelper {

    public static final class LocationHolder {
        public static LocationHelper instance = new LocationHelper();
    }

    /**
     * Both values stay 0.0 when GPS is off, when there is no last fix, or when the lookup throws,
     * for example for lack of location permission.
     */
    public double latitude;
    public double longitude;

    private LocationHelper() {
        try {
            LocationManager locationManager = (LocationManager) BusinessContext.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (lastKnownLocation != null) {
                    this.latitude = lastKnownLocation.getLatitude();
                    this.longitude = lastKnownLocation.getLongitude();
                }
            }
        } catch (Throwable e) {
            //ignore
        }
    }
}
