/*
 * Hosts one IjkVideoWidget as the fragment's whole view and keeps it across view recreation,
 * pointing it at the current activity on attach. A countdown on the widget is paused when the
 * fragment pauses and, only if it was running then, reset and resumed on return; the widget is
 * destroyed with the fragment.
 */
package com.youdao.dict.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.dict.ijkplayer.media.IjkVideoWidget;

public class VideoFragment extends Fragment {

    private IjkVideoWidget mVideoWidget;
    /**
     * Records at pause time whether the countdown was running, so onResume restarts only a
     * countdown that the pause interrupted.
     */
    private boolean isCountingDownBeforePause = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses an existing widget, including one given through setVideoWidget, instead of
        // building a new one each time the view is created.
        if (mVideoWidget == null) {
            mVideoWidget = new IjkVideoWidget(inflater.getContext());
            mVideoWidget.setActivity(getActivity());
        }
        return mVideoWidget;
    }

    public IjkVideoWidget getVideoWidget() {
        return mVideoWidget;
    }

    public void setVideoWidget(IjkVideoWidget videoWidget) {
        mVideoWidget = videoWidget;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mVideoWidget != null) {
            mVideoWidget.setActivity(activity);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoWidget != null) {
            isCountingDownBeforePause = mVideoWidget.isCountingDown();
            mVideoWidget.pauseCountDown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVideoWidget != null && isCountingDownBeforePause) {
            isCountingDownBeforePause = false;
            mVideoWidget.resetCountDown();
            mVideoWidget.resumeCountDown();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideoWidget != null) {
            mVideoWidget.destroy();
            // Cleared so a later onCreateView builds a fresh widget rather than returning a
            // destroyed one.
            mVideoWidget = null;
        }
    }
}
