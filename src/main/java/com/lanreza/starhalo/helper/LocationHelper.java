/*
 * Obtains the device location and stores it as headers in HeaderMap. requestLocationPermission
 * asks for coarse and fine location and, once they are granted, runs requestLocation on the
 * background executor before invoking the caller's callback. requestLocation takes the last known
 * fix from the network or GPS provider, or registers the shared self-removing listener on the main
 * thread when no fix is cached. saveLocation writes longitude and latitude, then city and state
 * from a reverse geocode, unless a debug city chosen in settings replaces all four. clearLocation
 * blanks all four headers.
 */
package com.lanreza.starhalo.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.library.base.util.PermissionUtils;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.common.HeaderMap;
import com.lanreza.starhalo.entity.LocationDebugEntity;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.utils.SpUtils;

import java.util.List;
import java.util.Locale;

public class LocationHelper {
    /**
     * Stores the first non-null fix it receives off the main thread, then unregisters itself. It is
     * registered with a 0 ms interval and 0 m distance.
     */
    static LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                ((LocationManager) StarHaloApplication.getInstance().getSystemService(Context.LOCATION_SERVICE))
                        .removeUpdates(LocationHelper.locationListener);
                ExecutorHolder.BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        LocationHelper.saveLocation(location);
                    }
                });
            }
        }

        @Override
        public void onProviderDisabled(String provider) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    /**
     * Only fine location is checked. Below Android 6.0 (API 23) permissions are granted at
     * install, so true is returned without a check.
     */
    public static boolean hasLocationPermission(FragmentActivity activity) {
        int sdkInt = Build.VERSION.SDK_INT;
        boolean granted = true;
        if (sdkInt >= Build.VERSION_CODES.M) {
            return activity.getPackageManager()
                    .checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, activity.getPackageName()) != PackageManager.PERMISSION_GRANTED ? false
                    : granted;
        }
        return true;
    }

    public static void requestLocationPermission(Activity activity, String from, PermissionUtils.PermissionCallback callback) {
        // Uses request code 99. Both outcomes are reported through FeedReporter with the from
        // label: "not remind" or "reject" when denied, and "allow" when granted.
        PermissionUtils.requestPermissionsWithCallback(activity, 99,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                new PermissionUtils.PermissionCallback() {
            @Override
            public void onDenied(String[] permissions, boolean neverAskAgain) {
                PermissionUtils.PermissionCallback outerCallback = callback;
                if (outerCallback != null) {
                    // The caller's callback is optional here and in onGranted; a null callback
                    // only skips the notification.
                    outerCallback.onDenied(permissions, neverAskAgain);
                }
                String result = neverAskAgain ? "not remind" : "reject";
                new FeedReporter().reportLocationPermission(from, result);
            }

            @Override
            public void onGranted() {
                // fetch the location first, then notify the caller
                ExecutorHolder.BackgroundExecutor.executeThen(new Runnable() {
                    @Override
                    public void run() {
                        LocationHelper.requestLocation();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onGranted();
                        }
                    }
                });
                new FeedReporter().reportLocationPermission(from, "allow");
            }
        });
    }

    /**
     * An enabled network provider wins over GPS. With neither enabled the method returns early and
     * the headers keep their current values.
     */
    public static void requestLocation() {
        LocationManager locationManager = (LocationManager) StarHaloApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        String provider;
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            if (!providers.contains(LocationManager.GPS_PROVIDER)) {
                return;
            }
            provider = LocationManager.GPS_PROVIDER;
        }
        // A cached fix is saved on the calling thread, which is the background executor when
        // reached through requestLocationPermission.
        Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
        if (lastKnownLocation != null) {
            saveLocation(lastKnownLocation);
        } else {
            String selectedProvider = provider;
            // Registration is posted to the main thread because requestLocationUpdates without a
            // Looper argument needs a thread that has one. The listener then saves the first fix
            // it receives.
            ExecutorHolder.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    locationManager.requestLocationUpdates(selectedProvider, 0L, 0.0F, LocationHelper.locationListener);
                }
            });
        }
    }

    private static void saveLocation(Location location) {
        // a debug location chosen in settings overrides the real one
        String debugCity = SpUtils.getString("debug_location");
        // An empty setting or "Current Location" uses the real fix. A city not found in
        // LocationDebugEntity.getDatas() also falls through to the real fix.
        if (!TextUtils.isEmpty(debugCity) && !"Current Location".equals(debugCity)) {
            for (LocationDebugEntity entity : LocationDebugEntity.getDatas()) {
                if (entity.city.equals(debugCity)) {
                    HeaderMap.getInstance().setHeader("k_lng", entity.longitude);
                    HeaderMap.getInstance().setHeader("k_lat", entity.latitude);
                    HeaderMap.getInstance().setHeader("k_city", entity.city);
                    HeaderMap.getInstance().setHeader("k_ste", entity.state);
                    Logger.logDebug("LocationHelper",
                            "use debug location : lat : " + location.getLatitude() + " ; lon : "
                            + location.getLongitude());
                    return;
                }
            }
        }
        // Coordinates are set before geocoding, so they are kept even when the lookup fails.
        HeaderMap.getInstance().setHeader("k_lng", String.valueOf(location.getLongitude()));
        HeaderMap.getInstance().setHeader("k_lat", String.valueOf(location.getLatitude()));
        Geocoder geocoder = new Geocoder(StarHaloApplication.getInstance(), Locale.ENGLISH);
        try {
            // Only the first result is used. An empty result list throws at get(0) and ends in the
            // catch block, like any other geocoder error.
            List<Address> fromLocation = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            String addressLine = fromLocation.get(0).getAddressLine(0);
            String locality = fromLocation.get(0).getLocality();
            HeaderMap.getInstance().setHeader("k_city", locality);
            String adminArea = fromLocation.get(0).getAdminArea();
            HeaderMap.getInstance().setHeader("k_ste", adminArea);
            Logger.logDebug("LocationHelper",
                    addressLine + "," + locality + "," + adminArea + ","
                    + fromLocation.get(0).getCountryCode());
        } catch (Exception e) {
            // On failure, city and state are blanked rather than left over from an earlier fix.
            HeaderMap.getInstance().setHeader("k_city", "");
            HeaderMap.getInstance().setHeader("k_ste", "");
            Logger.logDebug("LocationHelper", "error : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Clears the same four headers saveLocation writes, whether they held debug values or a real
     * fix.
     */
    public static void clearLocation() {
        HeaderMap.getInstance().setHeader("k_lng", "");
        HeaderMap.getInstance().setHeader("k_lat", "");
        HeaderMap.getInstance().setHeader("k_city", "");
        HeaderMap.getInstance().setHeader("k_ste", "");
    }
}
