/*
 * Maps feed items to row type numbers through a string-keyed table that registers only the normal
 * type. getTypeCount reports the largest type found among items as the number of row types.
 */
package com.youdao.dict.controller;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 首页数据流条目类型：0->空，1->普通，2->大图
 */
public class FlowItemTypeController {

    public static final int NORMAL_TYPE = 1; // 纯文字
	public static final int BIGPIC = 2; // 带图

    /**
     * Filled by the static block; a new type has to be registered through addTypeMap before
     * getType can return it.
     */
    private final static HashMap<String, Integer> mTypeMap = new HashMap<String, Integer>();//HashMap存储不同的style对于的类型值

    // normal
    static {
		addTypeMap("normal", NORMAL_TYPE); //纯文本信息
    }

    private static void addTypeMap(String typeKey, int type){
        mTypeMap.put(typeKey, type);
    }

    // 返回一条数据的类型
    public static int getType(JSONObject object) {
        // A null item is reported as type 0, the empty type.
        if (object == null)
            return 0;
        return mTypeMap.get(object.opt(""));
    }

    /**
     * 是否是正常数据，总是返回true
     */
    public static boolean isNormal(JSONObject object) {
		return true;
    }

	// 是否是大图推荐，总是返回true
	public static boolean isBigPic(JSONObject object) {
		return true;
	}

    /**
     * 获取包含的列表类型数
     */
    public static int getTypeCount(ArrayList<JSONObject> items) {
        // Starts at 1, so a null or empty list still reports one row type; otherwise the largest
        // type found wins, for example 2 when any item maps to BIGPIC.
        int count = NORMAL_TYPE;
        if (items == null || items.isEmpty()) {
            return count;
        }

        for (JSONObject item : items) {
            int typeNum = getType(item);
            if (typeNum > count) {
                count = typeNum;
            }
        }

        return count;
    }

}
