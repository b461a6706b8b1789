/*
 * Constant endpoint URLs for the chat room's HTTP requests, with query templates meant to be
 * filled by String.format in placeholder order.
 */
package com.youdao.ydchatroom.consts;

public class HttpConsts {
    public static final String BASE_URL = "http://live.host.example";
    public static final String IM_TOKEN = BASE_URL + "/getIMToken?client=androidDict";
    public static final String HISTORY_ANNOUNCEMENTS = BASE_URL + "/allNotice?courseId=%s&lessonId=%s&isLive=%s&client=androidDict";
    /**
     * start and length fill %d slots, so they must be passed as integers; a String there makes
     * String.format throw.
     */
    public static final String RECORD_MESSAGES = BASE_URL + "/chatRecords?courseId=%s&lessonId=%s&start=%d&length=%d&isLive=%s&client=androidDict";

    public static final String TEST_URL = "http://livetest.host.example";
    public static final String TEST_NC43 = "http://nc043x.corp.host.example:8080";
}
