/*
 * Holds a list of State entries under the field city_data, with a plain getter and setter.
 */
package com.lanreza.starhalo.ui.me.city.entity;

import java.util.List;

public class CityDataEntity {
    private List<State> city_data;

    public List<State> getCity_data() {
        return city_data;
    }

    public void setCity_data(List<State> city_data) {
        this.city_data = city_data;
    }
}
