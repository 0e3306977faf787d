/*
 * Screen-size helpers built on the context's DisplayMetrics: they return sizes in pixels and
 * convert dp to pixels. Two values are cached in static fields, the larger screen side and the
 * screen width. Each is reused once it is positive and is looked up again only while it is still
 * zero, which also happens after a failed lookup.
 */
package com.lanreza.starhalo.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕相关 util class
 */
public class ScreenUtil {
    private static int minScreenSize;
    private static int maxScreenSize;
    public static int getMaxScreenSize(Context context) {
        if (maxScreenSize > 0) {
            return maxScreenSize;
        }
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            final int w = dm.widthPixels;
            final int h = dm.heightPixels;
            // Keeping the smaller and larger sides rather than width and height makes the cached
            // maximum the same in either orientation: 1080 by 2400 and 2400 by 1080 both give
            // 2400.
            minScreenSize = w < h ? w : h;
            maxScreenSize = w < h ? h : w;
        } catch (Exception e) {

        }
        return maxScreenSize;
    }

    /**
     * 获取屏幕宽度，单位像素
     */
    public static int getScreenWidth(Context mContext) {
        DisplayMetrics dm = null;
        try {
            dm = mContext.getResources().getDisplayMetrics();
        } catch (Exception e) {

        }
        return dm != null ? dm.widthPixels : 0;
    }

    /**
     * 获取屏幕高度，单位像素
     */
    public static int getScreenHeight(Context mContext) {
        DisplayMetrics dm = null;
        try {
            dm = mContext.getResources().getDisplayMetrics();
        } catch (Exception e) {

        }
        return dm != null ? dm.heightPixels : 0;
    }

    /**
     * dp转px
     */
    public static int dpToPx(Context mContext, float dpValue) {
        DisplayMetrics dm = null;
        try {
            dm = mContext.getResources().getDisplayMetrics();
        } catch (Exception e) {

        }
        if (dm != null) {
            // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is
            // 4.5, plus 0.5 gives 5 px. Without metrics, the density is taken as 2.
            return (int) (dpValue * dm.density + 0.5f);
        } else {
            return (int) (dpValue * 2);
        }
    }

    /**
     * The status bar height from the system dimen, or 0 when the system has none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /*-- 宽度缓存--*/
    private static int screenWidth;

    public static int getCachedScreenWidth(Context mContext) {
        if (screenWidth > 0) {
            return screenWidth;
        }
        screenWidth = getScreenWidth(mContext);
        // The first positive width is stored and returned by every later call without reading the
        // metrics again.
        return screenWidth > 0 ? screenWidth : 0;
    }
    /*-- 宽度缓存 -- end --*/
}
