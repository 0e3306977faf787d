/*
 * Request for the install call, parsed into BaseRequestEntity<DidEntity> like the did call. create
 * asks the activation RequestBuilder2 for a builder with type 50001 and no extras. That builder
 * carries the install path, the install parameter map and a RetryCallback around the caller's
 * callback, and is then wrapped with the response type.
 */
package com.ixnobex.feature.activation.request;

import com.ixnobex.feature.activation.publish.entity.DidEntity;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;

import java.lang.reflect.Type;

public class InstallRequest extends ActivationRequest<BaseRequestEntity<DidEntity>> {

    public InstallRequest(ParamsRequest.RequestBuilder2<BaseRequestEntity<DidEntity>> builder,
                          Type responseType) {
        super(builder, responseType);
    }

    public static InstallRequest create(NetworkRequest2.ResponseCallback<BaseRequestEntity<DidEntity>> callback, Type responseType) {
        // 50001: install请求
        ParamsRequest.RequestBuilder2<BaseRequestEntity<DidEntity>> request = com.ixnobex.feature.activation.request.RequestBuilder2
                .buildRequest(50001, null, callback);
        return new InstallRequest(request, responseType);
    }
}
