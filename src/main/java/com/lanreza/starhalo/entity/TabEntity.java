/*
 * Describes one tab: a display name, an API path, a style string, a language list, a map of
 * language translations and an int position. All fields are plain, with no checks.
 */
package com.lanreza.starhalo.entity;

import java.util.ArrayList;
import java.util.Map;

public class TabEntity {

    /**
     * These are the expected style values. setStyle does not check against them, so any string,
     * including null, can be stored.
     */
    public static final String STYLE_TYPE_ALL = "all";
    public static final String STYLE_TYPE_MOMENT = "moment";
    public static final String STYLE_TYPE_IMAGE = "image";
    public static final String STYLE_TYPE_VIDEO = "video";

    private String tab_name;
    private String api_path;
    private String style;
    /**
     * The getter returns the stored list itself, so changes made through it alter this tab.
     */
    private ArrayList<String> lanList;
    private Map<String, String> lan_trans;

    /**
     * Stays 0 until setPos is called.
     */
    private int pos;

    public String getTab_name() {
        return tab_name;
    }

    public void setTab_name(String tab_name) {
        this.tab_name = tab_name;
    }

    public String getApi_path() {
        return api_path;
    }

    public void setApi_path(String api_path) {
        this.api_path = api_path;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public ArrayList<String> getLanList() {
        return lanList;
    }

    public void setLanList(
        ArrayList<String> lanList) {
        this.lanList = lanList;
    }

    public Map<String, String> getLan_trans() {
        return lan_trans;
    }

    public void setLan_trans(
        Map<String, String> lan_trans) {
        this.lan_trans = lan_trans;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
