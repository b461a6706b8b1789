/*
 * Lets a row of buttons act as both a tap target and a swipe surface. dispatchTouchEvent records
 * where each gesture went down and always claims the event, so the gesture stays with this view.
 * On the lift, onTouchEvent treats a horizontal move within the touch slop as a tap and clicks
 * whichever of three buttons contains both the down point and the up point. A larger move counts
 * as a swipe and is reported to the listener as LEFT or RIGHT. When the scroll view is present,
 * nothing happens until it reports it has scrolled over; without it, only swipes are reported.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.youdao.common.log.YLog;
import com.youdao.dict.R;

public class OcrGestureView extends LinearLayout {
    private int rawX;
    private int rawY;


    public OcrGestureView(Context context) {
        this(context, null);
    }

    public OcrGestureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OcrGestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The system touch slop, in pixels, is the horizontal distance beyond which a lift counts
        // as a swipe instead of a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        rectRdQuickPic = new Rect();
        rectRdTakePic = new Rect();
        rectRdTakeTrans = new Rect();
        ocrHorziontalScrollView = (OcrHorizontalScrollView) findViewById(R.id.ocr_horizontal_scroll_view);
        rdQuickPic = findViewById(R.id.ocr_rd_quick_pic);
        rdTakePic = findViewById(R.id.ocr_rd_take_pic);
        rdTakeTrans = findViewById(R.id.ocr_rd_take_trans);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    private boolean isDownHappened = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                rawX = ((int) ev.getRawX());
                rawY = ((int) ev.getRawY());
                isDownHappened = true;
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        super.dispatchTouchEvent(ev);
        return true;
    }

    private View rdQuickPic;
    private View rdTakePic;
    private View rdTakeTrans;
    private Rect rectRdQuickPic;
    private Rect rectRdTakePic;
    private Rect rectRdTakeTrans;
    private OcrHorizontalScrollView ocrHorziontalScrollView;
    private int touchSlop;

    /**
     * Always returns true, so the lift reaches this method whenever no child took the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        YLog.d("wll", "onTouchEvent : " + "onTouchEvent()" + "  action = " + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if(ocrHorziontalScrollView!=null){
                    YLog.d("wll", "action up --- " + "" + "ocrHorziontalScrollView.isScrolledOver() = " + ocrHorziontalScrollView.isScrolledOver());
                    if (!ocrHorziontalScrollView.isScrolledOver()) {
                        break;
                    }
                    int curRawX = ((int) event.getRawX());
                    int curRawY = ((int) event.getRawY());
                    // For example, with a slop of 24 px and a down at x = 100, a lift at x = 110
                    // is a tap and a lift at x = 140 is a swipe to the RIGHT. Only the x distance
                    // counts here, and a lift with no recorded down is also treated as a tap.
                    if (!(isDownHappened && Math.abs(curRawX - rawX) > touchSlop)) {
                        // handle quick picture
                        rdQuickPic.getGlobalVisibleRect(rectRdQuickPic);
                        // A button is clicked only when both the down and the lift fall inside its
                        // visible rectangle, so a press that slides off a button clicks nothing;
                        // the first match wins.
                        if (rectRdQuickPic.contains(curRawX, curRawY) && rectRdQuickPic.contains(rawX, rawY)) {
                            rdQuickPic.performClick();
                            break;
                        }
                        // handle take picture
                        rdTakePic.getGlobalVisibleRect(rectRdTakePic);
                        if (rectRdTakePic.contains(curRawX, curRawY) && rectRdTakePic.contains(rawX, rawY)) {
                            rdTakePic.performClick();
                            break;
                        }
                        // handle take translation
                        rdTakeTrans.getGlobalVisibleRect(rectRdTakeTrans);
                        if (rectRdTakeTrans.contains(curRawX, curRawY) && rectRdTakeTrans.contains(rawX, rawY)) {
                            rdTakeTrans.performClick();
                            break;
                        }
                        break;
                    }
                    // 处理滑动事件
                    isDownHappened = false;
                    if (listener == null) {
                        break;
                    }

                    // The two x values differ by more than the slop here, so they are never equal;
                    // the listener's return value is ignored.
                    int orientation = OnScrollListener.LEFT;
                    if (curRawX > rawX) {
                        orientation = OnScrollListener.RIGHT;
                    }
                    listener.onScroll(orientation);
                }else {
                    int curRawX = ((int) event.getRawX());
                    int curRawY = ((int) event.getRawY());
                    if (!(isDownHappened && Math.abs(curRawX - rawX) > touchSlop)) {
                        break;
                    }
                    // 处理滑动事件
                    isDownHappened = false;
                    if (listener == null) {
                        break;
                    }

                    int orientation = OnScrollListener.LEFT;
                    if (curRawX > rawX) {
                        orientation = OnScrollListener.RIGHT;
                    }
                    listener.onScroll(orientation);
                }

                break;
        }
        return true;
    }


    public interface OnScrollListener {
        int RIGHT = 2;
        int LEFT = 1;

        /**
         * 用户进行滑动时的回调
         *
         * @param orientation 滑动的方向。可能的值为 RIGHT 或者 LEFT
         * @return 是否成功处理此回调
         */
        boolean onScroll(int orientation);
    }

    private OnScrollListener listener;

    public void setOnScrollListener(OnScrollListener _listener) {
        this.listener = _listener;
    }


}
