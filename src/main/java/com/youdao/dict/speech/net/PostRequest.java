/*
 * Holds what one Poster.doPost call needs: the URL, query parameters, files and their MIME types
 * keyed by the same form field name, and a callback for the response text or an error.
 */
package com.youdao.dict.speech.net;

import java.io.File;
import java.util.Map;

public class PostRequest {
	public String webUrl;
	public Map<String,String> strs;
	public Map<String,File> files;
	public Map<String,MIMEType> mimes;
	public OnResponseListener onResponseListener;
	
	public PostRequest(String webUrl,Map<String,String> strs,Map<String,File> files,Map<String,MIMEType> mimes,OnResponseListener onResponseListener){
		this.webUrl=webUrl;
		this.strs=strs;
		this.files=files;
		this.mimes=mimes;
		this.onResponseListener=onResponseListener;
	}
	
	public interface OnResponseListener{
		public void onResponse(String result);
		public void onError();
	}
}
