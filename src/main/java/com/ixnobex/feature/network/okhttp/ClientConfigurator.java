/*
 * Callback that receives each new OkHttpClient.Builder before HttpManager builds the client.
 */
package com.ixnobex.feature.network.okhttp;

import okhttp3.OkHttpClient;

/**
 * 用来控制okhttp的属性配置，需要通过{@link RequestUtils#setClientConfigurator}来设置
 */
public interface ClientConfigurator {
    void configure(OkHttpClient.Builder builder);
}
