/*
 * Loads a dictionary catalog and a JSON result template from updatable assets into one lazily
 * created shared instance, then answers lookups over that catalog. The catalog array filled by the
 * constructor backs every instance lookup: search by string id, search by numeric id, and a
 * builder that lists catalog ids not found among offline dictionaries. Static helpers, independent
 * of the instance, test membership in a fixed list of basic dictionary ids and pick the basic ids
 * for the application's current language.
 */
package com.youdao.dict.queryserver;

import android.content.Context;

import com.youdao.dict.DictApplication;
import com.youdao.dict.model.DictInfo;
import com.youdao.dict.queryserver.offline.OfflineDictManager;
import com.youdao.dict.updator.UpdatableAssetsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictResourceManager {

    private static DictResourceManager instance;

    /**
     * Filled once by the constructor and empty when the asset is missing or is not a valid JSON
     * array, so size and searches then see zero entries.
     */
    private DictInfo[] dictCatalog;

    public static String[] basicDict = new String[] { "ec", "ce", "newcj",
            "newjc", "kc", "ck", "fc", "cf", "multle" };

    public DictInfo simpleDictInfo = new DictInfo("simple", "基本释义");

    private String dictResultJsonStr;

    private DictResourceManager() {
        this.dictResultJsonStr = UpdatableAssetsManager.getInstance().getString("dict_essentials", "dict_result.json");
        String jsonStr = UpdatableAssetsManager.getInstance().getString("dict_essentials", "dict_catalog");
        try {
            final JSONArray array = new JSONArray(jsonStr == null ? "[]" : jsonStr);
            this.dictCatalog = new DictInfo[array.length()];
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for an element that is not a JSON object, so such an
                // element reaches DictInfo as null instead of throwing.
                this.dictCatalog[i] = new DictInfo(array.optJSONObject(i));
            }
        } catch (JSONException e) {
            this.dictCatalog = new DictInfo[0];
        }
    }

    /**
     * Synchronized so that concurrent first calls build a single instance, and the assets are read
     * on that first call.
     */
    public static synchronized DictResourceManager getInstance() {
        if (instance == null) {
            instance = new DictResourceManager();
        }

        return instance;
    }

    public String getDictResultJsonStr() {
        return dictResultJsonStr;
    }

    /**
     * Returns the backing array itself, so changes a caller makes are seen by every later lookup.
     */
    public DictInfo[] getDictCatalog() {
        return dictCatalog;
    }

    /**
     * Position must lie in 0 to getDictCatalogSize() - 1, or ArrayIndexOutOfBoundsException is
     * thrown.
     */
    public DictInfo getDictCatalogItem(int position) {
        return dictCatalog[position];
    }
    
    public int getDictCatalogSize(){
        return dictCatalog.length;
    }

    /**
     * Builds a JSON string that wraps the id of each catalog entry whose numeric id
     * OfflineDictManager cannot find (index -1) as a one-element array. For catalog ids x and y
     * where only y is offline, the result is {"count":99,"dicts":[["x"]]}.
     */
    public String buildQueryAllDictUrl() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (DictInfo di : dictCatalog) {
            if (OfflineDictManager.getInstance().findIndexByID(di.numId) != -1) {
                continue;
            } else {
                JSONArray group = new JSONArray();
                group.put(di.dictId);
                jsonArray.put(group);
            }
        }
        json.put("count", 99);
        json.put("dicts", jsonArray);
        return json.toString();
    }
    
    public void updateResource(final Context context) {
    }
    
    /**
     * Linear search that returns the first entry whose dictId equals the argument, or null. A null
     * argument throws NullPointerException.
     */
    public DictInfo getDictInfoByWebID(String dictId) {
        for(int i = 0; i < dictCatalog.length; i++) {
            if(dictId.equals(dictCatalog[i].dictId)) {
                return dictCatalog[i];
            }
        }
        
        return null;
    }
    
    public DictInfo getDictInfoByOfflineID(int dictId) {
        for(int i = 0; i < dictCatalog.length; i++) {
            if(dictId == dictCatalog[i].numId) {
                return dictCatalog[i];
            }
        }
        
        return null;
    }

    /**
     * A null or unlisted id gives false, because equals is called on the list entries.
     */
    public static boolean isBasicDict(String dictId) {
        boolean result = false;
        for (String dict : basicDict) {
            if (dict.equals(dictId)) {
                result = true;
                break;
            }
        }
        return result;
    }
    /**
     * The empty language gives ec and ce, and "jap" gives newcj and newjc. Any language not
     * listed, including null, falls to the single id multle, as de, es and pt also do.
     */
    public static String[] getBasicDictByCurLanuage() {
        String basicDictStr;
        String DICT_SPLIT = ",";
        String curLanguage =DictApplication.getInstance().getLanguage();
        if("".equals(curLanguage)) {
            basicDictStr = "ec"+DICT_SPLIT+"ce";
        } else if("jap".equals(curLanguage)) {
            basicDictStr = "newcj"+DICT_SPLIT+"newjc";
        } else if("ko".equals(curLanguage)) {
            basicDictStr = "kc"+DICT_SPLIT+"ck";
        } else if("fr".equals(curLanguage)) {
            basicDictStr = "fc"+DICT_SPLIT+"cf";
        } else if("de".equals(curLanguage)) {
            basicDictStr ="multle";
            
        }else if("es".equals(curLanguage)) {
            basicDictStr ="multle";
            
        }else if("pt".equals(curLanguage)) {
            basicDictStr ="multle";
            
        }else {
            basicDictStr = "multle";
        }
        return basicDictStr.split(DICT_SPLIT);
    }

}
