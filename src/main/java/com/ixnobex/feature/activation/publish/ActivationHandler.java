/*
 * Lifecycle contract for activation: init takes the ActivationConfig used for the config fetch,
 * start begins the requests, and release is declared alongside them.
 */
package com.ixnobex.feature.activation.publish;

import com.ixnobex.feature.activation.publish.config.ActivationConfig;

public interface ActivationHandler {

    /**
     * 初始化配置拉取过程
     * @param activationConfig 配置表项
     */
    void init(ActivationConfig activationConfig);

    /**
     * 开始请求
     */
    void start();

    void release();

}
