/*
 * Shows the React component courseNaive as a full ReactActivity, feeding it the options Bundle
 * from the launching Intent. Developer support is enabled only in debuggable builds. On destroy it
 * clears Fresco's in-memory image caches.
 */
package com.youdao.coursenaive.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.react.ReactActivity;
import com.youdao.coursenaive.common.Consts;

import org.json.JSONObject;

public class RNActivity extends ReactActivity {
    private Bundle bundle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Bundle and the dev-support flag are both set before super.onCreate, because
        // ReactActivity starts the React application there and reads getLaunchOptions at that
        // point.
        bundle = getIntent().getBundleExtra(Consts.INTENT_RN_ACTIVITY_BUNDLE);
        getReactInstanceManager().getDevSupportManager().setDevSupportEnabled(
                (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "courseNaive";
    }

    @Override
    protected Bundle getLaunchOptions() {
        return bundle;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly without calling super, so the press is not handed to React's back
        // handling.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //手动释放内存
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        imagePipeline.clearMemoryCaches();
    }

    public static void startNaiveTagPage(Context context, String tag) {
        Intent intent = new Intent(context, RNActivity.class);
        Bundle b = new Bundle();
        b.putString("page", "Tag");
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            // Unlike NaiveActivity's helper, the tag goes under the key "tag", so "music" gives
            // params {"tag":"music"}.
            jsonObject.put("tag", tag);
            b.putString("params", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.putExtra(Consts.INTENT_RN_ACTIVITY_BUNDLE, b);
        context.startActivity(intent);
    }

}
