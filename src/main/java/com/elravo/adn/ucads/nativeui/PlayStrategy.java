package com.elravo.adn.ucads.nativeui;

/**
 * 播放策略设置
 */
public final class PlayStrategy {

    /**
     * 是否自动管理播放器
     * 默认true
     */
    public boolean autoPlay      = true;
    /**
     * 是否支持播放
     * 默认为true
     */
    public boolean playerEnabled = true;

}
