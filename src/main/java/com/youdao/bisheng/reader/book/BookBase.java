/*
 * Holds a book's name, storage path and two hrefs, and writes them to JSON and reads them back;
 * the resource href is either set whole or built from the path.
 */
package com.youdao.bisheng.reader.book;

import com.youdao.common.log.YLog;

import org.json.JSONException;
import org.json.JSONObject;

public class BookBase {

	private String name;

	private String path;

	private String absoluteResHref;
	
	private String opfHref;

	public BookBase(String name, String path) {
		this.name = name;
		this.path = path;
	}
	
	public String getAbsoluteHref(String resPath) {
		// With an href of /sd/b1/OEBPS and a resPath of ch1.html this gives /sd/b1/OEBPS/ch1.html;
		// if no href has been set yet, the prefix reads null.
		return absoluteResHref + "/" + resPath;
	}

	public String getAbsoluteHref() {
		return absoluteResHref;
	}
	
	public String getOpfHref() {
		return opfHref;
	}
	
	public void setOpfHref(String opfHref) {
		this.opfHref = opfHref;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public void setAbsoluteResHref(String href) {
		this.absoluteResHref = href;
	}

	public void setResourceHref(String href) {
		// The href is made relative to path, so path /sd/b1 plus OEBPS gives /sd/b1/OEBPS.
		absoluteResHref = path + "/" + href;
	}

	public JSONObject toJSON() {
		JSONObject json = new JSONObject();

		try {
			json.put("name", name);
			json.put("path", path);
			json.put("absoluteResHref", absoluteResHref);
			json.put("opfHref", opfHref);
		} catch (JSONException e) {
			YLog.e(this, "", e);
		}

		return json;
	}

	/**
	 * A field that was null when toJSON ran is dropped by put, so it comes back here as an empty
	 * string through optString.
	 */
	public static BookBase parseJSON(JSONObject json) {
		BookBase bookInfo = new BookBase(json.optString("name"),
				json.optString("path"));

		bookInfo.setAbsoluteResHref(json.optString("absoluteResHref"));
		bookInfo.setOpfHref(json.optString("opfHref"));
		return bookInfo;
	}
}
