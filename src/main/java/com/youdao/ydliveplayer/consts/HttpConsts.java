package com.youdao.ydliveplayer.consts;

/**
 * http请求的常用常量
 */
public class HttpConsts {
    //痘瓣域名
    public static final String BASE_LIVE_URL = "http://live.example";
    //痘瓣测试域名
    public static final String TEST_LIVE_URL = "http://livetest.example";


    //获取直播课程信息
    public static final String LESSON_INFO_URL = "http://course.example/course3//api/content/live/get?courseId=%s&lessonId=%s";

    //获取课程信息
    public static final String GET_LESSON_INFO = "http://live.example/course/app/courselesson.json?lesson=%s";


    //订阅老师
    public static final String SUBSCRIBE_TEACHER = "http://course.example/course3//api/user/tag/add?id=%s&tagType=%s";
    //取消订阅老师
    public static final String UNSUBSCRIBE_TEACHER = "http://course.example/course3//api/user/tag/del?id=%s&tagType=%s";
    //添加或者删除标签
    public static final String TAG_UPDATE = "http://course.example/course3//api/user/tag/update?id=%s&id=%s";

    //课程服务器通用的接口头
    public static final String XUETANG_COURSE_SERVER = "http://course.example/course3/";

    //连接心跳检测
    public static final String HEART_BEAT_URL = "http://live.example/heartbeat?client=android&courseId=%s&lessonId=%s&client=androidDict&isLive=%s&isTest=%s&version=%s&r=%d";
    //验证是否可以进入
    public static final String VALIDATE_AND_ENTRY = "http://live.example/validateAndEntry?courseId=%s&lessonId=%s&client=androidDict&sign=%s";
    // 服务器判定来源请求的Key
    public static final String REFERER_KEY = "Referer";
    // 痘瓣服务器的Value声明
    public static final String REFERER_VALUE = HttpConsts.BASE_LIVE_URL + "\r\n";
}
