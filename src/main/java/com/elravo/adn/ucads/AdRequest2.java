/*
 * Carries one ad request's parameters to UcAdLoader: the slot, placement, position and extra
 * matched in cache queries, the HTTP builder sent over the network, and flags that steer the
 * callbacks. AdRequestBuilder collects the values, and build() copies them into a new instance.
 */
package com.elravo.adn.ucads;

import com.elravo.sdk.common.net.request.HttpRequestBuilder;

/**
 * 广告请求实体信息
 */
public final class AdRequest2 {

    /**
     * slot，当前需要的广告位
     */
    public String slotKey;

    public String placement;

    /**
     * 请求广告流程 类型
     */
    int adMode = 1;

    public int position;

    public String extra;

    /**
     * 请求广告 HTTP 流程 Builder
     */
    HttpRequestBuilder request;

    /**
     * Passed back in every LoadCallback result, and when set it marks each created native ad as
     * ready.
     */
    boolean isLocal;

    /**
     * 是否允许读取本地缓存
     */
    boolean useCache;

    /**
     * 只能通过 build
     */
    private AdRequest2(final AdRequestBuilder builder) {
        this.slotKey = builder.slotKey;
        this.placement = builder.placement;
        this.position = builder.position;
        this.extra = builder.extra;
        this.request = builder.request;

        this.isLocal = builder.isLocal;
        this.useCache = builder.useCache;
        this.adMode = builder.adMode;
    }

    public static final class AdRequestBuilder {

        String extra;
        int position;
        String slotKey, placement;
        HttpRequestBuilder request;
        boolean isLocal, useCache;
        int adMode = 1;

        public AdRequest2 build() {
            return new AdRequest2(this);
        }

    }

}
