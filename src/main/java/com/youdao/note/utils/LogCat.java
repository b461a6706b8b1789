/*
 * Sends messages to Android's Log under a tag named after the class given to createInstance, and
 * skips every w, d, i and e call while debug is off. Varargs parts are joined into one string
 * first. The static toast helpers do nothing when the context is null.
 */
package com.youdao.note.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class LogCat {
	private String TAG;
	/**
	 * Starts true, so logging stays on until setDebug(false) is called.
	 */
	private boolean mDebug = true;
	public static LogCat createInstance(Object instance) {
		return new LogCat(instance);
	}

    public static void toast(Context context, String text) {
        if(null != context) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void toast(Context context, int textId) {
        if(null != context) {
            Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();
        }
    }
	
	private LogCat(Object instance) {
		// Passing this or Foo.class both give the tag "Foo".
		TAG = getTagName(instance);
	}
	
	public void setDebug(boolean prop) {
		mDebug = prop;
	}
	
	public void w(Object ...msg) {
        if(!mDebug) {
            return;
        }
		Log.w(TAG, join(msg));
	}

    public void d(Object ...msg) {
		if(!mDebug) {
            return;
        }
		Log.d(TAG, join(msg));
	}
	
	public void i(Object ...msg) {
		if(!mDebug) {
            return;
        }
		Log.i(TAG, join(msg));
	}
	
    public void e(String msg, Throwable t) {
        if(!mDebug) return;
        Log.e(TAG, msg, t);
    }

    public void e(Throwable t) {
        // The debug check happens in the two-argument overload.
        e("", t);
    }

    public void e(Object ...msg) {
		if(!mDebug) {
            return;
        }
		Log.e(TAG, join(msg));
	}
	
	private String getTagName(Object instance) {
		return (instance instanceof Class ? 
				((Class)instance).getSimpleName():
					getTagName(instance.getClass()));
	}
	
	private String join(Object[] strs) {
		if(null == strs || strs.length == 0) {
			return "";
		}
		// Each part gets a trailing colon, so ["a", 1] gives "a:1:".
		StringBuffer buffer = new StringBuffer();
		for(Object input : strs) {
			buffer.append(String.valueOf(input));
			buffer.append(":");
		}
		return buffer.toString();
	}
}
