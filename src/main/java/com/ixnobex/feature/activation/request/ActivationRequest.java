/*
 * DataRequest subclass that carries an explicit response Type for parsing. getResponseType returns
 * that Type when it is non-null and otherwise falls back to the parent's type. shouldDecrypt just
 * defers to the parent.
 */
package com.ixnobex.feature.activation.request;

import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.ParamsRequest;

import java.lang.reflect.Type;

public class ActivationRequest<T> extends DataRequest<T> {

    private Type responseType;

    public ActivationRequest(ParamsRequest.RequestBuilder2<T> builder, Type responseType) {
        super(builder);
        this.responseType = responseType;
    }

    @Override
    protected Type getResponseType() {
        if (responseType != null) {
            return responseType;
        }

        return super.getResponseType();
    }

    @Override
    public boolean shouldDecrypt() {
        return super.shouldDecrypt();
    }
}
