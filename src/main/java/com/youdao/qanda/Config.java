/*
 * Picks debug or release service URLs once, at class load, and builds string keys from query
 * parameters.
 */
package com.youdao.qanda;

public class Config {
    /**
     * Initialised first in text order, so the URL constants below see its value. Changing debug
     * mode later does not change them.
     */
    private static boolean sIsDebug = Qanda.getInstance().isDebug();
    
    public static final String SHARE_LOGIN_URL = "http://images.example/image?id=-7524788756701008936&product=dict";
    public static final String BASE_URL = sIsDebug ? "http://dev.qanda.example/wenda/"
            : "http://qanda.example/wenda/";
    public static final String ADD_REPLY = sIsDebug ? "http://dev.qanda.example/wenda/action/addreply"
            : "http://qanda.example/wenda/action/addreply";

    private Config() {
    }

    /**
     * Offset 20 and limit 10 give "qanda_recommend_offset_20_len_10"; each distinct page gets its
     * own key.
     */
    public static String getRecommendKey(int offset, int limit) {
        return "qanda_recommend_offset_" + offset + "_len_" + limit;
    }
    
    public static String getAnswerKey(String id) {
        return "qanda_answer_answerid_" + id;
    }
    
    public static String getQuestionKey(int offset, int len) {
        return "qanda_questions_offset_" + offset + "_len_" + len;
    }
    
    /**
     * Includes the id, offset and length, so pages of different questions never share a key.
     */
    public static String getQuestionAnswerKey(String id, int offset, int len) {
        return "qanda_questions_id_" + id + "_offset_" + offset + "_len_" + len;
    }

}
