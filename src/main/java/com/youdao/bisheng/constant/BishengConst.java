package com.youdao.bisheng.constant;

import com.youdao.bisheng.web.WebRequestManager;

/**
 * constants for product
 */
public class BishengConst {

    // product name
    public static final String PRODUCT_NAME = "bisheng";

    public static final String DEBUG_LOG = "debug.txt";

    /**
     * default launch type for home page
     */
    public static final String BISHENG_ABTEST_DEFAULTTYPE = "0";

    /**
     * key in results for AB test
     */
    public static final String BISHENG_ABTEST_KEYINRESULT = "sign";

    /**
     * key in shared preferences for storing sign ,for repeat using
     */
    public static final String BISHENG_ABTEST_LOCAL_STORE_SIGN = "bishengAbTestSign";

    /**
     * key in shared preferences for storing backup info
     */
    public static final String BISHENG_CATEGORY_BACKUP_KEY = "bishengCategoryStored";

    /**
     * key in shared preferences for storing backup info
     */
    public static final String BISHENG_RECOMMEND_BACKUP_KEY = "bishengRecommendStored";

    /**
     * key in shared preferences for storing backup info
     */
    public static final String BISHENG_LIB_BACKUP_INDEX_KEY = "bishengLibStored_";

    /**
     * key in shared preferences for storing last update metadata time
     */
    public static final String BISHENG_LAST_ACCESS_TIME_KEY = "bishengLastAccessTime";

    /**
     * key in shared preferences for storing update metadata count
     */
    public static final String BISHENG_LAST_ACCESS_UPDATENUM_KEY = "bishengUpdateMetaNum";


    /**
     * root id
     */
    public final static String BISHENG_DOMAINID_ROOTID = "0";

    /**
     * id for kaoyan domain
     */
    public final static String BISHENG_DOMAINID_KAOYAN = "104";

    /**
     * id for CET domain
     */
    public final static String BISHENG_DOMAINID_CET = "105";

    /**
     * default writer buffer size
     */
    public static final int DEFAULT_WRITER_BUFFER = 8192;

    /**
     * Same text as PRODUCT_NAME but a separate constant, so changing one does not change the
     * other.
     */
    public static final String DEFAULT_VENDOR = "bisheng";

    // category view
    public static final int CATE_VIEW_TOP_CATE_SIZE = 10;
    /**
     * Number of categories shown in the category view, next to the three recommendation slots
     * below.
     */
    public static final int CATE_VIEW_CATE_SIZE = 16;
    public static final int CATE_VIEW_RECOMM_SIZE = 3;

    public static final int LIST_VIEW_PAGE_SIZE = 21;

    // if on debug log
    public static boolean ON_DEBUG = false;
    /**
     * Being final and false, this is a compile-time constant, so code guarded by it is compiled
     * out. ON_DEBUG above is not final and can be switched at run time.
     */
    public static final boolean ON_TEST_PERFORMANCE = false;


    // ////////////////////////////////////////////
    // / control specific
    // ////////////////////////////////////////////
    public static final int BOOKTYPE_PODCAST = 32;
    /**
     * Type codes are distinct but not contiguous, so they cannot be used as array indexes or
     * checked as a range. Each number must stay as is wherever types are matched.
     */
    public static final int BOOKTYPE_APP = 34;
    public static final int BOOKTYPE_NORMAL_BOOK = 13;
    public static final int BOOKTYPE_CODE = 33;
    public static final int BOOKTYPE_LIST = 37;
    public static final int BOOKTYPE_VIDEO = 6; // 视频
    public static final int BOOKTYPE_WEBAPP = 35; // 包含javascript，需要走WebView加载
    public static final int BOOKTYPE_ONLINEREADING = 36; // 在线阅读


    //// 特殊js function
    //判断是否定义了back
    public static final String JS_FUNCTION_CHECK_BACK_DEFINED = "javascript:(function()" +
        " {var res = new Object(); " +
        "if(typeof back === 'undefined') {" +
            " res.existed='false'" +
        "}else if (back && typeof back == 'function') {" +
        "res.func='back'; res.existed='true';" +
        "} else {" +
        "res.existed='false'" +
        "};" +
        "var jsonStr = JSON.stringify(res); " +
        "window.dict.isFunctionDefined(jsonStr);})()";

    //添加到页面里面的js
    public static final String JS_FUNCTION_SETINTO_TOOLS = "javascript:void((function() {" +
        "var element = document.createElement('script');" +
        "element.id = 'outfox_seed_js';" +
        "element.charset = 'utf-8';" +
        "element.setAttribute('src', '" + WebRequestManager.SERVER_URL + "/onlineBook/onlineBookTools.js');" +
        "document.body.appendChild(element);" +
       "})())";

}
