/*
 * Opens URL connections through an OkUrlFactory and wraps them in the agent's connection types.
 * When HttpInstrumentation.httpDns returns a URL, it also opens a second connection to that URL.
 * The second connection keeps the original host in its Host header, and for HTTPS it gets a
 * verifier built from that host. Other protocols, and HTTPS connections that are not
 * HttpsURLConnection instances, are returned unwrapped.
 */
package com.netease.mam.agent.android.instrumentation;

import com.netease.mam.agent.http.HttpURLConnectionExtension;
import com.netease.mam.agent.http.HttpsHostnameVerifier;
import com.netease.mam.agent.http.HttpsURLConnectionExtension;
import com.squareup.okhttp.OkUrlFactory;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class OkUrlConnectionInstrument {

    @ReplaceCallSite(scope = "com/squareup/okhttp/OkUrlFactory")
    public static HttpURLConnection open(OkUrlFactory receiver,URL url){
        HttpURLConnection connection = receiver.open(url);
        String protocol = url.getProtocol();
        // A null result means there is no alternate URL, and the wrapper then receives null as its
        // second connection.
        URL ipUrl = HttpInstrumentation.httpDns(url);
        if (protocol.equals("http")) {
            HttpURLConnection ipConn = null;
            if(ipUrl!=null) {
                ipConn = receiver.open(ipUrl);
                ipConn.setRequestProperty("Host", url.getHost());
            }
            connection = new HttpURLConnectionExtension(connection,ipConn);
        }
        else if (protocol.equals("https") && (connection instanceof HttpsURLConnection)) {
            HttpsURLConnection ipConn = null;
            if(ipUrl!=null) {
                String host = url.getHost();
                // The cast assumes that opening the https ipUrl yields an HttpsURLConnection, as
                // the original connection did.
                ipConn = (HttpsURLConnection)receiver.open(ipUrl);
                ipConn.setRequestProperty("Host", host);
                // The verifier is built from the original host rather than from the address in
                // ipUrl.
                ipConn.setHostnameVerifier(new HttpsHostnameVerifier(host));
            }
            connection = new HttpsURLConnectionExtension((HttpsURLConnection) connection,ipConn);
        }
        return connection;
    }

}
