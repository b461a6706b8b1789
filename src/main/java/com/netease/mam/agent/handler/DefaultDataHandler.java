/*
 * Sends one stored payload as an HTTP POST. It refuses to send when the current network type ranks
 * below the configured upload network, optionally gzips the UTF-8 bytes, picks the endpoint from
 * the one-letter data type header, then copies the remaining headers onto the request. Any
 * failure, including a non-200 response, is rethrown as a RuntimeException, so Harvest does not
 * delete the row.
 */
package com.netease.mam.agent.handler;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.MamAgent;
import com.netease.mam.agent.util.LogUtils;
import com.netease.mam.agent.util.NetworkUtils;
import com.netease.mam.agent.util.PackUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class DefaultDataHandler implements DataHandler {

	private final static int HTTP_CONNECTION_TIMEOUT = 5000;
	private final static int HTTP_READ_TIMEOUT = 30000;

	private AgentConfig config;

	public DefaultDataHandler(AgentConfig config) {
		this.config = config;
	}

	@Override
	public void handle(Map<String, String> headers, String strData) {

		try {
			NetworkUtils.synNetworkTypeInMobile(MamAgent.get().getAgentContext());
			// Enum ordinals are compared, so the declaration order of the network types decides
			// what is allowed: a type declared before getUploadNetwork() is refused.
			if (NetworkUtils.getNetworkTypeInMobile().ordinal() < this.config.getUploadNetwork().ordinal()) {
				throw new Exception("Network Type not allowed!");
			}
			byte[] binData = strData.getBytes("utf-8");
			
			// 压缩,注意要和gzip标识放在一起
			if (MamAgent.get().getConfig().isCompressed()) {
				binData = PackUtils.compressionGzipData(binData);
				// The header is set in the same step as compression so it appears only on
				// compressed bodies.
				headers.put("X-MAM-Compressed", "true");
			}
			
			String location = null;	
			String mType = headers.get("X-NAPM-DataType");
			// Harvest sets I, D or H for trace, diagnosis and state rows; any other value leaves
			// location null and new URL throws.
			if (mType.equals("I")) {
				location = config.getTraceCollectorUrl();
			} 
			else if (mType.equals("D")) {
				location = config.getNetDiagnoUrl();
			}
			else if (mType.equals("H")) {
				location = config.getStateUrl();
			}
			
			// Removed so the routing type is not sent as a request header.
			headers.remove("X-NAPM-DataType");
			
            URL mURL = new URL(location);
            long sendBytes = 0;
            HttpURLConnection urlConnection = (HttpURLConnection)mURL.openConnection();
            urlConnection.setRequestMethod("POST");
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getValue() != null) {
                	urlConnection.addRequestProperty(entry.getKey(), entry.getValue());
                	int keySize = entry.getKey().length();
                	// sendBytes counts header key and value characters plus body bytes, and is
                	// used only for the log line.
                	sendBytes += keySize + entry.getValue().length();
                }
            }
            sendBytes += binData.length;
            LogUtils.logConsole("try to send monitor data, size=" + sendBytes + ", data type: " + mType);
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);
            urlConnection.setReadTimeout(HTTP_READ_TIMEOUT);
            try {
                OutputStream outputStream = urlConnection.getOutputStream();
                try {
                    outputStream.write(binData);
                } finally {
                    outputStream.close();
                }
                int statusCode = urlConnection.getResponseCode();
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    throw new Exception("status code: " + statusCode);
                }
            } finally {
                urlConnection.disconnect();
            }
            LogUtils.logConsole("Send successful");
		}
		catch (Exception e) {
			LogUtils.logConsole("Send failed :");
			throw new RuntimeException(e.getMessage());
		}
		
	}

}
