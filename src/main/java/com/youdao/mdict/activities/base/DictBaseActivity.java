/*
 * Template base activity whose final onCreate fixes the setup order: read the intent, set the
 * layout from layoutId, inject views, then call onInitControls and onInit. Subclasses fill in
 * those hooks rather than overriding onCreate. On resume an instance records itself as the static
 * current context, starts usage timing that onPause ends, and routes volume keys to the music
 * stream. Each instance lazily creates its own image loader and Volley request queue on first
 * request.
 */
package com.youdao.mdict.activities.base;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.youdao.dict.DictApplication;
import com.youdao.dict.common.utils.SdkVersionUtils;
import com.youdao.dict.common.utils.UseTimeUtil;
import com.youdao.mdict.imageloader.YDImageLoader;

public abstract class DictBaseActivity extends WaitingViewActivity {

    /**
     * The most recently resumed of these screens, as AnswerBaseActivity keeps its own.
     */
    private static Context sCurrentContext = null;

    /**
     * Returns null until some instance has resumed, and keeps returning that activity after it
     * pauses.
     */
    public static Context getCurrentContext() {
        return sCurrentContext;
    }

    private ImageLoader mImageLoader;

    /**
     * Created on first use, as in ToolBarDictBaseActivity, and so is the request queue.
     */
    public final ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new YDImageLoader(this);
        }
        return mImageLoader;
    }

    private RequestQueue mRequestQueue;

    public final RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }

    /**
     * [读取Intent]
     * @param savedInstanceState
     * @return: void
     */
    protected abstract void onReadIntent(Bundle savedInstanceState);
    /**
     * [资源绑定]
     * @return: void
     */
    protected abstract void onInitControls();
    /**
     * [初始化布局]
     * @return: void
     */
    protected abstract void onInit();
    /**
     * 布局文件
     * @return
     */
    protected abstract int layoutId();

    @Override
    protected void onResume() {
        sCurrentContext = this;
        UseTimeUtil.startUse();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        DictApplication.getInstance().checkOrientation(this);
        super.onResume();
    }
    @Override
    protected void onPause() {
        UseTimeUtil.endUse();
        super.onPause();
    }
    
    /**
     * 是否没有标题
     * @return
     */
    protected boolean isNoTitle() {
        return false;
    }
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isNoActionbar = false;
        // On tablets the action bar stays visible even when isNoTitle returns true. Otherwise it
        // is hidden, and the title display options below are skipped.
        if (!SdkVersionUtils.isTablet(this) && isNoTitle()) {
            getSupportActionBar().hide();
            isNoActionbar = true;
        }
        if (!isNoActionbar && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
        }
        // onReadIntent runs before setContentView so intent values are ready when the layout is
        // built. Injector.inject must follow setContentView because the views it binds exist only
        // after inflation, and onInitControls and onInit then see the bound fields.
        onReadIntent(savedInstanceState);
        setContentView(layoutId());
        Injector.inject(this,this);
        onInitControls();
        onInit();
    }
}
