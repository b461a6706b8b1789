/*
 * Stands in for an OkHttp Call so that a request can be sent to an IP returned by the configured
 * HTTP DNS, and so that timing, headers and byte counts are recorded. execute reports through
 * Tracer on the calling thread. enqueue fills a TransactionState that a CallbackExtension
 * completes later. Both first call httpDnsAndNewRequest: when it returns a rewritten request, that
 * request runs on client, which may have been replaced by a clone with its own hostname verifier;
 * otherwise the wrapped impl call runs. Responses are rebuilt through ResponseBuilderExtension
 * before they are returned or passed on.
 */
package com.netease.mam.agent.http.okhttp;

import com.netease.mam.agent.MamAgent;
import com.netease.mam.agent.http.HttpsHostnameVerifier;
import com.netease.mam.agent.httpdns.Dns;
import com.netease.mam.agent.tracer.Tracer;
import com.netease.mam.agent.tracer.TransactionState;
import com.netease.mam.agent.util.DnsUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class CallExtension extends Call {

  /**
   * The original call, used as the fallback path and as the target of cancel and isCanceled.
   */
  private Call impl;

  private Request request;

  /**
   * This can be replaced by a clone inside httpDnsAndNewRequest, so any later newCall on the IP
   * path uses that clone.
   */
  private OkHttpClient client;

  public CallExtension(OkHttpClient client, Request request, Call impl) {
    super(client, request);
    this.client = client;
    this.request = request;
    this.impl = impl;
  }

  public Response execute() throws IOException {
    Response response;
    Request ipRequest = httpDnsAndNewRequest(false);
    if (ipRequest != null) {
      getRequestInfo(ipRequest);
      try {
        response = client.newCall(ipRequest).execute();
        Response.Builder builder = response.newBuilder();
        response = new ResponseBuilderExtension(builder).body(response.body()).build();
        getResponseInfo(response);
        return response;
      } catch (SocketException e) {
        error(e);
      } catch (SocketTimeoutException e) {
        error(e);
      } catch (IOException e) {
        error(e);
        throw e;
      }

    }
    // This is the plain path, reached when there is no DNS result or after a socket failure on the
    // IP path.
    getRequestInfo();
    try {
      response = impl.execute();
      Response.Builder builder = response.newBuilder();
      response = new ResponseBuilderExtension(builder).body(response.body()).build();
    } catch (IOException e) {
      error(e);
      throw e;
    }
    getResponseInfo(response);
    return response;
  }

  @Override
  public void enqueue(Callback responseCallback) {
    // The asynchronous lookup still blocks the enqueuing thread inside result.get for up to 2000
    // ms.
    Request ipRequest = httpDnsAndNewRequest(true);
    TransactionState state = new TransactionState();
    state.setRequestStartTime(System.currentTimeMillis());
    state.setUrl(request.urlString());
    Headers headers = request.headers();

    for (int i = 0; i < headers.size(); i++) {
      if (MamAgent.get() != null
              && MamAgent.get().getConfig().passFilter(state.getUrl(), headers.name(i))) {
        state.getRequestHeaders().put(headers.name(i), headers.value(i));
      }
    }
    try {
      // contentLength can throw IOException. In that case the state is discarded and the original
      // call is queued with the caller's callback unwrapped, so nothing is recorded for it.
      if (request.body() != null && request.body().contentLength() > 0) {
        state.setSendBytes(request.body().contentLength());
      }
      if (ipRequest != null) {
        if (ipRequest.body() != null && ipRequest.body() instanceof RequestBodyExtension) {
          ((RequestBodyExtension) ipRequest.body()).setState(state);
        }

      } else {
        if (request.body() != null && request.body() instanceof RequestBodyExtension) {
          ((RequestBodyExtension) request.body()).setState(state);
        }
      }
    } catch (IOException e) {
      impl.enqueue(responseCallback);
      return;
    }

    // Only the first IP, the one actually used, is stored. isHttpDns is set to true so that a
    // socket failure in the callback can retry through impl.
    if (ipRequest != null) {
      List<String> ips = new ArrayList<String>();
      ips.add(ipRequest.url().getHost());
      state.setIps(ips);
      client.newCall(ipRequest).enqueue(new CallbackExtension(responseCallback, state,
              request, impl, true));
    } else {
      impl.enqueue(new CallbackExtension(responseCallback, state, request, impl, false));
    }
  }

  @Override
  public void cancel() {
    impl.cancel();
  }

  @Override
  public boolean isCanceled() {
    return impl.isCanceled();
  }

  private void error(Exception e) {
    Tracer.exception(e);
  }

  private void getRequestInfo() throws IOException {

    // Details are recorded only when requestStart, keyed by the request's hashCode, returns true.
    if (Tracer.requestStart(request.hashCode())) {
      Tracer.url(request.urlString());
      Headers headers = request.headers();
      for (int i = 0; i < headers.size(); i++) {
        Tracer.requestHeader(headers.name(i), headers.value(i));
      }

      // request 请求的内容长度
      if (request.body() != null && request.body().contentLength() > 0) {
        Tracer.bytesSend(request.body().contentLength());
      }
    }
  }

  private void getRequestInfo(Request ipRequest) throws IOException {

    if (Tracer.requestStart(ipRequest.hashCode())) {
      // The URL reported is the original one with the hostname, while the IP, headers and body
      // length come from the rewritten request.
      Tracer.url(request.urlString());
      Tracer.ip(ipRequest.url().getHost());
      Headers headers = ipRequest.headers();
      for (int i = 0; i < headers.size(); i++) {
        Tracer.requestHeader(headers.name(i), headers.value(i));
      }

      // request 请求的内容长度
      if (ipRequest.body() != null && ipRequest.body().contentLength() > 0) {
        Tracer.bytesSend(ipRequest.body().contentLength());
      }
    }


  }

  private void getResponseInfo(Response response) throws IOException {
    Tracer.responseEnd();
    if (response != null) {
      Tracer.status(response.code());

      Headers headers = response.headers();
      for (int i = 0; i < headers.size(); i++) {
        Tracer.responseHeader(headers.name(i), headers.value(i));
      }

      // A length of -1, meaning unknown, is skipped, so no byte count is reported for such a body.
      if (response.body() != null && response.body().contentLength() >= 0) {
        Tracer.bytesReceived(response.body().contentLength());
      }

    }

    Tracer.readEnd();
  }

  private Request httpDnsAndNewRequest(boolean isAsyncHttpDns) {
    if (MamAgent.get() == null || MamAgent.get().getConfig().getDns() == null
            || request.url() == null) {
      return null;
    }
    final String hostname = request.url().getHost();
    // A missing host, or a host that is already an IP literal, gets no rewrite.
    if (hostname == null || DnsUtils.isIp(hostname)) {
      return null;
    }
    List<String> ips = null;
    if (isAsyncHttpDns) {
      Future<List<String>> result = Dns.threadPool.submit(new Callable<List<String>>() {
        @Override
        public List<String> call() throws Exception {

          return MamAgent.get().getConfig().getDns().lookup(hostname);

        }
      });
      try {
        // A lookup failure, or a timeout after 2000 ms, is printed and leaves ips null, so the
        // method returns null.
        ips = result.get(2000, TimeUnit.MILLISECONDS);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      ips = MamAgent.get().getConfig().getDns().lookup(hostname);
    }
    if (ips == null || ips.size() == 0 || ips.get(0) == null) {
      return null;
    }
    String url = request.url().toString();
    String newUrl = url.replaceFirst(hostname, ips.get(0));
    String scheme = request.url().getProtocol();
    if (scheme != null && scheme.equals("https")) {
      // The URL now carries an IP, so https hostnames are verified against the original name. The
      // verifier is set on a copy of the client that only this call uses.
      client = client.clone();
      client.setHostnameVerifier(new HttpsHostnameVerifier(hostname));
    }
    int port = request.url().getPort();
    // The Host header keeps the original name. getPort returns -1 when the URL has no explicit
    // port, so the example above sends "a.b.c:8080", and a URL without a port sends just "a.b.c".
    return request.newBuilder().url(newUrl)
            .header("Host", port == -1 ? hostname : hostname + ":" + port).build();
  }
}
