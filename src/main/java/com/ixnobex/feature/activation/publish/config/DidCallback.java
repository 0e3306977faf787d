/*
 * Result callback for the did request: onSuccess gets a DidEntity subtype, onError the exception.
 */
package com.ixnobex.feature.activation.publish.config;

import com.ixnobex.feature.activation.publish.entity.DidEntity;

/**
 * did请求的回调接口
 */
public interface DidCallback<T extends DidEntity> {
    void onSuccess(T entity);
    void onError(Exception e);
}
