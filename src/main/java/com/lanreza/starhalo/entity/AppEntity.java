/*
 * Plain holder for one application's package name, display name, icon, version name and version
 * code, read and written only through getters and setters.
 */
package com.lanreza.starhalo.entity;

import android.graphics.drawable.Drawable;

public class AppEntity {
    /**
     * 应用包名
     */
    private String appPkg;
    /**
     * 应用名称
     */
    private String appName;
    /**
     * 应用图标
     */
    private Drawable appIcon;
    /**
     * 应用版本号
     */
    private String appVer;
    /**
     * 应用版本码
     */
    private int appCode;

    public AppEntity() {
    }

    /**
     * Fills the four text and number fields; the icon is left null and, being a Drawable, has to
     * be set afterwards with setAppIcon.
     */
    public AppEntity(String appPkg, String appName, String appVer, int appCode) {
        this.appPkg = appPkg;
        this.appName = appName;
        this.appVer = appVer;
        this.appCode = appCode;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public int getAppCode() {
        return appCode;
    }

    public void setAppCode(int appCode) {
        this.appCode = appCode;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public String getAppPkg() {
        return appPkg;
    }

    public void setAppPkg(String appPkg) {
        this.appPkg = appPkg;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
