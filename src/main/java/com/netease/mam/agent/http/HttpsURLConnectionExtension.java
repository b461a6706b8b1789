/*
 * Wraps an HTTPS connection so that each request is reported to Tracer: URL, request headers,
 * status, response headers, bytes sent and received, and errors. It can also route the request
 * through a second connection given at construction. Configuration setters are applied to both
 * connections, while getters read whichever one impl currently points at. The first call that
 * needs a live exchange tries the second connection once, guarded by ipConnected; on success impl
 * is replaced by it, and on a socket error or timeout the original connection is used instead.
 * Boolean flags stop response headers and the success-path byte count from being reported
 * repeatedly, and stream listeners report byte counts when the caller finishes reading or writing.
 */
package com.netease.mam.agent.http;

import com.netease.mam.agent.http.io.CountingInputStream;
import com.netease.mam.agent.http.io.CountingOutputStream;
import com.netease.mam.agent.http.io.StreamCompleteEvent;
import com.netease.mam.agent.http.io.StreamCompleteListener;
import com.netease.mam.agent.tracer.Tracer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.Permission;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * This class wraps an <code>HttpsURLConnection</code> and extracts useful
 * information out of the calls made to it.
 * 
 */
public class HttpsURLConnectionExtension extends HttpsURLConnection {

  /** The underlying connection. */
  private HttpsURLConnection impl;
  /** The connection to access the same resource using an ip address. */
  private HttpsURLConnection ipImpl;

  /** Whether the request information has been acquired. */
  private boolean gotRequestInfo;

  /** Whether the response headers have been acquired. */
  private boolean gotResponseHeaders;

  /** Whether the response length has been acquired. */
  private boolean gotBytesReceived;
  /** Whether the ip connection has already been tried. */
  private boolean ipConnected;

  /**
   * Constructs a HttpsURLConnectionExtension which wraps the given URL
   * connection in order to extract traced information.
   * 
   * @param impl The connection to wrap.
   */
  public HttpsURLConnectionExtension(HttpsURLConnection impl, HttpsURLConnection ipImpl) {
    // The base class gets the original URL, but getURL is overridden, so callers see the URL of
    // whichever connection is current, which is ipImpl's after a swap. impl must be non-null here;
    // ipImpl may be null, and then no alternate attempt is made and the wrapper only traces.
    super(impl.getURL());
    this.impl = impl;
    this.ipImpl = ipImpl;
    // All flags start false: no alternate attempt made, and no request, response or byte
    // information reported yet.
    gotRequestInfo = false;
    gotResponseHeaders = false;
    gotBytesReceived = false;
    ipConnected = false;
  }
  
  @Override
  public String getCipherSuite() {
    return impl.getCipherSuite();
  }
  
  @Override
  public Certificate[] getLocalCertificates() {
    return impl.getLocalCertificates();
  }
  
  @Override
  public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
    try {
      return impl.getServerCertificates();
    } catch (SSLPeerUnverifiedException e) {
      // The failure is reported to Tracer and then rethrown unchanged, so the caller sees the same
      // exception it would get without the wrapper.
      error(e);
      throw e;
    }
  }
  
  /**
   * Like the other setters below, the call is mirrored onto ipImpl so the request is configured
   * the same whichever connection is picked; it has to run before the first exchange call, since
   * that call chooses and opens the connection.
   */
  @Override
  public void addRequestProperty(String field, String newValue) {
    impl.addRequestProperty(field, newValue);
    if(ipImpl != null){
      ipImpl.addRequestProperty(field, newValue);
    }
  }

  @Override
  public void disconnect() {
    // The read is ended in Tracer before disconnecting. The current impl is disconnected, which
    // is the ip connection after a swap, and an ip connection left after a fallback is too.
    Tracer.readEnd();
    impl.disconnect();
    // After a successful swap impl and ipImpl are the same object, so this identity check keeps it
    // from being disconnected twice.
    if(ipImpl != null && ipImpl != impl){
      ipImpl.disconnect();
    }
  }

  @Override
  public boolean usingProxy() {
    return impl.usingProxy();
  }

  @Override
  public void connect() throws IOException {
    // Only the first exchange-starting call of any kind tries ipImpl; the flag is set before the
    // attempt, so a failed attempt is never repeated by a later call.
    if(!ipConnected){
      ipConnected = true;
      if(ipImpl != null){
        getRequestInfo(ipImpl);
        try {
          ipImpl.connect();
          impl = ipImpl; // if the connect success, just use it later.
          // Marking request info as reported stops the getRequestInfo() call in later methods from
          // opening a second trace entry for the now-current connection.
          gotRequestInfo = true;
          return ;
        } catch(SocketException e){
          // A socket error or timeout on the alternate route is only reported; control drops
          // through and the original connection is connected instead.
          error(e);
        } catch (SocketTimeoutException e){
          error(e);
        } catch( IOException e){
          // Any other IOException ends the call without falling back to the original connection.
          error(e);
          throw e;
        } 
      }
    }
    
    // Reached when there is no ipImpl, after a fallback, or on a repeated call; getRequestInfo
    // reports nothing once gotRequestInfo is true.
    getRequestInfo();
    
    try {
      impl.connect();
    } catch (IOException e) {
      error(e);
      throw e;
    }
  }

  @Override
  public boolean getAllowUserInteraction() {
    return impl.getAllowUserInteraction();
  }

  @Override
  public int getConnectTimeout() {
    return impl.getConnectTimeout();
  }

  /**
   * Uses the same single alternate attempt and fallback as connect; the returned object is passed
   * through getContentInfo so a stream result gets counted.
   */
  @Override
  public Object getContent() throws IOException {
    if(!ipConnected){
      ipConnected = true;
      if(ipImpl != null){

        getRequestInfo(ipImpl);
        try {
          Object object = ipImpl.getContent();
          impl = ipImpl;
          gotRequestInfo = true;
          return getContentInfo(object);
        } catch(SocketException e){
          error(e);
        } catch (SocketTimeoutException e){
          error(e);
        } catch( IOException e){
          error(e);
          throw e;
        }

      }
    }

    getRequestInfo();

    try {
      final Object object = impl.getContent();
      return getContentInfo(object);
    } catch (IOException e) {
      error(e);
      throw e;
    }
  }

  /**
   * Same pattern as getContent(), with the requested types passed to whichever connection is
   * tried.
   */
  @Override
  public Object getContent(Class[] types) throws IOException {
    if(!ipConnected){
      ipConnected = true;
      if(ipImpl != null){

        getRequestInfo(ipImpl);
        try {
          Object object = ipImpl.getContent(types);
          impl = ipImpl;
          gotRequestInfo = true;
          return getContentInfo(object);
        } catch(SocketException e){
          error(e);
        } catch (SocketTimeoutException e){
          error(e);
        } catch( IOException e){
          error(e);
          throw e;
        }

      }
    }

    getRequestInfo();

    try {
      final Object object= impl.getContent(types);
      return getContentInfo(object);
    } catch (IOException e) {
      error(e);
      throw e;
    }
  }

  @Override
  public String getContentEncoding() {
    return impl.getContentEncoding();
  }

  @Override
  public int getContentLength() {
    return impl.getContentLength();
  }

  @Override
  public String getContentType() {
    return impl.getContentType();
  }

  @Override
  public long getDate() {
    return impl.getDate();
  }

  @Override
  public InputStream getErrorStream() {
    InputStream stream;
    if(!ipConnected){
      ipConnected = true;
      if(ipImpl != null){

        getRequestInfo(ipImpl);
        // For the error stream and header lookups, a null result only with no response headers,
        // not an exception, counts as an ip failure and falls back to the original connection.
        stream = ipImpl.getErrorStream();
        // The swap happens when the alternate connection produced any response, even if it has no
        // error body; in that case control continues below and reads the error stream again from
        // the now-current connection.
        if(stream != null || !ipImpl.getHeaderFields().isEmpty()){
          impl = ipImpl;
          gotRequestInfo = true;
        }
        if(stream != null){
          final CountingInputStream countingStream = new CountingInputStream(stream, true);
          stream = countingStream;
          // Response status, headers and a byte-count listener are attached before the wrapped
          // stream is handed out.
          getResponseInfo(countingStream);
          return stream;
        }
      }
    }

    getRequestInfo();

    try {
      final CountingInputStream countingStream = new CountingInputStream(impl.getErrorStream(), true);
      stream = countingStream;
      getResponseInfo(countingStream);
    } catch (Exception e) {
      // If wrapping or tracing throws, the exception is reported and the raw error stream is
      // returned without byte counting.
      error(e);
      stream = impl.getErrorStream();
    }
    return stream;
  }

  @Override
  public long getHeaderFieldDate(String field, long defaultValue) {
    return impl.getHeaderFieldDate(field, defaultValue);
  }

  @Override
  public boolean getInstanceFollowRedirects() {
    return impl.getInstanceFollowRedirects();
  }

  @Override
  public Permission getPermission() throws IOException {
    return impl.getPermission();
  }

  @Override
  public String getRequestMethod() {
    return impl.getRequestMethod();
  }

  @Override
  public int getResponseCode() throws IOException {
    // The 0 is only a starting value; every path below either assigns the real code or throws.
    int responseCode = 0;
    if(!ipConnected){
      ipConnected = true;
      if(ipImpl != null){

        getRequestInfo(ipImpl);
        try {
          responseCode = ipImpl.getResponseCode();
          impl = ipImpl;
          gotRequestInfo = true;
          // With no stream, received bytes come only from the declared content length.
          getResponseInfo(null);
          return responseCode;
        } catch(SocketException e){
          error(e);
        } catch (SocketTimeoutException e){
          error(e);
        } catch( IOException e){
          error(e);
          throw e;
        }

      }
    }

    getRequestInfo();

    try {
      responseCode = impl.getResponseCode();
    } catch (IOException e) {
      error(e);
      throw e;
    }
    getResponseInfo(null);
    return responseCode;
  }

  /**
   * Same alternate attempt and fallback as getResponseCode, returning the status message instead.
   */
  @Override
  public String getResponseMessage() throws IOException {
    String message;

    if(!ipConnected){
      ipConnected = true;
      if(ipImpl != null){

        getRequestInfo(ipImpl);
        try {
          message = ipImpl.getResponseMessage();
          impl = ipImpl;
          gotRequestInfo = true;
          getResponseInfo(null);
          return message;
        } catch(SocketException e){
          error(e);
        } catch (SocketTimeoutException e){
          error(e);
        } catch( IOException e){
          error(e);
          throw e;
        }

      }
    }

    getRequestInfo();

    try {
      message = impl.getResponseMessage();
    } catch (IOException e) {
      error(e);
      throw e;
    }
    getResponseInfo(null);
    return message;
  }

  @Override
  public void setChunkedStreamingMode(int chunkLength) {
    impl.setChunkedStreamingMode(chunkLength);
    if(ipImpl != null){
      ipImpl.setChunkedStreamingMode(chunkLength);
    }
  }

  @Override
  public void setFixedLengthStreamingMode(int contentLength) {
    impl.setFixedLengthStreamingMode(contentLength);
    if(ipImpl != null){
      ipImpl.setFixedLengthStreamingMode(contentLength);
    }
  }

  @Override
  public void setInstanceFollowRedirects(boolean followRedirects) {
    impl.setInstanceFollowRedirects(followRedirects);
    if(ipImpl != null){
      ipImpl.setInstanceFollowRedirects(followRedirects);
    }
  }

  @Override
  public void setRequestMethod(String method) throws ProtocolException {
    try {
      impl.setRequestMethod(method);
      if(ipImpl != null){
        ipImpl.setRequestMethod(method);
      }
    } catch (ProtocolException e) {
      error(e);
      throw e;
    }
  }

  @Override
  public boolean getDefaultUseCaches() {
    return impl.getDefaultUseCaches();
  }

  @Override
  public boolean getDoInput() {
    return impl.getDoInput();
  }

  @Override
  public boolean getDoOutput() {
    return impl.getDoOutput();
  }

  @Override
  public long getExpiration() {
    return impl.getExpiration();
  }

  @Override
  public String getHeaderField(int pos) {
    String result;

    if(!ipConnected){
      ipConnected = true;
      if(ipImpl != null){

        getRequestInfo(ipImpl);
        result = ipImpl.getHeaderField(pos);
        // A null result with non-empty headers means a response exists but has no field at pos
        // (for example a pos past the last header), so the alternate route is kept. A null result
        // with no headers falls back.
        if(result != null || !ipImpl.getHeaderFields().isEmpty()){
          impl = ipImpl;
          gotRequestInfo = true;
          getResponseInfo(null);
          return result;
        }
      }
    }

    getRequestInfo();

    result = impl.getHeaderField(pos);
    getResponseInfo(null);
    return result;
  }

  @Override
  public String getHeaderField(String key) {
    String result;
    if(!ipConnected){
      ipConnected = true;
      if(ipImpl != null){

        getRequestInfo(ipImpl);
        result = ipImpl.getHeaderField(key);
        if(result != null || !ipImpl.getHeaderFields().isEmpty()){
          impl = ipImpl;
          gotRequestInfo = true;
          getResponseInfo(null);
          return result;
        }
      }
    }

    getRequestInfo();

    result = impl.getHeaderField(key);
    getResponseInfo(null);
    return result;
  }

  /**
   * Unlike the other header lookups, this neither uses nor consumes the alternate attempt; it
   * reads impl as it is now, which is still the original connection if no exchange call has run
   * yet.
   */
  @Override
  public int getHeaderFieldInt(String field, int defaultValue) {
    getRequestInfo();
    final int result = impl.getHeaderFieldInt(field, defaultValue);
    getResponseInfo(null);
    return result;
  }

  @Override
  public String getHeaderFieldKey(int posn) {
    String result;
    if(!ipConnected){
      ipConnected = true;
      if(ipImpl != null){

        getRequestInfo(ipImpl);
        result = ipImpl.getHeaderFieldKey(posn);
        if(result != null || !ipImpl.getHeaderFields().isEmpty()){
          impl = ipImpl;
          gotRequestInfo = true;
          getResponseInfo(null);
          return result;
        }
      }
    }

    getRequestInfo();
    result = impl.getHeaderFieldKey(posn);
    getResponseInfo(null);
    return result;
  }

  @Override
  public Map<String, List<String>> getHeaderFields() {
    Map<String, List<String>> result;
    if(!ipConnected){
      ipConnected = true;
      if(ipImpl != null){

        getRequestInfo(ipImpl);
        result = ipImpl.getHeaderFields();
        // For the full map only a non-empty result counts as success; an empty map falls back to
        // the original connection.
        if(!result.isEmpty()){
          impl = ipImpl;
          gotRequestInfo = true;
          getResponseInfo(null);
          return result;
        }
      }
    }

    getRequestInfo();
    result = impl.getHeaderFields();
    getResponseInfo(null);
    return result;
  }

  @Override
  public long getIfModifiedSince() {
    return impl.getIfModifiedSince();
  }

  @Override
  public InputStream getInputStream() throws IOException {
    CountingInputStream countingIn;
    if(!ipConnected){
      ipConnected = true;
      if(ipImpl != null){

        getRequestInfo(ipImpl);
        try {
          countingIn = new CountingInputStream(ipImpl.getInputStream());
          impl = ipImpl;
          gotRequestInfo = true;
          getResponseInfo(countingIn);
          return countingIn;
        } catch(SocketException e){
          error(e);
        } catch (SocketTimeoutException e){
          error(e);
        } catch( IOException e){
          error(e);
          // Unlike the other methods, a non-socket IOException still switches to ipImpl, so a
          // following getErrorStream or getResponseCode reads the alternate connection's error
          // response rather than starting the original one.
          impl = ipImpl;
          gotRequestInfo = true;
          throw e;
        }

      }
    }
    
    getRequestInfo();

    try {
      countingIn = new CountingInputStream(impl.getInputStream());
    } catch (IOException e) {
      error(e);
      throw e;
    }

    // The listener attached here reports bytes received and the end of reading when the caller
    // finishes or breaks the stream.
    getResponseInfo(countingIn);
    return countingIn;
  }

  @Override
  public long getLastModified() {
    return impl.getLastModified();
  }

  @Override
  public OutputStream getOutputStream() throws IOException {
    CountingOutputStream countingOut;

    if(!ipConnected){
      ipConnected = true;
      if(ipImpl != null){

        getRequestInfo(ipImpl);
        try {
          countingOut = new CountingOutputStream(ipImpl.getOutputStream());
          impl = ipImpl;
          gotRequestInfo = true;
          // The listener reports bytes sent and the end of the request once the caller completes
          // the body stream.
          addStreamCompleteListener(countingOut);
          return countingOut;
        } catch(SocketException e){
          error(e);
        } catch (SocketTimeoutException e){
          error(e);
        } catch( IOException e){
          error(e);
          throw e;
        }

      }
    }
    
    getRequestInfo();

    try {
      countingOut = new CountingOutputStream(impl.getOutputStream());
    } catch (IOException e) {
      error(e);
      throw e;
    }
    addStreamCompleteListener(countingOut);

    return countingOut;
  }

  @Override
  public int getReadTimeout() {
    return impl.getReadTimeout();
  }

  @Override
  public Map<String, List<String>> getRequestProperties() {
    return impl.getRequestProperties();
  }

  @Override
  public String getRequestProperty(String field) {
    return impl.getRequestProperty(field);
  }

  @Override
  public URL getURL() {
    return impl.getURL();
  }

  @Override
  public boolean getUseCaches() {
    return impl.getUseCaches();
  }

  @Override
  public void setAllowUserInteraction(boolean newValue) {
    impl.setAllowUserInteraction(newValue);
    if(ipImpl != null){
      ipImpl.setAllowUserInteraction(newValue);
    }
  }

  @Override
  public void setConnectTimeout(int timeoutMillis) {
    impl.setConnectTimeout(timeoutMillis);
    if(ipImpl != null){
      ipImpl.setConnectTimeout(timeoutMillis);
    }
  }

  @Override
  public void setDefaultUseCaches(boolean newValue) {
    impl.setDefaultUseCaches(newValue);
    if(ipImpl != null){
      ipImpl.setDefaultUseCaches(newValue);
    }
  }

  @Override
  public void setDoInput(boolean newValue) {
    impl.setDoInput(newValue);
    if(ipImpl != null){
      ipImpl.setDoInput(newValue);
    }
  }

  @Override
  public void setDoOutput(boolean newValue) {
    impl.setDoOutput(newValue);
    if(ipImpl != null){
      ipImpl.setDoOutput(newValue);
    }
  }

  @Override
  public void setIfModifiedSince(long newValue) {
    impl.setIfModifiedSince(newValue);
    if(ipImpl != null){
      ipImpl.setIfModifiedSince(newValue);
    }
  }

  @Override
  public void setReadTimeout(int timeoutMillis) {
    impl.setReadTimeout(timeoutMillis);
    if(ipImpl != null){
      ipImpl.setReadTimeout(timeoutMillis);
    }
  }

  @Override
  public void setRequestProperty(String field, String newValue) {
    impl.setRequestProperty(field, newValue);
    if(ipImpl != null){
      ipImpl.setRequestProperty(field, newValue);
    }
  }

  @Override
  public void setUseCaches(boolean newValue) {
    impl.setUseCaches(newValue);
    if(ipImpl != null){
      ipImpl.setUseCaches(newValue);
    }
  }

  /**
   * Delegates to the current connection, so the text changes after a swap.
   */
  @Override
  public String toString() {
    return impl.toString();
  }

  /**
   * Informs Tracer of an error.
   * 
   * @param e The exception that occurred.
   */
  private void error(Exception e) {
    Tracer.exception(e);
  }

  /**
   * Informs Tracer of the information available to a request.
   */
  private void getRequestInfo() {
    if (!gotRequestInfo) {
      // If Tracer declines the start, the flag stays false and the next exchange call tries again.
      if (Tracer.requestStart(impl.hashCode())) {
        // Get the URL.
        Tracer.url(impl.getURL().toString());

        // Get all the request headers.
        try {
          // Once a connection is connected, URLConnection.getRequestProperties throws
          // IllegalStateException; the catch below absorbs that. Only the first value of each
          // header is reported.
          for (final Map.Entry<String, List<String>> header : impl.getRequestProperties()
              .entrySet()) {
            if (header.getKey() != null) {
              Tracer.requestHeader(header.getKey(), header.getValue().get(0));
            }
          }
        } catch (Exception e) {
          // Ignore.
        }
        gotRequestInfo = true;
      }
    }
  }

  /**
   * Informs Tracer of the request information of the ip connection,
   * including the host it connects to.
   */
  private void getRequestInfo(HttpsURLConnection ipImpl){

    // There is no gotRequestInfo check here; this runs only inside the one-time alternate attempt,
    // and it traces under ipImpl's hash.
    if (Tracer.requestStart(ipImpl.hashCode())) {
      // Get the URL.
      Tracer.url(impl.getURL().toString());
      // The URL above still comes from the original impl, because the swap happens only after this
      // returns; the alternate connection's host is reported separately here.
      Tracer.ip(ipImpl.getURL().getHost());
      try {
        for (final Map.Entry<String, List<String>> header : ipImpl.getRequestProperties()
            .entrySet()) {
          if (header.getKey() != null) {
            Tracer.requestHeader(header.getKey(), header.getValue().get(0));
          }
        }
      } catch (Exception e) {
      }
    }

  }

  /**
   * Informs Tracer of the information available to a response.
   * 
   * @param in If non-<code>null</code> then listen to events from the input
   *          stream.
   */
  private void getResponseInfo(CountingInputStream in) {
    // Status and headers are read and reported only once per wrapper, after Tracer.responseEnd has
    // been signalled.
    if (!gotResponseHeaders) {
      int code;

      Tracer.responseEnd();

      // If reading the status throws, the error is reported and status 0 is recorded.
      code = 0;
      try {
        code = impl.getResponseCode();
      } catch (IOException e) {
        error(e);
      }
      Tracer.status(code);

      for (final Map.Entry<String, List<String>> header : impl.getHeaderFields()
          .entrySet()) {
        // HttpURLConnection files the status line under a null key, so it is skipped here.
        if (header.getKey() != null) {
          Tracer.responseHeader(header.getKey(), header.getValue().get(0));
        }
      }
      gotResponseHeaders = true;
    }
    // The listener part runs on every call that passes a stream, even after headers have been
    // reported.
    if (in != null) {
      in.addStreamCompleteListener(new StreamCompleteListener() {
        @Override
        public void streamError(StreamCompleteEvent e) {
          // The error path reports the counted bytes without checking or setting gotBytesReceived,
          // and it does not signal readEnd.
          Tracer.bytesReceived(e.getBytes());
          error(e.getException());
        }

        @Override
        public void streamComplete(StreamCompleteEvent e) {
          final long contentLength = impl.getContentLength();
          long bytes;

          bytes = e.getBytes();
          // Example: a declared length of 1024 with 900 bytes counted reports 1024; an unknown
          // length of -1 reports the counted 900.
          if (contentLength >= 0) {
            bytes = contentLength;
          }
          // This flag is shared with the no-stream branch below, so whichever records the received
          // size first wins.
          if (!gotBytesReceived) {
            Tracer.bytesReceived(bytes);
            gotBytesReceived = true;
          }
          Tracer.readEnd();
        }
      });
    } else {
      // We did not get a reference to the input stream.
      final int contentLength = impl.getContentLength();
      // Without a stream, only a known length (0 or more) is recorded; -1 records nothing, leaving
      // room for a stream listener on a later call.
      if (contentLength >= 0) {
        if (!gotBytesReceived) {
          Tracer.bytesReceived(contentLength);
          gotBytesReceived = true;
        }
      }
    }
  }

  /**
   * Gets the given object placing a tracer on a stream.
   * 
   * @param object The object resulting from the getContent() call.
   * @return The resulting object or wrapped stream.
   */
  private Object getContentInfo(Object object) {
    if (object instanceof InputStream) {
      // Place an event listener on the input stream.
      final CountingInputStream stream = new CountingInputStream((InputStream)object);

      object = stream;
      getResponseInfo(stream);
    } else {
      // A non-stream result has no stream end to observe, so readEnd is signalled immediately
      // after the response info.
      getResponseInfo(null);
      Tracer.readEnd();
    }
    return object;
  }

  /**
   * Adds a stream complete listener to a stream.
   * 
   * @param out The stream to listen on.
   */
  private void addStreamCompleteListener(CountingOutputStream out) {
    out.addStreamCompleteListener(new StreamCompleteListener() {
      @Override
      public void streamError(StreamCompleteEvent e) {
        // On a write error the counted bytes and the exception are reported, but requestEnd is not
        // signalled.
        Tracer.bytesSend(e.getBytes());
        error(e.getException());
      }

      @Override
      public void streamComplete(StreamCompleteEvent e) {
        // Prefer the declared content-length; otherwise use the
        // number of bytes counted on the stream.
        long bytes;
        final String header = impl.getRequestProperty("content-length");

        bytes = e.getBytes();
        // Example: a content-length property of "512" with 500 bytes counted reports 512; an
        // unparsable value such as "abc" hits the ignored NumberFormatException and 500 is
        // reported.
        if (header != null) {
          try {
            bytes = Long.parseLong(header);
          } catch (NumberFormatException ex) {
            // Ignore
          }
        }
        Tracer.bytesSend(bytes);
        // The request is marked ended only here, when the body stream completes normally.
        Tracer.requestEnd();
      }
    });
  }

  @Override
  public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
    return impl.getPeerPrincipal();
  }

  @Override
  public Principal getLocalPrincipal() {
    return impl.getLocalPrincipal();
  }

  /**
   * The verifier is mirrored like the other setters, so the alternate connection validates with
   * the same verifier.
   */
  @Override
  public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
    impl.setHostnameVerifier(hostnameVerifier);
    if(ipImpl != null){
      ipImpl.setHostnameVerifier(hostnameVerifier);
    }
  }

  @Override
  public HostnameVerifier getHostnameVerifier() {
    return impl.getHostnameVerifier();
  }

  @Override
  public void setSSLSocketFactory(SSLSocketFactory sf) {
    // The socket factory is applied to both connections so either route does its TLS handshake the
    // same way.
    impl.setSSLSocketFactory(sf);
    if(ipImpl != null){
      ipImpl.setSSLSocketFactory(sf);
    }
  }

  @Override
  public SSLSocketFactory getSSLSocketFactory() {
    return impl.getSSLSocketFactory();
  }
}
