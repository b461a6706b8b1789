/*
 * Stands in at call sites that open URL connections or run Apache HttpClient requests. It records
 * each request and response through Tracer and, when the agent has a DNS resolver configured,
 * sends the request to a resolved IP address. For URL connections, httpDns builds an IP-based URL,
 * and the original connection is paired with an IP connection that carries the original Host
 * header inside an extension wrapper. For HttpClient, httpDnsAndWrapRequest builds a
 * RequestWrapper, or an HttpModel when a host is given, that targets the IP. Each execute overload
 * tries that first and, after a socket or connect-timeout failure, retries with the original
 * request. getRequestInfo records the URL, IP and headers and wraps the entity before sending, and
 * getResponseInfo records status, headers and size afterwards.
 */
package com.netease.mam.agent.android.instrumentation;

import com.netease.mam.agent.MamAgent;
import com.netease.mam.agent.http.HttpClientHostnameVerifier;
import com.netease.mam.agent.http.HttpURLConnectionExtension;
import com.netease.mam.agent.http.HttpsHostnameVerifier;
import com.netease.mam.agent.http.HttpsURLConnectionExtension;
import com.netease.mam.agent.http.apache.HttpRequestEntityImpl;
import com.netease.mam.agent.http.apache.HttpResponseEntityImpl;
import com.netease.mam.agent.http.apache.ResponseHandlerImpl;
import com.netease.mam.agent.httpdns.Dns;
import com.netease.mam.agent.tracer.Tracer;
import com.netease.mam.agent.util.DnsUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.RequestLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.EntityEnclosingRequestWrapper;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.protocol.HttpContext;

/**
 * Static members only, and each ReplaceCallSite method takes the same arguments as the call it
 * replaces, with the call's receiver passed first.
 */
public final class HttpInstrumentation {

    @ReplaceCallSite
    public static URLConnection openConnection(URL url) throws IOException {
        // The connection for the original URL is opened first and always returned in some form, so
        // the caller still gets a working connection when no IP can be resolved.
        URLConnection urlConnection = url.openConnection();
        // Null when there is no resolver, the host is already an IP literal, or the lookup finds
        // nothing, and in those cases ipUrlConnection stays null.
        URL ipUrl = httpDns(url);
        if (urlConnection instanceof HttpsURLConnection) {
            HttpsURLConnection ipUrlConnection = null;
            if (ipUrl != null) {
                String host = url.getHost();
                ipUrlConnection = (HttpsURLConnection) ipUrl.openConnection();
                ipUrlConnection.setRequestProperty("Host", host);
                // The server certificate names the host, not the IP, so the verifier is built with
                // the original hostname.
                ipUrlConnection.setHostnameVerifier(new HttpsHostnameVerifier(host));
            }
            return new HttpsURLConnectionExtension((HttpsURLConnection) urlConnection, ipUrlConnection);
        } else if (urlConnection instanceof HttpURLConnection) {
            HttpURLConnection ipUrlConnection = null;
            if (ipUrl != null) {
                ipUrlConnection = (HttpURLConnection) ipUrl.openConnection();
                ipUrlConnection.setRequestProperty("Host", url.getHost());
            }
            return new HttpURLConnectionExtension((HttpURLConnection) urlConnection, ipUrlConnection);
        }
        // Connections that are neither HTTP nor HTTPS are returned unwrapped, with no IP pairing.
        return urlConnection;
    }

    @ReplaceCallSite
    public static URLConnection openConnection(URL url, Proxy proxy) throws IOException {
        URLConnection urlConnection = url.openConnection(proxy);
        URL ipUrl = httpDns(url);
        if (urlConnection instanceof HttpsURLConnection) {
            HttpsURLConnection ipUrlConnection = null;
            if (ipUrl != null) {
                String host = url.getHost();
                // The caller's proxy is used for the IP connection too, so both routes go through
                // the same proxy.
                ipUrlConnection = (HttpsURLConnection) ipUrl.openConnection(proxy);
                ipUrlConnection.setRequestProperty("Host", host);
                ipUrlConnection.setHostnameVerifier(new HttpsHostnameVerifier(host));
            }
            return new HttpsURLConnectionExtension((HttpsURLConnection) urlConnection, ipUrlConnection);
        } else if (urlConnection instanceof HttpURLConnection) {
            HttpURLConnection ipUrlConnection = null;
            if (ipUrl != null) {
                ipUrlConnection = (HttpURLConnection) ipUrl.openConnection(proxy);
                ipUrlConnection.setRequestProperty("Host", url.getHost());
            }
            return new HttpURLConnectionExtension((HttpURLConnection) urlConnection, ipUrlConnection);
        }
        return urlConnection;
    }

    @ReplaceCallSite
    public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
        // Passing false makes the DNS lookup run on the calling thread with no time limit.
        RequestWrapper clientHttpUriRequest = httpDnsAndWrapRequest(client, request, false);
        // A null wrapper means no IP rewrite was possible, so control goes straight to the plain
        // request below.
        if (clientHttpUriRequest != null) {
            try {
                // The rewritten request is traced with the original URL and the IP, then its
                // response is traced by getResponseInfo.
                return getResponseInfo(client.execute(getRequestInfo(clientHttpUriRequest, request)));
            } catch(SocketException e) {
                Tracer.exception(e);
            } catch (ConnectTimeoutException e) {
                Tracer.exception(e);
            } catch (IOException e) {
                Tracer.exception(e);
                throw e;
            }
        }

        // Plain path, used when there is no IP rewrite or after a swallowed connect failure,
        // traced under the original request.
        try {
            return getResponseInfo(client.execute(getRequestInfo(request)));
        } catch (IOException e) {
            Tracer.exception(e);
            throw e;
        }
    }

    @ReplaceCallSite
    public static HttpResponse execute(HttpClient client, HttpUriRequest request, HttpContext httpContext) throws IOException {
        RequestWrapper clientHttpUriRequest = httpDnsAndWrapRequest(client, request, false);
        if (clientHttpUriRequest != null) {
            try {
                return getResponseInfo(client.execute(getRequestInfo(clientHttpUriRequest, request), httpContext));
            } catch(SocketException e) {
                Tracer.exception(e);
            } catch (ConnectTimeoutException e) {
                Tracer.exception(e);
            } catch (IOException e) {
                Tracer.exception(e);
                throw e;
            }
        }

        try {
            return getResponseInfo(client.execute(getRequestInfo(request), httpContext));
        } catch (IOException e) {
            Tracer.exception(e);
            throw e;
        }
    }

    @ReplaceCallSite
    public static HttpResponse execute(HttpClient client, HttpHost host, HttpRequest request) throws IOException {
        // The HttpModel carries both the IP-based host and the rewritten request.
        HttpModel httpModel = httpDnsAndWrapRequest(client, host, request, false);
        if (httpModel != null) {
            try {
                // getHttpHost is null when the caller passed a null host, and the rewritten
                // absolute URI then decides the target.
                return getResponseInfo(client.execute(httpModel.getHttpHost(), getRequestInfo(httpModel)));
            } catch(SocketException e) {
                Tracer.exception(e);
            } catch (ConnectTimeoutException e) {
                Tracer.exception(e);
            } catch (IOException e) {
                Tracer.exception(e);
                throw e;
            }
        }

        try {
            return getResponseInfo(client.execute(host, getRequestInfo(host, request)));
        } catch (IOException e) {
            Tracer.exception(e);
            throw e;
        }
    }

    @ReplaceCallSite
    public static HttpResponse execute(HttpClient client, HttpHost host, HttpRequest request, HttpContext httpContext) throws IOException {
        HttpModel httpModel = httpDnsAndWrapRequest(client, host, request, false);
        if (httpModel != null) {
            try {
                return getResponseInfo(client.execute(httpModel.getHttpHost(), getRequestInfo(httpModel), httpContext));
            } catch(SocketException e) {
                Tracer.exception(e);
            } catch (ConnectTimeoutException e) {
                Tracer.exception(e);
            } catch (IOException e) {
                Tracer.exception(e);
                throw e;
            }
        }

        try {
            return getResponseInfo(client.execute(host, getRequestInfo(host, request), httpContext));
        } catch (IOException e) {
            Tracer.exception(e);
            throw e;
        }
    }

    @ReplaceCallSite
    public static <T> T execute(HttpClient client, HttpUriRequest request, ResponseHandler<? extends T> handler) throws IOException, ClientProtocolException {
        // Passing true runs the lookup on Dns.threadPool and waits at most 2000 ms for it.
        RequestWrapper clientHttpUriRequest = httpDnsAndWrapRequest(client, request, true);
        if (clientHttpUriRequest != null) {
            try {
                // With a handler the client passes the response to the handler and returns the
                // handler's result, so the response is seen through ResponseHandlerImpl.wrap
                // instead of getResponseInfo.
                return client.execute(getRequestInfo(clientHttpUriRequest, request), wrapHandler(handler));
            } catch(SocketException e) {
                Tracer.exception(e);
            } catch (ConnectTimeoutException e) {
                Tracer.exception(e);
            } catch (IOException e) {
                Tracer.exception(e);
                throw e;
            }
        }
        try {
            return client.execute(getRequestInfo(request), wrapHandler(handler));
        } catch (ClientProtocolException e) {
            Tracer.exception(e);
            throw e;
        } catch (IOException e) {
            Tracer.exception(e);
            throw e;
        }
    }

    @ReplaceCallSite
    public static <T> T execute(HttpClient client, HttpUriRequest request, ResponseHandler<? extends T> handler, HttpContext httpContext) throws IOException, ClientProtocolException {
        RequestWrapper clientHttpUriRequest = httpDnsAndWrapRequest(client, request, true);
        if (clientHttpUriRequest != null) {
            try {
                return client.execute(getRequestInfo(clientHttpUriRequest, request), wrapHandler(handler), httpContext);
            } catch(SocketException e) {
                Tracer.exception(e);
            } catch (ConnectTimeoutException e) {
                Tracer.exception(e);
            } catch (IOException e) {
                Tracer.exception(e);
                throw e;
            }
        }
        try {
            return client.execute(getRequestInfo(request), wrapHandler(handler), httpContext);
        } catch (ClientProtocolException e) {
            Tracer.exception(e);
            throw e;
        } catch (IOException e) {
            Tracer.exception(e);
            throw e;
        }
    }

    @ReplaceCallSite
    public static <T> T execute(HttpClient client, HttpHost host, HttpRequest request, ResponseHandler<? extends T> handler) throws IOException, ClientProtocolException {
        HttpModel httpModel = httpDnsAndWrapRequest(client, host, request, true);
        if (httpModel != null) {
            try {
                return client.execute(httpModel.getHttpHost(), getRequestInfo(httpModel), wrapHandler(handler));
            } catch(SocketException e) {
                Tracer.exception(e);
            } catch (ConnectTimeoutException e) {
                Tracer.exception(e);
            } catch (IOException e) {
                Tracer.exception(e);
                throw e;
            }
        }
        try {
            return client.execute(host, getRequestInfo(host, request), wrapHandler(handler));
        } catch (ClientProtocolException e) {
            Tracer.exception(e);
            throw e;
        } catch (IOException e) {
            Tracer.exception(e);
            throw e;
        }
    }

    @ReplaceCallSite
    public static <T> T execute(HttpClient client, HttpHost host, HttpRequest request, ResponseHandler<? extends T> handler, HttpContext httpContext) throws IOException, ClientProtocolException {
        HttpModel httpModel = httpDnsAndWrapRequest(client, host, request, true);
        if (httpModel != null) {
            try {
                return client.execute(httpModel.getHttpHost(), getRequestInfo(httpModel), wrapHandler(handler), httpContext);
            } catch(SocketException e) {
                Tracer.exception(e);
            } catch (ConnectTimeoutException e) {
                Tracer.exception(e);
            } catch (IOException e) {
                Tracer.exception(e);
                throw e;
            }
        }
        try {
            return client.execute(host, getRequestInfo(host, request), wrapHandler(handler), httpContext);
        } catch (ClientProtocolException e) {
            Tracer.exception(e);
            throw e;
        } catch (IOException e) {
            Tracer.exception(e);
            throw e;
        }
    }

    /**
     * Tracer.requestStart is keyed by the request's hashCode. When it returns false, nothing is
     * recorded and the entity is not wrapped, but the request is still returned for sending.
     */
    private static HttpUriRequest getRequestInfo(HttpUriRequest request) {
        if (Tracer.requestStart(request.hashCode())) {
            Tracer.url(request.getURI().toString());
            for (Header header : request.getAllHeaders()) {
                Tracer.requestHeader(header.getName(), header.getValue());
            }
            wrapRequestEntity(request);
        }
        return request;
    }

    /**
     * The recorded URL is the caller's original one, and the recorded IP is the host part of the
     * rewritten URI.
     */
    private static HttpUriRequest getRequestInfo(HttpUriRequest request, HttpUriRequest originalRequest) {
        if (Tracer.requestStart(request.hashCode())) {
            Tracer.url(originalRequest.getURI().toString());
            Tracer.ip(request.getURI().getHost());
            for (Header header : request.getAllHeaders()) {
                Tracer.requestHeader(header.getName(), header.getValue());
            }
            wrapRequestEntity(request);
        }
        return request;
    }

    private static HttpRequest getRequestInfo(HttpHost host, HttpRequest request) {
        if (Tracer.requestStart(request.hashCode())) {
            String url = null;
            RequestLine requestLine = request.getRequestLine();
            if (requestLine != null) {
                String requestUri = requestLine.getUri();
                // A URI counts as absolute only when "://" occurs within its first 10 characters,
                // so any URI shorter than 10 characters is treated as relative.
                boolean isAbsolute = requestUri != null
                        && requestUri.length() >= 10
                        && requestUri.substring(0, 10).indexOf("://") >= 0;

                if (!isAbsolute && requestUri != null && host != null) {
                    String urlPrefix = host.toURI().toString();
                    url = urlPrefix + ((!urlPrefix.endsWith("/") && !requestUri.startsWith("/")) ? "/" : "") + requestUri;
                } else if (isAbsolute) {
                    url = requestUri;
                }
            }
            // A relative URI with no host yields no URL, and only the headers are recorded.
            if(url != null) {
                Tracer.url(url);
            }
            for (Header header : request.getAllHeaders()) {
                Tracer.requestHeader(header.getName(), header.getValue());
            }
            wrapRequestEntity(request);
        }
        return request;
    }

    /**
     * The recorded URL is the URL before the rewrite, and the IP is the first resolved address
     * stored in the model.
     */
    private static HttpRequest getRequestInfo(HttpModel httpModel) {
        HttpRequest httpRequest = httpModel.getHttpRequest();
        if (Tracer.requestStart(httpRequest.hashCode())) {
            Tracer.url(httpModel.getUrl());
            Tracer.ip(httpModel.getIp());
            for (Header header : httpRequest.getAllHeaders()) {
                Tracer.requestHeader(header.getName(), header.getValue());
            }
            wrapRequestEntity(httpRequest);
        }
        return httpRequest;
    }

    /**
     * Public, so the same tracing can be applied to responses obtained elsewhere. responseEnd is
     * marked before the status and headers are recorded.
     */
    public static HttpResponse getResponseInfo(HttpResponse response) {
        Tracer.responseEnd();
        Tracer.status(response.getStatusLine().getStatusCode());

        Header[] headers = response.getAllHeaders();
        for (Header header : headers) {
            Tracer.responseHeader(header.getName(), header.getValue());
        }

        // Only the first Content-Length value is used, e.g. "512" records 512 bytes and ends the
        // read at once, while an unparsable value ends the read with no byte count.
        Header[] contentLenths = response.getHeaders("Content-Length");
        if (contentLenths != null && contentLenths.length > 0) {
            try {
                long contentLength = Long.parseLong(contentLenths[0].getValue());
                Tracer.bytesReceived(contentLength);
                Tracer.readEnd();
            } catch (NumberFormatException ex) {
                Tracer.readEnd();
            }
        } else {
            // Without Content-Length, a present entity is replaced by HttpResponseEntityImpl with
            // length -1 and readEnd is not called here. A response with neither a length nor an
            // entity gets neither step.
            if (response.getEntity() != null) {
                response.setEntity(new HttpResponseEntityImpl(response.getEntity(), -1));
            }
        }

        return response;
    }

    /**
     * Only entity-enclosing requests such as POST or PUT with a non-null body get their entity
     * replaced by HttpRequestEntityImpl, and other requests are left as they are.
     */
    private static void wrapRequestEntity(HttpRequest request) {
        if (request instanceof HttpEntityEnclosingRequest) {
            HttpEntityEnclosingRequest entityEnclosingRequest = (HttpEntityEnclosingRequest) request;
            if (entityEnclosingRequest.getEntity() != null) {
                entityEnclosingRequest.setEntity(new HttpRequestEntityImpl(entityEnclosingRequest.getEntity()));
            }
        }
    }

    private static <T> ResponseHandler<? extends T> wrapHandler(ResponseHandler<? extends T> handler) {
        return ResponseHandlerImpl.wrap(handler);
    }

    /**
     * A class name starting with the Apache HTTP package prefix has every occurrence of that
     * prefix replaced by the relocated prefix before loading. Other names pass through unchanged,
     * and a null name throws NullPointerException.
     */
    @ReplaceCallSite(isStatic = true, scope = "java.lang.Class")
    public static Class forName(String className)
            throws ClassNotFoundException {
        if (className.startsWith("org.apache.http")) {
            className = className.replace("org.apache.http", "com.netease.mam.org.apache.http");
        }
        return Class.forName(className);
    }

    /**
     * Same rewrite as the one-argument form, with the caller's initialize flag and class loader
     * passed through.
     */
    @ReplaceCallSite(isStatic = true, scope = "java.lang.Class")
    public static Class forName(String className, boolean shouldInitialize, ClassLoader classLoader)
            throws ClassNotFoundException {
        if (className.startsWith("org.apache.http")) {
            className = className.replace("org.apache.http", "com.netease.mam.org.apache.http");
        }
        return Class.forName(className, shouldInitialize, classLoader);
    }

    /**
     * Same URL rebuilding as getRequestInfo(HttpHost, HttpRequest), but it records nothing and
     * returns null when no URL can be formed.
     */
    private static String getUrl(HttpHost host, HttpRequest httpRequest) {
        String url = null;
        RequestLine requestLine = httpRequest.getRequestLine();
        if (requestLine != null) {
            String requestUri = requestLine.getUri();
            boolean isAbsolute = requestUri != null
                    && requestUri.length() >= 10 && requestUri.substring(0, 10).contains("://");
            if (!isAbsolute && requestUri != null && host != null) {
                String urlPrefix = host.toURI().toString();
                url = urlPrefix + ((!urlPrefix.endsWith("/") && !requestUri.startsWith("/")) ? "/" : "") + requestUri;
            } else if (isAbsolute) {
                url = requestUri;
            }
        }
        return url;
    }

    /**
     * Entity-enclosing requests get EntityEnclosingRequestWrapper so the body goes with the copy.
     * Setting the URI on the wrapper leaves the original request's URI alone, so the fallback path
     * still targets the hostname.
     */
    private static RequestWrapper wrapRequest(final HttpRequest request) throws ProtocolException {
        return (request instanceof HttpEntityEnclosingRequest) ? new EntityEnclosingRequestWrapper((HttpEntityEnclosingRequest) request) :
                new RequestWrapper(request);
    }

    /**
     * Returns a wrapped copy aimed at the first resolved IP, or null in every case where the
     * rewrite can't be made, and null tells the caller to send the original request.
     */
    private static RequestWrapper httpDnsAndWrapRequest(HttpClient client, HttpUriRequest request,
                                                 boolean isAsync) {
        if (MamAgent.get() == null || MamAgent.get().getConfig().getDns() == null) {
            return null;
        }
        // A request with no URI can't be rewritten.
        if (client == null || request == null || request.getURI() == null) {
            return null;
        }
        final String hostName = request.getURI().getHost();
        // Hosts that are already IP literals need no lookup.
        if (hostName == null || DnsUtils.isIp(hostName)) {
            return null;
        }

        List<String> ips = null;
        if (isAsync) {
            // The lookup task reads the resolver from MamAgent when it runs on the pool thread,
            // not when it is submitted.
            Future<List<String>> future = Dns.threadPool.submit(new Callable<List<String>>() {
                @Override
                public List<String> call() throws Exception {
                    return MamAgent.get().getConfig().getDns().lookup(hostName);
                }
            });
            // A timeout, interruption or lookup failure is printed and leaves ips null, which
            // leads to the null return below.
            try {
                ips = future.get(2000, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ips = MamAgent.get().getConfig().getDns().lookup(hostName);
        }

        // Only the first address is used.
        if (ips == null || ips.size() == 0 || ips.get(0) == null) {
            return null;
        }

        String url = request.getURI().toString();
        String ipsUrl = url.replaceFirst(hostName, ips.get(0));

        RequestWrapper clientHttpUriRequest = null;
        try {
            clientHttpUriRequest = wrapRequest(request);
            clientHttpUriRequest.setURI(new URI(ipsUrl));
            int port = request.getURI().getPort();
            // A port of -1 means the URI has no explicit port, so Host is just the name. Otherwise
            // it becomes e.g. example.com:8443.
            clientHttpUriRequest.setHeader("Host", port == -1 ? hostName : hostName + ":" + port);

            String scheme = request.getURI().getScheme();
            // For https, a socket factory with a null KeyStore and a verifier for the original
            // hostname is registered under "https" on port 443 in the client's scheme registry.
            // This replaces the existing entry for that scheme and affects every later request
            // made with this client.
            if (scheme != null && scheme.equals("https")) {
                SSLSocketFactory sslSocketFactory = new SSLSocketFactory((KeyStore) null);
                sslSocketFactory.setHostnameVerifier(new HttpClientHostnameVerifier(hostName));

                client.getConnectionManager().getSchemeRegistry().register(
                        new Scheme(scheme, sslSocketFactory, 443));
            }

        } catch (ProtocolException e) {
            e.printStackTrace();
            clientHttpUriRequest = null;
        } catch (URISyntaxException e) {
            e.printStackTrace();
            clientHttpUriRequest = null;
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            clientHttpUriRequest = null;
        }

        return clientHttpUriRequest;
    }

    /**
     * Variant for a separate HttpHost. It builds the full URL with getUrl and parses it with
     * java.net.URL, and it returns null on every failure, including a lookup timeout.
     */
    private static HttpModel httpDnsAndWrapRequest(HttpClient client, HttpHost host, HttpRequest request,
                                            boolean isAsync) {
        if (MamAgent.get() == null || MamAgent.get().getConfig().getDns() == null) {
            return null;
        }
        if (client == null || request == null) {
            return null;
        }

        String url = getUrl(host, request);
        if (url == null) {
            return null;
        }

        try {
            URL netUrl = new URL(url);
            final String hostName = netUrl.getHost();
            if (hostName == null || DnsUtils.isIp(hostName)) {
                return null;
            }

            List<String> ips = null;
            if (isAsync) {
                Future<List<String>> future = Dns.threadPool.submit(new Callable<List<String>>() {
                    @Override
                    public List<String> call() throws Exception {
                        return MamAgent.get().getConfig().getDns().lookup(hostName);
                    }
                });
                ips = future.get(2000, TimeUnit.MILLISECONDS);
            } else {
                ips = MamAgent.get().getConfig().getDns().lookup(hostName);
            }

            if (ips == null || ips.size() == 0 || ips.get(0) == null) {
                return null;
            }

            // The new host keeps the original port and scheme name with the IP as its name. It is
            // null when the caller gave no host.
            final HttpHost newHost = host == null ? null : new HttpHost(ips.get(0), host.getPort(), host.getSchemeName());

            // Same first-occurrence text replacement as in the other variant, applied to the
            // rebuilt full URL.
            String httpDnsUrl = url.replaceFirst(hostName, ips.get(0));

            RequestWrapper clientHttpUriRequest = wrapRequest(request);
            clientHttpUriRequest.setURI(new URI(httpDnsUrl));
            // netUrl.getPort() is -1 when the URL gives no port, and then Host carries only the
            // name.
            int port = netUrl.getPort();
            clientHttpUriRequest.setHeader("Host", port == -1 ? hostName : hostName + ":" + port);

            String scheme = netUrl.getProtocol();
            if (scheme != null && scheme.equals("https")) {
                SSLSocketFactory sslSocketFactory = new SSLSocketFactory((KeyStore) null);
                sslSocketFactory.setHostnameVerifier(new HttpClientHostnameVerifier(hostName));

                client.getConnectionManager().getSchemeRegistry().register(
                        new Scheme(scheme, sslSocketFactory, 443));
            }

            // Bundles the IP host, the rewritten request, the URL before the rewrite and the
            // chosen IP for the execute overloads and getRequestInfo(HttpModel).
            return new HttpModel(newHost, clientHttpUriRequest, url, ips.get(0));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Holder whose fields are set only in the constructor and read through the getters.
     */
    static class HttpModel {

        private HttpHost host;
        private HttpRequest request;
        private String url;
        private String ip;

        HttpModel(HttpHost host, HttpRequest request, String url, String ip) {
            this.host = host;
            this.request = request;
            this.url = url;
            this.ip = ip;
        }

        HttpHost getHttpHost() {
            return host;
        }

        HttpRequest getHttpRequest() {
            return request;
        }

        String getUrl() {
            return url;
        }

        String getIp() {
            return ip;
        }
    }

    /**
     * Used by both openConnection overloads and by OkHttp1Instrumentation. The lookup runs on the
     * calling thread, and each failure returns null: no resolver, an IP literal host, no
     * addresses, or an unparsable result.
     */
    public static URL httpDns(URL url) {
        if (url == null || MamAgent.get() == null || MamAgent.get().getConfig().getDns() == null) {
            return null;
        }

        final String hostName = url.getHost();
        if (hostName == null || DnsUtils.isIp(hostName)) {
            return null;
        }

        List<String> ips = MamAgent.get().getConfig().getDns().lookup(hostName);
        if (ips == null || ips.size() == 0 || ips.get(0) == null) {
            return null;
        }

        String oldUrlStr = url.toString();
        // Swaps the first occurrence of the hostname in the URL text for the first resolved
        // address, keeping the scheme, port, path and query.
        String httpDnsUrlStr = oldUrlStr.replaceFirst(hostName, ips.get(0));
        URL httpDnsUrl = null;
        try {
            httpDnsUrl = new URL(httpDnsUrlStr);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return httpDnsUrl;
    }

}
