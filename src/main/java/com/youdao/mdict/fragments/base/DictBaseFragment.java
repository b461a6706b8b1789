/*
 * Base fragment with a fixed view set-up order and network helpers. When it can, it borrows the
 * host activity's instances, so that stopping them on pause does not stop the host's ones.
 * onViewCreated is final and calls the abstract hooks in one order: read the bundle, inject views
 * from the inflated view, initialise controls, then data. The cached loader and queue are cleared
 * on each pause, so the next getter call finds them again.
 */
package com.youdao.mdict.fragments.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.youdao.dict.DictApplication;
import com.youdao.mdict.activities.base.DictBaseActivity;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.activities.base.ToolBarDictBaseActivity;
import com.youdao.mdict.imageloader.YDImageLoader;

public abstract class DictBaseFragment extends Fragment {

    private ImageLoader mImageLoader = null;
    private RequestQueue mRequestQueue = null;

    protected abstract void onReadBundle(Bundle savedInstanceState);

    protected abstract void onInitControls();

    protected abstract void onInit();

    /**
     * Borrows the loader from a DictBaseActivity host; for any other host, including a detached
     * one, it builds its own YDImageLoader.
     */
    protected final ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            if (getActivity() instanceof DictBaseActivity) {
                DictBaseActivity a = (DictBaseActivity) getActivity();
                mImageLoader = a.getImageLoader();
            } else {
                mImageLoader = new YDImageLoader(getActivity());
            }
        }
        return mImageLoader;
    }

    protected final RequestQueue getRequestQueue() {
        // With no activity attached, the queue is built on the application context and stays
        // cached until the next pause.
        if (getActivity() == null) {
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(DictApplication.getInstance());
            }
            return mRequestQueue;
        }
        if (mRequestQueue == null) {
            if (getActivity() instanceof DictBaseActivity) {
                DictBaseActivity a = (DictBaseActivity) getActivity();
                mRequestQueue = a.getRequestQueue();
            } else if (getActivity() instanceof ToolBarDictBaseActivity) {
                ToolBarDictBaseActivity a = (ToolBarDictBaseActivity) getActivity();
                mRequestQueue = a.getRequestQueue();
            } else if (getActivity() != null) {
                mRequestQueue = Volley.newRequestQueue(getActivity());
            }
        }
        return mRequestQueue;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection uses the fragment's root view, so onInitControls can rely on the injected
        // fields.
        onReadBundle(savedInstanceState);
        Injector.inject(this, view);
        onInitControls();
        onInit();
    }

    @Override
    public void onPause() {
        // A borrowed loader is the host's own instance, so only a loader built here is stopped.
        if (mImageLoader != null) {
            if (mImageLoader instanceof YDImageLoader
                    && !(getActivity() instanceof DictBaseActivity
                    && mImageLoader == ((DictBaseActivity) getActivity()).getImageLoader())) {
                ((YDImageLoader) mImageLoader).stopProcessingQueue();
            }
            mImageLoader = null;
        }
        if (mRequestQueue != null) {
            // The queue counts as borrowed when it is the same instance that the host activity of
            // either base type hands out; only a queue created here is stopped.
            boolean borrowed = (getActivity() instanceof DictBaseActivity
                    && mRequestQueue == ((DictBaseActivity) getActivity()).getRequestQueue())
                    || (getActivity() instanceof ToolBarDictBaseActivity
                    && mRequestQueue == ((ToolBarDictBaseActivity) getActivity()).getRequestQueue());
            if (!borrowed) {
                mRequestQueue.stop();
            }
            mRequestQueue = null;
        }
        super.onPause();
    }
}
