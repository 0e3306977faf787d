/*
 * Request for the signin call, parsed into BaseRequestEntity<SigninEntity>. create asks the
 * activation RequestBuilder2 for a builder with type 50002 and no extras. That builder carries the
 * signin path, the signin parameter map and a RetryCallback around the caller's callback, and is
 * then wrapped with the given response type.
 */
package com.ixnobex.feature.activation.request;

import com.ixnobex.feature.activation.publish.entity.SigninEntity;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;

import java.lang.reflect.Type;

public class SigninRequest extends ActivationRequest<BaseRequestEntity<SigninEntity>>  {

    public SigninRequest(ParamsRequest.RequestBuilder2<BaseRequestEntity<SigninEntity>> builder,
                          Type responseType) {
        super(builder, responseType);
    }

    public static SigninRequest create(
            NetworkRequest2.ResponseCallback<BaseRequestEntity<SigninEntity>> callback, Type responseType) {
        // 50002: signin请求
        ParamsRequest.RequestBuilder2<BaseRequestEntity<SigninEntity>> request = com.ixnobex.feature.activation.request.RequestBuilder2
                .buildRequest(50002, null, callback);
        return new SigninRequest(request, responseType);
    }

}
