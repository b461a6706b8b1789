/*
 * Builds profile get and set requests against one fixed endpoint and queues them on a lazily
 * created shared request queue. Both append the caller's common query parameters to the URL, pass
 * the key, and for set also the value, as request parameters, and copy every header map entry into
 * a cookie.
 */
package com.youdao.dict.profile;

import android.content.Context;

import com.youdao.ydvolley.RequestQueue;
import com.youdao.ydvolley.Response;
import com.youdao.ydvolley.toolbox.Volley;

import java.util.Map;

/** Request queue for profile request */
public class ProfileRequestUtils {
	private static RequestQueue requestQueue = null;
	
	private static RequestQueue getRequestQueue(Context ctx)
	{
		if(requestQueue == null){
			// Built from the application context so the shared queue does not hold on to the first
			// caller's context.
			requestQueue = Volley.newRequestQueue(ctx.getApplicationContext());
		}
		return requestQueue;
	}
	
	private static final String PROFILE_API = "https://dict.example/profile";
	
	private static void setCookie(ProfileRequest pr, Map<String, String> header){
        if(header != null) {
            for(String k:header.keySet()){
                String v = header.get(k);
                pr.setCookie(k, v);
            }
        }
    }
	
	private static String joinUrl(String url, String commonParams){
	    // Plain concatenation after a base ending in "?", so null adds nothing and non-null params
	    // must not begin with "?".
	    return url+(commonParams==null?"":commonParams);
	}
	
	public static void updateProfile(String key,String value,
			Context ctx, String commonParams, Map<String, String> header) {
	    String url = joinUrl(PROFILE_API + "/text/set?", commonParams);
        // Null listeners mean the set result and errors are ignored.
        ProfileRequest pr = new ProfileRequest(url, null, null);
        pr.setParam("key", key);
        pr.setParam("value", value);
        setCookie(pr, header);
		getRequestQueue(ctx).add(pr);
	}

	public static void loadProfile(String key,Context ctx,Response.Listener<String> listener, Response.ErrorListener errListener, 
			String commonParams, Map<String, String> header) {
	    String url = joinUrl(PROFILE_API + "/text/get?", commonParams);
		ProfileRequest pr = new ProfileRequest(url, listener, errListener);
        pr.setParam("key", key);
        setCookie(pr, header);
		getRequestQueue(ctx).add(pr);
	}

}
