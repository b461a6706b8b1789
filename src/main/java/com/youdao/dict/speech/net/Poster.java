/*
 * Sends one multipart/form-data POST with HttpURLConnection and hands the response text to a
 * listener. String parameters are URL-encoded into the query string, while each file that has a
 * MIME type under the same key becomes a body part. Any exception along the way is printed and
 * reported through onError rather than thrown.
 */
package com.youdao.dict.speech.net;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * POST工具，用于http网络请求
 *
 */
public class Poster{
	private static final String boundary = "-----------------------------32034106127045"; 
	/**
	 * The delimiter line is the declared boundary with two extra leading dashes, which multipart
	 * bodies require before each part.
	 */
	private static final String divider = "-------------------------------32034106127045"; 
	private static final String enter = "\r\n";
	
	public static void doPost(PostRequest p){
		doPost(p.webUrl,p.strs,p.files,p.mimes,p.onResponseListener);
	}
	
	public static void doPost(String webUrl, Map<String,String> strs,Map<String,File> files,Map<String,MIMEType> mimes,PostRequest.OnResponseListener onResponseListener) {
		
		HttpURLConnection connection = null;
		try {
			StringBuilder attachments = new StringBuilder();
			if (strs != null) {
				for (String s : strs.keySet()) {
					// Every parameter is prefixed with '&'; single-argument URLEncoder.encode uses
					// the platform default charset.
					attachments.append("&").append(s).append("=").append(URLEncoder.encode(strs.get(s)));
				}
			}

			if (!webUrl.contains("?") && attachments.length() != 0)
				attachments.setCharAt(0, '?');

			webUrl = webUrl+attachments.toString();

			URL url = new URL(webUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			connection.setRequestMethod("POST");

			OutputStream outputStream = connection.getOutputStream();

			if(files!=null&&mimes!=null){

				for(String s:files.keySet()){
					// A file without a MIME type under the same key is skipped silently.
					if(mimes.get(s)!=null){
						outputStream.write((divider + enter).getBytes());  
						outputStream.write(("Content-Disposition: form-data; name=\"" + s + "\"; filename=\"" + files.get(s).getName() + "\"" + enter).getBytes());  
						outputStream.write(("Content-Type: "+mimes.get(s).toString() + enter + enter).getBytes());  

						byte[] bs=new byte[1024];
						BufferedInputStream is=new BufferedInputStream(new FileInputStream(files.get(s)));
						try{
						while(true){
							int len=is.read(bs);
							if(-1==len){
								break;
							}
							outputStream.write(bs,0,len);
						}

						} finally {
							is.close();
						}
						outputStream.write(enter.getBytes());  
					}
				}

			}
			
			// The closing delimiter ends with "--"; it is written even when no part was sent.
			outputStream.write((divider+"--").getBytes());  
			outputStream.flush();
			outputStream.close();
			
			StringBuffer result=new StringBuffer();
			
			// Lines are joined without their line breaks, so a multi-line response arrives as one
			// string.
			InputStream is=connection.getInputStream();
			InputStreamReader isr=new InputStreamReader(is,"utf-8");
			BufferedReader en=new BufferedReader(isr);
			String temp;
			while((temp=en.readLine())!=null){
				result.append(temp);
			}
			en.close();
			isr.close();
			is.close();
			
			connection.disconnect();
			
			if(onResponseListener!=null) onResponseListener.onResponse(result.toString());

		} catch (Exception e) {
			e.printStackTrace();
			if(onResponseListener!=null) onResponseListener.onError();
		} finally {
			if(connection!=null) connection.disconnect();
		}
		
	}
    
}
