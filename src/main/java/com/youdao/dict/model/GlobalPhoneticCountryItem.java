/*
 * One voice entry parsed from a JSON object into id, sex, location, voiceId, votes, country_zh and
 * country. The four boolean flags are never read from JSON and change only through their setters.
 * The string form of setDataFromJSON does nothing, and toJSONString returns the same
 * pipe-separated text as toString rather than JSON.
 */
package com.youdao.dict.model;

import com.youdao.common.log.YLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalPhoneticCountryItem implements JsonElement,Serializable{
    private static final long serialVersionUID = -6160253761555346709L;
    
	private int id;
	private String sex;
	private String location;
	private String voiceId;
	private int votes;
	private String countryZH; // 国家中文名称
	private String country;
	/**
	 * Default false; set only by the setters below.
	 */
	private boolean isOppose = false;
	private boolean isEndorse = false;
	private boolean isAdded = false;
	private boolean isNeedZoom = false;

	public GlobalPhoneticCountryItem(JSONObject json) {
		super();
		// Parse failures are logged and do not reach the caller.
		setDataFromJSON(json);
	}

    //结构信息
	public String toString() {
		 // For example id 3, sex "f" and location "x" begin the text as "3 |f| x| ".
		 return id + " |" + sex + "| "+ location + "| " + voiceId + "| " + votes + "| " + countryZH + "| " + country ;
	}

	@Override
	public String toJSONString() {
			// The result is toString's text, not JSON.
			return toString();
	}

	@Override
	public void setDataFromJSON(String jsonString) {
	}

	@Override
	public void setDataFromJSON(JSONObject json_obj) {
		try {
			// Each getter throws on a missing key, so fields after the first missing one keep
			// their defaults; a missing "votes" leaves votes 0 and countryZH and country null,
			// while id, sex, location and voiceId are already set.
			id = json_obj.getInt("id");
			sex = json_obj.getString("sex");
			location = json_obj.getString("location");
			voiceId = json_obj.getString("voiceId");
			votes = json_obj.getInt("votes");
			countryZH = json_obj.getString("country_zh");
			country = json_obj.getString("country"); // 国家英文名称
		} catch (JSONException e) {
			YLog.d(this, "GlobalPhoneticCountryItem setDataFromJSON error with message : " + e.getMessage());
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getVoiceId() {
		return voiceId;
	}

	public void setVoiceId(String voiceId) {
		this.voiceId = voiceId;
	}

	public int getVotes() {
		return votes;
	}

	public void setVotes(int votes) {
		this.votes = votes;
	}

	public String getCountryZH() {
		return countryZH;
	}

	public void setCountryZH(String countryZH) {
		this.countryZH = countryZH;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public boolean isOppose() {
		return isOppose;
	}

	public void setOppose(boolean isOppose) {
		this.isOppose = isOppose;
	}

	public boolean isEndorse() {
		return isEndorse;
	}

	public void setEndorse(boolean isEndorse) {
		this.isEndorse = isEndorse;
	}

	public boolean isAdded() {
		return isAdded;
	}

	public void setAdded(boolean isAdded) {
		this.isAdded = isAdded;
	}

	public boolean isNeedZoom() {
		return isNeedZoom;
	}

	public void setNeedZoom(boolean isNeedZoom) {
		this.isNeedZoom = isNeedZoom;
	}
}
