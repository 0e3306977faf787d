/*
 * Adds the shared parameters from NetworkManagerImpl to every POST form, signs the merged set with
 * RequestUtils and sends a rebuilt form in its place. Other requests pass unchanged.
 */
package com.ixnobex.feature.network.okhttp.interceptor;

import com.ixnobex.feature.network.NetworkManagerImpl;
import com.ixnobex.feature.network.okhttp.RequestUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class PostParamsInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if(request.method().equals("POST") && request.body() instanceof FormBody){
            Map<String, String> params = NetworkManagerImpl.getParams();
            FormBody body = (FormBody)request.body();
            FormBody.Builder bodyBuilder = new FormBody.Builder(body.contentType().charset());
            for(int i=0; i < body.size(); i++){
                // Form fields are put in after the shared ones, so a field with the same name
                // overrides the shared value.
                params.put(body.name(i), body.value(i));
            }
            // Signing runs after the merge so the signature covers the form fields too.
            params = RequestUtils.buildSignedParams(params,false);
            for(Map.Entry<String, String> entry: params.entrySet()){
                bodyBuilder.add(entry.getKey(), entry.getValue());
            }
            request = request.newBuilder().method(request.method(), bodyBuilder.build()).build();
        }
        return chain.proceed(request);
    }
}
