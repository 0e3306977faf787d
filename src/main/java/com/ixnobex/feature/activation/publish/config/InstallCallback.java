/*
 * Result callback for the install request, typed on DidEntity like DidCallback: onSuccess gets the
 * entity, onError the exception.
 */
package com.ixnobex.feature.activation.publish.config;

import com.ixnobex.feature.activation.publish.entity.DidEntity;

/**
 * 激活（安装）的回调接口
 */
public interface InstallCallback<T extends DidEntity> {
    void onSuccess(T entity);
    void onError(Exception e);
}
