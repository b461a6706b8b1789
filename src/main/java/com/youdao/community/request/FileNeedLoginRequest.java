/*
 * A request built on NeedLoginRequest whose response body is written as raw bytes to a file, which
 * is then delivered as the result. One constructor picks a timestamped file in the app's cache
 * directory and the other takes a caller-given path. parseNetworkResponse does the writing and
 * maps file errors to VolleyError responses.
 */
package com.youdao.community.request;

import android.content.Context;

import com.youdao.mdict.request.NeedLoginRequest;
import com.youdao.ydvolley.NetworkResponse;
import com.youdao.ydvolley.Response;
import com.youdao.ydvolley.VolleyError;
import com.youdao.ydvolley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileNeedLoginRequest extends NeedLoginRequest<File> {

    /**
     * Fixed at construction, so each parse of this request writes to, and overwrites, the same
     * file.
     */
    private File mSavePath;

    public FileNeedLoginRequest(Context context,
                                int method,
                                String url,
                                Response.Listener<File> listener,
                                Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mSavePath = getTempPath(context);
    }

    public FileNeedLoginRequest(File savePath,
                                int method,
                                String url,
                                Response.Listener<File> listener,
                                Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mSavePath = savePath;
    }

    /**
     * Writes response.data in full to mSavePath and returns success with cache headers parsed from
     * the same response. The FileNotFoundException catch must stay before the IOException one,
     * because it is a subclass and would otherwise be unreachable. The stream is closed in finally
     * on every path, and a failing close is ignored.
     */
    @Override
    protected Response<File> parseNetworkResponse(NetworkResponse response) {
        FileOutputStream out = null;
        Response<File> result;

        try {
            out = new FileOutputStream(mSavePath);
            out.write(response.data);
            result = Response.success(mSavePath, HttpHeaderParser.parseCacheHeaders(response));
        } catch (FileNotFoundException e) {
            result = Response.error(new VolleyError(String.format("Can't find the file: %s", mSavePath), e));
        } catch (IOException e) {
            result = Response.error(new VolleyError(String.format("IOEception occurred while writing data to the file: %s", mSavePath), e));
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                    // Just do nothing
                }
            }
        }

        return result;
    }

    /**
     * The name is "temp_" followed by the current milliseconds. Two requests created within the
     * same millisecond would share one file.
     */
    private File getTempPath(Context context) {
        return new File(context.getCacheDir(), String.format("temp_%s", System.currentTimeMillis()));
    }
}
