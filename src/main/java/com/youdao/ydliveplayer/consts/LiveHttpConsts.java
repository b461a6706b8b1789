/*
 * Builds the live-course request URLs as format strings, each expecting its placeholders filled in
 * order, for example with String.format. The live host is picked once from VideoConsts.DEBUG when
 * this class is loaded.
 */
package com.youdao.ydliveplayer.consts;

/**
 * 网络接口
 *
 */
public class LiveHttpConsts {

    public static final String XUETANG_COURSE_SERVER = "http://course.example/course3";

    public static final String BASE_TEST_LIVE_URL = "http://site-test.example";
    public static final String BASE_ONLINE_LIVE_URL = "http://site.example";

    public static String getBaseUrl () {
        String baseUrl = VideoConsts.DEBUG ? BASE_TEST_LIVE_URL : BASE_ONLINE_LIVE_URL;
        return baseUrl;
    }

    /**
     * Evaluated during class initialization, so setting VideoConsts.DEBUG after this class has
     * been loaded leaves every URL below pointing at the host chosen then.
     */
    public static final String BASE_LIVE_URL = getBaseUrl();

    public static final String VALIDATE_AND_ENTRY = BASE_LIVE_URL +
            "/validateAndEntry?courseId=%s&lessonId=%s&client=androidDict&sign=%s";

    public static final String VALIDATE_AND_ENTRY_LIVE_ID = BASE_LIVE_URL +
                "/validateAndEntry?courseId=%s&lessonId=%s&liveId=%s&client=androidDict&sign=%s";

    /**
     * The last placeholder is %d, so the value passed for r must be an integer type; a String
     * there makes the format call throw.
     */
    public static final String HEART_BEAT_URL = BASE_LIVE_URL +
            "/heartbeat?courseId=%s&lessonId=%s&client=androidDict&isLive=%s&isTest=%s&version=%s&r=%d";

    public static final String LESSON_INFO_URL = XUETANG_COURSE_SERVER + "/api/content/live/get?courseId=%s&lessonId=%s";
    public static final String GET_LESSON_INFO = BASE_LIVE_URL + "/course/app/courselesson.json?lesson=%s";

    public static final String REFERER_KEY = "Referer";
    public static final String REFERER_VALUE = "http://player.example\r\n";

    public static final String SUBSCRIBE_TEACHER = XUETANG_COURSE_SERVER + "/api/user/tag/add?id=%s&tagType=%s";
    public static final String UNSUBSCRIBE_TEACHER = XUETANG_COURSE_SERVER + "/api/user/tag/del?id=%s&tagType=%s";

    public static final String TAG_UPDATE = XUETANG_COURSE_SERVER + "/api/user/tag/update?id=%s&id=%s";
}
