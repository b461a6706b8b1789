/*
 * Verifies a TLS session against the host given at construction, ignoring the hostname passed in,
 * using the platform's default HttpsURLConnection verifier.
 */
package com.netease.mam.agent.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpsHostnameVerifier implements HostnameVerifier{

	private String host;

	public HttpsHostnameVerifier(String host) {
		this.host = host;
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
	}

}
