/*
 * Draggable pulsing clip button shown in its own WindowManager window, resting near the right edge
 * at about a third of the screen height. setupParam computes that rest position and the window
 * params, which callers read through getWmParams when adding the view. Touches drag the window
 * horizontally, and only to the right of the rest position. A short tap opens a quick query for
 * the stored word and removes the window. A drag past an offset also removes it, while a shorter
 * drag snaps it back.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.youdao.dict.R;
import com.youdao.dict.activity.ProcessTextActivity;
import com.youdao.dict.common.utils.Util;

import java.lang.reflect.Field;

public class FloatingPulseView extends FrameLayout {

    private WindowManager windowManager;
    private WindowManager.LayoutParams wmParams;
    private ImageButton clipButton;
    private RippleView rippleView;

    private static final int CENTER_OFFSET = 25;
    /**
     * Static cache shared by all instances. 0 means not yet read, and it stays 0 after a failed
     * lookup, so the lookup is retried on the next call.
     */
    private static int statusBarHeight;

    private int initialX;                // 初始X位置
    private float xInScreen;             // 事件距离RawX
    private float yInScreen;             // 事件距离RawY
    private float xDownInScreen;         // 按下时距离RawX
    private float yDownInScreen;         // 按下时距离RawY
    /**
     * The finger's X inside the view at press time, so the same point of the button stays under
     * the finger while dragging.
     */
    private float xInView;               // 按下时距离MarginLeft

    private String queryWord;

    public FloatingPulseView(Context context) {
        super(context);
        init();
    }

    public FloatingPulseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingPulseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){

        LayoutInflater.from(getContext()).inflate(R.layout.widget_clip_circle, this);
        windowManager = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);

        setupParam();

        clipButton = (ImageButton) findViewById(R.id.clip_trans_button);
        ViewCompat.setElevation(clipButton, 10);
        rippleView = (RippleView) findViewById(R.id.clip_ripple);

    }

    public void setupParam(){

        int screenWidth = Util.getScreenWidth(getContext());
        int screenHeight = Util.getScreenHeight(getContext());
        // Measured from the left edge because the gravity is LEFT|TOP. FLAG_LAYOUT_NO_LIMITS lets
        // the window extend past the screen edge.
        initialX = screenWidth
                - (int) getResources().getDimension(R.dimen.clip_circle_diameter) / 2
                - (int) getResources().getDimension(R.dimen.clip_inside_diameter) / 2
                + (int) getResources().getDimension(R.dimen.clip_inside_padding);
        // Subtracting half the diameter aims the circle's centre at one third of the screen
        // height. Subtracting the status bar height converts the value to window coordinates.
        int initialY = screenHeight / 3
                - (int) getResources().getDimension(R.dimen.clip_circle_diameter) / 2
                - getStatusBarHeight();

        int layoutType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutType = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        wmParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                initialX,
                initialY,
                layoutType,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.RGBA_8888);

        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
    }

    public void setQueryWord(String queryWord) {
        this.queryWord = queryWord;
    }

    public void startAnimation(){
        // The pivot is the button's measured centre, so this needs a completed layout; before
        // measurement the pivot is 0,0. The button grows to 1.1x and reverses once, 200 ms each
        // way.
        Animation scaleAnimation = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, clipButton.getMeasuredWidth() / 2, clipButton.getMeasuredHeight() / 2);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setDuration(200);
        clipButton.startAnimation(scaleAnimation);
    }

    public WindowManager.LayoutParams getWmParams(){
        return wmParams;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xInView = event.getX();
                xDownInScreen = event.getRawX();
                // Raw Y includes the status bar, so it is subtracted to match the window's Y.
                yDownInScreen = event.getRawY() - getStatusBarHeight();
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                // 更新浮动窗口位置参数
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                // Movement under 20 px on both axes counts as a tap.
                if (Math.abs(xDownInScreen - xInScreen) < 20 &&
                        Math.abs(yDownInScreen - yInScreen) < 20) {
                    queryWord();
                } else {
                    // A drag more than CENTER_OFFSET dp right of the rest position dismisses the
                    // window; a shorter one snaps it back. In both cases setupParam first resets
                    // x, so a later add starts at the rest position.
                    if (wmParams.x > initialX + Util.dip2px(getContext(), CENTER_OFFSET)) {
                        setupParam();
                        windowManager.removeView(this);
                    } else {
                        setupParam();
                        windowManager.updateViewLayout(this, wmParams);
                    }
                }
                break;
            default:
                break;
        }
        // Every event is consumed here without reaching super, so child views never receive
        // touches.
        return true;
    }

    private void queryWord(){
        // Only words or sentences start a query; for anything else the tap leaves the window up.
        if(Util.isWordsOrSentence(queryWord)) {
            ProcessTextActivity.startQuickQuery(getContext(), queryWord, ProcessTextActivity.QUERY_FROM.FLOATING);
            setupParam();
            windowManager.removeViewImmediate(this);
        }
    }
    private void updateViewPosition(){
        int tempX = (int) (xInScreen - xInView);
        if (tempX >= initialX) {
            wmParams.x = tempX;
            windowManager.updateViewLayout(this, wmParams);
        }
    }

    /**
     * Reads the platform's internal status bar dimension by reflection and caches it. Any
     * exception leaves the value at 0.
     */
    private int getStatusBarHeight(){
        if(statusBarHeight == 0){
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }
}
