/*
 * Result callback for the signin request: onSuccess gets a SigninEntity subtype, onError the
 * exception that ended it.
 */
package com.ixnobex.feature.activation.publish.config;

import com.ixnobex.feature.activation.publish.entity.SigninEntity;

/**
 * 启动的回调接口
 */
public interface SigninCallback<T extends SigninEntity> {
    void onSuccess(T entity);
    void onError(Exception e);
}
