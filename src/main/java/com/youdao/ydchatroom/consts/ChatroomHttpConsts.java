/*
 * Builds the chatroom server endpoint strings, picking the test or online base address from
 * ChatroomConsts.DEBUG once, when this class initializes, so later DEBUG changes leave BASE_URL
 * and every endpoint built from it unchanged. The history templates are String.format patterns:
 * courseId, lessonId and isLive take %s, while start and length take %d and need integer
 * arguments.
 */
package com.youdao.ydchatroom.consts;

public class ChatroomHttpConsts {

    public static final String BASE_TEST_URL = "http://chatroom-test.example";
    public static final String BASE_ONLINE_URL = "http://chatroom.example";

    public static final String TEST_NC43 = "http://devhost.example:8080";

    /**
     * 服务器地址
     */
    public static final String BASE_URL = getBaseUrl();

    /**
     * IM_TOKEN接口
     */
    public static final String IM_TOKEN = BASE_URL + "/getIMToken?client=androidDict";

    /**
     * 获取历史公告
     */
    public static final String HISTORY_ANNOUNCEMENTS = BASE_URL
            + "/allNotice?courseId=%s&lessonId=%s&isLive=%s&client=androidDict";

    /**
     * 获取历史聊天记录
     */
    public static final String RECORD_MESSAGES = BASE_URL
            + "/chatRecords?courseId=%s&lessonId=%s&start=%d&length=%d&isLive=%s&client=androidDict";

    /**
     * Reads DEBUG afresh on each call, unlike BASE_URL, which keeps the value seen at class
     * initialization.
     */
    public static String getBaseUrl() {
        return ChatroomConsts.DEBUG ? BASE_TEST_URL : BASE_ONLINE_URL;
    }
}
