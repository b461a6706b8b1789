/*
 * Displays an OCR result image layered over the original photo and lets the user tap recognized
 * words to look them up. Every touch is intercepted here: a confirmed single tap goes to the
 * gesture detector, and all other events are fed to both image views so that they zoom and pan
 * together. setWordBeans keeps each word's rectangle twice, once in image coordinates and once
 * mapped through the result view's current matrix, and onMatrixChanged refreshes the mapped copy.
 * A tap on the visible result layer is matched against the mapped rectangles in
 * onPointMapMatrixDone. A hit highlights the word with the view given to setOutTextBoundView and
 * opens a quick-query popup; a miss switches to the original photo, and a tap on the photo
 * switches back.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.common.ocr.WordBean;
import com.youdao.dict.common.utils.LongmanUtils;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.env.Env;
import com.youdao.dict.services.QuickQueryService;
import com.youdao.dict.statistics.Stats;

import java.util.ArrayList;

/**
 * 拍照ocr，看原图+取词显示 的组件。分为bg原图和ocr结果图两层
 */
public class OCRTakePicView extends FrameLayout implements LocationGestureImageView.OnMatrixChangedListener {

    public static final String TAG = "OCRTakePicView";
    private GestureImageView bgPhotoView;
    private LocationGestureImageView resultPhotoView;

    private TextView mOutTextBoundView;
    private Drawable mTextBgBlue;//选中单词的蓝色背景
    private Drawable mTextBgTrans;//透明背景

    private GestureDetector mGestureDetector = null;


    /**
     * Assigned last in setWordBeans and read only as a readiness check before the two derived
     * lists are used.
     */
    private volatile ArrayList<WordBean> mWordBeans;
    /**
     * Word rectangles in current view coordinates, rewritten on every matrix change; index i
     * refers to the same word as in mWordBeensForMatrixSrc.
     */
    private ArrayList<WordBean> mWordBeensForMatrix;
    /**
     * Word rectangles in offset image coordinates, left unchanged; each matrix change maps these.
     */
    private ArrayList<WordBean> mWordBeensForMatrixSrc;
    /**
     * One shared Point holds the latest tap; the same object is passed as both arguments to
     * onPointMapMatrixDone, which detects synchronous taps by reference, and showPop uses it to
     * drop results for older taps.
     */
    private Point mCurrPointForTap = new Point();
    /**
     * Horizontal margin that keeps the popup's anchor x away from both screen edges.
     */
    private int mPx_15dp;
    private int mScreenWidth;

    /**
     * Gap between the word rectangle and the popup's arrow tip, whether the popup sits above or
     * below.
     */
    private int mQuickWordViewPadding;

    public OCRTakePicView(Context context) {
        this(context, null);
    }

    public OCRTakePicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OCRTakePicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ocr_take_pic_view, this, true);

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            boolean isShowTest = true;

            /**
             * 单击：结果图可见时取词，否则切回结果图
             */
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {

                mCurrPointForTap.x = (int) e.getX();
                mCurrPointForTap.y = (int) e.getY();

                if (resultPhotoView.getVisibility() == View.VISIBLE) {
                    // A true result means the point could be mapped at once, so the lookup runs
                    // synchronously with the same Point for both arguments.
                    if (resultPhotoView.reqeustPointMapMatrix(mCurrPointForTap)) {
                        onPointMapMatrixDone(mCurrPointForTap, mCurrPointForTap);
                        YLog.d(TAG, "------ onSingleTapConfirmed right now ");
                    }
                } else {
                    // A tap on the original photo only returns to the result layer; no word lookup
                    // happens.
                    resultPhotoView.setVisibility(View.VISIBLE);
                    bgPhotoView.setVisibility(View.INVISIBLE);
                }

                Log.d(TAG, "onSingleTapConfirmed ------------ " + mCurrPointForTap);
                return true;
            }
        });

        mTextBgBlue = getResources().getDrawable(R.drawable.text_blue_bounds_bg);
        // Fully transparent; used to clear the word highlight.
        mTextBgTrans = new ColorDrawable(Color.parseColor("#00000000"));
        mPx_15dp = Util.dip2px(getContext(), 15);
        mScreenWidth = Utils.getScreenWH().widthPixels;
        mQuickWordViewPadding = LongmanUtils.dp2px(getContext(), 5.35f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bgPhotoView = (GestureImageView) findViewById(R.id.photo_background);
        resultPhotoView = (LocationGestureImageView) findViewById(R.id.photo_orc_result);
        // Both layers get the same fit mode so that, fed the same touch events, they scale and
        // scroll alike.
        bgPhotoView.getController().getSettings().setFitMethod(Settings.Fit.OUTSIDE);
        resultPhotoView.getController().getSettings().setFitMethod(Settings.Fit.OUTSIDE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setBgPicture(Bitmap bitmap) {
        bgPhotoView.setImageBitmap(bitmap);
    }

    public void setOcrResultPicture(Bitmap bitmap) {
        resultPhotoView.setImageBitmap(bitmap);
        // Word rectangles follow the result image only after this registration.
        resultPhotoView.setOnMatrixChangedListener(this);
        if (resultPhotoView.getVisibility() != View.VISIBLE) {
            resultPhotoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every touch to onTouchEvent, so the child views never handle events
        // on their own.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!mGestureDetector.onTouchEvent(event)) { //未被单击处理时交给两张图缩放拖动
            bgPhotoView.onTouchEvent(event);
            resultPhotoView.onTouchEvent(event);
        }

        resultPhotoView.getMatrix();

        return true;
    }

    @Override
    public void onMatrixChanged(Matrix matrix) {
        Log.d(TAG, "onMatrixChanged = " + matrix);
        if (mWordBeans == null || mWordBeensForMatrix == null) {
            return;
        }

        // setWordBeans replaces both lists together, so they have equal length and index i refers
        // to the same word in each.
        ArrayList<WordBean> wordBeensForMatrixSrc = this.mWordBeensForMatrixSrc;
        ArrayList<WordBean> wordBeensForMatrix = this.mWordBeensForMatrix;

        for (int i = 0; i < wordBeensForMatrixSrc.size(); i++) {
            WordBean wordBeanSrc = wordBeensForMatrixSrc.get(i);
            WordBean wordBean = wordBeensForMatrix.get(i);
            // Always maps from the unchanged source rectangle, so repeated moves do not build up
            // error; the int casts truncate. Example: source (10,20,50,40) under scale 2 with
            // translation (5,0) becomes (25,40,105,80).
            RectF rectf = new RectF(wordBeanSrc.rect);
            matrix.mapRect(rectf);
            wordBean.rect.left = (int) rectf.left;
            wordBean.rect.top = (int) rectf.top;
            wordBean.rect.right = (int) rectf.right;
            wordBean.rect.bottom = (int) rectf.bottom;
        }

        // After a move, any old highlight sits at outdated coordinates, so it is cleared on the UI
        // thread; this needs setOutTextBoundView to have been called.
        post(new Runnable() {
            @Override
            public void run() {
                mOutTextBoundView.setBackgroundDrawable(mTextBgTrans);
            }
        });

    }


    @Override
    public void onPointMapMatrixDone(Point point, final Point pointSrc) {
        YLog.d(TAG, "onPointMapMatrixDone : pointSrc = " + pointSrc);
        if (mWordBeans == null || mWordBeensForMatrix == null) {
            return;
        }

        ArrayList<WordBean> wordBeensForMatrix = this.mWordBeensForMatrix;
        WordBean targetWordBean = null;
        for (int i = 0; i < wordBeensForMatrix.size(); i++) {
            WordBean wordBean = wordBeensForMatrix.get(i);
            // The first rectangle that contains the point wins, so when words overlap the earlier
            // list entry is chosen.
            if (wordBean.rect.contains(point.x, point.y)) {
                targetWordBean = wordBean;
                // Reference equality marks the synchronous tap path; any other pair arrives later
                // and is posted to the UI thread.
                if (point == pointSrc) {
                    showPop(targetWordBean, pointSrc);
                    YLog.d(TAG, "------ onPointMapMatrixDone right now ");
                } else {
                    final WordBean finalTargetWordBean = targetWordBean;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            YLog.d(TAG, "------ onPointMapMatrixDone in future ");
                            showPop(finalTargetWordBean, pointSrc);
                        }
                    });
                }
                return;
            }
        }

        // No word lies under the tap, so the result layer is hidden and the original photo is
        // shown.
        if (point == pointSrc) {
            resultPhotoView.setVisibility(View.INVISIBLE);
            bgPhotoView.setVisibility(View.VISIBLE);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    resultPhotoView.setVisibility(View.INVISIBLE);
                    bgPhotoView.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    private void showPop(WordBean targetWordBean, final Point pointSrc) {
        // Drops a result whose tap is no longer the latest, such as a mapping that finishes after
        // a newer tap.
        if (pointSrc.x != mCurrPointForTap.x || pointSrc.y != mCurrPointForTap.y) {
            return;
        }

        Log.d(TAG, "word = " + targetWordBean.word + ",rect = " + targetWordBean.rect);

        Rect rect = targetWordBean.rect;
        if (mOutTextBoundView != null) {
            // Places the bound view exactly over the word, so its blue background marks the word
            // and the popup can anchor to it.
            mOutTextBoundView.layout(rect.left, rect.top, rect.right, rect.bottom);
            mOutTextBoundView.setBackgroundDrawable(mTextBgBlue);
        }
        Stats.doOcrClickActionEventStatistics("ocr_getscreenword_click", targetWordBean.word);

        boolean b = checkShowBelowOrUp(rect.top);
        // Example: with mPx_15dp at 45 on a 1080-wide screen, a rect with left 1050 and width 40
        // gives centre 1070, which is clamped to 1035.
        int x = (int) (rect.left + (float) rect.width() * 1.0f / 2);
        if (x < mPx_15dp) {
            x = mPx_15dp;
        }
        if (x > mScreenWidth - mPx_15dp) {
            x = mScreenWidth - mPx_15dp;
        }

        int y;
        // Below puts the arrow tip under the rectangle's bottom; above puts it the same padding
        // above the top.
        if (b) {
            y = rect.top + rect.height() + mQuickWordViewPadding;
        } else {
            y = rect.top - mQuickWordViewPadding;
        }

        YLog.d(TAG, "quickWordViewPadding = " + mQuickWordViewPadding + ",b = " + b + ",y = " + y + ",location[1] = " + rect.top + ",height = " + rect.height());

        QuickQueryService.showWithArrow(mOutTextBoundView, Env.context(), targetWordBean.word, x, y, b, QuickQueryService.QuickQueryType.OCR_GETSCREENWORD);
    }

    /**
     * Returns true when the popup should appear below the word.
     */
    private boolean checkShowBelowOrUp(int yInOutTextBoundView) {
        boolean b = true;
        int quickQueryVeiwH = getResources().getDimensionPixelSize(R.dimen.quick_query_default_height);

        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        int effectV = rect.height();

        // With room for two popups the visible height is split in half; otherwise the word's top
        // plus the popup height is checked against the full screen height.
        if (effectV >= (quickQueryVeiwH * 2)) {
            // For example, a visible height of 1200 with a 300px popup gives a split at 600 in
            // view coordinates.
            int half = effectV / 2;
            if (yInOutTextBoundView > half) {
                b = false;
            }
        } else {
            // Example: a popup of 300 with a word top of 1700 on a 1920 screen gives 2000, so the
            // popup goes above.
            if ((yInOutTextBoundView + quickQueryVeiwH) > Util.getScreenHeight(getContext())) {
                b = false;
            }
        }

        return b;
    }

    /**
     * Changes the caller's beans: each rect is offset in place, e.g. offsets (8,12) move left 100,
     * top 50 to 108, 62; two independent copies are then made so that mapping never touches the
     * sources. A null list leaves the previous words in place.
     */
    public void setWordBeans(ArrayList<WordBean> wordBeans, int offsetFromSrcBmpToBeanBmpXWhenPureImage, int offsetFromSrcBmpToBeanBmpYWhenPureImage) {
        if (wordBeans != null) {
            ArrayList<WordBean> wordBeensForMatrix = mWordBeensForMatrix = new ArrayList<>();
            ArrayList<WordBean> wordBeensForMatrixSrc = mWordBeensForMatrixSrc = new ArrayList<>();
            for (int i = 0; i < wordBeans.size(); i++) {
                WordBean wordBean = wordBeans.get(i);
                wordBean.rect.offset(offsetFromSrcBmpToBeanBmpXWhenPureImage, offsetFromSrcBmpToBeanBmpYWhenPureImage);
                wordBeensForMatrix.add(new WordBean(wordBean.word, new Rect(wordBean.rect)));
                wordBeensForMatrixSrc.add(new WordBean(wordBean.word, new Rect(wordBean.rect)));
            }
            // Set after both lists are filled, so code that sees it non-null also finds them
            // ready.
            mWordBeans = wordBeans;
        }
    }

    /**
     * Must be called before the matrix listener fires or a word is tapped; the view is shown at
     * once, and its transparent or blue background marks the current selection.
     */
    public void setOutTextBoundView(TextView outTextBoundView) {
        mOutTextBoundView = outTextBoundView;
        mOutTextBoundView.setVisibility(View.VISIBLE);
    }

}
