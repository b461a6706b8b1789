/*
 * Maps each encyclopedia bridge method name to the BaseJsHandler class that serves it; each
 * constant's key is the same as its own name. A caller can scan values() with getHandler(key) to
 * find the class for a method name a page sends.
 */
package com.youdao.mdict.ydk;

import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.mdict.ydk.handler.BaikeCallbackHandler;
import com.youdao.mdict.ydk.handler.CheckWikiPictureHandler;
import com.youdao.mdict.ydk.handler.OpenOutlookUrlHandler;
import com.youdao.mdict.ydk.handler.OpenWikiUrlInBrowserHandler;
import com.youdao.mdict.ydk.handler.RequestTranslationHandler;
import com.youdao.mdict.ydk.handler.SearchWikiHandler;
import com.youdao.mdict.ydk.handler.StatisticUserActionHandler;

public enum DictBaikeYdkInterface {
    // For DictBaike
    searchWiki("searchWiki", SearchWikiHandler.class),
    openWikiUrlInBrowser("openWikiUrlInBrowser", OpenWikiUrlInBrowserHandler.class),
    requestTranslation("requestTranslation", RequestTranslationHandler.class),
    openOutlookUrl("openOutlookUrl", OpenOutlookUrlHandler.class),
    statisticUserAction("statisticUserAction", StatisticUserActionHandler.class),
    checkWikiPicture("checkWikiPicture", CheckWikiPictureHandler.class),
    baikeCallbackHandler("baikeCallbackHandler", BaikeCallbackHandler.class);

    /**
     * Both fields are set once by the constructor and only read afterwards.
     */
    private String methodKey = null;
    private Class<? extends BaseJsHandler> handlerClass = null;

    private DictBaikeYdkInterface(String method, Class<? extends BaseJsHandler> clazz) {
        methodKey = method;
        handlerClass = clazz;
    }

    public String getMethod() {
        return methodKey;
    }

    public Class<? extends BaseJsHandler> getHandler() {
        return handlerClass;
    }

    /**
     * Returns the handler class only on an exact, case-sensitive match with this constant's key,
     * and null otherwise.
     */
    public Class<? extends BaseJsHandler> getHandler(String key) {
        return methodKey.equals(key) ? handlerClass : null;
    }

}
