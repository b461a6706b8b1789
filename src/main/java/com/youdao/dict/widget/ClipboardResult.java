/*
 * Shows a looked-up word and its translation in a full-screen overlay window added straight to the
 * WindowManager, with a content panel that can be dragged inside the overlay. setData fills the
 * texts and attaches the overlay, and it depends on onFinishInflate having already built the
 * window parameters and found the child views. Touches on the panel go first to a gesture
 * detector: a single tap opens the query screen, and other motion drags the panel, clamped by
 * messureLayout. A touch on the bare overlay, the close button, the settings button or the back
 * key all end in closeView, which detaches the overlay and notifies the optional handler.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.activity.DictPreferenceActivity;
import com.youdao.dict.activity.DictQueryActivity;
import com.youdao.dict.backend.ClipboardWatcher;
import com.youdao.dict.statistics.Stats;

public class ClipboardResult extends RelativeLayout implements View.OnClickListener, View.OnTouchListener
{
    WindowManager windowManager;

    TextView wordText;

    TextView transText;

    RelativeLayout contentLayout;

    View closeButton;

    View settingButton;

    WindowManager.LayoutParams wmParams;

    Context mContext;

    String mWord;

    /**
     * Optional listener that receives an empty message with what = 0 each time closeView runs.
     */
    private Handler mCloseViewHandler = null;
    
    /**
     * Preferred panel position, in overlay coordinates, applied by onLayout; (0, 0) counts as
     * unset.
     */
    private int lastX;
    
    private int lastY;
    
    public void setCloseViewHandler(Handler handler)
    {
        mCloseViewHandler = handler;
    }

    public ClipboardResult(Context context)
    {
        super(context);
    }

    public ClipboardResult(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ClipboardResult(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate()
    {
        // Width and height fill the screen so that the root view catches touches anywhere outside
        // the panel, and those touches close the overlay in onTouch.
        wmParams = new WindowManager.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                0, 0,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                PixelFormat.OPAQUE);
        
        wmParams.format = 1; // Translucency
        // Replaces the flags given above, so the overlay never takes key focus and touches outside
        // its bounds pass to the window behind.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmParams.gravity = Gravity.CENTER;
        
        contentLayout = (RelativeLayout) findViewById(R.id.top_content);
        wordText = (TextView) findViewById(R.id.word);
        transText = (TextView) findViewById(R.id.trans);

        settingButton = findViewById(R.id.setting);
        settingButton.setOnClickListener(this);
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        // The panel and the root share one listener, and onTouch tells them apart by the view it
        // is given.
        contentLayout.setOnTouchListener(this);
        setOnTouchListener(this);
    }
    
    public void setXY(float x, float y) {
        this.lastX = (int) x;
        this.lastY = (int) y;
    }

    /**
     * Does nothing if either text is empty. The view must have been inflated from XML first,
     * because wmParams and the text views are only set in onFinishInflate.
     */
    public void setData(Context context, final String word, String trans)
    {
        if (TextUtils.isEmpty(word) || TextUtils.isEmpty(trans)) {
            return;
        }

        mContext = context;

        if (windowManager == null)
        {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        
        mWord = word;
        wordText.setText(word);
        transText.setText(trans);

        // Any exception from addView is ignored, so a failed attach just leaves the overlay
        // unshown with no error.
        try {
            windowManager.addView(this, wmParams);
        } catch (Exception e)
        {
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // The normal layout runs first, and then the panel is moved to the stored position. Its
        // current width and height are kept, so a panel 200 px wide with lastX 100 spans 100 to
        // 300 before clamping.
        super.onLayout(changed, l, t, r, b);
        // layout into the good place
        if (this.lastX != 0 || this.lastY != 0) {
            l = this.lastX;
            t = this.lastY;
            r = this.lastX + contentLayout.getWidth();
            b = this.lastY + contentLayout.getHeight();
            messureLayout(l, t, r, b, contentLayout);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event)
    {
        // Back closes the overlay and is consumed; every other key goes to the default handling.
        boolean returnVal = true;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
                closeView();
                break;
            }
            default:
                returnVal = super.onKeyDown(keyCode, event);
                break;
        }
        return returnVal;
    }

    /**
     * Drag anchor set on ACTION_DOWN: the touch x inside the panel and the raw y minus the panel
     * top, so the panel keeps the same offset under the finger while it moves.
     */
    int[] locationTemp = new int[2];
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {

        // Any touch that reaches the root, meaning one outside the panel, closes the overlay.
        if (v == this) {
            closeView();
        } else {
            // Detect gestures
            if (gestureDetector.onTouchEvent(event))
            {
                return true;
            }
    
            final int action = event.getAction();
    
            final int x = (int) event.getRawX();
            final int y = (int) event.getRawY();
    
            int left, right, top, bottom;
            switch (action)
            {
    
                case MotionEvent.ACTION_DOWN:
                {
                    locationTemp[0] = (int) event.getX();
                    locationTemp[1] = y - v.getTop();
                    break;
                }
    
                case MotionEvent.ACTION_MOVE:
                    // Example: with the finger at raw x 300 and an anchor x of 50, the panel's
                    // left edge moves to 250 and its right edge to 250 plus its width.
                    left = x - locationTemp[0];
                    top = y - locationTemp[1];
                    right = x - locationTemp[0] + v.getWidth();
                    bottom = y - locationTemp[1] + v.getHeight();
                    
                    messureLayout(left, top, right, bottom, v);
                    
                    break;
            }
        }
        // Every touch is consumed, whichever view it came from.
        return true;
    }
    
    /**
     * Clamps the rectangle inside this overlay's bounds while keeping the view's size, then lays
     * the view out there. Example: with an overlay 720 wide, a view 200 wide and r = 750, the
     * rectangle becomes l = 520, r = 720; with l = -20 it becomes l = 0, r = 200.
     */
    private void messureLayout(int l, int t, int r, int b, View v) {
        // Fix position
        if (l < 0)
        {
            l = 0;
            r = v.getWidth();
        }
        if (t < 0)
        {
            t = 0;
            b = v.getHeight();
        }
        if (r > this.getWidth())
        {
            l = this.getWidth() - v.getWidth();
            r = this.getWidth();
        }
        if (b > this.getHeight())
        {
            t = this.getHeight() - v.getHeight();
            b = this.getHeight();
        }
        // Set layout position
        v.layout(l, t, r, b);
        
        v.postInvalidate();
    }
    
    /**
     * Opens the query screen for the current word in a new task, then closes the overlay one
     * second later on a handler bound to the calling thread's looper.
     */
    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        public boolean onSingleTapUp(MotionEvent e)
        {
            Stats.doEventStatistics("clipboard", "clipboard_query_click", "");
            Intent intent = new Intent(mContext, DictQueryActivity.class);
            intent.putExtra("query", mWord);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            mContext.startActivity(intent);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run()
                {
                    closeView();
                }
            }, 1000);
            return true;
        };
    };
    /**
     * Declared after gestureListener because field initialisers run in order; if the order were
     * swapped, the detector would receive null.
     */
    private final GestureDetector gestureDetector = new GestureDetector(gestureListener);
    
    @Override
    public void onClick(View v) {
        if (v == closeButton)
        {
            closeView();
        } else if (v == settingButton)
        {
            // Opens the preferences screen, tagged with the source "clipboard", and closes the
            // overlay right away.
            Intent intent = new Intent(mContext, DictPreferenceActivity.class);
            intent.putExtra("source", "clipboard");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            mContext.startActivity(intent);
            closeView();
        }
    }

    /**
     * Stops the watcher if the context passed to setData is a ClipboardWatcher, then detaches the
     * view. Exceptions from either step are ignored, so the handler is still notified when the
     * view was never attached.
     */
    private void closeView()
    {
        try {
            // Stop clipboard watcher
            if (mContext instanceof ClipboardWatcher)
            {
                ((ClipboardWatcher)mContext).stop();
            }
            
            windowManager.removeViewImmediate(this);
        } catch (Exception e)
        {
        }

        if (mCloseViewHandler != null)
        {
            mCloseViewHandler.sendEmptyMessage(0);
        }
    }
    
    /**
     * Returns a new two-element array with the panel's on-screen x and y.
     */
    public int[] getLocation() {
        int[] l = new int[2];
        contentLayout.getLocationOnScreen(l);
        return l;
    }

}
