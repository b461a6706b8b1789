/*
 * Fetches ad banner settings over HTTP on a background Timer, posts the parsed banner to a UI
 * Handler, then schedules the next fetch according to the network type. One shared AdProvider
 * holds the timer and a closed flag. setADListener starts the first fetch at once, and each
 * UpdateADTask run replaces the shared timer to schedule the next fetch. The closed flag only
 * stops delivery to the Handler; fetching goes on. On networks other than wifi, 2g or 3g the cycle
 * stops until setADListener is called again.
 */
package com.youdao.dict.ad;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.youdao.dict.DictSetting;
import com.youdao.dict.YDDict.YDBanner;
import com.youdao.bisheng.utils.HttpClientUtils;
import com.youdao.dict.common.utils.L;
import com.youdao.dict.config.Config;
import com.youdao.dict.env.Env;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class AdProvider {
	private static AdProvider instance = new AdProvider();
	private boolean mHasClosedAD = false;
	private Timer mTimer = null;
		
	public static synchronized AdProvider getInstance() {
		if (instance == null) {
			instance = new AdProvider();
		}
		return instance;
	}
	
	/**
	 * Cancels the previous timer so its pending fetch does not also run, then schedules a new
	 * fetch with no delay.
	 */
	public void setADListener(Handler h) {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimer.schedule(new UpdateADTask(h), 0);
	}
	
	public void openAD() {
		mHasClosedAD = false;
	}
	
	public void closedAD() {
		mHasClosedAD = true;
	}
	
	public boolean hasClosedAD() {
		return mHasClosedAD;
	}
	
	private AdProvider() {}
	
	private static class UpdateADTask extends TimerTask {

		Handler UIHandler = null;
		public UpdateADTask(Handler h) {
			UIHandler = h;
		}
		
		@Override
		public void run() {
			YDBanner temp = null;
			try {
				String jsonStr = RequestAD();
				if (Config.isTest) {
					jsonStr = "[{\"bannerType\":\"admob\", \"refreshTimeFast\": \"300\", \"refreshTimeSlow\": \"3600\", \"reappearTime\":\"1\"}]";
				}
				if (!TextUtils.isEmpty(jsonStr)) {
					JSONArray jsonResult = new JSONArray(jsonStr);
					temp = new YDBanner(jsonResult);
					// When the ad is closed the banner is still parsed and its refresh times still
					// set the next delay; only the message with what 1 is skipped.
					if (!AdProvider.getInstance().hasClosedAD() && UIHandler != null) {
						Message msg = UIHandler.obtainMessage(1, temp);
						UIHandler.sendMessage(msg);
					}
				}
			} catch (JSONException e) {
				temp = null;
			}
			
			// An empty, null or unparseable response falls back to retrying after 60000 ms on wifi
			// or 300000 ms on 2g/3g.
			if (temp == null) {
				temp = new YDBanner();
				temp.refreshTimeFast = 60000;
				temp.refreshTimeSlow = 300000;
			}
			// A cancelled Timer cannot take new tasks, so a fresh one is made; cancelling does not
			// stop this task, which is already running.
			AdProvider.getInstance().mTimer.cancel();
			AdProvider.getInstance().mTimer = new Timer();
			if (Env.agent().network().equals("wifi")) {
				AdProvider.getInstance().mTimer.schedule(new UpdateADTask(UIHandler), temp.refreshTimeFast);
			} else if (Env.agent().network().equals("2g") 
					|| Env.agent().network().equals("3g")) {
				AdProvider.getInstance().mTimer.schedule(new UpdateADTask(UIHandler), temp.refreshTimeSlow);
			} else {
				AdProvider.getInstance().mTimer.cancel();
			}
		}

		/**
		 * Any failure is swallowed and yields null, which run treats like an empty response.
		 */
		private String RequestAD() {
			HttpGet request = new HttpGet(formUrl());
			L.d(this, request.getURI().toString());
			
			String s = null;
			try {
				HttpClient client = new DefaultHttpClient();
				HttpClientUtils.HttpApnSetting apnSetting = new HttpClientUtils.HttpApnSetting(Env.context());
				apnSetting.setApn(client);
				HttpResponse response = client.execute(request);
				s = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {}
			
			return s;
		}
		
		private String formUrl() {
			String url = DictSetting.AD_URL;
			url = url + String.format(DictSetting.SLPASH_AD_PARAM_FORMAT, 
							Env.agent().keyFrom(), 
							Env.agent().imei(),
							Env.agent().screenWidth(),
							Env.agent().screenHeight());			
			url = url + Env.agent().getCommonInfo();	
			return url;
		}
	}
}
