package com.youdao.dict.model;

import org.json.JSONObject;

public class DictInfo {
	public DictInfo(String dictId, String dictName) {
		this.dictId = dictId;
		this.dictName = dictName;
	}
	
	public DictInfo(String dictId, boolean isExpand) {
		this.dictId = dictId;
		this.isExpand = isExpand;
	}
	
	public DictInfo(JSONObject json) {
		this.dictId = json.optString("id");
		this.numId = json.optInt("num");
		this.dictName = json.optString("name");
		this.isExpand = json.optBoolean("expand");
	}
	public String dictId;
	public int numId;
	public String dictName;
	public boolean isExpand;
	
	/**
	 * Identity is dictId alone; numId, name and expand state are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if(o == null || !(o instanceof DictInfo)) {
			// For null or a non-DictInfo this is the Object reference check, which returns false.
			return super.equals(o);
		}
		
		DictInfo dictInfo = (DictInfo)o;
		return dictId.equals(dictInfo.dictId);
	}
	
	@Override
	public int hashCode() {
	    // dictId must be non-null for both hashCode and equals.
	    return dictId.hashCode();
	}
}
