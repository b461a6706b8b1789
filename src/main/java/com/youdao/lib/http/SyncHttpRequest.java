/*
 * Runs one prepared HTTP request on a given client as a Callable, so an executor can run it and
 * return the raw response.
 */
package com.youdao.lib.http;

import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 同步执行 HTTP 请求
 * 
 * */
public class SyncHttpRequest implements Callable<HttpResponse> {

	private DefaultHttpClient client;
	private HttpUriRequest request;

	public SyncHttpRequest(DefaultHttpClient client, HttpUriRequest request) {
		this.client = client;
		this.request = request;
	}

	@Override
	public HttpResponse call() throws Exception {
		// Empties the client's cookie store first, so cookies left by earlier requests on this
		// shared client are not sent.
		client.getCookieStore().clear();
		return client.execute(request);
	}

}
