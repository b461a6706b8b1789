/*
 * Base for requests that need a login: at construction, if the user is logged in, it sets a Cookie
 * header with the session and login cookies.
 */
package com.youdao.mdict.request;

import com.youdao.dict.common.User;
import com.youdao.ydvolley.Response;

public abstract class NeedLoginRequest<T> extends ExtRequest<T> {

	public NeedLoginRequest(int method, String url, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		setLoginCookie();
	}
	
	private void setLoginCookie(){
        // Checked only once, in the constructor, so a login after construction does not add the
        // header.
        if(User.getInstance().isLogin()){
            setHeader("Cookie", "DICT_SESS=" + User.getInstance().getSessionCookie()+";DICT_LOGIN="+User.getInstance().getLoginCookie());
        }
	}


}
