/*
 * The single callback that StatisticsInitializer implements to start up once a config exists.
 */
package com.ixnobex.feature.statistics.config;

/**
 * 接收可用的 StatisticsConfig 的回调接口
 */
public interface ConfigListener {
    void onConfigReady(StatisticsConfig config);
}
