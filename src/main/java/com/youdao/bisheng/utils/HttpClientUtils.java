/*
 * Shares one Apache HttpClient built on a thread-safe connection pool and offers helpers for
 * timeouts, proxies and cookies. executeRequest sends a request through the monitoring wrapper,
 * and getStreamFromHttpResponse turns a 200 response into a body stream, unwrapped from gzip where
 * needed; any other status throws WebApiException. setApn sets or clears the proxy from the
 * carrier's preferred access point when the device is not on Wi-Fi.
 */
package com.youdao.bisheng.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.mam.agent.android.instrumentation.HttpInstrumentation;
import com.youdao.bisheng.web.WebApiException;
import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.common.User;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressWarnings("deprecation")
public class HttpClientUtils {
	/**
	 * Created lazily by getHttpClient and then shared by all callers.
	 */
	private static HttpClient client = null;

	/**
	 * Synchronized so concurrent first calls build only one client; expired pooled connections are
	 * closed on every call.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (client == null) {
			client = getThreadSafeClient();
		}
		// Ensure connection pool clean up
		client.getConnectionManager().closeExpiredConnections();
		return client;
	}

	/**
	 * The first client only lends its default parameters and scheme registry; the returned client
	 * uses the thread-safe pool so threads can share it.
	 */
	public static HttpClient getThreadSafeClient() {
		HttpClient client = new DefaultHttpClient();
		ClientConnectionManager mgr = client.getConnectionManager();
		HttpParams params = client.getParams();
		client = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
				mgr.getSchemeRegistry()), params);
		return client;
	}

	public static void setTimeout(HttpClient client, int timeoutMillis) {
		HttpParams params = client.getParams();
		setTimeout(params, timeoutMillis);
	}

	/**
	 * The same value serves as both connect timeout and socket read timeout.
	 */
	public static void setTimeout(HttpParams params, int timeoutMillis) {
		HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
		HttpConnectionParams.setSoTimeout(params, timeoutMillis);
	}

	public static void clearPorxy(HttpClient client) {
		HttpParams params = client.getParams();
		params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
	}

	/**
	 * Add a proxy for client.
	 */
	public static void addProxy(HttpClient client, String proxy, int port) {
		HttpHost mProxy = new HttpHost(proxy, port);
		HttpParams httpParams = client.getParams();
		httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, mProxy);
	}

	/**
	 * Built once by the static setApn and reused on later calls.
	 */
	private static HttpApnSetting apnSetting;

	/**
	 * Expired connections are closed before each request. On an IOException the request is aborted
	 * so its connection goes back to the pool, and the exception is rethrown.
	 */
	public static final HttpResponse executeRequest(HttpClient client,
			HttpUriRequest request) throws IOException {
		HttpResponse httpResponse;
		try {
			client.getConnectionManager().closeExpiredConnections();
			// A client that is not null always passes this test, so the instrumented path is
			// taken.
			if (client instanceof HttpClient) {
				httpResponse = HttpInstrumentation.execute(
						client, request);
			} else {
				httpResponse = client.execute(request);
			}

		} catch (IOException e) {
			request.abort();
			throw e;
		}

		return httpResponse;
	}

	public static InputStream getStreamFromHttpResponse(HttpResponse response)
            throws Exception {
    	InputStream result = null;
        StatusLine httpStatus = response.getStatusLine();
        YLog.d("HttpClientUtils", "The request http code is " + httpStatus.getStatusCode());
        // Only status 200 yields a stream; the caller must close it.
        if (httpStatus.getStatusCode() == 200) {
        	result = response.getEntity().getContent();
            Header ceHeader = response.getFirstHeader("Content-Encoding");
            if (ceHeader!=null) { 
            	// The body is wrapped for decompression only when the server declares gzip
            	// encoding.
            	if("gzip".equalsIgnoreCase(ceHeader.getValue())) {
            		result =  new GZIPInputStream(result); 
            	}
            }
        } else {
            // The body of a failed response is consumed so the pooled connection can be reused.
            if (response.getEntity() != null) {
                response.getEntity().consumeContent();
            }

            throw new WebApiException(httpStatus.getStatusCode());
        }
        
        return result;
    }
	
	/**
	 * Reads the preferred access point from the telephony provider to choose a proxy.
	 */
	public static class HttpApnSetting{
		private static final Uri APN_URI = Uri.parse("content://telephony/carriers/preferapn");
		private static final String[] APN_PROJECTION = { "apn", "proxy","port" };
		
		private ConnectivityManager connectionManager;
		/**
		 * Held weakly, so this cached object does not keep the context alive; a query after the
		 * context is gone returns null.
		 */
		private WeakReference<Context> contextRef;
		
		public HttpApnSetting(Context AppContext){
			contextRef=new WeakReference<Context>(AppContext);
			connectionManager=(ConnectivityManager)AppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		
		public void setApn(HttpClient client) {
			boolean needProxy=false;
			Cursor apnCursor = null;
			try{
				NetworkInfo info = connectionManager.getActiveNetworkInfo();
				// A null network counts as not Wi-Fi, so the access point table is still queried.
				if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
					apnCursor = queryApnCursor();
					if (apnCursor != null && apnCursor.moveToFirst()) {
						String apn = apnCursor.getString(0);
						String proxy = apnCursor.getString(1);
						String port = apnCursor.getString(2);
						YLog.d(this,"The apn is "+apn+", and the proxy is "+proxy+", at port "+port);
						if(!TextUtils.isEmpty(proxy)){
							// Port 80 is used when the access point names a proxy but no port; a
							// port that is not a number throws, and the cursor is still closed.
							int portNum = 80;
							if(!TextUtils.isEmpty(port)){
								portNum = Integer.parseInt(port);
							}
							HttpClientUtils.addProxy(client,proxy,portNum);
							needProxy=true;
						}
					}
				}
				
				// Clearing here removes a proxy left by an earlier mobile connection, for example
				// after moving to Wi-Fi.
				if(!needProxy){
					HttpClientUtils.clearPorxy(client);
				}
			}finally{
				close(apnCursor);
			}
		}
		
		private void close(Cursor apnCursor) {
			if(apnCursor!=null)
				try {
					apnCursor.close();
				} catch (Exception e) {
					YLog.e(this, "", e);
				}
		}
		
		/**
		 * A SecurityException from reading the access point table is logged and treated as no
		 * access point.
		 */
		private Cursor queryApnCursor(){
			Context context=contextRef.get();
			
			if(context!=null){
				try {
					return context.getContentResolver().query(APN_URI, APN_PROJECTION, null, null, null);
				} catch (SecurityException e) {
					YLog.e(this, "", e);
				}
			}
			
			return null;
		}
	}
	
    /**
     * Does nothing when the application context is null, leaving the client's proxy as it was.
     */
    public static void setApn(HttpClient httpClient){
    	if(apnSetting == null){
    		Context context=DictApplication.getInstance().getApplicationContext();
    		if(context==null){
    			return;
    		}
    		
    		apnSetting = new HttpApnSetting(context);
    	}
    	
    	apnSetting.setApn(httpClient);
	}

    /**
     * Adds the signed-in user's cookie to the request; a request of a user not signed in goes as
     * it is.
     */
    public static <T extends HttpUriRequest> T addUserCookie(T request) {
        String cookie = User.getInstance().getCookieString();
        if (cookie != null) {
            request.addHeader("Cookie", cookie);
        }
        return request;
    }
}
