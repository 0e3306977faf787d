/*
 * Request for the did call, parsed into BaseRequestEntity<DidEntity>. create asks the activation
 * RequestBuilder2 for a builder with type 50000 and no extras. That builder carries the did path,
 * the did parameter map and a RetryCallback around the given callback. The fully qualified name
 * keeps that RequestBuilder2 apart from ParamsRequest.RequestBuilder2.
 */
package com.ixnobex.feature.activation.request;

import com.ixnobex.feature.activation.publish.entity.DidEntity;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;

import java.lang.reflect.Type;

public class DidRequest extends ActivationRequest<BaseRequestEntity<DidEntity>> {

    public DidRequest(ParamsRequest.RequestBuilder2<BaseRequestEntity<DidEntity>> builder, Type responseType) {
        super(builder, responseType);
    }

    public static DidRequest create(
            NetworkRequest2.ResponseCallback<BaseRequestEntity<DidEntity>> callback, Type responseType
    ) {
        // 50000: did请求
        ParamsRequest.RequestBuilder2<BaseRequestEntity<DidEntity>> requestBuilder = com.ixnobex.feature.activation.request.RequestBuilder2
                .buildRequest(50000, null, callback);
        return new DidRequest(requestBuilder, responseType);
    }

}
