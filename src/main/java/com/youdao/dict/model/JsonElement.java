package com.youdao.dict.model;

import org.json.JSONObject;

/**
 * {@link JsonElement} is used for a certain data element which can both convert to
 * or from a JSON string
 */
public interface JsonElement {
	/**
	 * Implementations fill their fields from JSON and write them back with toJSONString.
	 */
	public void setDataFromJSON(JSONObject obj);
	public void setDataFromJSON(String str);
	public String toJSONString();
}
