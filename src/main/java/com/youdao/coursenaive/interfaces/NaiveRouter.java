/*
 * Navigation hook the host app supplies so React code can open native screens: talk room, courses,
 * web pages, hybrid pages, vocabulary lists and login.
 */
package com.youdao.coursenaive.interfaces;

import android.app.Activity;

public interface NaiveRouter {
    boolean startTalkRoom(Activity activity, String courseId, String userId);
    void startAllPaidCourse(Activity activity);
    void startWebPage(Activity activity, String url);
    void startCourseDetail(Activity activity, String courseId);
    void startHybrid(Activity activity, String name);
    void startCloudVocab(Activity activity, String vocabID);
    void startMyVocab(Activity activity);
    void startLogin(Activity activity, int requestCode);

}
