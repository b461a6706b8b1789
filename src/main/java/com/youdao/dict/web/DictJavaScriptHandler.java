/*
 * Bridges a WebView page and the offline dictionaries: handle rewrites definition html through
 * DictHtmlProcessor, and page script calls queryInOfflineDict to look a word up in the dictionary
 * picked by a block id. The query runs asynchronously. An OfflineDictEventHandler created per
 * query remembers that query's block, dictionary ID and callback name, and builds a foldable html
 * fragment from the result. It hands the fragment back by loading a javascript: url that calls the
 * page's callback with the fragment and the block id.
 */
package com.youdao.dict.web;

import android.util.Log;
import android.webkit.WebView;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.L;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.offlinedict.OfflineDictManager;

public class DictJavaScriptHandler {
	
	private static final String TAG = "DictJavaScriptHandler";
	private static final String WORD_NOT_FOUND = Util.getString(R.string.no_reslut_found);
	
	// The type of handler
	private static final int TYPE_SHOW_DEFINITION = 0;
	private static final int TYPE_LOAD_MORE_LJ = 1;
	private static final int TYPE_LOAD_MORE_BLOCK = 2;
	
	private boolean isBackLinkOn = true;
	private WebView webView = null;
	private OfflineDictEventHandler callBack = null;
	private String jsCallBackFunc = null;
	private int currentDictID;
	private String currentBlock;
	
	/**
	 * Construct method
	 * @param isBackLinkOn
	 * @param view
	 */
	public DictJavaScriptHandler(boolean isBackLinkOn, WebView view) {
		this.isBackLinkOn = isBackLinkOn;
		this.webView = view;
		this.callBack = new OfflineDictEventHandler();
	}
	
	/**
	 * Return the processed html
	 * @param html
	 * @param type
	 * @return
	 */
	public String handle(String html, int type) {
		
		// With back links off the html passes through untouched; otherwise the three known types
		// all get the same processed string, and any other type returns the input unchanged.
		if(isBackLinkOn == false) {
    		return html;
    	} else {
    		DictHtmlProcessor processor = new DictHtmlProcessor(html, null);
    		switch(type) {
    		case TYPE_SHOW_DEFINITION:
    			html = processor.getProcessedString();
    			break;
    		case TYPE_LOAD_MORE_LJ:
    			html = processor.getProcessedString();
    			break;
    		case TYPE_LOAD_MORE_BLOCK:
    			html = processor.getProcessedString();
    			break;
    		}
    		return html;
    	}
	}
	
	/**
	 * Called from js
	 * @param log
	 */
	public void Log(String log) {
		L.d(this, "Log from javascript: "+ log);		
	}
	
	/**
	 * offlineDictcallBack called from javascript
	 * @param query
	 * @param block
	 * @param jsCallback
	 */
	public void queryInOfflineDict(String query, String block, String jsCallback) {
		Log.d(TAG,"offlineDictcallBack call from js, the block is " + block + " and  the query is " + query);
		
		currentBlock = block;
		// The dictionary index is the text between the first and second underscore of the block
		// id, so "dict_3_more" gives 3 and "dict_3" also gives 3; non-numeric text there throws
		// NumberFormatException.
		int idx = block.indexOf('_');
		String index = block.substring(idx + 1);
		idx = index.indexOf('_');
		if(idx != -1) {
			index = index.substring(0, idx);
		}
		idx = Integer.parseInt(index);
		int type;
		currentDictID = OfflineDictManager.getInstance().getDictID(idx);
		jsCallBackFunc = jsCallback;
		String dictName = OfflineDictManager.getInstance().getDictName(idx);
		type = OfflineDictManager.getInstance().getDictType(idx);
		// The handler must be created after the fields above are set, because its field
		// initialisers copy them at construction; this keeps each result tied to its own request
		// even if a later query overwrites the outer fields first.
		OfflineDictManager.getInstance().asyncQuerywordInBigDict(query, dictName, type, new OfflineDictEventHandler());		
	}

	/**
	 * OfflineDictEventHandler
	 *
	 */
	private class OfflineDictEventHandler implements OfflineDictManager.BigDictEventHandler{

		// Snapshot of the query state this handler was created for
		private final String queryBlock = currentBlock;
		private final int queryDictID = currentDictID;
		private final String queryJsCallback = jsCallBackFunc;

		public void beforeLoadDict(int dictId) {
			return;			
		}

		public void endLoadDict(int dictId) {
			return;			
		}

		public void beforeQuery(int dictId) {
			return;
		}

		public void getQueryResult(String result, int dictId) {
			String currentBlock = queryBlock;
			int currentDictID = queryDictID;
			String jsCallBackFunc = queryJsCallback;
			// A null result shows the localised no-result text instead of an empty block.
			if(result == null) {
				result = WORD_NOT_FOUND;
			}
			StringBuilder sb = new StringBuilder();
			
			String retBlockId = currentBlock + "_body";
			sb.append("<div id= \"" + retBlockId + "\">");
			
			if(currentDictID == 5) {
				sb.append("<ol>");
				}
			if(currentDictID == 4) {
				sb.append("<ul>");
				}
			
			//insert the result of query in local dict.
			sb.append(result);
			
			if(currentDictID == 5) {
				sb.append("</ol>");
			}
			if(currentDictID == 4) {
				sb.append("</ul>");
			}
			//insert the fold button
			sb.append("<div class=\"fold_area_button\"><a href=\"javascript:void(0)\" onclick=\"fold('"+currentBlock+"')\">" + Util.getString(R.string.html_fold_label) + "</a></div>");
			sb.append("</div>");
			String ret = sb.toString();
			// Backslashes are doubled before newlines become \n escapes, so those added escapes
			// are not doubled again; double quotes are dropped rather than escaped because the
			// fragment sits inside a double-quoted script argument.
			String url = "javascript:" + jsCallBackFunc + "(\"" + ret.replace("\\", "\\\\").replace("\"", "").replace("\n", "\\n").replace("\r", "\\r") + "\", \"" + currentBlock + "\")";
			webView.loadUrl(url);
			System.gc();
		}

		public void endQuery(int dictId) {
			return;
		}

		public void endDeleteDict(int dictId, String dictname) {
		}
	}
}
