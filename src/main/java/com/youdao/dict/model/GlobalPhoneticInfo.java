package com.youdao.dict.model;

import com.youdao.common.log.YLog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gathers a word's global phonetic data from a JSON object: an optional attributes block (total,
 * langNumber, source, headword) and an optional items array, each item parsed into a
 * GlobalPhoneticItem. While parsing, it sums the voices across all items and sets isNeedUnfold
 * when the total is below PHONETIC_UNFOLD_LIMIT. A JSONException stops the parse, keeps any items
 * already added and is logged.
 */
public class GlobalPhoneticInfo implements JsonElement,Serializable{
    private static final long serialVersionUID = -6160253761555346709L;

	/**
	 * Voice count below which isNeedUnfold is set.
	 */
	private static final int PHONETIC_UNFOLD_LIMIT = 7;
	
	private int total;
	private int langNumber;
	private String source; 
	private String headword;
	private ArrayList<GlobalPhoneticItem> phoneticItems = null;
	private boolean isNeedUnfold = false; 
	private boolean isContainAttributes = false;
	
	public GlobalPhoneticInfo(){
		phoneticItems = new ArrayList<GlobalPhoneticItem>();
	}
    //结构信息
	public String toString() {
		 return total + " |" + langNumber + "| "+ source + "| " + headword;
	}

	@Override
	public String toJSONString() {
			return toString();
	}

	@Override
	public void setDataFromJSON(String jsonString) {
	}

	public void setDataFromJSON(JSONObject json_obj) {
		// Clears the list so each parse replaces the previous items instead of appending to them.
		phoneticItems.clear();
		int itemSize = 0;
		JSONObject item;
		try {
			//attributes
			if(json_obj.has("attributes") ){	
				// Set before the inner fields are read, so the flag is true even if one of them
				// then throws.
				isContainAttributes = true;
				item = json_obj.getJSONObject("attributes");		    
			    this.total = item.getInt("total");
			    this.langNumber = item.getInt("langNumber");
			    this.source = item.getString("source");
			    this.headword = item.getString("headword");
			}
			
			//phonetic items
			if( json_obj.has("items") ){
				JSONArray array_items = json_obj.getJSONArray("items");
				for (int i = 0; i < array_items.length(); i++) {
					GlobalPhoneticItem phoneticItem = new GlobalPhoneticItem(array_items.getJSONObject(i));
					phoneticItems.add(phoneticItem);
					// GlobalPhoneticItem always holds a non-null voice list, even after a failed
					// parse, so size() is available here.
					itemSize += phoneticItem.getCountryPhonetics().size();
				}
			}
			
			// For example two items with 3 and 2 voices give 5, which is below 7 and sets the
			// flag; a total of 7 or more leaves it false, and a thrown exception skips this check.
			if (itemSize < PHONETIC_UNFOLD_LIMIT)
				isNeedUnfold = true;
			
		} catch (JSONException e) {
			YLog.d(this, "GlobalPhoneticInfo setDataFromJSON error with message : " + e.getMessage());
		}
	}
    
    public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getLangNumber() {
		return langNumber;
	}

	public void setLangNumber(int langNumber) {
		this.langNumber = langNumber;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getHeadword() {
		return headword;
	}

	public void setHeadword(String headword) {
		this.headword = headword;
	}

	public ArrayList<GlobalPhoneticItem> getPhoneticItems() {
		return phoneticItems;
	}

	public boolean isNeedUnfold() {
		return isNeedUnfold;
	}

	public boolean isContainAttributes() {
		return isContainAttributes;
	}
    
}
