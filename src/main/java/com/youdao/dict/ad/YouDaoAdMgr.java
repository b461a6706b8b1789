package com.youdao.dict.ad;

import com.youdao.dict.env.Env;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.RequestParameters;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * Builds native-ad RequestParameters from device fields and stores loaded NativeResponse objects
 * in a static map under numeric ids. Both request builders ask for the same title, text and main
 * image assets. getDictQueryAdParams sends the queried word as m_words, and getAdRequest sends
 * reqfrom instead.
 */
public class YouDaoAdMgr {
    
    public static final String AD_ID_YUWEN_ENTRANCE_1 = "YOUR_AD_ID_YUWEN_ENTRANCE_1";
    
    public static final String AD_ID_YUWEN_ENTRANCE_2 = "YOUR_AD_ID_YUWEN_ENTRANCE_2";
    
    private static HashMap<Long, NativeResponse> responseMap;
    
    private static String REQ_FROM_KEY_SW = "kantx";
    
    /**
     * The word is inserted without quotes, unlike the vendor, dimei and abtest values.
     */
    private static final String DICT_QUERY_AD_PARAMS = "vendor:'%s' AND dimei:'%s' AND abtest: '%s' AND m_words:%s";
    
    private static EnumSet<RequestParameters.NativeAdAsset> mDesiredAssets
        = EnumSet.of(RequestParameters.NativeAdAsset.TITLE, RequestParameters.NativeAdAsset.TEXT,
            RequestParameters.NativeAdAsset.MAIN_IMAGE);
    
    public static RequestParameters getAdRequest() {
        String keyword = String.format("vendor:'%s' AND dimei:'%s' AND abtest: '%s' AND reqfrom: '%s'", Env.agent().vendor(),
            Env.agent().imei(), Env.agent().abtest(), REQ_FROM_KEY_SW);
        RequestParameters request = new RequestParameters.Builder().keywords(keyword).desiredAssets(mDesiredAssets).build();
        return request;
    }
    
    public static RequestParameters getDictQueryAdParams(String word) {
        String keyword = String.format(DICT_QUERY_AD_PARAMS, Env.agent().vendor(), Env.agent().imei(), Env.agent().abtest(), word);
        RequestParameters adParams = new RequestParameters.Builder()
            .keywords(keyword)
            .desiredAssets(mDesiredAssets)
            .build();
        return adParams;
    }
    
    /**
     * The id is the response's hashCode widened to long, so a response with the same hash replaces
     * the earlier one. The map is created on the first add and is emptied only by clearAdResponse.
     */
    public static long addResponse(NativeResponse response) {
        if (responseMap == null) {
            responseMap = new HashMap<Long, NativeResponse>();
        }
        
        long id = response.hashCode();
        responseMap.put(id, response);
        return id;
    }
    
    /**
     * Returns null before any add, after clearAdResponse, or for an unknown id.
     */
    public static NativeResponse getResponse(long id) {
        return responseMap == null ? null : responseMap.get(id);
    }
    
    public static void clearAdResponse() {
        if (responseMap != null) {
            responseMap.clear();
        }
    }
}
