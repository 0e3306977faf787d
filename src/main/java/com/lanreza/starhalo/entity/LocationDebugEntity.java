/*
 * Supplies a fixed list of Indian cities with state names and decimal-degree coordinates, offered
 * as selectable locations; getDatas builds the list, and each entry is a plain holder with public
 * mutable fields. The first entry is a marker named by CURRENT_LOCATION and carries no
 * coordinates.
 */
package com.lanreza.starhalo.entity;

import java.util.ArrayList;
import java.util.List;

public class LocationDebugEntity {

    /**
     * City name of the marker entry at index 0 of getDatas; a caller can compare a picked entry's
     * city with this constant to tell it from a real city.
     */
    public static final String CURRENT_LOCATION = "Current Location";

    public String city;
    public String state;
    /**
     * Latitude and longitude are kept as text, for example "28.613939" and "77.209023" for New
     * Delhi; north and east are positive, so every city here has two positive values.
     */
    public String latitude;
    public String longitude;


    /**
     * Stores the four strings as given, with no trimming or checking, so any whitespace in a value
     * stays part of it.
     */
    public LocationDebugEntity(String city, String state, String latitude, String longitude) {
        this.city = city;
        this.state = state;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Builds a new ArrayList on each call, so a caller can sort or edit its copy without changing
     * what the next call returns. It holds 46 entries: the marker first, then 45 cities in the
     * order added.
     */
    public static List<LocationDebugEntity> getDatas() {
        List<LocationDebugEntity> list = new ArrayList<>();
        // The marker's state is a tab and its latitude and longitude are single spaces, not
        // numbers, so code that parses coordinates with Double.parseDouble would throw
        // NumberFormatException here and has to treat this entry apart.
        list.add(new LocationDebugEntity(CURRENT_LOCATION, "\t", " ", " "));
        list.add(new LocationDebugEntity("Agartala", "\tTripura", "23.940847", "91.988152"));
        list.add(new LocationDebugEntity("Agra", "\tUttar Pradesh", "27.176670", "78.008072"));
        list.add(new LocationDebugEntity("Ahmedabad", "Gujarat", "23.022505", "72.571365"));
        list.add(new LocationDebugEntity("Amritsar", "\tPunjab", "31.633980", "74.872261"));
        list.add(new LocationDebugEntity("Bangalore", "Karnataka", "12.971599", "77.594566"));
        list.add(new LocationDebugEntity("Chandigarh", "Union Territory", "30.733315", "76.779419"));
        list.add(new LocationDebugEntity("Gangtok", "Sikkim", "27.338936", "88.606506"));
        list.add(new LocationDebugEntity("Guwahati", "Assam", "26.144518", "91.736237"));
        list.add(new LocationDebugEntity("Hyderabad", "Andhra Pradesh", "17.385044", "78.486671"));
        list.add(new LocationDebugEntity("Jaipur", "Rajasthan", "26.912434", "75.787270"));
        list.add(new LocationDebugEntity("Kandla", "Gujarat", "23.008141", "70.187256"));
        list.add(new LocationDebugEntity("Kanpur", "Uttar Pradesh", "26.449923", "80.331871"));
        list.add(new LocationDebugEntity("Kochi", "Kerala", "9.931233", "76.267303"));
        list.add(new LocationDebugEntity("Kolkata (Calcutta)", "West Bengal", "22.572645", "88.363892"));
        list.add(new LocationDebugEntity("Kulpahar", "Uttar Pradesh", "25.308739", "79.638985"));
        list.add(new LocationDebugEntity("Lucknow", "Uttar Pradesh", "26.846695", "80.946167"));
        list.add(new LocationDebugEntity("Ludhiana", "Punjab", "30.900965", "75.857277"));
        list.add(new LocationDebugEntity("Mumbai (Bombay)", "Maharashtra", "19.075983", "72.877655"));
        list.add(new LocationDebugEntity("Nagpur", "Maharashtra", "21.145800", "79.088158"));
        list.add(new LocationDebugEntity("New Delhi", "Delhi", "28.613939", "77.209023"));
        list.add(new LocationDebugEntity("Patna", "Bihar", "25.594095", "85.137566"));
        list.add(new LocationDebugEntity("Port Blair", "Andaman and Nicobar Islands", "11.623377", "92.726486"));
        list.add(new LocationDebugEntity("Pune", "Maharashtra", "18.520430", "73.856743"));
        list.add(new LocationDebugEntity("Shillong", "Meghalaya", "25.578773", "91.893257"));
        list.add(new LocationDebugEntity("Shimla", "Himachal Pradesh", "31.104815", "77.173401"));
        list.add(new LocationDebugEntity("Siliguri", "West Bengal", "26.727100", "88.395287"));
        list.add(new LocationDebugEntity("Srinagar", "Jammu and Kashmir", "34.083672", "74.797279"));
        list.add(new LocationDebugEntity("Surat", "Gujarat", "21.170240", "72.831062"));
        list.add(new LocationDebugEntity("Tezpur", "Assam", "26.652849", "92.792557"));
        list.add(new LocationDebugEntity("Trivandrum", "Kerala", "8.524139", "76.936638"));
        list.add(new LocationDebugEntity("Visakhapatnam", "Andhra Pradesh", "17.686815", "83.218483"));
        // The cities from here on are appended after the first run, which goes alphabetically from
        // Agartala to Visakhapatnam, so the list as a whole is not in alphabetical order.
        list.add(new LocationDebugEntity("Itanagar", "Arunachal Pradesh", "27.084368", "93.605316"));
        list.add(new LocationDebugEntity("Raipur", "Chhatthirgarh", "21.251385", "81.629639"));
        list.add(new LocationDebugEntity("Panaji", "Goa", "15.490930", "73.827850"));
        list.add(new LocationDebugEntity("Ranchi", "Jharkhand", "23.344101", "85.309563"));
        list.add(new LocationDebugEntity("Bhopal", "Madhya Pradesh", "23.259933", "77.412613"));
        list.add(new LocationDebugEntity("Imphal", "Manipur", "24.817011", "93.936844"));
        list.add(new LocationDebugEntity("Aizawl", "Mizoram", "23.727106", "92.717636"));
        list.add(new LocationDebugEntity("Kohima", "Nagaland", "25.658596", "94.105331"));
        list.add(new LocationDebugEntity("Bhubaneswar", "Odisha", "20.296059", "85.824539"));
        list.add(new LocationDebugEntity("Dehradun", "Uttarakhand", "30.316496", "78.032188"));
        list.add(new LocationDebugEntity("Silvassa", "Dadar and Nagar Haveli", "20.276266", "73.008308"));
        list.add(new LocationDebugEntity("Daman", "Daman and Diu", "20.384600", "72.858299"));
        list.add(new LocationDebugEntity("Kavaratti", "Lakshadweep", "10.567800", "72.637604"));
        list.add(new LocationDebugEntity("Pondicherry", "Puducherry (Pondicherry)", "11.916667", "79.816667"));
        return list;
    }
}
