/* Stand-in for the Unity Ads SDK (not served by a registry): the members the ad adapters call. */
package com.unity3d.services.banners.view;

public enum BannerPosition {
    TOP_LEFT, TOP_CENTER, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT, CENTER, NONE
}
