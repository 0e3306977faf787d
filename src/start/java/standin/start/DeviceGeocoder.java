package standin.start;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the device's geocoder (Robolectric's answers nothing): a position's address is the
 * city it knows within 50 km of it (a few Indian cities); elsewhere it finds none.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    /** City, state, country code, latitude, longitude. */
    private static final String[][] CITIES = {
            {"New Delhi", "Delhi", "IN", "28.6139", "77.2090"},
            {"Mumbai", "Maharashtra", "IN", "19.0760", "72.8777"},
            {"Bengaluru", "Karnataka", "IN", "12.9716", "77.5946"},
            {"Panaji", "Goa", "IN", "15.4909", "73.8278"}};

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (String[] city : CITIES) {
            double dLat = Math.toRadians(Double.parseDouble(city[3]) - latitude);
            double dLng = Math.toRadians(Double.parseDouble(city[4]) - longitude) * Math.cos(Math.toRadians(latitude));
            if (6371 * Math.hypot(dLat, dLng) <= 50 && found.size() < maxResults) {
                Address address = new Address(Locale.ENGLISH);
                address.setLocality(city[0]);
                address.setAdminArea(city[1]);
                address.setCountryCode(city[2]);
                address.setAddressLine(0, city[0] + ", " + city[1]);
                address.setLatitude(latitude);
                address.setLongitude(longitude);
                found.add(address);
            }
        }
        return found;
    }
}
