/*
 * Wraps an OkHttp Callback to finish the TransactionState of an enqueued call and hand it to
 * DataCollector. On a response, the status, the headers that pass the config filter and any known
 * content length are recorded before the caller's callback runs. On a failure the error is
 * recorded on the state. When the call was an HTTP DNS attempt and failed with a socket error or
 * timeout, the caller never sees that failure: the original request is queued again on
 * originalCall with a fresh state and isHttpDns set to false, so it is not retried a second time.
 */
package com.netease.mam.agent.http.okhttp;

import com.netease.mam.agent.MamAgent;
import com.netease.mam.agent.collector.DataCollector;
import com.netease.mam.agent.tracer.TransactionState;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class CallbackExtension implements Callback {

  private TransactionState transactionState;

  private Callback impl;

  private Request originalRequest;

  private Call originalCall;

  private boolean isHttpDns;

  public CallbackExtension(Callback impl, TransactionState state,
                           Request originalRequest, Call originalCall, boolean isHttpDns) {
    super();
    this.impl = impl;
    this.transactionState = state;
    this.originalRequest = originalRequest;
    this.originalCall = originalCall;
    this.isHttpDns = isHttpDns;
  }

  public void onFailure(Request request, IOException e) {
    if (isHttpDns
            && (e instanceof SocketException || e instanceof SocketTimeoutException)) {
      // The failed IP attempt's state is closed out and submitted here, before the retry builds
      // its own state.
      error(e);

      TransactionState state = new TransactionState();
      state.setRequestStartTime(System.currentTimeMillis());
      state.setUrl(originalRequest.urlString());

      Headers headers = originalRequest.headers();
      for (int i = 0; i < headers.size(); i++) {
        if (MamAgent.get() != null
                && MamAgent.get().getConfig().passFilter(state.getUrl(), headers.name(i))) {
          state.getRequestHeaders().put(headers.name(i), headers.value(i));
        }
      }
      try {
        if (originalRequest.body() != null && originalRequest.body().contentLength() > 0) {
          state.setSendBytes(originalRequest.body().contentLength());
        }
        if (originalRequest.body() != null
                && originalRequest.body() instanceof RequestBodyExtension) {
          ((RequestBodyExtension) originalRequest.body()).setState(state);
        }
      } catch (IOException e1) {

        // If the body length cannot be read, the retry is queued with the bare callback and
        // nothing is recorded for it.
        originalCall.enqueue(impl);
        return;
      }
      originalCall
              .enqueue(new CallbackExtension(impl, state, originalRequest, originalCall, false));
    } else {
      error(e);
      impl.onFailure(request, e);

    }

  }

  public void onResponse(Response response) throws IOException {
    Response.Builder builder = response.newBuilder();
    response = new ResponseBuilderExtension(builder).body(response.body()).build();
    // A null state skips all recording, but the caller's callback still runs.
    if (transactionState != null) {
      responseEnd();
      transactionState.setStatusCode(response.code());
      Headers headers = response.headers();
      for (int i = 0; i < headers.size(); i++) {
        if (MamAgent.get() != null
                && MamAgent.get().getConfig().passFilter(transactionState.getUrl(), headers.name(i))) {
          transactionState.getResponseHeaders().put(headers.name(i), headers.value(i));
        }
      }
      if (response.body() != null && response.body().contentLength() >= 0) {
        transactionState.setReceivedBytes(response.body().contentLength());
      }

    }
    // readEnd runs after the caller's onResponse returns, so the read end time includes the
    // callback's own work. If onResponse throws, readEnd is skipped and no data is submitted.
    impl.onResponse(response);
    readEnd();
  }

  private void error(IOException ex) {

    if (transactionState != null) {
      // set error message and code
      transactionState.setErrorMsg(ex.getClass().getName() + "|" + ex.getMessage());

      if (ex instanceof UnknownHostException) {
        int oldDnsFailNumber = transactionState.getDnsFailNumber();
        transactionState.setDnsFailNumber(oldDnsFailNumber + 1);

        transactionState.setErrorCode(-1001);
      } else {
        transactionState.setErrorCode(-1000);
      }

      readEnd();
    }
  }

  private void responseEnd() {
    transactionState.setResponseEndTime(System.currentTimeMillis());
    // Both times are set to now. readEnd later overwrites the read end time once the caller's
    // callback has finished.
    transactionState.setReadEndTime(System.currentTimeMillis());
  }

  private void readEnd() {
    // Nothing is submitted unless both a collector and a state exist.
    if (DataCollector.get() == null || transactionState == null) {
      return;
    }
    transactionState.setReadEndTime(System.currentTimeMillis());

    DataCollector.get().addData(transactionState);
  }
}
