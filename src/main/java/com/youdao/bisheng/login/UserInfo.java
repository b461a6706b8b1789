/*
 * Holds one account's id, name and three cookies, and converts it to and from a flat JSON object
 * with one string per field so it can be stored as text. The shared INVALID_USER, whose id is the
 * sentinel INVALID_ID, stands for the logged-out state, and isLogin compares against that
 * sentinel.
 */
package com.youdao.bisheng.login;

import com.youdao.bisheng.debug.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	/**
	 * Sentinel id: any UserInfo holding exactly this id reports isLogin false.
	 */
	public final static String INVALID_ID = "com.youdao.bisheng.unlog_id";

	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_SESSION_COOKIE = "session_cookie";
	private static final String KEY_PERSIST_COOKIE = "persist_cookie";
	private static final String KEY_LOGIN_COOKIE = "login_cookie";

	/**
	 * Shared, mutable logged-out instance; its login cookie is left null.
	 */
	public static UserInfo INVALID_USER = new UserInfo();
	static {
		INVALID_USER.setUserId(INVALID_ID);
		INVALID_USER.setUserName("");
		INVALID_USER.setSessionCookie("");
		INVALID_USER.setPersistCookie("");
	}

	private String userName;
	private String userId;
	private String sessionCookie;
	private String persistCookie;
	private String loginCookie;

	/**
	 * Only the sentinel id means logged out; a null or empty id still counts as logged in.
	 */
	public boolean isLogin() {
		return !INVALID_ID.equals(userId);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSessionCookie() {
		return sessionCookie;
	}

	public void setSessionCookie(String sessionCookie) {
		this.sessionCookie = sessionCookie;
	}

	public String getPersistCookie() {
		return persistCookie;
	}

	public void setPersistCookie(String persistCookie) {
		this.persistCookie = persistCookie;
	}

	public String getLoginCookie() {
		return loginCookie;
	}

	public void setLoginCookie(String loginCookie) {
		this.loginCookie = loginCookie;
	}

	/**
	 * Writes the five fields under their keys; a JSONException is logged and the partly filled
	 * object is still returned.
	 */
	public static JSONObject toJSON(UserInfo user) {
		JSONObject json = new JSONObject();
		try {
			json.put(KEY_USER_ID, user.getUserId());
			json.put(KEY_USER_NAME, user.getUserName());
			json.put(KEY_SESSION_COOKIE, user.getSessionCookie());
			json.put(KEY_PERSIST_COOKIE, user.getPersistCookie());
			json.put(KEY_LOGIN_COOKIE, user.getLoginCookie());
		} catch (JSONException e) {
			Logger.error(e);
		}
		return json;
	}

	/**
	 * optString yields an empty string for a missing key, so an absent user_id gives an empty id,
	 * not the sentinel.
	 */
	public static UserInfo parseJSON(JSONObject json) {
		UserInfo user = new UserInfo();
		user.setUserId(json.optString(KEY_USER_ID));
		user.setUserName(json.optString(KEY_USER_NAME));
		user.setSessionCookie(json.optString(KEY_SESSION_COOKIE));
		user.setPersistCookie(json.optString(KEY_PERSIST_COOKIE));
		user.setLoginCookie(json.optString(KEY_LOGIN_COOKIE));
		return user;
	}

	/**
	 * Leaves out the login cookie.
	 */
	@Override
	public String toString() {
		String userDesc = "";
		String line = "id : " + userId + "\t" + "name : " + userName + "\t"
				+ "sc : " + sessionCookie + "\t" + "pc : " + persistCookie;
		userDesc += line;
		return userDesc;
	}
}
