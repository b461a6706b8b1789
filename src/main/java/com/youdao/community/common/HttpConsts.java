/*
 * Fixed request addresses for the community code, kept as string constants with no behavior.
 * Callers either append a value to an address ending in a query key or pass it through
 * String.format.
 */
package com.youdao.community.common;

public class HttpConsts {
    public static final String COMMUNITY_SERVER_URL = "http://forum.service.example/wenda/";
    /**
     * The first three addresses are built from COMMUNITY_SERVER_URL, so changing that base moves
     * all three together.
     */
    public static final String COMMUNITY_ADD_POST_URL = COMMUNITY_SERVER_URL + "action/addpost";
    public static final String COMMUNITY_ADD_REPLY_URL = COMMUNITY_SERVER_URL + "action/addreply";
    /**
     * Ends with "id=" so that the post id is appended directly.
     */
    public static final String COMMUNITY_DELETE_POST_URL = COMMUNITY_SERVER_URL + "action/delete/post?id=";
    /**
     * The first %s takes the user id and the second takes the message id, in that order.
     */
    public static final String COMMUNITY_MASK_READ_URL = "http://dict.service.example/message/markread?userid=%s&messageid=%s&app=forum";

    public static final String COMMUNITY_MESSAGE_COUNT_URL = "http://dict.service.example/message/faxian?app=forum";
    public static final String NOS_URL = "http://nos.netease.com";
    public static final String NOS_TOKEN_SERVER_URL = "http://token.service.example/token?";
    public static final String IMAGE_UPLOAD_URL = "http://img.static.example/upload";
    public static final String GET_FILE_URL = "http://dict.service.example/files/get?version=";
    /**
     * Positional placeholders: format arguments go as product, version, abtest.
     */
    public static final String CHECK_FILE_URL = "http://dict.service.example/files/list?product=%1$s&version=%2$s&platform=android&abtest=%3$s";
}
