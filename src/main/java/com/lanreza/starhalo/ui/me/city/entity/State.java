/*
 * Gson fills state_name and cities, with the field names matching the JSON keys; a state counts as
 * expandable only when it has at least one city.
 */
package com.lanreza.starhalo.ui.me.city.entity;

import com.lanreza.starhalo.ui.widget.adapter.ExpandableAdapter;

import java.util.List;

/**
 * One state of the city picker (JSON: state_name, cities); its cities are its child rows.
 */
public class State implements ExpandableAdapter.ChildItem {
    private String state_name;
    private List<String> cities;

    public String getState_name() {
        return state_name;
    }

    public void setState_name(String state_name) {
        this.state_name = state_name;
    }

    public List<String> getCities() {
        return cities;
    }

    public void setCities(List<String> cities) {
        this.cities = cities;
    }

    @Override
    public boolean isExpandable() {
        return cities != null && !cities.isEmpty();
    }

    @Override
    public List<?> getChildList() {
        // May be null when the JSON has no cities; isExpandable already guards against that case.
        return cities;
    }
}
