/*
 * Base activity that gives subclasses a toolbar, a fixed start-up order and shared network
 * helpers. onCreate is final and calls the abstract hooks in one order: read the intent, set the
 * layout, inject views, set up the toolbar, then initialise controls and data. The image loader,
 * request queue and current context are static, so they are shared by every activity built on this
 * class. The loader and queue are created lazily on first use and released on each pause. The
 * current context is set on resume and cleared on pause.
 */
package com.youdao.mdict.activities.base;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.youdao.ydvolley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.UseTimeUtil;
import com.youdao.mdict.imageloader.YDImageLoader;

public abstract class ToolBarDictBaseActivity extends WaitingViewActivity {

    /**
     * Static and lazily created, so one loader is shared by all subclasses until
     * releaseImageLoader drops it.
     */
    private static ImageLoader mImageLoader = null;
    private static RequestQueue mRequestQueue = null;
    /**
     * Holds the activity that most recently resumed, and is null after it pauses.
     */
    private static Context mCurrentContext = null;

    private Toolbar mToolbar = null;
    private TextView mTitleView = null;

    private static void setCurrentContext(Context context) {
        mCurrentContext = context;
    }

    public static Context getCurrentContext() {
        return mCurrentContext;
    }

    /**
     * A YDImageLoader stops its own processing queue, while any other loader stops its request
     * queue. The field is then nulled, so the next getImageLoader call builds a new loader.
     */
    public final void releaseImageLoader() {
        if (mImageLoader != null) {
            if (mImageLoader instanceof YDImageLoader) {
                ((YDImageLoader) mImageLoader).stopProcessingQueue();
            } else {
                if (mImageLoader.getRequestQueue() != null) {
                    mImageLoader.getRequestQueue().stop();
                }
            }
            mImageLoader = null;
        }
    }

    public final void releaseRequestQueue() {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
    }

    public final ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // Built with the activity that asks first, and kept in the static field until it is
            // released.
            mImageLoader = new YDImageLoader(this);
        }
        return mImageLoader;
    }

    public final RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }

    protected abstract void onReadIntent(Bundle savedInstanceState);

    protected abstract int layoutId();

    protected abstract void onInitControls();

    protected abstract void onInit();

    @Override
    protected void onResume() {
        UseTimeUtil.startUse();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        DictApplication.getInstance().checkOrientation(this);
        setCurrentContext(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Both shared helpers are stopped on every pause, so the next activity to call the getters
        // gets new instances.
        releaseImageLoader();
        releaseRequestQueue();
        UseTimeUtil.endUse();
        setCurrentContext(null);
        super.onPause();
    }

    @SuppressWarnings("unused")
    protected boolean isNoTitle() {
        return false;
    }

    /**
     * The order matters: injection needs the layout from layoutId, and toolbarConfig runs before
     * onInitControls so subclasses can call setToolbarTitle there.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onReadIntent(savedInstanceState);
        setContentView(layoutId());
        Injector.inject(this, this);
        toolbarConfig();
        onInitControls();
        onInit();
    }

    /**
     * The toolbar is optional. Layouts without R.id.toolbar skip all setup, leave mToolbar and
     * mTitleView null, and make both setToolbarTitle overloads do nothing.
     */
    protected void toolbarConfig() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            mTitleView = (TextView) mToolbar.findViewById(R.id.toolbar_title);
            View navigateView = mToolbar.findViewById(R.id.toolbar_navigation);
            if (navigateView != null) {
                navigateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }
    }

    protected Toolbar getToolbar() {
        return mToolbar;
    }

    protected void setToolbarTitle(int stringRes) {
        if (mTitleView != null) {
            mTitleView.setText(getString(stringRes));
        }
    }

    /**
     * A null or empty string is ignored and the old title stays, unlike the resource overload,
     * which always sets the title.
     */
    protected void setToolbarTitle(CharSequence string) {
        if (mTitleView != null && !TextUtils.isEmpty(string)) {
            mTitleView.setText(string);
        }
    }
}
