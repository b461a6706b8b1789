/*
 * Wraps an OkHttp RequestBody, delegating content type, length and writing, and marks when the
 * body has been fully written. Without a TransactionState, which is the synchronous path, the end
 * goes to Tracer.requestEnd. Once enqueue has attached a state through setState, the end time is
 * stored on that state instead.
 */
package com.netease.mam.agent.http.okhttp;

import com.netease.mam.agent.tracer.Tracer;
import com.netease.mam.agent.tracer.TransactionState;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import okio.BufferedSink;

public class RequestBodyExtension extends RequestBody {

  private RequestBody impl;

  private TransactionState state;

  public RequestBodyExtension(RequestBody impl) {
    this.impl = impl;
  }

  @Override
  public MediaType contentType() {

    return impl.contentType();
  }

  @Override
  public void writeTo(BufferedSink bufferedSink) throws IOException {
    impl.writeTo(bufferedSink);

    // If impl.writeTo throws, this is never reached and no request end is recorded.
    if (state == null) {
      Tracer.requestEnd();
    } else {
      state.setRequestEndTime(System.currentTimeMillis());
    }

  }

  public long contentLength() throws IOException {
    return impl.contentLength();
  }

  public void setState(TransactionState state) {
    this.state = state;
  }

}
