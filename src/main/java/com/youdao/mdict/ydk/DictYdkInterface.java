/*
 * Lists the community bridge methods that DictHandlerCallback.config may register, pairing each
 * method key a page sends with the BaseJsHandler class to create for it. A method name outside
 * this list gets no handler from that loop.
 */
package com.youdao.mdict.ydk;

import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.mdict.ydk.handler.DoCommunityStatistics;
import com.youdao.mdict.ydk.handler.PostEditorHandler;
import com.youdao.mdict.ydk.handler.ReplyEditorHandler;
import com.youdao.mdict.ydk.handler.SetTitleHandler;
import com.youdao.mdict.ydk.handler.ShowPostDeleteHandler;
import com.youdao.mdict.ydk.handler.ShowReplyEditorHandler;
import com.youdao.mdict.ydk.handler.ShowReplyInfoHandler;
import com.youdao.mdict.ydk.handler.ShowUCHandler;

public enum  DictYdkInterface {

    postEditor("postEditor", PostEditorHandler.class),
    replyEditor("replyEditor", ReplyEditorHandler.class),
    postReplyInfo("postReplyInfo", ShowReplyInfoHandler.class),
    showUC("showUC", ShowUCHandler.class),
    showReplyEditor("showReplyEditor", ShowReplyEditorHandler.class),
    showPostDelete("showPostDelete", ShowPostDeleteHandler.class),
    setTitle("setTitle", SetTitleHandler.class),
    doCommunityStatistics("doCommunityStatistics",DoCommunityStatistics.class);

    /**
     * Both fields are set once by the constructor and only read afterwards.
     */
    private String methodKey = null;
    private Class<? extends BaseJsHandler> handlerClass = null;

    private DictYdkInterface(String method, Class<? extends BaseJsHandler> clazz) {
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
     * Returns the class only on an exact, case-sensitive key match, else null. config uses a
     * non-null result to pick the constant, then calls newInstance on getHandler(), so each listed
     * class needs a no-argument constructor that newInstance can reach.
     */
    public Class<? extends BaseJsHandler> getHandler(String key) {
        return methodKey.equals(key) ? handlerClass : null;
    }

}
