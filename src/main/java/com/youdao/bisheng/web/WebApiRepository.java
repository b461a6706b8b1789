/*
 * Holds a static registry that maps each API name to a WebApi entry. Each entry carries a
 * comma-separated list of parameter names and the class the response body is parsed into. The
 * table is built once in the static initializer and read through getApi. WebRequest.addWebApi
 * merges the looked-up entry into each call it queues. A result type of void.class makes
 * WebRequest skip body parsing for that call.
 */
package com.youdao.bisheng.web;

import com.youdao.bisheng.database.RechargeItem;
import com.youdao.bisheng.protobuf.Protos;

import java.util.HashMap;
import java.util.Map;

final public class WebApiRepository {

    /**
     * The comma is the separator used inside every PARAM_ string below. Order matters: WebRequest
     * pairs the i-th parameter name with the i-th value a caller passes.
     */
    public static final String SEP = ",";

    /*
     * Api name and param list
     */
    // log pageview
    public static final String API_LOG_PAGEVIEW = "log";
    public static final String PARAM_LOG_PAGEVIEW = "time,pageview,id";

    // log action
    public static final String API_LOG_ACTION = "log";
    /**
     * This shares the API name "log" with the pageview entry. Because both are stored under the
     * same key, the later registration replaces the earlier one, and only this parameter list
     * remains under "log".
     */
    public static final String PARAM_LOG_ACTION = "time,action,id,network";

    // lib list
    public static final String API_LIST_LIBS = "listlibs";
    public static final String PARAM_LIST_LIBS = "domain,sort,start,len,abtest,netstate";

    // search
    public static final String API_SEARCH = "search";
    public static final String PARAM_SEARCH = "q,start,len";

    // suggest
    public static final String API_SUGGEST = "suggest";
    public static final String PARAM_SUGGEST = "q";

    // category
    public static final String API_LIST_CATES = "category";
    public static final String PARAM_LIST_CATES = "start,len,abtest,netstate";

    // top category
    public static final String API_LIST_TOP_CATES = "topCate";
    public static final String PARAM_LIST_TOP_CATES = "start,len,abtest,netstate";

    // simi recommendation
    public static final String API_SIMI_RECOM = "simiBook";
    public static final String PARAM_SIMI_RECOM = "bookId,start,len,abtest,netstate";

    // book comment
    public static final String API_BOOK_COMM = "getBookComment";
    /**
     * The "m,mode" prefix also opens the podcast, pay-with-coin, coin-balance and recharge-detail
     * lists, so callers of those pass the m and mode values first.
     */
    public static final String PARAM_BOOK_COMM = "m,mode,itemId,startId,len";

    // submit comment
    public static final String API_ADD_BOOK_COMM = "addBookComment";
    public static final String PARAM_ADD_BOOK_COMM = "m,mode,fromName,content,itemId,toId,toName";

    /**
     * Lib favor
     */
    public static final String API_FAVOR_LIB = "favorlib";
    public static final String PARAM_FAVOR_LIB = "book,device";

    public static final String API_UNFAVOR_LIB = "unfavorlib";
    /**
     * This uses the same list as favoring, so the same two values in the same order work for both
     * calls.
     */
    public static final String PARAM_UNFAVOR_LIB = "book,device";

    public static final String API_MY_FAVOR_LIBS = "myfavorlibs";
    public static final String PARAM_MY_FAVOR_LIBS = "device";

    /**
     * Lib itself
     */
    public static final String API_LIB = "library";
    public static final String PARAM_LIB = "book";

    public static final String API_PODCAST = "podcast";
    public static final String PARAM_PODCAST = "m,mode,ids";

    public static final String API_MYLIB = "myLibrary";
    public static final String PARAM_MYLIB = "book";

    /**
     * The books with user bought states
     */
    public static final String API_USERITEM = "userItem";
    public static final String PARAM_USERITEM = "book,mode";

    /**
     * Payment
     */
    public static final String API_EPAY_PAYMENT = "pay";
    public static final String PARAM_EPAY_PAYMENT = "itemType,amount";
    
    /**
     * Get payment url for alipay
     */
    public static final String API_GETALIPAYURL = "alipay_book";
    public static final String PARAM_GETALIPAYURL = "m,itemType,amount,bookId";
    
    /**
     * Pay with coins
     */
    public static final String API_PAYWITHCOIN = "payWithCoin";
    /**
     * phone is the fourth positional value, after m, mode and id.
     */
    public static final String PARAM_PAYWITHCOIN = "m,mode,id,phone";
    
    /**
     * Download history
     */
    public static final String API_DOWNLOADHISTORY = "downloadHistory";
    /**
     * Download history takes only paging values, with no m or mode prefix.
     */
    public static final String PARAM_DOWNLOADHISTORY = "start,len";

    /**
     * Storage to server
     */
    public static final String API_STORAGETOSERVER = "storage";
    public static final String PARAM_STORAGETOSERVER = "key,content,mode,op";

    /**
     * Get coins
     */
    public static final String API_COIN_BALANCE = "getCoinBalance";
    public static final String PARAM_COIN_BALANCE = "m,mode";
    
    /**
     * Get Recharge detail
     */
    public static final String API_RECHARGE_DETAIL = "getRechargeDetail";
    /**
     * The recharge-detail call is registered with RechargeItem as its result class, the only entry
     * whose type does not come from Protos.
     */
    public static final String PARAM_RECHARGE_DETAIL = "m,mode";

    /**
     * To get recharge url
     */
    public static final String API_GET_RECHARGE_URL = "recharge";
    /**
     * Empty: the recharge call is registered with no parameter names.
     */
    public static final String PARAM_GET_RECHARGE_URL = "";
    
    /**
     * Filled once during class initialisation and only read afterwards, through getApi.
     */
    private final static Map<String, WebApi> apis;

    static {
        // Each key is the matching API_ constant. A second put with an equal key replaces the
        // earlier entry, as happens with "log".
        apis = new HashMap<String, WebApi>();

        // log page view
        apis.put(API_LOG_PAGEVIEW, new WebApi(API_LOG_PAGEVIEW,
                PARAM_LOG_PAGEVIEW, void.class));

        // log action
        apis.put(API_LOG_ACTION, new WebApi(API_LOG_ACTION, PARAM_LOG_ACTION,
                void.class));

        // list bisheng
        apis.put(API_LIST_LIBS, new WebApi(API_LIST_LIBS, PARAM_LIST_LIBS,
                Protos.MsgDomain.class));

        // search api
        apis.put(API_SEARCH, new WebApi(API_SEARCH, PARAM_SEARCH,
                Protos.MsgDomain.class));

        // suggest api
        apis.put(API_SUGGEST, new WebApi(API_SUGGEST, PARAM_SUGGEST, null));

        // category list api
        apis.put(API_LIST_CATES, new WebApi(API_LIST_CATES, PARAM_LIST_CATES,
                Protos.MsgCategories.class));

        // top category list api
        apis.put(API_LIST_TOP_CATES, new WebApi(API_LIST_TOP_CATES,
                PARAM_LIST_TOP_CATES, Protos.MsgCategories.class));

        // simi recommendation
        apis.put(API_SIMI_RECOM, new WebApi(API_SIMI_RECOM, PARAM_SIMI_RECOM,
                Protos.MsgDomain.class));

        // comment
        apis.put(API_BOOK_COMM, new WebApi(API_BOOK_COMM, PARAM_BOOK_COMM,
                Protos.MsgDomain.class));
        // add comment (registered with the param list as its api name)
        apis.put(API_ADD_BOOK_COMM, new WebApi(PARAM_ADD_BOOK_COMM,
                PARAM_ADD_BOOK_COMM, Protos.MsgDomain.class));

        // Favor Lib
        apis.put(API_FAVOR_LIB, new WebApi(API_FAVOR_LIB, PARAM_FAVOR_LIB,
                void.class));

        // Unfavor Lib
        apis.put(API_UNFAVOR_LIB, new WebApi(API_UNFAVOR_LIB,
                PARAM_UNFAVOR_LIB, void.class));

        // Fetch the favored libs of user
        apis.put(API_MY_FAVOR_LIBS, new WebApi(API_MY_FAVOR_LIBS,
                PARAM_MY_FAVOR_LIBS, Protos.MsgDomain.class));

        // Lib Information
        apis.put(API_LIB, new WebApi(API_LIB, PARAM_LIB, Protos.MsgLibInfo.class));

        // Podcast Information
        apis.put(API_PODCAST,
                new WebApi(API_PODCAST, PARAM_PODCAST, Protos.MsgLibInfo.class));
        
        // My Lib information
        apis.put(API_MYLIB, new WebApi(API_MYLIB, PARAM_MYLIB, Protos.MsgLibInfo.class));

        // books added user info := buy state
        apis.put(API_USERITEM, new WebApi(API_USERITEM, PARAM_USERITEM,
                Protos.MsgUserItem.class));

        // alipay url
        apis.put(API_GETALIPAYURL, new WebApi(
                API_GETALIPAYURL, PARAM_GETALIPAYURL, void.class));
        
        // Pay with coin
        apis.put(API_PAYWITHCOIN, new WebApi(
                API_PAYWITHCOIN, PARAM_PAYWITHCOIN, void.class));

        // recharge url
        apis.put(API_GET_RECHARGE_URL, new WebApi(API_GET_RECHARGE_URL, PARAM_GET_RECHARGE_URL, Protos.MsgPayUrl.class));
        
        // Fetch download history
        apis.put(API_DOWNLOADHISTORY, new WebApi(API_DOWNLOADHISTORY,
                PARAM_DOWNLOADHISTORY, Protos.MsgDomain.class));

        // storage to server
        apis.put(API_STORAGETOSERVER, new WebApi(API_STORAGETOSERVER,
                PARAM_STORAGETOSERVER, Protos.MsgStore.class));

        // Because the type is void.class, WebRequest reads only the status for this call and
        // leaves its response data null.
        apis.put(API_COIN_BALANCE, new WebApi(API_COIN_BALANCE,
                PARAM_COIN_BALANCE, void.class));

        // Fetch recharge list
        apis.put(API_RECHARGE_DETAIL, new WebApi(API_RECHARGE_DETAIL,
                PARAM_RECHARGE_DETAIL, RechargeItem.class));

        // Payment
        apis.put(API_EPAY_PAYMENT, new WebApi(API_EPAY_PAYMENT,
                PARAM_EPAY_PAYMENT, Protos.MsgDomain.class));
    }

    /**
     * Returns null for a name that was never registered. WebRequest.addWebApi passes that null
     * straight on to merge.
     */
    public static WebApi getApi(final String name) {
        return apis.get(name);
    }

}
