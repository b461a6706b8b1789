/*
 * Holds the ad id and icon of one banner, converted to and from JSON with the key names shared
 * through GameTag.
 */
package com.netease.atm.sdk.meta;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Banner {
    private String adId;
    private String icon;

    /**
     * Parsing is strict: getString throws JSONException when either key is missing.
     */
    public void fromJson(JSONObject jsonObject) throws JSONException{
        adId = jsonObject.getString(GameTag.ADID);
        icon = jsonObject.getString(GameTag.ICON);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(GameTag.ADID,adId);
        jsonObject.put(GameTag.ICON,icon);

        return jsonObject;
    }

    /**
     * Returns null for a null array. Unlike Game.fromArray, any element that fails to parse aborts
     * the whole call with JSONException.
     */
    public static List<Banner> fromArray (JSONArray jsonObject) throws JSONException{
        List<Banner> bannerList = null;
        if(jsonObject == null)
            return null;
        bannerList = new ArrayList<Banner>(jsonObject.length());
        for (int i = 0; i < jsonObject.length(); i++){
            Banner banner = new Banner();
            banner.fromJson(jsonObject.getJSONObject(i));
            bannerList.add(banner);
        }
        return bannerList;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
