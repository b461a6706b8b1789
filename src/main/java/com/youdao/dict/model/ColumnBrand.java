package com.youdao.dict.model;

import org.json.JSONObject;

public class ColumnBrand {
	private String type;
	private String style;
	private String image;
	private String channelId;
	private String intro;
	
	/**
	 * Leaves every field null, unlike the JSON constructor.
	 */
	public ColumnBrand () {
		
	}
	public String getImage() {
		return image;
	}

	/**
	 * Missing keys become "", not null.
	 */
	public ColumnBrand(JSONObject data) {
		image = data.optString("image");
		type = data.optString("type");
		style = data.optString("style");
		channelId = data.optString("channelId");
		intro = data.optString("intro");
		
	}

	public String getType() {
		return type;
	}
	
	public String getStyle() {
		return style;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getIntro() {
		return intro;
	}


}
