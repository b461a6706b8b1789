/*
 * Logging helpers that forward to Android's Log only while a static debug flag is on, tagging each
 * message with the simple class name of the object passed in; the flag starts from
 * DictSetting.ON_TEST and setDebug can change it at runtime.
 */
package com.youdao.dict.common.utils;

import android.util.Log;

import com.youdao.dict.DictSetting;

public class L {
	
	private static boolean sDebug = false;
	static {
		sDebug = DictSetting.ON_TEST;
	}
	
	public static void setDebug(boolean debug) {
		sDebug = debug;
	}
	
    public static void w(Object object, String m) {
        // When logging is on, object must not be null, since getClass on null throws
        // NullPointerException.
        if (sDebug) {
            String className = object.getClass().getSimpleName();
            Log.w(className, m);
        }
    }

    public static void d(Object object, String m) {
        if (sDebug) {
            String className = object.getClass().getSimpleName();
            Log.d(className, m);
        }
    }
    
    public static void e(Object object, String m) {
        if (sDebug) {
          String className = object.getClass().getSimpleName();
          Log.e(className, m);
      }
    }

    public static void e(Object object, String m, Throwable tr) {
        if (sDebug) {
            String className = object.getClass().getSimpleName();
            Log.e(className, m, tr);
        }
    }

}
