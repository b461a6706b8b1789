/*
 * Routes OkHttp 2 request, call and response construction through the agent's extension types, and
 * measures response bodies as they are read. build, newCall, body and newBuilder each wrap the
 * OkHttp object they receive, so later calls go through RequestBuilderExtension, CallExtension or
 * ResponseBuilderExtension. byteStream and bytes take the value a body read produced and report
 * its size and the end of reading to Tracer. Both use the thread's ThreadLocalVar state to avoid
 * counting bytes that were already recorded.
 */
package com.netease.mam.agent.android.instrumentation;

import com.netease.mam.agent.http.io.CountingInputStream;
import com.netease.mam.agent.http.io.StreamCompleteEvent;
import com.netease.mam.agent.http.io.StreamCompleteListener;
import com.netease.mam.agent.http.io.StreamCompleteListenerSource;
import com.netease.mam.agent.http.okhttp.CallExtension;
import com.netease.mam.agent.http.okhttp.RequestBuilderExtension;
import com.netease.mam.agent.http.okhttp.ResponseBuilderExtension;
import com.netease.mam.agent.tracer.ThreadLocalVar;
import com.netease.mam.agent.tracer.Tracer;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.InputStream;

public class OkHttp2Instrumentation {
    @ReplaceCallSite
    public static Request build(Request.Builder builder){
        return new RequestBuilderExtension(builder).build();
    }
    @ReplaceCallSite()
    public static Call newCall(OkHttpClient receiver, Request request){
        // The real call is created first and passed in with the client and request, so the
        // extension holds both the original inputs and the call it decorates.
        return new CallExtension(receiver, request, receiver.newCall(request));
    }

    @ReplaceCallSite
    public static Response.Builder body(Response.Builder builder,ResponseBody body){
        return new ResponseBuilderExtension(builder).body(body);
    }

    @ReplaceCallSite
    public static Response.Builder newBuilder(Response response){
        // newBuilder runs on the response before wrapping, so the extension starts from a builder
        // that already holds the response's fields.
        return new ResponseBuilderExtension(response.newBuilder());
    }

    @WrapReturn(
            className = "com/squareup/okhttp/ResponseBody",
            methodName = "byteStream",
            methodDesc = "()Ljava/io/InputStream;"
    )
    public static InputStream byteStream(InputStream is){
        CountingInputStream cis = new CountingInputStream(is);
        // The listener removes itself on completion or error, so each stream reports at most once.
        cis.addStreamCompleteListener(new StreamCompleteListener(){
            public void streamComplete(StreamCompleteEvent streamCompleteEvent) {
                StreamCompleteListenerSource source = (StreamCompleteListenerSource) streamCompleteEvent.getSource();
                source.removeStreamCompleteListener(this);
                // Bytes are recorded only when the thread has tracing state and nothing has been
                // counted yet, so a size already reported elsewhere is not added twice.
                if(ThreadLocalVar.state()!=null&&ThreadLocalVar.state().getReceivedBytes() == 0){
                    Tracer.bytesReceived(streamCompleteEvent.getBytes());
                }
                Tracer.readEnd();
            }

            public void streamError(StreamCompleteEvent streamCompleteEvent) {
                StreamCompleteListenerSource source = (StreamCompleteListenerSource) streamCompleteEvent.getSource();
                source.removeStreamCompleteListener(this);
                if(ThreadLocalVar.state()!=null&&ThreadLocalVar.state().getReceivedBytes() == 0){
                    Tracer.bytesReceived(streamCompleteEvent.getBytes());
                }
                // On error the exception is reported in place of readEnd.
                Tracer.exception(streamCompleteEvent.getException());
            }
        });
        return cis;
    }

    @WrapReturn(
            className = "com/squareup/okhttp/ResponseBody",
            methodName = "bytes",
            methodDesc = "()[B"
    )
    public static byte[] bytes(byte[] bytes){
        // Example: a 2048-byte body with no bytes yet counted records 2048. readEnd still runs
        // when the thread has no state.
        if(ThreadLocalVar.state()!=null&&ThreadLocalVar.state().getReceivedBytes() == 0) {
            Tracer.bytesReceived(bytes.length);
        }
        Tracer.readEnd();
        return bytes;
    }

}
