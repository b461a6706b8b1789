/*
 * Routes app entry by the integer "where" extra on the launching intent. A push entrance (value 2)
 * starts nothing here, and every other value opens either the guide screen or the main screen.
 */
package com.youdao.dict.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.youdao.dict.DictApplication;
import com.youdao.dict.activity.DictGuideActivity;
import com.youdao.dict.activity.MainActivity;

public class EntranceDispatch {

    public static final String WHERE = "where";

    public static final int PUSH = 2;

    private EntranceDispatch() {
    }

    private static void startActivity(Context context, int entrance) {

        switch (entrance) {
            case PUSH:
                break;
            default:
                goToGuideOrSplashAcytivity(context);
                break;
        }
    }

    public static void startActivity(Activity activity) {
        // A missing extra yields -1, which falls to the default branch and so to the guide-or-main
        // choice.
        int entrance = activity.getIntent().getIntExtra(WHERE, -1);
        startActivity(activity, entrance);
    }

    private static void goToGuideOrSplashAcytivity(Context context) {

        Intent it = null;
        // 是否第一次
        if (DictApplication
                .isFirstTime("dict.guide_7.3.8", context)) {
            it = new Intent(context, DictGuideActivity.class);
            // NEW_TASK lets the start succeed even when the context is not an Activity, since the
            // private overload accepts any Context.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } else {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
