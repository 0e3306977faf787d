/*
 * Wraps a response callback and, on error, runs a DataRequest token again up to maxRetries times
 * before passing the error on. Successes go straight to the wrapped callback.
 */
package com.ixnobex.feature.network.utils;

import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;

public class RetryCallback<T> implements NetworkRequest2.ResponseCallback<T>{
    private int maxRetries;
    private int retryCount;
    private NetworkRequest2.ResponseCallback<T> delegate;

    public RetryCallback(int maxRetries, NetworkRequest2.ResponseCallback<T> cb){
        this.maxRetries = maxRetries;
        this.delegate = cb;
        retryCount = 0;
    }

    @Override
    public void onSuccess(T result, Object token, boolean cached) {
        if(delegate != null){
            delegate.onSuccess(result, token, cached);
        }
    }

    @Override
    public void onError(Exception e, Object token) {
        if(delegate != null){
            // retryCount is never reset, so the limit covers this object's whole life: with
            // maxRetries 2, errors one and two re-execute and the third is delivered.
            if(retryCount >= maxRetries){
                delegate.onError(e, token);
            }else{
                // The count rises even when the token is not a DataRequest and the error is passed
                // on at once.
                retryCount++;
                if(token instanceof DataRequest){
                    DataRequest request = (DataRequest)token;
                    request.execute();
                }else{
                    delegate.onError(e, token);
                }
            }
        }
    }
}
