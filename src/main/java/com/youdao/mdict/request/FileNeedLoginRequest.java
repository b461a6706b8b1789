/*
 * A login-cookie request that writes the response body to a file and delivers that File. The path
 * is either given or made in the context's cache directory as temp_ plus the current milliseconds.
 * parseNetworkResponse writes the bytes and wraps open or write failures in a VolleyError.
 * Otherwise it returns the file with cache headers parsed from the response.
 */
package com.youdao.mdict.request;

import android.content.Context;

import com.youdao.ydvolley.NetworkResponse;
import com.youdao.ydvolley.Response;
import com.youdao.ydvolley.VolleyError;
import com.youdao.ydvolley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileNeedLoginRequest extends NeedLoginRequest<File> {

    private File mSavePath;
    
	public FileNeedLoginRequest(Context context, int method, String url,
			Response.Listener<File> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		mSavePath = getTempPath(context);
	}
	
	public FileNeedLoginRequest(File savePath, int method, String url,
			Response.Listener<File> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		mSavePath = savePath;
	}

	@Override
	protected Response<File> parseNetworkResponse(NetworkResponse response) {
		FileOutputStream fos = null;
		try {
			// The file is overwritten, not appended, each time a response is parsed.
			fos = new FileOutputStream(mSavePath);
			fos.write(response.data);
		} catch (FileNotFoundException e) {
			return Response.error(new VolleyError(String.format("Can't find the file: %s", mSavePath), e));
		} catch (IOException e) {
			return Response.error(new VolleyError(String.format("IOEception occurred while writing data to the file: %s", mSavePath), e));
		} finally {			
			if (fos != null) {
				// A failed close is ignored, so the result is still success once the write
				// finished.
				try {
					fos.close();
				} catch (IOException e) {
					
				}
			}
		}
		return Response.success(mSavePath, HttpHeaderParser.parseCacheHeaders(response));
	}
	
    private File getTempPath(Context context) {
        return new File(context.getCacheDir(), String.format("temp_%s", System.currentTimeMillis()));
    }	
}
