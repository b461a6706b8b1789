/*
 * Displays one daily sentence card built from a serialized item passed in the fragment arguments:
 * the sentence, its translation, a pronunciation button and an image sized to the screen's shorter
 * side. After onCreateView, applyData fills the views and starts an asynchronous favorite check.
 * Its callbacks keep mIsFavorite and push it to a DailyInfoPagerActivity host while this page is
 * the visible one. applyData also wires an optional scroll-up link whose swipe detection depends
 * on the host forwarding touches through dispatchTouchEvent. The host also calls share, save and
 * saveToNote from its own controls and must implement onSwapHandlerListener. Changes in user
 * visibility drive the analytics resume and pause events.
 */
package com.youdao.dict.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.common.Utils;
import com.youdao.dict.R;
import com.youdao.dict.YDDict;
import com.youdao.dict.activity.DailyInfoPagerActivity;
import com.youdao.dict.common.pronoucer.Pronouncer;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.controller.BaseFavoriteController;
import com.youdao.dict.controller.FlowFavoriteController;
import com.youdao.dict.dialog.WaitingDialog;
import com.youdao.dict.statistics.DictAnalytics;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.share.ShareActivity;
import com.youdao.mdict.share.ShareType;
import com.youdao.mdict.tools.AdUtils;
import com.youdao.mdict.webapp.intercept.DictIntercepters;
import com.youdao.note.sdk.openapi.YNoteContent;
import com.youdao.note.share.YNoteContentCreator;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DailySentFragment extends Fragment implements View.OnClickListener {

    /**
     * Both favorite members are created only in initFavorite, which runs only when an item was
     * supplied, so they stay null for an empty fragment.
     */
    private BaseFavoriteController.FavoriteCallBack mFavoriteCallBack;
    private FlowFavoriteController mFlowFavoriteController;

    private View mCardContent;
    private ImageView mDailyImageView;
    private TextView arrowTextView;
    private ViewGroup mRootView;
    private YDDict.YDDaily dailyData;
    private WaitingDialog mWaitingDialog;
    /**
     * Set by the waiting dialog's cancel listener and reset at the start of each saveToNote, so a
     * cancelled save still hides the dialog but writes no note when the audio becomes ready.
     */
    private boolean mCancelShare = false;
    /**
     * Created only when the item carries a url; while null, dispatchTouchEvent ignores every
     * touch.
     */
    private GestureDetector gestureDetector = null;
    /**
     * Last favorite state reported by a callback; setUserVisibleHint resends it to the host each
     * time this page becomes visible.
     */
    private boolean mIsFavorite;

    /**
     * Supplied by the host activity in onAttach; a click on the arrow opens the link only when
     * this returns false.
     */
    public interface onSwapHandlerListener {

        /**
         * 返回宿主是否已处理向上滑动。
         */
        boolean hasHandleSwapUp();
    }

    private onSwapHandlerListener mSwapHandlerListener;

    /**
     * The item is stored under the "data" key and read back in onCreate, so it is restored when
     * the framework recreates the fragment from its arguments.
     */
    public static DailySentFragment newInstance(YDDict.YDDaily data) {
        DailySentFragment f = new DailySentFragment();

        Bundle args = new Bundle();
        args.putSerializable("data", data);
        f.setArguments(args);

        return f;
    }

    public YDDict.YDDaily getData() {
        return dailyData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays null when the fragment was created without arguments; applyData then skips every
        // text and favorite step and hides the arrow.
        dailyData = getArguments() != null ? (YDDict.YDDaily) getArguments().getSerializable("data") : null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.daily_sent_fragment, container, false);
        mCardContent = mRootView.findViewById(R.id.card).findViewById(R.id.content);
        arrowTextView = (TextView) mRootView.findViewById(R.id.adv_up_arrow_text);
        // The card's drawing cache is enabled here, but getCard reads the pixels from the window's
        // decor view.
        mCardContent.setDrawingCacheEnabled(true);
        // Views exist only from this point, and the activity is attached, so applyData's null
        // guards pass on this path.
        applyData();
        return mRootView;
    }

    /**
     * Returns the card's pixels by building the whole window's drawing cache and cropping it to
     * the card's on-screen rectangle, or null while detached. For example, a card at screen
     * position (48, 300) that is 984 by 1200 pixels yields the 984 by 1200 region starting there.
     * The card must already be laid out and fully on screen, because Bitmap.createBitmap rejects a
     * rectangle that runs past the source bitmap.
     */
    public Bitmap getCard() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }

        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();

        int[] pos = new int[2];
        mCardContent.getLocationOnScreen(pos);
        int width = mCardContent.getWidth();
        int height = mCardContent.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(), pos[0], pos[1], width, height);
        view.destroyDrawingCache();
        return bitmap;
    }

    private void applyData() {
        Activity activity = getActivity();
        if (activity == null || mRootView == null) {
            return;
        }

        mDailyImageView = (ImageView) mRootView.findViewById(R.id.daily_image);
        mDailyImageView.setDrawingCacheEnabled(true);

        mRootView.findViewById(R.id.voice).setOnClickListener(this);

        // Sizing runs before the data check, so the image area gets its size even for an empty
        // item.
        measureView();

        if (dailyData != null) {

            TextView sentence = (TextView) mRootView.findViewById(R.id.sentence);
            sentence.setText(dailyData.sentence);

            TextView translation = (TextView) mRootView.findViewById(R.id.translation);
            translation.setText(dailyData.translation);

            TextView voiceText = (TextView) mRootView.findViewById(R.id.voice_text);
            // The label is replaced only for a positive size; otherwise the layout's own text
            // stays.
            if (dailyData.voiceSize > 0) {
                voiceText.setText(getString(R.string.sentence_pronouncing, dailyData.voiceSize));
            }
            AdUtils.loadAndShowImage(getActivity(), dailyData.imgUrl, dailyData.gifUrl, R.drawable.image_loading, mDailyImageView);

            // The favorite check needs the item id, so it runs only inside this branch.
            this.initFavorite();
        }

        // Runs with or without data; without an item or url it hides the arrow.
        this.setupAdvData();
    }

    /**
     * Starts an asynchronous favorite lookup keyed by the item id. Each callback returns early
     * once the fragment has no activity, so no Toast is made after detaching, and successful add
     * or delete results update mIsFavorite before it is reported.
     */
    private void initFavorite() {
        mFlowFavoriteController = new FlowFavoriteController();
        mFavoriteCallBack = new BaseFavoriteController.FavoriteCallBack() {
            @Override
            public void isFavoriteCallBack(boolean isFavorite, Exception error) {
                if (getActivity() != null) {
                    mIsFavorite = isFavorite;
                    setFavoriteView();
                }
            }

            @Override
            public void addFavoriteCallBack(boolean success, Exception error) {
                if (getActivity() != null) {
                    if (error == null && success) {
                        Toast.makeText(DailySentFragment.this.getActivity(), R.string.add_favorite_success, Toast.LENGTH_SHORT).show();
                        mIsFavorite = true;
                        setFavoriteView();
                    } else {
                        Toast.makeText(DailySentFragment.this.getActivity(), R.string.add_favorite_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void deleteFavoriteCallBack(boolean success, Exception error) {
                if (getActivity() != null) {
                    if (error == null && success) {
                        Toast.makeText(DailySentFragment.this.getActivity(), R.string.delete_favorite_success, Toast.LENGTH_SHORT).show();
                        mIsFavorite = false;
                        setFavoriteView();
                    } else {
                        Toast.makeText(DailySentFragment.this.getActivity(), R.string.delete_favorite_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void getFavoriteList(List<JSONObject> list, String lastId, Exception error) {

            }
        };

        mFlowFavoriteController.checkIsFavorite(mFavoriteCallBack
                , String.valueOf(dailyData.id), null);
    }

    /**
     * Only the page whose user-visible hint is true reports, so a late callback from a
     * neighbouring page cannot overwrite the host's state for the page on screen.
     */
    private void setFavoriteView() {
        Activity activity = getActivity();
        if (getUserVisibleHint() && activity instanceof DailyInfoPagerActivity) {
            DailyInfoPagerActivity dailyInfoPagerActivity = (DailyInfoPagerActivity) activity;
            dailyInfoPagerActivity.setIsFavorite(mIsFavorite);
        }
    }

    private void setupAdvData() {
        if (dailyData != null && !TextUtils.isEmpty(dailyData.url)) {
            // The arrow shows the item's tagurl text when there is one, otherwise the default
            // scroll-up hint.
            if (TextUtils.isEmpty(dailyData.tagurl)) {
                arrowTextView.setText(arrowTextView.getResources().getText(R.string.daily_scroll_up_hint));
            } else {
                arrowTextView.setText(dailyData.tagurl);
            }
            arrowTextView.setVisibility(View.VISIBLE);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host gets first claim; if it already handled the upward swipe, the click
                    // does nothing.
                    if (!mSwapHandlerListener.hasHandleSwapUp()) {
                        gotoUrl("click");
                    }
                }
            };
            arrowTextView.setOnClickListener(listener);
            gestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent motionEvent) {
                }

                @Override
                public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
                    float y1 = motionEvent.getY();
                    float y2 = motionEvent2.getY();
                    // Compares the gesture's start and current y positions: a press at y = 800
                    // dragged up to y = 600 gives 200 > 150 and opens the link. Upward movement of
                    // 150 pixels or less, and any downward movement, does nothing. The check runs
                    // on every scroll callback of the gesture.
                    if (y1 - y2 > 150) {
                        gotoUrl("scroll");
                    }
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent motionEvent) {
                }

                @Override
                public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
                    return false;
                }

                @Override
                public boolean onDown(MotionEvent motionEvent) {
                    return false;
                }
            });
        } else {
            arrowTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The method argument, "click" or "scroll", is only passed to the statistics event. Nothing
     * happens while Utils.isFastClick returns true, or when there is no item, url or activity.
     */
    private void gotoUrl(String method) {
        if (!Utils.isFastClick()) {
            Activity activity = getActivity();
            if (dailyData != null && !TextUtils.isEmpty(dailyData.url) && activity != null) {
                DictIntercepters.get(DictIntercepters.TYPE.FULL).intercept(activity, dailyData.url,
                        "from_infoline");

                // Applies a bottom slide-in to the window transition requested just before by the
                // interceptor.
                activity.overridePendingTransition(R.anim.slide_in_from_bottom, 0);
                Stats.doEventNewStatistics("index", "daily_scrollup",
                        dailyData.style, method, String.valueOf(dailyData.id), String.valueOf(dailyData.version),
                        dailyData.media, dailyData.keywords, dailyData.channelId, null);
            }
        }
    }

    /**
     * This is not an override, so swipe detection works only if the host calls it for each touch
     * event.
     */
    public void dispatchTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Repeats the image sizing once the activity has finished creating, in addition to the
        // call made through applyData.
        measureView();
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        if (activity != null && v.getId() == R.id.voice) {
            // Playback is attempted only with a network connection; otherwise only the retry Toast
            // is shown.
            if (NetworkUtils.isNetworkAvailable(activity)) {
                Toast.makeText(activity, R.string.pronouncing, Toast.LENGTH_SHORT).show();
                Pronouncer.getInstance().asyncPronounceSentence(dailyData.voiceUrl);
                Stats.doEventStatistics("index", "index_daily_pronounce", "");
            } else {
                Toast.makeText(activity, R.string.no_network_and_try_later, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Captures the card, shows a modal waiting dialog, then opens the share screen with the card
     * and the sentence plus translation as text. Does nothing while detached.
     */
    public void share() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The card is captured on the UI thread before the task starts; doInBackground only hands
        // it back, so the task only defers opening the share screen until after the dialog is
        // shown.
        final Bitmap card = getCard();
        final WaitingDialog dialog = new WaitingDialog.Builder(activity).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        new UserTask<Void, Void, Bitmap>() {
            @Override
            public Bitmap doInBackground(Void... params) {
                return card;
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                dialog.dismiss();
                // The share screen's result returns to this fragment's onActivityResult.
                ShareActivity.startActivityForResult(DailySentFragment.this,
                        bitmap, "#有道每日一句#" + dailyData.sentence
                                + "\n" + dailyData.translation);
                Stats.doStatistics(new Stats.Builder().put("action", "sw_share_top").build());
            }
        }.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 1008 is counted, with one statistics event for each
        // share target name in the returned collector.
        if (requestCode == 1008 && resultCode == Activity.RESULT_OK) {
            ShareType.Collector collector = (ShareType.Collector) data.getExtras().getSerializable("share_type");
            for (String shareName : collector.getNames()) {
                if (dailyData != null) {
                    Stats.doSwShareStatistics(DailySentFragment.this.getOriginalUrl(),
                            shareName, "top", String.valueOf(dailyData.id),
                            dailyData.style);
                }

            }
        }
    }

    /**
     * false adds the item to favorites and true removes it. The outcome arrives in the favorite
     * callbacks, which show a Toast and update mIsFavorite only on success.
     */
    public void save(boolean favoCancel) {
        if (dailyData != null) {
            if (!favoCancel) {
                mFlowFavoriteController.addFavorite(mFavoriteCallBack,
                        String.valueOf(dailyData.id), null);
            } else {
                mFlowFavoriteController.deleteFavorite(mFavoriteCallBack,
                        String.valueOf(dailyData.id), null);
            }
        }
    }

    /**
     * Shows the cancellable waiting dialog and prepares the sentence audio asynchronously. When it
     * is ready, the note is written unless the dialog was cancelled, and the dialog is hidden
     * either way. The path is passed on whatever the success flag says.
     */
    public void saveToNote() {
        mCancelShare = false;
        showSharingDialog();

        Pronouncer.getInstance().asyncPrepareSentence(dailyData.voiceUrl,
                new Pronouncer.OnSentenceReadyCallback() {
                    @Override
                    public void onSentenceReady(String mp3Path, boolean success) {
                        if (!mCancelShare) {
                            saveToNote(mp3Path);
                        }
                        hideSharingDialog();
                    }
                });
    }

    private void saveToNote(final String mp3Path) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The note is built from the item and the audio path, filed under the daily-sentence
        // notebook, and sent through the host activity's share client; this cast requires a
        // DailyInfoPagerActivity host.
        YNoteContent note = YNoteContentCreator.getContent(activity, dailyData, mp3Path);
        note.setNoteBook(getString(R.string.daily_sentence));
        ((DailyInfoPagerActivity) activity).getYNoteShareClient().shareToYNote(note, "daily");
    }

    private void showSharingDialog() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The dialog and its cancel listener are created once and reused by later saves.
        if (mWaitingDialog == null) {
            mWaitingDialog = new WaitingDialog.Builder(activity).create();
            mWaitingDialog.setCanceledOnTouchOutside(false);
            mWaitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    mCancelShare = true;
                }
            });
        }
        mWaitingDialog.show();
    }

    private void hideSharingDialog() {
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
        }
    }

    /**
     * Sets the image to a fixed 360:192 shape based on the screen's shorter side minus 48 dp. For
     * a 1080 by 1920 screen at density 3, 48 dp is 144 pixels, so the width is 936 and the height
     * is 192 * 936 / 360 = 499 after integer division.
     */
    private void measureView() {
        Activity activity = getActivity();
        if (activity == null || mRootView == null) {
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int imageWidth = metrics.heightPixels < metrics.widthPixels ? metrics.heightPixels : metrics.widthPixels;
        imageWidth -= Util.dip2px(activity, 48);
        int ratio = 192;

        // Multiplying before dividing keeps integer precision; dividing 192 by 360 first would
        // give 0.
        int imageHeight = ratio * imageWidth / 360;

        ViewGroup.LayoutParams params = mDailyImageView.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        mDailyImageView.setLayoutParams(params);
        mRootView.invalidate();
    }

    // 同时与Activity中的onPause和onResume对应
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            this.setFavoriteView();  // 通知宿主Activity当前页的收藏状态
            DictAnalytics.onResume(this);
        } else {
            // A hidden page without an item sends no pause event.
            if (dailyData == null) {
                return;
            }
            JSONObject keyValue = new JSONObject();
            // If a put throws, the remaining keys are skipped and the event is sent with what was
            // added.
            try {
                keyValue.put("style", dailyData.style);
                keyValue.put("infoId", dailyData.id);
                keyValue.put("title", dailyData.sentence);
                keyValue.put("keywords", dailyData.keywords);
                keyValue.put("channel", dailyData.channelId);
                keyValue.put("media", dailyData.media);
            } catch (JSONException ignore) {
            }
            DictAnalytics.onPause(this, keyValue);
        }
    }

    public String getPid() {
        // The id is converted with string concatenation; this returns null when there is no item.
        return dailyData != null ? "" + dailyData.id : null;
    }

    public String getStyle() {
        return dailyData != null ? dailyData.style : null;
    }

    /**
     * Returns the item's image url, which is used as the url in the share statistics.
     */
    public String getOriginalUrl() {
        return dailyData != null ? dailyData.imgUrl : null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        measureView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the swipe interface fails immediately with a
        // RuntimeException.
        if (context instanceof onSwapHandlerListener) {
            mSwapHandlerListener = (onSwapHandlerListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement onSwapHandlerListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the host is not referenced after detaching.
        mSwapHandlerListener = null;
    }
}
