/*
 * Replaces OkHttp's open(URL) in the same way as HttpInstrumentation.openConnection does. It opens
 * the original connection and, when httpDns yields an IP URL, a second connection through the same
 * client that carries the original Host header and an HTTPS verifier. Both connections are
 * returned together inside the matching extension wrapper.
 */
package com.netease.mam.agent.android.instrumentation;

import com.netease.mam.agent.http.HttpURLConnectionExtension;
import com.netease.mam.agent.http.HttpsHostnameVerifier;
import com.netease.mam.agent.http.HttpsURLConnectionExtension;
import com.squareup.okhttp.OkHttpClient;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class OkHttp1Instrumentation {

    @ReplaceCallSite
    public static HttpURLConnection open(OkHttpClient client, URL url) {
        HttpURLConnection urlConnection = client.open(url);
        URL ipUrl = HttpInstrumentation.httpDns(url);

        if (urlConnection instanceof HttpsURLConnection) {
            HttpsURLConnection ipUrlConnection = null;
            if (ipUrl != null) {
                String host = url.getHost();
                ipUrlConnection = (HttpsURLConnection) client.open(ipUrl);
                ipUrlConnection.setRequestProperty("Host", host);
                ipUrlConnection.setHostnameVerifier(new HttpsHostnameVerifier(host));
            }
            return new HttpsURLConnectionExtension((HttpsURLConnection) urlConnection, ipUrlConnection);
        } else if (urlConnection != null) {
            HttpURLConnection ipUrlConnection = null;
            if (ipUrl != null) {
                ipUrlConnection = client.open(ipUrl);
                ipUrlConnection.setRequestProperty("Host", url.getHost());
            }
            return new HttpURLConnectionExtension(urlConnection, ipUrlConnection);
        }
        return null;
    }


}
