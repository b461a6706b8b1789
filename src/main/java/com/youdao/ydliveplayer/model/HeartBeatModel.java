package com.youdao.ydliveplayer.model;

/**
 * A heart beat of a live lesson (read from JSON): the seconds to the next beat, and the sign of
 * the device now watching the lesson, which tells another device that it was replaced.
 */
public class HeartBeatModel {
    private int t;
    private String sign;
    private String courseId;
    private String lessonId;

    public int getT() {
        return t;
    }

    public String getSign() {
        return sign;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getLessonId() {
        return lessonId;
    }
}
