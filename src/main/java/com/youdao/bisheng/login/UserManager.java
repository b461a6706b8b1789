/*
 * Keeps the app's current user, loaded lazily from a preference as JSON and written back through
 * saveUser. Login runs as a task that tries UrsHttpsClient, then UrsHttpClient, and reports to
 * registered listeners; logout replaces the user with the shared logged-out instance. Session
 * cookie refresh calls CqClient with the current user, either as a task that saves the returned
 * user or synchronously without saving. All network calls share one HttpClient taken when the
 * singleton is created.
 */
package com.youdao.bisheng.login;

import android.content.Context;

import com.youdao.bisheng.debug.Logger;
import com.youdao.bisheng.utils.PreferenceUtils;
import com.youdao.bisheng.utils.StringUtils;
import com.youdao.dict.DictApplication;
import com.youdao.bisheng.utils.HttpClientUtils;
import com.youdao.dict.common.utils.UserTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {

	private static UserManager instance;

	/**
	 * Creates the single instance on the first call and returns that same one afterwards.
	 */
	public static UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
			return instance;
		}
		return instance;
	}

	private HttpClient client;

	private UserManager() {
		this.client = HttpClientUtils.getHttpClient();
	}

	private UserInfo user;

	public boolean isLogin() {
		UserInfo user = getUser();
		return user.isLogin();
	}

	/**
	 * Reads preferences only while no user is cached; saveUser and logout replace the cache.
	 */
	public UserInfo getUser() {
		if (user == null) {
			user = loadUser();
		}
		return user;
	}

	private class LoginTask extends UserTask<String, Void, Object> {

		@Override
		public Object doInBackground(String... aruges) {
			String name = aruges[0];
			String pass = aruges[1];
			Object result;
			try {
				UserInfo user = new UrsHttpsClient().login(client, name, pass);
				result = user;
			} catch (Exception e) {
				try {
					UserInfo user = new UrsHttpClient().login(client, name,
							pass);
					result = user;
				} catch (Exception e1) {
					result = e1;
				}
			}
			return result;
		}

		@Override
		public void onPostExecute(Object result) {
			// A UserInfo is saved before listeners hear of it, so getUser already returns it
			// inside loginSuccess; any failure that is not a LoginException is wrapped as a
			// LoginException with code -1.
			if (result instanceof UserInfo) {
				saveUser((UserInfo) result);
				notifyLoginSuccess((UserInfo) result);
			} else if (result instanceof LoginException) {
				notifyLoginFail((LoginException) result);
			} else {
				notifyLoginFail(new LoginException(-1));
			}
		}
	}

	public void login(String name, String passMD5) {
		new LoginTask().execute(name, passMD5);
	}

	public void logout() {
		// Stores the sentinel user, whose JSON keeps INVALID_ID, so a later loadUser also reports
		// logged out.
		user = UserInfo.INVALID_USER;
		saveUser(user);
	}

	private class CqTask extends UserTask<UserInfo, Void, Object> {

		@Override
		public Object doInBackground(UserInfo... aruges) {

			Object result;
			try {
				UserInfo user = new CqClient().cq(client, aruges[0]);
				result = user;
			} catch (Exception e) {
				result = e;
			}
			return result;
		}

		@Override
		public void onPostExecute(Object result) {
			// On failure the cached user and its cookies are left unchanged.
			if (result instanceof UserInfo) {
				saveUser((UserInfo) result);
				Logger.debug(this, "get new session cookie");
			} else {
				Logger.debug(this, "refresh session cookie failed ");
			}
		}

	}

	public void refreshSessionCookie() {
		Logger.debug("refresh session cookie");
		UserInfo user = getUser();
		synchronized (user) {
			// Nothing is sent for a logged-out user.
			if (isLogin()) {
				// login user , refresh the session cookie
				CqTask task = new CqTask();
				task.execute(getUser());
			}
		}
	}

	/**
	 * Returns the refreshed UserInfo or the LoginException, and unlike CqTask does not save the
	 * result.
	 */
	public Object syncRefreshSessionCookie() {
		try {
			return new CqClient().cq(client, getUser());
		} catch (LoginException e) {
			return e;
		}
	}

	private List<LoginFinishListener> listeners = new ArrayList<LoginFinishListener>();

	public void addLoginFinishListener(LoginFinishListener l) {
		listeners.add(l);
	}

	public void removeLoginFinishListener(LoginFinishListener l) {
		listeners.remove(l);
	}

	private void notifyLoginSuccess(UserInfo user) {
		synchronized (listeners) {
			for (LoginFinishListener l : listeners) {
				l.loginSuccess(user);
			}
		}
	}

	private void notifyLoginFail(LoginException e) {
		synchronized (listeners) {
			for (LoginFinishListener l : listeners) {
				l.loginFail(e);
			}
		}
	}

	public void saveUser(UserInfo user) {
		this.user = user;
		Context context = DictApplication.getInstance().getApplicationContext();
		PreferenceUtils.putPreference(context, "com.youdao.bisheng.user_info",
				UserInfo.toJSON(user).toString());
	}

	private UserInfo loadUser() {
		Context context = DictApplication.getInstance().getApplicationContext();
		String userInfo = PreferenceUtils.getPreference(context,
				"com.youdao.bisheng.user_info");
		UserInfo user;
		if (StringUtils.isEmpty(userInfo)) {
			user = UserInfo.INVALID_USER;
		} else {
			try {
				JSONObject json = new JSONObject(userInfo);
				user = UserInfo.parseJSON(json);
			} catch (JSONException e) {
				// parse json error, invalid user info
				user = UserInfo.INVALID_USER;
			}
		}
		return user;
	}

	public interface LoginFinishListener {
		public void loginSuccess(UserInfo user);

		public void loginFail(LoginException e);
	}
}
