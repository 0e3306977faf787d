/*
 * Reads banner fields by numeric key from the inherited data store. A banner counts as clickable
 * only when isDeepLinkValid() gives a non-empty URL and both the width and the height are
 * positive.
 */
package com.elravo.adn.ucads;

import com.elravo.sdk.util2.StringUtil2;

import org.json.JSONObject;

/**
 * banner 广告数据
 */
public class BannerAdData extends UcAdInfo {

    BannerAdData(final JSONObject json) {
        super(json);
    }

    /**
     * @return 广告地址
     */
    public final String isDeepLinkValid() {
        return data.get(5000, null);
    }

    /**
     * <p>获取能显示的宽度</p>
     *
     * @return
     */
    public final int getWidth() {
        return data.get(5001, null);
    }

    /**
     * <p>获取能显示的高度</p>
     *
     * @return
     */
    public final int getHeight() {
        return data.get(5002, null);
    }

    @Override
    public final boolean isClickable() {
        return StringUtil2.isNotEmpty(isDeepLinkValid()) && getHeight() > 0 && getWidth() > 0;
    }

}
