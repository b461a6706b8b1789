/*
 * Verifies TLS hostnames for Apache HttpClient against one host fixed at construction, not the
 * hostname each call passes in. Session and socket checks go to the platform's default
 * HttpsURLConnection verifier, and the socket form turns a false result into an SSLException.
 * Certificate and name-list checks go to a shared browser-compatible verifier from HttpClient.
 */
package com.netease.mam.agent.http;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;

public class HttpClientHostnameVerifier implements X509HostnameVerifier{

	private static final X509HostnameVerifier CERT_VERIFIER = new BrowserCompatHostnameVerifier();

	private String host;

	public HttpClientHostnameVerifier(String host) {
		this.host = host;
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
	}

	@Override
	public void verify(String hostname, SSLSocket ssl) throws IOException {
		// Calling getSession on an SSLSocket starts the handshake if it has not yet run, so this
		// check can block on the network.
		if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, ssl.getSession())) {
			throw new SSLException("hostname in certificate didn't match: <" + host + ">");
		}
	}

	@Override
	public void verify(String host, X509Certificate cert) throws SSLException {
		CERT_VERIFIER.verify(this.host, cert);
	}

	@Override
	public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
		CERT_VERIFIER.verify(this.host, cns, subjectAlts);
	}
}
