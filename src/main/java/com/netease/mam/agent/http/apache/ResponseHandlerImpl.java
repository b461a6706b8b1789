/*
 * Wraps a ResponseHandler so that, once the wrapped handler has produced its result,
 * HttpInstrumentation.getResponseInfo runs on the same response and the result is then returned
 * unchanged.
 */
package com.netease.mam.agent.http.apache;

import com.netease.mam.agent.android.instrumentation.HttpInstrumentation;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

public class ResponseHandlerImpl<T> implements ResponseHandler<T> {
    private final ResponseHandler<T> impl;
    
    private ResponseHandlerImpl(ResponseHandler<T> impl)
    {
        this.impl = impl;
    }


    public T handleResponse(HttpResponse httpResponse)
            throws ClientProtocolException, IOException {
        T t = impl.handleResponse(httpResponse);

        // If the wrapped handler throws, this line is never reached and the exception propagates
        // without any response info being gathered.
        HttpInstrumentation.getResponseInfo(httpResponse);

        return t;
    }

    /**
     * The constructor is private, so wrap is the only way to build one; the unchecked cast widens
     * the wildcard handler to ResponseHandler<T>.
     */
    public static <T> ResponseHandler<? extends T> wrap(ResponseHandler<? extends T> impl)
    {
        return new ResponseHandlerImpl<T>((ResponseHandler<T>)impl);
    }
}
