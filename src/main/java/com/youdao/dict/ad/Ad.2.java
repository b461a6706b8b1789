package com.youdao.dict.ad;

import com.youdao.dict.common.utils.Util;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad as read from the ad table. Start and end times are kept as strings, as the cursor returns
 * them.
 */
public class Ad {

	private String advId;
	private String beginTime;
	private String endTime;
	private String mineSrc;
	private String link;
	private String entity;
	private String advType;
	private String monitorUrl;

	/**
	 * Display count for this advId, incremented in the database by AdDataStore.updateShown.
	 */
	private int shown;

	public Ad(String advId, String beginTime, String endTime, String mineSrc,
			String link, String entity, String advType, String monitorUrl,
			int shown) {
		this.advId = advId;
		this.beginTime = beginTime;
		this.endTime = endTime;
		this.mineSrc = mineSrc;
		this.link = link;
		this.entity = entity;
		this.advType = advType;
		this.monitorUrl = monitorUrl;
		this.shown = shown;
	}

	public String getAdvId() {
		return advId;
	}

	public void setAdvId(String advId) {
		this.advId = advId;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getMineSrc() {
		return mineSrc;
	}

	public void setMineSrc(String mineSrc) {
		this.mineSrc = mineSrc;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	/**
	 * The file name is the MD5 form of mineSrc under AdPic, the same name getLaunchAd checks, so
	 * both must change together.
	 */
	public File getBitMap() {
		return new File(AdDataStore.AD_PIC_PATH,
				Util.convertStringToMD5Format(mineSrc));
	}

	public String getAdvType() {
		return advType;
	}

	public void setAdvType(String advType) {
		this.advType = advType;
	}

	public String getMonitorUrl() {
		return monitorUrl;
	}

	public void setMonitorUrl(String monitorUrl) {
		this.monitorUrl = monitorUrl;
	}

	/**
	 * Logs only the type, entity and id, and returns null if building the JSON fails.
	 */
	public JSONObject getJSONLog() {

		JSONObject object = null;

		try {
			object = new JSONObject().put("advType", getAdvType())
					.put("entity", getEntity()).put("advId", getAdvId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

	public int getShown() {
		return shown;
	}

	public void setShown(int shown) {
		this.shown = shown;
	}
}
