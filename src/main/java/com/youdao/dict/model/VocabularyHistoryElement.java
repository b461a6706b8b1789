package com.youdao.dict.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One searched vocabulary-book name of the vocabulary search history.
 */
public class VocabularyHistoryElement extends HistoryElement {
	public String name;

	public VocabularyHistoryElement() {

	}

	public VocabularyHistoryElement(String name) {
		this.name = name;
	}

	@Override
	public String toJSONString() {
		final JSONObject json = new JSONObject();
		try {
			json.put("name", name);
		} catch (JSONException e) {
		}
		return json.toString();
	}

	@Override
	public void setDataFromJSON(JSONObject json) {
		name = json.optString("name");
	}

	@Override
	public void setDataFromJSON(String jsonStr) {
		try {
			setDataFromJSON(new JSONObject(jsonStr));
		} catch (JSONException e) {
		}
	}

	@Override
	public boolean equals(Object he) {
		return he instanceof VocabularyHistoryElement && name != null
				&& name.equals(((VocabularyHistoryElement) he).name);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public HistoryElement clone() {
		return new VocabularyHistoryElement(name);
	}
}
