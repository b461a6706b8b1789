/*
 * Turns a live-course deep link into a call that opens a live room. dispatch takes the Uri from
 * the Intent and hands it to openXuetangLive. That method reads the courseId, lesson, liveId and
 * subLesson query parameters and picks one of two startLiveRoom overloads.
 */
package com.youdao.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.youdao.ydliveplayer.manager.YDLiveManager;

/**
 * 处理类似yddict://live?courseId=course07&lesson=lesson4的跳转
 * <br/>示例：
 * <br/>yddict://live?courseId=course07&lesson=lesson4&subLesson=1_1（流程图）
 * <br/>yddict://live?courseId=course07&lesson=lesson4&liveId=321（直播）
 */
public class DeepLinkLiveYouDao implements IDispatchUri{
    @Override
    public boolean dispatch(Context context, Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            //打开直播
            return openXuetangLive(context, uri);
        }
        return true;
    }

    /**
     * 检测穿过来的 Uri，打开直播
     * @param context
     * @param uri 下发过来的 uri
     * @return 是否成功消化了这个 uri
     */
    public static boolean openXuetangLive(Context context, Uri uri) {
        String courseID = uri.getQueryParameter("courseId");
        String lessonID = uri.getQueryParameter("lesson");
        String subLesson = uri.getQueryParameter("subLesson");
        String liveId = uri.getQueryParameter("liveId");

        // Both courseId and lesson must be non-empty; otherwise nothing opens and the method
        // returns false.
        if (!TextUtils.isEmpty(courseID) && !TextUtils.isEmpty(lessonID)) {
            // liveId takes priority: if both liveId and subLesson are given, only the liveId
            // overload is called and subLesson is ignored.
            if (!TextUtils.isEmpty(liveId)) {
                YDLiveManager.startLiveRoom(context, false, courseID, lessonID, liveId);
                return true;
            }

            if (!TextUtils.isEmpty(subLesson)) {
                // The sub-lesson id joins lesson and subLesson with a hyphen, so
                // lesson=lesson4&subLesson=1_1 becomes lesson4-1_1.
                String subLessonID = lessonID + "-" + subLesson;
                YDLiveManager.startLiveRoom(context, false, courseID, subLessonID);
                return true;
            }
        }

        return false;
    }

}
