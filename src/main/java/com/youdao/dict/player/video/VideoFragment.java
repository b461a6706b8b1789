/*
 * Plays one stream address in a VideoView built on the ijk media player, switching between a
 * progress view, a retry view and the bare video. The address arrives through newInstance
 * arguments. Once the view exists it is opened at once, or, if it is empty, an error dialog closes
 * the activity. onActivityCreated wires the player listeners and the retry click and casts the
 * host to OnFragmentInteractionListener, which is told the render size when the first frame draws.
 * Timestamps taken at view creation and at open feed watch-time and buffering statistics.
 */
package com.youdao.dict.player.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.player.video.media.VideoView;
import com.youdao.dict.statistics.Stats;
import com.youdao.wordbook.dialog.IDialogFragmentListener;
import com.youdao.wordbook.dialog.WorkBookAlertDialog;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoFragment extends Fragment {

    private static final String TAG = "VideoFragment";

    private View mRootView;
    private VideoView mVideoView;

    private OnFragmentInteractionListener mOnFragmentInteractionListener;

    private String mVideoUrl;

    private View mReTryContainer;
    private View mProgressContainer;

    /**
     * Set only when onPause actually paused playback, so onResume restarts only what it stopped.
     */
    private boolean mOnPause = false;

    /**
     * Both fields hold millisecond timestamps. mPreDuration is set when the video is first opened
     * and used for buffer time; mLiveDuration is set when the view is created and used for watch
     * time.
     */
    private long mPreDuration = 0L;
    private long mLiveDuration = 0L;


    /**
     * Stores the address under the videoUrl argument key, which onCreate reads back. An empty or
     * null address later leads to the error dialog.
     */
    public static VideoFragment newInstance(String videoUrl) {
        VideoFragment fragment = new VideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("videoUrl", videoUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    public VideoFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The native player libraries are loaded here, before onCreateView looks up the VideoView
        // and before any video is opened.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        Bundle bundle = getArguments();
        if (bundle != null) {
            mVideoUrl = bundle.getString("videoUrl");
        }
    }

    /**
     * 显示播放地址异常的提醒对话框
     */
    private void showVideoErrorDialog() {
        // Both buttons dismiss the dialog and finish the host activity if the fragment is still
        // attached. The dialog is shown through the child fragment manager.
        final WorkBookAlertDialog reviewDianlog = WorkBookAlertDialog.newInstance();
        reviewDianlog.setTitle("播放提醒");
        reviewDianlog.setContent("播放地址有误");
        reviewDianlog.setListener(new IDialogFragmentListener() {
            @Override
            public void onPositiveBtnClick(int requestCode, String msg, int pos) {
                reviewDianlog.dismiss();
                // 关闭直播间
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }

            @Override
            public void onNegativeBtnClick(int requestCode, String msg) {
                reviewDianlog.dismiss();
                // 关闭直播间
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        reviewDianlog.show(getChildFragmentManager(), "VideoErrorDialog");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mVideoView.release(true);
        mVideoView.stopBackgroundPlay();
        mVideoView.pause();
        mVideoView.resume();
    }

    /**
     * Pauses only when the view reports it can, marking mOnPause so onResume restarts playback.
     * Otherwise resume leaves the player alone.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView.canPause()) {
            mVideoView.pause();
            mOnPause = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mOnPause) {
            mOnPause = false;
            mVideoView.start();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Watch time runs from onCreateView to onDestroyView. For example, a view destroyed 90000
        // ms after creation reports 90000 as the live duration with zero buffer time.
        long duration = System.currentTimeMillis() - mLiveDuration;
        if (duration > 0) {
            Stats.doLiveTimeStatistics("live_duration", mVideoUrl, 0, duration);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_video, null);
        mProgressContainer = mRootView.findViewById(R.id.progress_container);
        mReTryContainer = mRootView.findViewById(R.id.retry_view_container);
        mVideoView = (VideoView) mRootView.findViewById(R.id.video_view);

        mLiveDuration = System.currentTimeMillis();

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An empty address never reaches the player, and the dialog ends the activity instead.
        // mPreDuration is stamped after openVideo returns, so buffer time counts from that point
        // to onPrepared.
        if (!TextUtils.isEmpty(mVideoUrl)) {
            openVideo(mVideoUrl);
            mPreDuration = System.currentTimeMillis();
        } else {
            showVideoErrorDialog();
        }
    }

    /**
     * Tapping the retry view reopens the same address and brings back the progress view.
     */
    private void setupRetryView() {

        mReTryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 再次尝试
                openVideo(mVideoUrl);
                showProgressView();
            }
        });
    }

    private void setupVideoView() {
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                YLog.d(TAG, "video onPrepared");
                showVideoView();

                // Buffer time is the gap from the first open to prepare. For example, preparing
                // 1500 ms after the open reports 1500 as buffer time and 0 as duration.
                long duration = System.currentTimeMillis() - mPreDuration;
                if (duration > 0) {
                    Stats.doLiveTimeStatistics("live_buffer_time", mVideoUrl, duration, 0);
                }
            }
        });

        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Logs and reports both error codes, then shows the retry view; true is returned
                // to the player as the handled flag.
                YLog.d(TAG, "video onError, what = " + what + ", extra = " + extra);
                Stats.doLiveStatistics("onLiveError", mVideoUrl, "", "" + what, "" + extra);
                showRetryView();
                return true;
            }
        });

        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                YLog.d(TAG, "video onCompletion");
                Stats.doLiveStatistics("onCompletion", mVideoUrl, "", "", "");
            }
        });

        mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                YLog.d(TAG, "video onInfo, what = " + what + ", extra = " + extra);
                switch (what) {
                    // On the first rendered frame, the overlays are hidden and the host gets the
                    // render view's width and height, which LiveActivity uses to choose the chat
                    // list.
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        // video started
                        showVideoView();
                        mOnFragmentInteractionListener.onFragmentInteraction(LiveActivity.INTERACTION_VIDEO_LOADED,
                                mVideoView.getRenderView().getWidth(),
                                mVideoView.getRenderView().getHeight());
                        break;
                }
                return false;
            }
        });
    }

    private void showRetryView() {
        mReTryContainer.setVisibility(View.VISIBLE);
        mProgressContainer.setVisibility(View.GONE);
    }

    public void showProgressView() {
        mProgressContainer.setVisibility(View.VISIBLE);
        mReTryContainer.setVisibility(View.GONE);
    }

    /**
     * The video shows through once both overlays are gone.
     */
    public void showVideoView() {
        mReTryContainer.setVisibility(View.GONE);
        mProgressContainer.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity must implement OnFragmentInteractionListener, or this cast throws
        // ClassCastException.
        mOnFragmentInteractionListener = (OnFragmentInteractionListener) getActivity();

        setupRetryView();
        setupVideoView();

        showProgressView();
    }

    /**
     * Sends a Referer header with the request, stops any background playback, sets the address and
     * starts playback. It runs on first view creation and on each retry.
     */
    private void openVideo(String videoUrl) {
        Map<String, String> header = new HashMap<>();
        header.put("Referer", "http://www.dictionary.example\r\n");

        Uri videoUri = Uri.parse(videoUrl);
        mVideoView.stopBackgroundPlay();
        mVideoView.setVideoURI(videoUri, header);
        mVideoView.start();
    }
}
