package com.ixnobex.feature.websocket.model

/**
 * 连接状态
 */
enum class ConnectionState {
    Idle,          // 未开启
    Connecting,    // 尝试连接
    Opened,        // 已连接
    Ready,         // 可以发送
    Closing,       // 断开中
    /**
     * Closed is a normal disconnect; Failure is a separate state.
     */
    Closed,        // 已断开
    Failure,       // 连接失败

    // 禁用
    Disable
}
