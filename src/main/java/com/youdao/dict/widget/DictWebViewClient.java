/*
 * Takes over every link in a dictionary page and turns its scheme prefix into an app action: word
 * and wiki queries, translations, pronunciation, review-player steps, opening offline
 * dictionaries, or handing the URL to another app. Three optional handlers are set through
 * chainable setters. Dictionary and wiki queries fall back to starting DictDemo with an action
 * string and a "query" extra when their handler is missing, while review, back-word and
 * offline-dictionary links are dropped.
 */
package com.youdao.dict.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictDemo;

import java.net.URLDecoder;

public class DictWebViewClient extends WebViewClient {

	private Context context;
	private QueryDictHandler dictHandler;
	private QueryWikiHandler wikiHandler;
	private ReviewPLayerCallBack reviewHander;
	
	public DictWebViewClient(Context context) {
		this.context = context;
	}
	
	public DictWebViewClient setDictHandler(QueryDictHandler handler) {
		this.dictHandler = handler;
		return this;
	}
	
	public DictWebViewClient setWikiHandler(QueryWikiHandler handler) {
		this.wikiHandler = handler;
		return this;
	}
	
	public DictWebViewClient setReviewHandler(ReviewPLayerCallBack handler) {
		this.reviewHander = handler;
		return this;
	}
	
	public boolean enableDict(){
		return this.dictHandler != null;
	}
	
	public boolean enableWiki(){
		return this.wikiHandler != null;
	}
	
	public boolean enableReview(){
		return this.reviewHander != null;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true means the WebView itself never navigates; every URL is handled only by
		// handleUrl.
		handleUrl(url);
		return true;
	}
	

	/**
	 * Any decoding failure, such as the malformed escape in "50%", returns the raw text instead of
	 * throwing.
	 */
	public static String decodeQuery(CharSequence word) {
		try {
			return URLDecoder.decode(word.toString(), "utf-8");
		} catch (Exception e) {
			return word.toString();
		}
	}

	private void handleUrl(String url) {
		// Prefixes are tested in order and the first match wins; link:, app:bk: and trans:
		// payloads are URL-decoded, the rest are passed as they arrive.
		if (url.startsWith("link:")) {
			handleWebDict(decodeQuery(url.substring("link:".length())));
		} else if (url.startsWith("speech:")) {
			handlePronouceWord(url.substring("speech:".length()));
		} else if (url.startsWith("app:bk:")) {
//			app:bk:swan&wikisearch
			String query = decodeQuery(url.substring("app:bk:".length()));
			// The suffix is checked after decoding, so "app:bk:swan&wikisearch" lists results for
			// "swan" and "app:bk:swan" opens the entity "swan".
			if (query.endsWith("&wikisearch")){
				handleWikiList(query.substring(0, query.length()-"&wikisearch".length()));
			}else{
				handleWikiEntity(query);
			}
		} else if (url.startsWith("trans:")) {
			handleTranslation(decodeQuery(url.substring("trans:".length())));
		} else if (url.startsWith("audio:")){
			handlePronouceSentence(url.substring("audio:".length()));
		} else if (url.startsWith("back:")){
			handleBackWord(url.substring("back:".length()));
		} else if (url.startsWith("remeber:")){
			handleRemeber(url.substring("remeber:".length()));
		} else if (url.startsWith("forget:")){
			handleForget(url.substring("forget:".length()));
		} else if (url.startsWith("finish:")){
			handleReviewFinish();
		} else if (url.startsWith("offlinedict:")) {
			handleGotoOfflineDict();
		} else {
			loadUnknowUrl(url);
		}
	}
	
	private void handleWebDict(String query) {
		if (enableDict())
			dictHandler.queryWord(query);
		else
			sendToMainActivity(query, "com.youdao.intent.action.QUERY_WEB");
	}

	private void handleBackWord(String query){
		// No fallback here: without a dictionary handler the link is ignored.
		if (enableDict())
			dictHandler.queryBackWord(query);
	}
	private void handleRemeber(String word){
		// Review links do nothing unless a review callback is set; the same holds for forget and
		// finish.
		if (enableReview())
			reviewHander.remeber(word);
	}
	private void handleForget(String word){
		if (enableReview())
			reviewHander.forget(word);
	}
	private void handleReviewFinish(){
		if (enableReview())
			reviewHander.done();
	}
	private void handleGotoOfflineDict() {
		if (enableDict())
			dictHandler.gotoOfflineDict();
	}
	
	private void handlePronouceWord(String query) {
		DictApplication.getInstance().pronounceWord(query);
	}
	private void handlePronouceSentence(String sentence){
		DictApplication.getInstance().prononceSentence(sentence);
	}
	
	private void handleWikiEntity(String query) {
		if (enableWiki())
			wikiHandler.queryWikiEntity(query);
		else
			sendToMainActivity(query, "com.youdao.intent.action.QUERY_ENTITY_WIKI");
	}

	private void handleWikiList(String query) {
		if (enableWiki())
			wikiHandler.queryWikiList(query);
		else
			sendToMainActivity(query, "com.youdao.intent.action.QUERY_LIST_WIKI");
	}

	private void handleTranslation(String query) {
		// Translations always go to DictDemo; no handler can intercept them.
		sendToMainActivity(query, "com.youdao.intent.action.QUERY_TRAN");
	}

	private void sendToMainActivity(String query, String action) {
		// The explicit DictDemo component fixes the receiver; the action string and the "query"
		// extra carry the request.
		Intent intent = new Intent(action, null, context, DictDemo.class);
		intent.putExtra("query", query);
		context.startActivity(intent);
	}

	private void loadUnknowUrl(String url) {
		try {
			// Any other scheme is offered to the system; if no app handles it the link is silently
			// dropped.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
		}
	}


	public static interface QueryDictHandler{
		public void queryWord(String query);
		public void queryBackWord(String query);
		public void gotoOfflineDict();
	}

	public static interface QueryWikiHandler{
		public void queryWikiEntity(String query);
		public void queryWikiList(String query);
	}
	public static interface ReviewPLayerCallBack{
		public void remeber(String word);
		public void forget(String word);
		public void done();
	}
}
