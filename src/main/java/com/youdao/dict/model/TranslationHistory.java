/*
 * Holds one translation history entry and converts it to and from a three-key JSON string.
 */
package com.youdao.dict.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TranslationHistory extends HistoryElement {
	public String sentence;
	public String translation;
	public int transType; 
	
	public TranslationHistory() {
		
	}
	
	public TranslationHistory(String sentence, String translation, int transType) {
		this.sentence = sentence;
		this.translation = translation;
		this.transType = transType;
	}
	
	/**
	 * Writes sentence, translation and transType under keys of the same names, which
	 * setDataFromJSON(String) reads back.
	 */
	@Override
	public String toJSONString() {
		final JSONObject json = new JSONObject();
		try {
			json.put("sentence", sentence);
			json.put("translation", translation);
			json.put("transType", transType);
		} catch (JSONException e) {
		}
		return json.toString();
	}

	@Override
	public void setDataFromJSON(JSONObject json) {
	}
	
	/**
	 * Missing keys fall back to an empty string or 0. Unparseable text leaves the fields
	 * unchanged.
	 */
	@Override
	public void setDataFromJSON(String jsonStr) {
		try {
			final JSONObject json = new JSONObject(jsonStr);
			sentence = json.optString("sentence");
			translation = json.optString("translation");
			transType = json.optInt("transType");
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Two entries match on sentence and transType alone, ignoring translation. hashCode uses only
	 * sentence, so equal entries still share a hash.
	 */
	@Override
	public boolean equals(Object he) {
		return he != null && (he instanceof TranslationHistory)
				&& sentence.equals(((TranslationHistory) he).sentence)
				&& (transType == ((TranslationHistory) he).transType);
	}
	
	@Override
	public int hashCode() {
		return sentence.hashCode();
	}
	
	@Override
	public HistoryElement clone() {
		return new TranslationHistory(sentence, translation, transType);
	}

}
