/*
 * Lets the user practise saying one word. Holding the record area starts an AudioRecorder. A
 * single-thread scheduler samples its amplitude every 100 ms and passes it through a main-thread
 * Handler to the waveform, while a CountDownTimer caps the take at 8 seconds. Sliding the finger
 * up switches to a cancel hint. On release the take is cancelled, rejected as too short or too
 * small, or its MP3 copy is uploaded as a multipart form in a background UserTask. The JSON
 * reply's level text becomes one to five stars and a caption, or a failure hint is shown, and the
 * raw PCM copy can be replayed. onInit must run before any touch, pause or click, because
 * startTask, stopTask and onClick use the objects it builds.
 */
package com.youdao.wordbook.ui.practice;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.youdao.common.network.NetWorkManager;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.CardWordView;
import com.youdao.dict.widget.DictToast;
import com.youdao.mdict.fragments.DictBaseFragment;
import com.youdao.wordbook.utils.AudioRecorder;
import com.youdao.wordbook.utils.PCMPlayer;
import com.youdao.wordbook.utils.Timer;
import com.youdao.wordbook.widget.InterceptControllableViewPager;
import com.youdao.wordbook.widget.WaveformView;
import com.youdao.ysdk.YSDK;
import com.youdao.ysdk.audiorecord.AudioPathUtil;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PronouncePracticeFragment extends DictBaseFragment implements View.OnTouchListener, View.OnClickListener{
    /**
     * Maps the lower-cased level text from the server reply to a star count from 1 to 5; a text
     * not in the map is treated as no score.
     */
    private static final HashMap<String, Integer> LEVEL = new HashMap<>();
    /**
     * Caption shown under the stars, keyed by star count; counts 4 and 3 share one caption, as do
     * 2 and 1.
     */
    private static final SparseArray<String> LEVEL_COMMENT = new SparseArray<>();
    private static final String EVALUATE_KEY = "level";
    private static final String FEEDBACK_KEY = "feedback";
    private static final int NETWORK_TIMEOUT = 20 * 1000;
    private static final String WAV_AUDIO_FILE_NAME = "your_file.ywav";
    private static final String PCM_AUDIO_FILE_NAME = "your_file.ypcm";
    private static final String MP3_AUDIO_FILE_NAME = "your_file.ymp3";
    private static final long COUNT_DOWN_TIME = 5000;
    private static final int SAMPLE_RATE = 16000;
    private static final int RECORD_INTERVAL = 1000;
    private static final long UPDATE_VIEW_INTERVAL = 100L;
    /**
     * Upper limit of one take; when it runs out, scheduleCountDown ends the recording and starts
     * scoring.
     */
    private static final int DEFAULT_MAX_RECORD_MILLIS = 8000;
    /**
     * Together with DEFAULT_MIN_RECORD_FILE_LENGTH (5 * 1024 = 5120 bytes of the PCM file), this
     * threshold decides in estimateEnoughTimeAndShow whether a take is too short to upload.
     */
    private static final int DEFAULT_MIN_RECORD_MILLIS = 500;
    private static final int DEFAULT_MIN_RECORD_FILE_LENGTH = 1024 * 5;
    /**
     * A release on the cancel hint counts as a cancel only when the timer check against this many
     * milliseconds passes.
     */
    private static final int DEFAULT_MIN_SHOW_CANCEL_MILLIS = 300;
    /**
     * Both heights are compared with raw MotionEvent Y differences in pixels, and the 10-pixel gap
     * between them keeps the hint from flickering. Example: pressed at y=400, a move to y=310
     * (rise 90) shows cancel, y=335 (rise 65) shows recording again, and y=325 (rise 75) keeps
     * whichever hint is up.
     */
    private static final float CANCEL_RELATED_HEIGHT = 80F;
    private static final float SHOW_RELATED_HEIGHT = 70F;
    static {
        LEVEL.put("excellent", 5);
        LEVEL.put("well done", 4);
        LEVEL.put("not bad", 3);
        LEVEL.put("just passable", 2);
        LEVEL.put("terrible", 1);
        LEVEL_COMMENT.put(5, "Fairly Standard!");
        LEVEL_COMMENT.put(4, "Not Bad");
        LEVEL_COMMENT.put(3, "Not Bad");
        LEVEL_COMMENT.put(2, "You Can Do Better");
        LEVEL_COMMENT.put(1, "You Can Do Better");
    }
    /**
     * Bundle key carrying one amplitude sample from the scheduler thread to MsgHandler.
     */
    private final String NOTIFY_DRAW_KEY = "notify_draw";

    private Timer mTimer;
    private TextView mMainText;
    private Button mRecordBtn;
    private WaveformView mWaveformView;
    private TextView mTimeoutText;
    private RelativeLayout mRecordHint;
    private FrameLayout mRecordBtnLayout;
    private ImageButton mRecordPlay;
    private ProgressBar mProgressBar;
    private InterceptControllableViewPager mViewPager;
    private CardWordView mCardWordView;
    private LinearLayout mScoreStar;
    private MsgHandler mMsgHandler;
    private AudioRecorder mAudioRecorder;
    private PCMPlayer mPCMPlayer;

    private YDLocalDictEntity mWordEntity;
    private File mVoiceFile;
    private File mTmpVoiceFile;
    private File mMp3VoiceFile;
    private String mRequestTag = toString();
    /**
     * Y of the ACTION_DOWN, the baseline for how far the finger has slid up.
     */
    private float mRecordBtnClickPosition;
    /**
     * Single worker that runs the amplitude sampler; it is shut down in onDestroy.
     */
    private ScheduledExecutorService mScheduledExecutor = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> mDrawFuture = null;
    private CountDownTimer mWaitTimer = null;
    /**
     * False while a take is being scored; onTouch ignores every event then, so the finger-up after
     * an automatic stop cannot trigger a second upload.
     */
    private boolean mAvailableForRecord = true;
    /**
     * These two flags track which hint is up, so switchRecordingOrCancelHint only redraws on a
     * change; every other hint method clears both.
     */
    private boolean mIsShowingCancel = false;
    private boolean mIsShowingRecord = false;
    /**
     * Set on ACTION_DOWN and cleared once the take is judged, so the release is handled at most
     * once per press.
     */
    private boolean mHasClickDown = false;

    /**
     * Star count from the last score, 1 to 5 once set; it stays 0 until a valid level arrives, and
     * showScoreHint is only reached after that.
     */
    private int mPronounceLevel = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wordbook_pronounce_practice, container, false);
    }

    @Override
    protected void onReadBundle(Bundle bundle) {
        bundle = getArguments();
        if (bundle != null){
            mWordEntity = (YDLocalDictEntity) bundle.getSerializable("PRACTICE_WORD");
        }
    }

    @Override
    protected void onInitControls() {
        View view = getView();
        assert view != null;
        mRecordHint = (RelativeLayout) view.findViewById(R.id.record_hint);
        mScoreStar = (LinearLayout) view.findViewById(R.id.pronounce_score);
        mWaveformView = (WaveformView) view.findViewById(R.id.waveform_view);
        mRecordBtn = (Button) view.findViewById(R.id.btn_record);
        mRecordBtnLayout = (FrameLayout) view.findViewById(R.id.btn_record_layout);
        // The button is only a label; touches are handled by its parent layout through onTouch.
        mRecordBtn.setClickable(false);
        mRecordBtnLayout.setOnTouchListener(this);
        mRecordPlay = (ImageButton) view.findViewById(R.id.btn_record_play);
        mRecordPlay.setOnClickListener(this);
        mTimeoutText = (TextView) view.findViewById(R.id.record_timeout);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),"font/HelveticaNeueLt.ttf");
        mTimeoutText.setTypeface(tf);
        mMainText = (TextView) view.findViewById(R.id.record_main_text);
        mProgressBar = (ProgressBar) view.findViewById(R.id.waiting_score_progress);
        mCardWordView = (CardWordView) view.findViewById(R.id.card_word_view);
        // The pager belongs to the host activity; recording disables its paging so the slide
        // gesture does not turn the page.
        mViewPager = (InterceptControllableViewPager) getActivity().findViewById(R.id.viewpager);
        mCardWordView.setOnlyDisplayMode(0);
        mCardWordView.setContent(mWordEntity);
        mCardWordView.setStatisticsSource("practice");
        // Created here on the main thread, so messages sent from the scheduler thread are handled
        // on the UI thread, where views may be touched.
        mMsgHandler = new MsgHandler();
        mTimer = new Timer();
    }

    private void showRecordingHint() {
        mIsShowingCancel = false;
        mIsShowingRecord = true;
        mRecordHint.setBackgroundResource(R.drawable.bg_wordbook_pronounce_record_normal);
        mMainText.setText(R.string.wordbook_record_finish);
        showRecordState();
    }

    private void showCancelHint() {
        mIsShowingCancel = true;
        mIsShowingRecord = false;
        mRecordHint.setBackgroundResource(R.drawable.bg_wordbook_pronounce_record_cancel);
        mMainText.setText(R.string.pronounce_release_cancel_record);
        showRecordState();
    }


    /**
     * Shared layout for both recording hints: waveform and countdown visible, stars, replay button
     * and spinner hidden, and the countdown text cleared until the first tick.
     */
    private void showRecordState() {
        mRecordHint.setVisibility(View.VISIBLE);
        mScoreStar.setVisibility(View.GONE);
        mWaveformView.setVisibility(View.VISIBLE);
        mRecordPlay.setVisibility(View.GONE);
        mTimeoutText.setVisibility(View.VISIBLE);
        mTimeoutText.setText("");
        mProgressBar.setVisibility(View.GONE);
        mMainText.setPadding(0, Util.dip2px(getActivity(), 30), 0, 0);
        mMainText.setTextColor(getResources().getColor(R.color.white));
        mMainText.setTextSize(16f);
        mRecordBtn.setText(R.string.wordbook_record_finish);
    }

    /**
     * Locks out new recordings, clears the press flag and starts the score request; the spinner
     * stays until showScoreHint or showFailedHint replaces this state.
     */
    private void showLoadingHint() {
        mAvailableForRecord = false;
        mHasClickDown = false;
        mRecordPlay.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        showOnlyMainTextState(R.string.pronounce_loading_score);
        getPronounceEvaluate();
    }

    /**
     * Re-enables recording, offers replay of the failed take, and reports the failure to
     * statistics with the word.
     */
    private void showFailedHint(int resId) {
        mAvailableForRecord = true;
        mRecordPlay.setVisibility(View.VISIBLE);
        mRecordPlay.setPadding(0, Util.dip2px(getActivity(), 25), 0, 0);
        mProgressBar.setVisibility(View.GONE);
        showOnlyMainTextState(resId);
        Stats.doShowWordbookPractiseResultStatistics("wordbook_practice_pronounce_score",
                "error description", null, null, mWordEntity.word);
    }

    /**
     * Text-only result layout used for loading and failure; it also turns paging back on after
     * onTouch disabled it.
     */
    private void showOnlyMainTextState(int resId) {
        mIsShowingCancel = false;
        mIsShowingRecord = false;
        mRecordHint.setBackgroundResource(R.drawable.bg_wordbook_pronounce_record_result);
        mRecordHint.setVisibility(View.VISIBLE);
        mScoreStar.setVisibility(View.GONE);
        mWaveformView.setVisibility(View.GONE);
        mTimeoutText.setVisibility(View.GONE);
        mMainText.setPadding(0, Util.dip2px(getActivity(), 35), 0, 0);
        mMainText.setText(resId);
        mMainText.setTextColor(getResources().getColor(R.color.dark_gray));
        mMainText.setTextSize(17f);
        mRecordBtn.setText(R.string.press_to_record);
        mViewPager.setPagingEnabled(true);
    }
    private void showScoreHint() {
        mAvailableForRecord = true;
        mIsShowingCancel = false;
        mIsShowingRecord = false;

        mRecordHint.setBackgroundResource(R.drawable.bg_wordbook_pronounce_record_result);
        mRecordHint.setVisibility(View.VISIBLE);
        showStar();
        mWaveformView.setVisibility(View.GONE);
        mRecordPlay.setVisibility(View.VISIBLE);
        mTimeoutText.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mMainText.setPadding(0, Util.dip2px(getActivity(), 10), 0, 0);
        // Caption comes from LEVEL_COMMENT by star count, so level 5 gets its own caption while 4
        // and 3 show the same one.
        mMainText.setText(LEVEL_COMMENT.get(mPronounceLevel));
        mMainText.setTextColor(getResources().getColor(R.color.dark_gray));
        mMainText.setTextSize(17f);
        mRecordBtn.setText(R.string.press_to_record);
        mViewPager.setPagingEnabled(true);
    }

    private void showStar() {
        int i = 0;
        // The first loop fills stars up to the level and the second empties the rest, so the
        // layout needs at least five children. Example: level 3 fills children 0 to 2 and empties
        // 3 and 4.
        for(;i < mPronounceLevel; i++) {
            mScoreStar.getChildAt(i).setBackgroundResource(R.drawable.ic_card_star_full);
        }
        for(;i < 5; i++) {
            mScoreStar.getChildAt(i).setBackgroundResource(R.drawable.ic_card_star_empty);
        }
        mScoreStar.setVisibility(View.VISIBLE);
    }


    /**
     * Used after a cancel or a too-short take: hides the whole hint panel, leaves recording
     * enabled and turns paging back on.
     */
    private void hideHint() {
        mRecordHint.setVisibility(View.GONE);
        mIsShowingCancel = false;
        mIsShowingRecord = false;
        mRecordBtn.setText(R.string.press_to_record);
        mViewPager.setPagingEnabled(true);
    }

    @Override
    protected void onInit() {
        // Initialised before AudioPathUtil is asked for the audio directory below.
        YSDK.init(getActivity());
        initAudioRecorder(new File(AudioPathUtil.getAudioDir().getPath() + "/" + WAV_AUDIO_FILE_NAME),
                new File(AudioPathUtil.getAudioDir().getPath() + "/" + PCM_AUDIO_FILE_NAME),
                new File(AudioPathUtil.getAudioDir().getPath() + "/" + MP3_AUDIO_FILE_NAME));
        // The player reads the PCM file, so replay plays the raw take rather than the uploaded
        // MP3; it depends on initAudioRecorder having set mTmpVoiceFile first.
        mPCMPlayer = new PCMPlayer(mTmpVoiceFile.getPath(), SAMPLE_RATE);
    }

    private void initAudioRecorder(File voiceFile, File tmpVoiceFile, File mp3VoiceFile) {
        mVoiceFile = voiceFile;
        mTmpVoiceFile = tmpVoiceFile;
        mMp3VoiceFile = mp3VoiceFile;
        mAudioRecorder = new AudioRecorder(mVoiceFile.getAbsolutePath(), mTmpVoiceFile.getAbsolutePath(), mMp3VoiceFile.getAbsolutePath(), SAMPLE_RATE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends any take, countdown, sampling or playback in progress.
        stopTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending messages also drops a delayed no-network failure runnable that would
        // otherwise touch views after destruction.
        mScheduledExecutor.shutdown();
        if (mMsgHandler != null){
            mMsgHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The early return skips stopTask whenever the fragment is not currently visible, such as
        // before its view is attached.
        if (!isVisible()){
            return;
        }

        // Swiping to another page ends recording and playback here.
        if (!isVisibleToUser){
            stopTask();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.btn_record_layout:
                // Paging is disabled on every touch, even while scoring; a later result or
                // hide-hint method enables it again.
                mViewPager.setPagingEnabled(false);
                if (mAvailableForRecord) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mRecordBtnClickPosition = event.getY();
                            mTimer.markTime();
                            mHasClickDown = true;
                            startTask();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            switchRecordingOrCancelHint(event);
                            break;
                        case MotionEvent.ACTION_UP:
                            // Only ACTION_UP passes true, so only a real release can honour the
                            // cancel hint; ACTION_CANCEL always goes on to the length checks.
                            stopTask();
                            estimateEnoughTimeAndShow(true);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            stopTask();
                            estimateEnoughTimeAndShow(false);
                            break;
                        default:
                            break;
                    }
                }
                break;
        }
        // Returning false leaves the event unconsumed by this listener.
        return false;
    }

    private void estimateEnoughTimeAndShow(boolean isFingerDown) {
        if (!mHasClickDown){
            return;
        }

        // A release on the cancel hint cancels only after the short minimum time; otherwise the
        // take falls through to the length checks below.
        if (mIsShowingCancel && isFingerDown && mTimer.isValidTime(DEFAULT_MIN_SHOW_CANCEL_MILLIS)){
            hideHint();
            DictToast.show(this.getActivity().getApplicationContext(), R.string.record_cancel);
        } else if (!mTimer.isValidTime(DEFAULT_MIN_RECORD_MILLIS) || mTmpVoiceFile.length() < DEFAULT_MIN_RECORD_FILE_LENGTH){
            DictToast.show(this.getActivity().getApplicationContext(), R.string.record_time_too_short);
            hideHint();
        } else {
            showLoadingHint();
        }
        mHasClickDown = false;
    }

    private void switchRecordingOrCancelHint(MotionEvent event) {
        if (!mHasClickDown){
            return;
        }

        // Y grows downward, so the press Y minus the current Y is how far the finger has risen.
        if ((mRecordBtnClickPosition - event.getY()) > CANCEL_RELATED_HEIGHT && !mIsShowingCancel){
            showCancelHint();
        } else if ((mRecordBtnClickPosition - event.getY()) < SHOW_RELATED_HEIGHT && !mIsShowingRecord){
            showRecordingHint();
        }
    }

    private void startTask() {
        // A recorder that refuses to start is only logged; the waveform and countdown are still
        // scheduled.
        try{
            mAudioRecorder.start();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
        scheduleDrawWave();
        scheduleCountDown();
    }

    private void scheduleCountDown() {
        mWaitTimer = new CountDownTimer(DEFAULT_MAX_RECORD_MILLIS, RECORD_INTERVAL){
            @Override
            public void onTick(long l) {
                // Only the last seconds are shown, as a zero-padded number. Example: with 4987 ms
                // left the text becomes 04, and a tick with 6000 ms or more left shows nothing.
                if (l < 6000L && l > 0){
                    mTimeoutText.setText(String.valueOf("0" + l / 1000));
                }
            }

            @Override
            public void onFinish() {
                // Reaching the limit stops the take and scores it at once, without the too-short
                // checks, while the finger may still be down; mAvailableForRecord then makes
                // onTouch ignore that finger's release.
                stopTask();
                showLoadingHint();
            }
        }.start();
    }

    private void scheduleDrawWave() {
        // Sampled every 100 ms on the executor thread; cancel(false) in stopTask lets a sample
        // already running finish.
        mDrawFuture = mScheduledExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                int max = mAudioRecorder.getMaxAmplitude();
                sendWaveformInvalidateMsg(max);
            }
        }, UPDATE_VIEW_INTERVAL, UPDATE_VIEW_INTERVAL, TimeUnit.MILLISECONDS);
    }

    private void sendWaveformInvalidateMsg(int max){
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putInt(NOTIFY_DRAW_KEY, max);
        msg.setData(b);
        mMsgHandler.sendMessage(msg);
    }

    private void stopTask() {
        // Each part is cancelled only if it was created, so stopTask can run from onPause or a
        // page swipe with no take in progress; the recorder's stop call has no such guard.
        if (mDrawFuture != null){
            mDrawFuture.cancel(false);
        }
        if (mWaitTimer != null){
            mWaitTimer.cancel();
        }
        mAudioRecorder.stop();
        if (mPCMPlayer != null){
            mPCMPlayer.stopPlay();
        }
    }

    private class MsgHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message without the key yields 0.
            int max = msg.getData().getInt(NOTIFY_DRAW_KEY);
            mWaveformView.updateAudioData(max);
        }
    }
    private void getPronounceEvaluate() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            getEvaluateFormNetwork();
        } else {
            // The one-second delay keeps the loading spinner visible briefly before the no-network
            // failure replaces it.
            mMsgHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showFailedHint(R.string.get_score_no_network);
                }
            }, 1000L);
        }
    }

    private void getEvaluateFormNetwork() {
        UserTask<Void, Void, String> evaluateTask = new UserTask<Void, Void, String>() {
            @Override
            public String doInBackground(Void... params) {
                // The same millisecond string serves as both tempId and voiceId.
                String currentTime = String.valueOf(System.currentTimeMillis());
                RequestBody requestBody = new MultipartBuilder().type(MultipartBuilder.FORM)
                        .addFormDataPart("method", "getFeedback")
                        .addFormDataPart("sentId", "-6").addFormDataPart("tempId", currentTime)
                        .addFormDataPart("voiceId", currentTime)
                        .addFormDataPart("orgData", mWordEntity.word)
                        .addFormDataPart("your_file", mMp3VoiceFile.getName(), RequestBody.create(MediaType.parse("audio/mpeg"), mMp3VoiceFile))
                        .build();
                String url = new YDUrl.Builder("https://xue.youdao.com/m.a").build().toUrlString(true);
                final Request request = new Request.Builder()
                        .url(url).post(requestBody).build();
                try {
                    // Runs synchronously on the background thread; any exception or non-success
                    // status ends in a null result.
                    final Response response = NetWorkManager.getInstance().getOkHttpClient().newCall(request).execute();
                    if (response.isSuccessful() && response.body() != null) {
                        return response.body().string();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(String s) {
                // The reply may arrive after the fragment was detached; then no view is touched.
                if (!isAdded()) {
                    return;
                }
                if (TextUtils.isEmpty(s)) {
                    showFailedHint(R.string.get_score_other_error);
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(s);
                        // getString throws when a key is missing, so a reply lacking either level
                        // or feedback ends in the generic failure hint.
                        String scoreLevel = jsonObj.getString(EVALUATE_KEY);
                        String toastContent = jsonObj.getString(FEEDBACK_KEY);
                        // Level text is lower-cased before lookup. Example: "Well Done" maps to 4,
                        // giving four full stars and the "Not Bad" caption.
                        if (!TextUtils.isEmpty(scoreLevel) && LEVEL.get(scoreLevel.toLowerCase()) != null) {
                            mPronounceLevel = LEVEL.get(scoreLevel.toLowerCase());
                            Stats.doShowWordbookPractiseResultStatistics("wordbook_practice_pronounce_score",
                                    scoreLevel, null, null, mWordEntity.word);
                            showScoreHint();
                        } else if (!TextUtils.isEmpty(toastContent)){
                            DictToast.show(getActivity().getApplicationContext(), toastContent);
                            showFailedHint(R.string.get_score_other_error);
                        } else {
                            showFailedHint(R.string.get_score_other_error);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showFailedHint(R.string.get_score_other_error);
                    }
                }
            }
        };
        evaluateTask.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_record_play:
                // Replays the last take's PCM file at 16 kHz.
                mPCMPlayer.startPlay();
                break;
        }
    }

}
