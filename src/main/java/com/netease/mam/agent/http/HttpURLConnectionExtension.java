/*
 * Wraps a primary HttpURLConnection and an optional second connection for the same request, and
 * reports each request to Tracer. The overridden setters copy each setting to both connections.
 * Most calls that need a response try the second connection once and, if it answers, make it the
 * connection every later call goes to; socket errors or an absent response fall back to the
 * primary one. Tracing runs in order: request start with URL and headers, then status and response
 * headers, then byte counts when counting streams finish. Three flags keep each part from being
 * reported more than once.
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
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HttpURLConnectionExtension extends HttpURLConnection {

	/**
	 * Every getter delegates here. After a successful IP attempt this field points at ipImpl, so
	 * from then on all calls, including disconnect and toString, go to the IP connection.
	 */
	private HttpURLConnection impl;
	/**
	 * May be null, in which case the IP attempt is skipped and only impl is used.
	 */
	private HttpURLConnection ipImpl;
	/**
	 * Keeps the request start, URL and request headers from being traced again once a trace has
	 * begun for this wrapper.
	 */
	private boolean gotRequestInfo;
	/**
	 * Status and response headers are traced on the first call to getResponseInfo only.
	 */
	private boolean gotResponseHeaders;
	/**
	 * Byte counts are reported at most once, whether they come from a finished stream or from
	 * Content-Length.
	 */
	private boolean gotBytesReceived;

	/**
	 * Set on the first response-producing call whether or not ipImpl exists or succeeds, so the IP
	 * connection is tried at most once per wrapper.
	 */
	private boolean ipConnected;
	
	public HttpURLConnectionExtension(HttpURLConnection impl, HttpURLConnection ipImpl) {
		// The superclass gets the URL of the original connection; later getURL calls still go to
		// impl, which may be the IP connection by then.
		super(impl.getURL());
		this.impl = impl;
		this.ipImpl = ipImpl;
		gotRequestInfo = false;
		gotResponseHeaders = false;
		gotBytesReceived = false;
		ipConnected = false;
	}
	
	@Override
	public void addRequestProperty(String field, String newValue) {
		// Each setting goes to both connections so whichever one ends up serving the request
		// carries it, since the choice is only made later.
		impl.addRequestProperty(field, newValue);
		if (ipImpl != null) {
			ipImpl.addRequestProperty(field, newValue);
		}
	}

	@Override
	public void disconnect() {
		// Ends the read trace before closing. streamComplete may also call readEnd for the same
		// request. An IP connection left after a fallback is closed too.
		Tracer.readEnd();
		impl.disconnect();
		// After a successful IP attempt impl and ipImpl are the same object, and the identity
		// check keeps it from being disconnected twice.
		if (ipImpl != null && ipImpl != impl) {
			ipImpl.disconnect();
		}
	}

	@Override
	public boolean usingProxy() {
		return impl.usingProxy();
	}

	@Override
	public void connect() throws IOException {
		// The IP connection is tried once first; on socket errors it falls back to the original connection
		if (!ipConnected) {
			ipConnected = true;
			if (ipImpl != null) {
				// Starts a trace keyed by the IP connection's hash, recording the original URL
				// plus the IP connection's host.
				getRequestInfo(ipImpl);
				try {
					ipImpl.connect();
					impl = ipImpl;
					// Marks the request as traced so a later getRequestInfo call does not start a
					// second trace for the same request.
					gotRequestInfo = true;
					return;
				} catch (java.net.SocketException e) {
					error(e);
				} catch (java.net.SocketTimeoutException e) {
					error(e);
				} catch (IOException e) {
					error(e);
					throw e;
				}
			}
		}
		
		// Reached when there is no IP connection, after a failed IP attempt, or on any later call;
		// the trace starts here only if none has started yet.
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

	@Override
	public Object getContent() throws IOException {
		Object object;

		if (!ipConnected) {
			ipConnected = true;
			if (ipImpl != null) {
				getRequestInfo(ipImpl);
				try {
					object = ipImpl.getContent();
					impl = ipImpl;
					gotRequestInfo = true;
					// getContentInfo wraps a returned InputStream so its bytes are counted, and
					// traces the response before returning.
					return getContentInfo(object);
				} catch (java.net.SocketException e) {
					error(e);
				} catch (java.net.SocketTimeoutException e) {
					error(e);
				} catch (IOException e) {
					error(e);
					throw e;
				}
			}
		}

		getRequestInfo();
		try {
			object = impl.getContent();
			return getContentInfo(object);
		} catch (IOException e) {
			error(e);
			throw e;
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getContent(Class[] types) throws IOException {
		Object object;
		
		if (!ipConnected) {
			ipConnected = true;
			if (ipImpl != null) {
				getRequestInfo(ipImpl);
				try {
					// Same try-once-then-fall-back pattern as getContent() with no arguments; the
					// types array is passed unchanged to whichever connection serves the call.
					object = ipImpl.getContent(types);
					impl = ipImpl;
					gotRequestInfo = true;
					return getContentInfo(object);
				} catch (java.net.SocketException e) {
					error(e);
				} catch (java.net.SocketTimeoutException e) {
					error(e);
				} catch (IOException e) {
					error(e);
					throw e;
				}
			}
		}

		getRequestInfo();
		try {
			object = impl.getContent(types);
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

		if (!ipConnected) {
			ipConnected = true;
			if (ipImpl != null) {
				getRequestInfo(ipImpl);
				stream = ipImpl.getErrorStream();
				// getErrorStream throws nothing, so a failure shows only as a null stream. A
				// response without an error body also gives null; it stays on the IP connection.
				if (stream != null || ipResponded()) {
					impl = ipImpl;
					gotRequestInfo = true;
				}
				if (stream != null) {
					// The IP connection is used here only when it returned a stream; if it
					// responded without an error body, impl has switched but the code below reads
					// the (null) error stream from it.
					CountingInputStream returnStream = new CountingInputStream(stream, true);
					getResponseInfo(returnStream);
					return returnStream;
				}
			}
		}

		getRequestInfo();
		try {
			// If wrapping or tracing fails, the exception is traced and the unwrapped error stream
			// is returned, which HttpURLConnection gives as null when there is no error body.
			stream = new CountingInputStream(impl.getErrorStream(), true);
			getResponseInfo((CountingInputStream) stream);
		} catch (Exception e) {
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
		int responseCode;

		if (!ipConnected) {
			ipConnected = true;
			if (ipImpl != null) {
				getRequestInfo(ipImpl);
				try {
					responseCode = ipImpl.getResponseCode();
					impl = ipImpl;
					gotRequestInfo = true;
					// A null stream means only the status, headers and, if Content-Length is set,
					// the byte count are traced here.
					getResponseInfo(null);
					return responseCode;
				} catch (java.net.SocketException e) {
					error(e);
				} catch (java.net.SocketTimeoutException e) {
					error(e);
				} catch (IOException e) {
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

	@Override
	public String getResponseMessage() throws IOException {
		String message;

		if (!ipConnected) {
			ipConnected = true;
			if (ipImpl != null) {
				getRequestInfo(ipImpl);
				try {
					message = ipImpl.getResponseMessage();
					impl = ipImpl;
					gotRequestInfo = true;
					getResponseInfo(null);
					return message;
				} catch (java.net.SocketException e) {
					error(e);
				} catch (java.net.SocketTimeoutException e) {
					error(e);
				} catch (IOException e) {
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
		if (ipImpl != null) {
			ipImpl.setChunkedStreamingMode(chunkLength);
		}
	}

	@Override
	public void setFixedLengthStreamingMode(int contentLength) {
		impl.setFixedLengthStreamingMode(contentLength);
		if (ipImpl != null) {
			ipImpl.setFixedLengthStreamingMode(contentLength);
		}
	}

	@Override
	public void setInstanceFollowRedirects(boolean followRedirects) {
		impl.setInstanceFollowRedirects(followRedirects);
		if (ipImpl != null) {
			ipImpl.setInstanceFollowRedirects(followRedirects);
		}
	}

	@Override
	public void setRequestMethod(String method) throws ProtocolException {
		try {
			// A ProtocolException from either connection is traced and rethrown; if impl rejects
			// the method, ipImpl is never updated.
			impl.setRequestMethod(method);
			if (ipImpl != null) {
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
		
		if (!ipConnected) {
			ipConnected = true;
			if (ipImpl != null) {
				getRequestInfo(ipImpl);
				// Header getters throw nothing, so a null result alone cannot tell a failed IP
				// connection from an absent field; ipResponded settles it.
				result = ipImpl.getHeaderField(pos);
				// A null result also means the field is absent, so it stays on the IP connection
				// when that connection responded.
				if (result != null || ipResponded()) {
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
		
		if (!ipConnected) {
			ipConnected = true;
			if (ipImpl != null) {
				getRequestInfo(ipImpl);
				result = ipImpl.getHeaderField(key);
				if (result != null || ipResponded()) {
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

	@Override
	public int getHeaderFieldInt(String field, int defaultValue) {
		// Unlike the other header getters, this one makes no IP attempt and leaves ipConnected
		// unchanged, so it reads from impl as it stands at the time of the call.
		getRequestInfo();
		int result = impl.getHeaderFieldInt(field, defaultValue);
		getResponseInfo(null);
		return result;
	}

	@Override
	public String getHeaderFieldKey(int posn) {
		String result;
		
		if (!ipConnected) {
			ipConnected = true;
			if (ipImpl != null) {
				getRequestInfo(ipImpl);
				result = ipImpl.getHeaderFieldKey(posn);
				if (result != null || ipResponded()) {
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

		if (!ipConnected) {
			ipConnected = true;
			if (ipImpl != null) {
				getRequestInfo(ipImpl);
				result = ipImpl.getHeaderFields();
				// Here an empty map, not ipResponded, decides the fallback: an IP connection that
				// returns no headers at all sends the call to the original connection.
				if (!result.isEmpty()) {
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
		InputStream stream;
		if (!ipConnected) {
			ipConnected = true;
			if (ipImpl != null) {
				getRequestInfo(ipImpl);
				try {
					stream = new CountingInputStream(ipImpl.getInputStream());
					impl = ipImpl;
					gotRequestInfo = true;
					getResponseInfo((CountingInputStream) stream);
					return stream;
				} catch (java.net.SocketException e) {
					error(e);
				} catch (java.net.SocketTimeoutException e) {
					error(e);
				} catch (IOException e) {
					error(e);
					// An IOException that is not a socket error means the IP connection answered,
					// for example with an error status for which getInputStream throws. The IP
					// connection is kept as impl so a following getErrorStream reads the body from
					// it.
					impl = ipImpl;
					gotRequestInfo = true;
					throw e;
				}
			}
		}

		getRequestInfo();
		try {
			stream = new CountingInputStream(impl.getInputStream());
		} catch (IOException e) {
			error(e);
			throw e;
		}
		getResponseInfo((CountingInputStream) stream);
		return stream;
	}

	@Override
	public long getLastModified() {
		return impl.getLastModified();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		OutputStream stream;
		if (!ipConnected) {
			ipConnected = true;
			if (ipImpl != null) {
				getRequestInfo(ipImpl);
				try {
					// The counting stream's listener reports bytes sent and ends the request trace
					// when the caller finishes writing the body.
					stream = new CountingOutputStream(ipImpl.getOutputStream());
					impl = ipImpl;
					gotRequestInfo = true;
					addStreamCompleteListener((CountingOutputStream) stream);
					return stream;
				} catch (java.net.SocketException e) {
					error(e);
				} catch (java.net.SocketTimeoutException e) {
					error(e);
				} catch (IOException e) {
					error(e);
					throw e;
				}
			}
		}

		getRequestInfo();
		try {
			stream = new CountingOutputStream(impl.getOutputStream());
		} catch (IOException e) {
			error(e);
			throw e;
		}
		addStreamCompleteListener((CountingOutputStream) stream);
		return stream;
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
		if (ipImpl != null) {
			ipImpl.setAllowUserInteraction(newValue);
		}
	}

	@Override
	public void setConnectTimeout(int timeoutMillis) {
		impl.setConnectTimeout(timeoutMillis);
		if (ipImpl != null) {
			ipImpl.setConnectTimeout(timeoutMillis);
		}
	}

	@Override
	public void setDefaultUseCaches(boolean newValue) {
		impl.setDefaultUseCaches(newValue);
		if (ipImpl != null) {
			ipImpl.setDefaultUseCaches(newValue);
		}
	}

	@Override
	public void setDoInput(boolean newValue) {
		impl.setDoInput(newValue);
		if (ipImpl != null) {
			ipImpl.setDoInput(newValue);
		}
	}

	@Override
	public void setDoOutput(boolean newValue) {
		impl.setDoOutput(newValue);
		if (ipImpl != null) {
			ipImpl.setDoOutput(newValue);
		}
	}

	@Override
	public void setIfModifiedSince(long newValue) {
		impl.setIfModifiedSince(newValue);
		if (ipImpl != null) {
			ipImpl.setIfModifiedSince(newValue);
		}
	}

	@Override
	public void setReadTimeout(int timeoutMillis) {
		impl.setReadTimeout(timeoutMillis);
		if (ipImpl != null) {
			ipImpl.setReadTimeout(timeoutMillis);
		}
	}

	@Override
	public void setRequestProperty(String field, String newValue) {
		impl.setRequestProperty(field, newValue);
		if (ipImpl != null) {
			ipImpl.setRequestProperty(field, newValue);
		}
	}

	@Override
	public void setUseCaches(boolean newValue) {
		impl.setUseCaches(newValue);
		if (ipImpl != null) {
			ipImpl.setUseCaches(newValue);
		}
	}

	@Override
	public String toString() {
		return impl.toString();
	}
	
	/**
	 * Every failure this class sees is routed through here so it is traced against the current
	 * request.
	 */
	private void error(Exception e) {
		Tracer.exception(e);
	}

	/**
	 * getResponseCode connects and sends the request if that has not happened yet. A returned
	 * code, even an error status, counts as a response; an IOException counts as no response.
	 */
	private boolean ipResponded() {
		try {
			ipImpl.getResponseCode();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * The URL and the first value of each request header are recorded only when
	 * Tracer.requestStart returns true. If it returns false the flag stays unset, so a later call
	 * tries again. Keys that are null are skipped.
	 */
	private void getRequestInfo() {
		if (!gotRequestInfo) {
			if (Tracer.requestStart(impl.hashCode())) {
				Tracer.url(impl.getURL().toString());
				try {
					Iterator<Map.Entry<String, List<String>>> iterator = impl.getRequestProperties().entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, List<String>> header = iterator.next();
						if (header.getKey() != null) {
							Tracer.requestHeader(header.getKey(), header.getValue().get(0));
						}
					}
				} catch (Exception e) {}
				gotRequestInfo = true;
			}
		}
	}

	// Traces the original URL together with the host of the IP connection
	private void getRequestInfo(HttpURLConnection ipImpl) {
		// This variant neither checks nor sets gotRequestInfo; each caller sets the flag itself
		// once the IP connection has worked.
		if (Tracer.requestStart(ipImpl.hashCode())) {
			Tracer.url(impl.getURL().toString());
			Tracer.ip(ipImpl.getURL().getHost());
			try {
				Iterator<Map.Entry<String, List<String>>> iterator = ipImpl.getRequestProperties().entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, List<String>> header = iterator.next();
					if (header.getKey() != null) {
						Tracer.requestHeader(header.getKey(), header.getValue().get(0));
					}
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * On the first call this ends the response trace, records the status (0 if getResponseCode
	 * fails) and the first value of each response header. Then it reports bytes, either through a
	 * listener on the given stream or, with no stream, from Content-Length.
	 */
	private void getResponseInfo(CountingInputStream in) {
		int contentLength;
		
		if (!gotResponseHeaders) {
			Tracer.responseEnd();
			int code = 0;
			try {
				code = impl.getResponseCode();	
			} catch (IOException e) {
				error(e);
			}
			
			Tracer.status(code);
			Iterator<Map.Entry<String, List<String>>> iterator = impl.getHeaderFields().entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, List<String>> header = iterator.next();
				// HttpURLConnection stores the status line under a null key, so skipping null keys
				// leaves out the status line.
				if (header.getKey() != null) {
					Tracer.responseHeader(header.getKey(), header.getValue().get(0));
				}
			}
			gotResponseHeaders = true;
		}
		if (in != null) {
			in.addStreamCompleteListener(new StreamCompleteListener() {
				@Override
				public void streamError(StreamCompleteEvent e) {
					Tracer.bytesReceived(e.getBytes());
					HttpURLConnectionExtension.this.error(e.getException());
				}

				@Override
				public void streamComplete(StreamCompleteEvent e) {
					// Content-Length wins over the counted bytes when it is known. For example, a
					// length of 1024 with 900 bytes read reports 1024, while a length of -1
					// reports the 900 counted.
					long contentLength = impl.getContentLength();
					long numBytes = e.getBytes();
					if (contentLength >= 0) {
						numBytes = contentLength;
					}
					if (!gotBytesReceived) {
						Tracer.bytesReceived(numBytes);
						gotBytesReceived = true;
					}
					// Runs on every completion, even when the byte count was already reported, so
					// the read trace ends as soon as the stream is done.
					Tracer.readEnd();
				}
			});
		} else {
			contentLength = impl.getContentLength();
			// A length of -1 means unknown, so nothing is reported here and the byte count stays
			// open for a later stream to fill in.
			if (contentLength >= 0) {
				if (!gotBytesReceived) {
					Tracer.bytesReceived(contentLength);
					gotBytesReceived = true;
				}
			}
		}
	}

	private Object getContentInfo(Object object) {
		Object result;
		if (object instanceof InputStream) {
			CountingInputStream stream = new CountingInputStream((InputStream) object);
			result = stream;
			getResponseInfo(stream);
		} else {
			// Non-stream content is already fully read, so the response is traced and the read
			// trace is ended at once.
			getResponseInfo(null);
			Tracer.readEnd();
			result = object;
		}
		return result;
	}

	private void addStreamCompleteListener(CountingOutputStream out) {
		out.addStreamCompleteListener(new StreamCompleteListener() {
			@Override
			public void streamError(StreamCompleteEvent e) {
				Tracer.bytesSend(e.getBytes());
				HttpURLConnectionExtension.this.error(e.getException());
			}
			@Override
			public void streamComplete(StreamCompleteEvent e) {
				// A parseable content-length request property overrides the bytes actually
				// written. For example, a header of "512" reports 512 whatever was counted, and an
				// unparseable value falls back to the counted bytes.
				String header = impl.getRequestProperty("content-length");
				long numBytes = e.getBytes();
				if (header != null) {
					try {
						numBytes = Long.parseLong(header);
					} catch (NumberFormatException ex) {}
				}
				Tracer.bytesSend(numBytes);
				// Finishing the request body ends the request trace; the response trace is handled
				// separately by getResponseInfo.
				Tracer.requestEnd();
			}
		});
	}
}
