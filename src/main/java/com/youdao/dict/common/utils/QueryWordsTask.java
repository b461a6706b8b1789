/*
 * Looks up words in the background and hands the JSON reply to a page's JavaScript. doInBackground
 * reads "words" and "pos" from a JSON argument, fetches the query URL without caching and
 * re-serializes the reply. onPostExecute then passes that text to queryWordsWithPositionFinished
 * in the WebView.
 */
package com.youdao.dict.common.utils;

import android.webkit.WebView;

import com.youdao.dict.common.HttpBase;

import java.net.URLEncoder;

import org.json.JSONObject;

public class QueryWordsTask extends UserTask<String, Void, String> {

	// query api
	private static final String QUERY_API = "http://dictionary.example/jsonresult?type=1&q=%s@&pos=%s";

	private WebView webView = null;

	public  QueryWordsTask(WebView webView) {
		this.webView = webView;
	}

	@Override
	public String doInBackground(String... params) {
		// Any exception while parsing, fetching or decoding is swallowed and leaves this empty
		// object as the result.
		String result = "{}";
		try {
			JSONObject json = new JSONObject(params[0]);
			String url = String.format(QUERY_API,
					URLEncoder.encode(json.getString("words")),
					URLEncoder.encode(String.valueOf(json.getInt("pos"))));
			byte[] buffer = new HttpBase(HttpBase.CacheType.DISABLE).getRaw(url);
			// Parsing and re-serializing means a reply that is not a JSON object throws, and the
			// default stands.
			result = new JSONObject(new String(buffer)).toString();
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public void onPostExecute(String result) {
		// post message to js
		webView.loadUrl("javascript:queryWordsWithPositionFinished(" + result
				+ ")");
	}

}
