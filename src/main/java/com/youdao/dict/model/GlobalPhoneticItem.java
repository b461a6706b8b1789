/*
 * One language entry of the global phonetics, parsed from a JSON object: headword, "lang-zh",
 * "lang" and an optional "voices" array, each element built into a GlobalPhoneticCountryItem.
 * Parse errors are logged and leave the partly filled state.
 */
package com.youdao.dict.model;

import com.youdao.common.log.YLog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalPhoneticItem implements JsonElement, Serializable {
    private static final long serialVersionUID = -6160253761555346709L;
	
	private String headword;
	private String langZH;
	private String lang;
	
	private ArrayList<GlobalPhoneticCountryItem> countryPhonetics = null;

	public GlobalPhoneticItem(JSONObject json) {
		super();
		setDataFromJSON(json);
	}
    //结构信息
	public String toString() {
		 return headword + " |" + langZH + "| "+ lang;
	}

	@Override
	public String toJSONString() {
			return toString();
	}

	@Override
	public void setDataFromJSON(String jsonString) {
	}

    public void setDataFromJSON(JSONObject json_obj) {
		// The list is created before the try, so getCountryPhonetics never returns null after
		// construction, even on failure.
		countryPhonetics = new ArrayList<GlobalPhoneticCountryItem>();
		try {
			// A missing key throws here before any voices are read, leaving the list empty.
			this.headword = json_obj.getString("headword");
			this.langZH = json_obj.getString("lang-zh");
			this.lang = json_obj.getString("lang");
			
			// With no "voices" key the list stays empty.
			if( json_obj.has("voices") ){
				JSONArray array_items = json_obj.getJSONArray("voices");	
					
				for (int i = 0; i < array_items.length(); i++) {
					GlobalPhoneticCountryItem phoneticCountry = new GlobalPhoneticCountryItem(array_items.getJSONObject(i));
					countryPhonetics.add(phoneticCountry);
				}
			}
		} catch (JSONException e) {
			YLog.d(this, "GlobalPhoneticItem setDataFromJSON error with message : " + e.getMessage());
		}
	}

	public String getHeadword() {
		return headword;
	}

	public void setHeadword(String headword) {
		this.headword = headword;
	}

	public String getLangZH() {
		return langZH;
	}

	public void setLangZH(String langZH) {
		this.langZH = langZH;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public ArrayList<GlobalPhoneticCountryItem> getCountryPhonetics() {
		return countryPhonetics;
	}
	   
}
