/*
 * Shows a dictionary lookup result in a floating window added directly to the WindowManager,
 * placed above or below the touched word and draggable within the screen. setTouchPostion has to
 * be called before setContent, because setContent runs prepareShow, which reads the stored touch
 * point and side to place the window and its pointer arrow. deltaX and deltaY hold the window's
 * current offset and are shared by the initial placement, update() and the drag handler in
 * onTouch. Each hide in this class goes through setVisibility, which clears the web highlight held
 * by QuickQueryService, and close also broadcasts that the window was dismissed.
 */
package com.youdao.dict.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activity.DictActivityManager;
import com.youdao.dict.activity.QuickDictQueryDetailActivity;
import com.youdao.dict.widget.BaseWordView.ActionListener;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.services.QuickQueryService;

public class QuickQueryView extends BaseWordView implements OnClickListener,
		OnTouchListener, ActionListener {
	/**
	 * Fraction of the screen width the window takes; at 1.0 it spans the full width, and
	 * calculateViewParams places it at x = 0.
	 */
	private static final float WIDTH_RATE = 1.0f;	
	private WindowManager windowManager;
	private WindowManager.LayoutParams wmParams;
	/**
	 * Screen width and height in pixels, set in onFinishInflate; drags are clamped so the window
	 * stays inside these bounds.
	 */
	private int maxDeltaX, maxDeltaY;
	/**
	 * Current window offset from the top-left corner, written by calculateViewParams and onTouch
	 * and pushed into wmParams by update().
	 */
	private int deltaX = 0, deltaY = 0;
	private int viewWidth, viewHeight;
	/**
	 * Raw pointer position and window offset captured on ACTION_DOWN; each ACTION_MOVE adds the
	 * pointer's total travel since then to these saved offsets, rather than adding up per-event
	 * deltas.
	 */
	private int lastX, lastY, lastDeltaX, lastDeltaY;
	private int interval = 15;
	/**
	 * In dp; dip2px converts it, and calculateShowBelowY turns the result into the smallest y a
	 * drag may reach.
	 */
	public static final int STATUS_HEIGHT = 30;
	private static final int WORD_HEIGHT = 8;
	private Context mContext;
	private int mInitPosX;
	private int mInitPosY;
	/**
	 * True places the window below the touched word with the up arrow; false places it above with
	 * the down arrow.
	 */
	private boolean mShowBelowWord = true;
	/**
	 * When true, setContent never adds the window to the WindowManager.
	 */
	private final static boolean DEBUG = false;
	
	public QuickQueryView(Context context) {
		super(context);
		mContext = context;
		setupParams();
	}

	public QuickQueryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setupParams();
	}
	
	
	/**
	 * The window type depends on SDK level: TYPE_TOAST from KitKat through API 23, and a raw type
	 * value otherwise. The window is anchored top-left, laid out in screen coordinates, as wide as
	 * the screen and as tall as the default height from resources.
	 */
	private void setupParams() {
		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		int type;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (Build.VERSION.SDK_INT >= 24) {
				type = 2010;//for 7.0
			} else {
				type = WindowManager.LayoutParams.TYPE_TOAST;
			}
		} else {
			type = 2010;
		}
		int flag = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		wmParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				0,
				0,
				type,
				flag
						| WindowManager.LayoutParams.FLAG_FULLSCREEN,
				PixelFormat.OPAQUE);
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;// 调整悬浮窗口至左上角
		viewWidth = (int) (Util.getScreenWidth(mContext) * WIDTH_RATE);
		viewHeight = mContext.getResources().getDimensionPixelSize(R.dimen.quick_query_default_height);
		wmParams.width = viewWidth;
		wmParams.height = viewHeight;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Measured with unspecified specs so that getMeasuredHeight is available to onTouch for
		// clamping the bottom edge.
		mQuickQueryContainer.measure(MeasureSpec.makeMeasureSpec(0,  MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0,  MeasureSpec.UNSPECIFIED));
		maxDeltaX = Util.getScreenWidth(mContext);
		maxDeltaY = Util.getScreenHeight(mContext);
		// Focusable so the window can receive the back key in dispatchKeyEvent.
		setFocusable(true);
		
	}

	public void setInterval(int interval) {
		this.interval = interval;
		YLog.d(this, "interval = " + interval);
	}

	/**
	 * Stores where the word was touched and which side to show on; these take effect on the next
	 * setContent that finds the view hidden, through calculateViewParams and setArrowParams.
	 */
	public void setTouchPostion(int x, int y, boolean belowWorld) {
		if(DictSetting.debugMode){
		}
		mInitPosX = x;
		mInitPosY = y;
		mShowBelowWord = belowWorld;
		YLog.d(this, "mInitPosX = " + mInitPosX + " mInitPosY = " + mInitPosY);
	}
	
	/**
	 * Closes the window on a full back press. A back down with repeat count 0 starts tracking and
	 * is consumed, and the matching up, if still tracked and not canceled, calls close. Every
	 * other key, and back when there is no dispatcher state, goes to the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			if(getKeyDispatcherState() == null){
				ret = super.dispatchKeyEvent(event);
			}else if(event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0){
				KeyEvent.DispatcherState state = getKeyDispatcherState();
				if(state != null){
					// Without this tracking, isTracking fails on the later ACTION_UP and back
					// never closes the window.
					state.startTracking(event, this);
				}
			}else if (event.getAction() == KeyEvent.ACTION_UP) {
				KeyEvent.DispatcherState state = getKeyDispatcherState();
				if (state != null && state.isTracking(event) && !event.isCanceled()) {
					close();
					return ret;
				}
				ret = super.dispatchKeyEvent(event);
			}else{
				ret = super.dispatchKeyEvent(event);
			}
		}else{
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	/**
	 * updateViewLayout requires the view to already be added to the WindowManager.
	 */
	public void update() {
		wmParams.x = deltaX;
		wmParams.y = deltaY;
		windowManager.updateViewLayout(this, wmParams);// 刷新显示
	}

	/**
	 * Drag handler that showCancelAndHideArrow installs on mQuickQueryContainer for clipboard
	 * results only; returning false lets the container's own handling still run.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		YLog.d("touch", "touching " + v.toString());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			lastDeltaX = deltaX;
			lastDeltaY = deltaY;
			YLog.d("touch", "touching down" + "lastX" + lastX + " lastY"
					+ lastY + " lastDeltaX" + lastDeltaX + " lastDeltaY"
					+ lastDeltaY);
			break;
		case MotionEvent.ACTION_MOVE:
			YLog.d("touch", "touching move");
			int dx = (int) event.getRawX() - lastX;
			int dy = (int) event.getRawY() - lastY;
			// Example: down at raw x 100 with deltaX 0, then a move to 160 gives deltaX 60. It is
			// then clamped to [0, maxDeltaX - viewWidth], which is 0 while the window spans the
			// full width.
			deltaX = lastDeltaX + dx;
			YLog.d("change", "move to deltaX" + deltaX);
			if (deltaX < 0) {
                deltaX = 0;
            } else if (deltaX + viewWidth > maxDeltaX) {
                deltaX = maxDeltaX - viewWidth;
            }
			deltaY = lastDeltaY + dy;
            // The top limit uses the same below-word offset as the initial placement; the bottom
            // limit keeps the measured container inside the screen height.
            int calculateShowBelowY = calculateShowBelowY(Util.dip2px(mContext, STATUS_HEIGHT));
            if (deltaY < calculateShowBelowY) {
                deltaY = calculateShowBelowY;
            } else if (deltaY + mQuickQueryContainer.getMeasuredHeight() > maxDeltaY) {
                deltaY = maxDeltaY - mQuickQueryContainer.getMeasuredHeight();
            }
			wmParams.x = deltaX;
			wmParams.y = deltaY;
			YLog.d("change", "@@ x====" + wmParams.x + "  y===" + wmParams.y);
			// 刷新

			windowManager.updateViewLayout(this, wmParams);
			break;
		case MotionEvent.ACTION_UP:
			YLog.d("touch", "touching up");
			float dxup = event.getRawX() - lastX;
			float dyup = event.getRawY() - lastY;
			if (Math.abs(dxup) < 2f && Math.abs(dyup) < 2f) {
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A down event in the top or bottom PADDING_TOP band closes the window, but only while
		// mClose is hidden; any other event, or any event while mClose is visible, gets the
		// default handling.
		boolean ret = true;
		int top = (int) event.getY();
		if (mClose.getVisibility() == View.VISIBLE 
				|| event.getAction() != MotionEvent.ACTION_DOWN 
				|| (top >= PADDING_TOP && top <= (getHeight() - PADDING_TOP))) {
			ret = super.onTouchEvent(event);
		}else{
			//if cancel view is hide,then click here will close view
			close();
		}
		return ret;
	}
	
	/**
	 * When already shown, this only relayouts, so the window keeps its current position. Otherwise
	 * it sets the arrows and position first, then adds the view, or, if the view is attached but
	 * hidden, relayouts it and makes it visible. The window-token check prevents adding the same
	 * view twice.
	 */
	@Override
	public void setContent(YDLocalDictEntity content) {
		super.setContent(content);
		if (isShown()) {
			windowManager.updateViewLayout(this, wmParams);// 刷新显示
		} else {
			prepareShow();
			if(!DEBUG){
				if(getWindowToken() == null){
					windowManager.addView(this, wmParams);
				}else{
					windowManager.updateViewLayout(this, wmParams);
					setVisibility(View.VISIBLE);
				}
			}
			// Focus is what lets the back key reach dispatchKeyEvent.
			requestFocus();
		}
		
	}

	@Override
	public void close() {
		try {
			setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		getContext().sendBroadcast(new Intent("com.youdao.dict.wordbook.QUICK_QUERY_VIEW_CLOSE"));
	}

	@Override
	public void cancelAddWordBook() {
		try {
			setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		getContext().sendBroadcast(new Intent("com.youdao.dict.wordbook.QUICK_QUERY_VIEW_CLOSE"));
	}
	
	private void prepareShow(){
		setViewState();
		calculateViewParams();
	}
	
	/**
	 * Resets to the result layout with the word book list hidden. For non-clipboard lookups, only
	 * the arrow pair pointing toward the word is shown.
	 */
	private void setViewState() {
		mWordBookListView.setVisibility(View.GONE);
		mResultContainer.setVisibility(View.VISIBLE);
		mJumpMore.setVisibility(View.VISIBLE);
		mWordBookCancel.setVisibility(View.GONE);
		mWordBook.setVisibility(View.VISIBLE);
		if(!mFromClipBoard){
    		if(mShowBelowWord){
    			mUpArrow.setVisibility(View.VISIBLE);
    			mMarkUpArrow.setVisibility(VISIBLE);
    			mDownArrow.setVisibility(View.GONE);
    			mMarkDownArrow.setVisibility(GONE);
    		}else{
    			mDownArrow.setVisibility(View.VISIBLE);
    			mMarkDownArrow.setVisibility(VISIBLE);
    			mUpArrow.setVisibility(View.GONE);
    			mMarkUpArrow.setVisibility(GONE);
    		}
		}
	}

	/**
	 * Below the word, the top goes to touch y minus PADDING_TOP plus 8dp. Above it, the window is
	 * raised by its height minus padding and arrow, plus 17dp. Example with viewHeight 600,
	 * PADDING_TOP 20, ARROW_HEIGHT 30, 17dp = 51px and touch y 1000: y = 1000 - 550 - 51 = 399.
	 */
	private void calculateViewParams() {
		int xx = 0;
		int yy = 0;
		if(mShowBelowWord){//arrow up
			yy = calculateShowBelowY(mInitPosY);
		}else{		
			int change = Util.dip2px(mContext, 17f);
			yy = mInitPosY - (viewHeight - PADDING_TOP - ARROW_HEIGHT) - change;
		}
		wmParams.x = xx;
		wmParams.y = yy;
		// Syncing the offsets means a later drag starts from this placement, not from the previous
		// one.
		deltaX = xx;
		deltaY = yy;
		setArrowParams();
	}
	
	/**
	 * Shared by the initial placement and the drag's top limit: it shifts basePosit up by
	 * PADDING_TOP and down by 8dp.
	 */
	private int calculateShowBelowY(int basePosit){
		int change = Util.dip2px(mContext, 8f);
		return basePosit - PADDING_TOP + change;
	}
	
	/**
	 * Centres the visible arrow and its mark on the touch x, offset by PADDING_RIGHT. Example:
	 * touch x 300, PADDING_RIGHT 10 and ARROW_WIDTH 40 give leftMargin 270.
	 */
	private void setArrowParams() {
		if(mFromClipBoard) return;
		ImageView arrow = mShowBelowWord ? this.mUpArrow : this.mDownArrow;
		View markArrow = mShowBelowWord ? mMarkUpArrow : mMarkDownArrow;
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
		ViewGroup.MarginLayoutParams markLp = (ViewGroup.MarginLayoutParams) markArrow.getLayoutParams();
		if(lp != null){
			lp.leftMargin = mInitPosX - PADDING_RIGHT - ARROW_WIDTH / 2;
			arrow.setLayoutParams(lp);
		}
		if(markLp != null){
			markLp.leftMargin = mInitPosX - PADDING_RIGHT - ARROW_WIDTH / 2;
			markArrow.setLayoutParams(markLp);
		}
	}
	
	/**
	 * Adds a separate red asterisk TextView window at (x, y) using the shared params, then
	 * restores width and height; x and y keep the given values until the next placement.
	 */
	public void drawTest(int x, int y){
		wmParams.x = x;
        wmParams.y = y;
		wmParams.gravity = Gravity.TOP | Gravity.LEFT;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
	    wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setText("*");
		tv.setTextSize(10f);
		tv.setTextColor(getContext().getResources().getColor(android.R.color.holo_red_dark));
		windowManager.addView(tv, wmParams);
        wmParams.width = viewWidth;
        wmParams.height = viewHeight;
	}

	/**
	 * First stores the word in the application. If the current activity is already the detail
	 * screen, a new detail screen is started from it with a top slide animation; otherwise the
	 * base behaviour runs. In every case the window is then hidden.
	 */
	@Override
	protected void jumpMore() {

		DictApplication.getInstance().setQueryWordInMemory(word);
		DictApplication.getInstance().updateLanguage("");
		Activity currentActivity = DictActivityManager.getInstance()
				.getCurrentActivity();
		if (currentActivity != null) {
			if (currentActivity instanceof QuickDictQueryDetailActivity) {
				Intent intent = new Intent(getContext(),
						QuickDictQueryDetailActivity.class);
				intent.putExtra("query", word);
				YLog.d("jumpMore", "currentActivity = QuickDictQueryDetailActivity" );
				currentActivity.startActivity(intent);
				currentActivity.overridePendingTransition(
						R.anim.slide_in_from_top, R.anim.slide_out_from_top);
			} else {
				YLog.d("jumpMore", "currentActivity != QuickDictQueryDetailActivity && != null");
				super.jumpMore();
			}
		} else {
			YLog.d("jumpMore", "currentActivity == null");
			super.jumpMore();
		}
		
		try {
			setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Clears the QuickQueryService highlight on both GONE and INVISIBLE, so any hide of the window
	 * also removes it.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if(visibility == GONE || visibility == INVISIBLE){
			QuickQueryService.removeWebViewHighLight();
		}
	}
	
	@Override
	public void showCancelAndHideArrow(boolean isMagic) {
		super.showCancelAndHideArrow(isMagic);
		if(mFromClipBoard){
			mQuickQueryContainer.setOnTouchListener(this);
			enableTouchOutside(true);
		}else{
			mClose.setVisibility(View.GONE);
			mQuickQueryContainer.setOnTouchListener(null);
			enableTouchOutside(false);
		}
	}
	
	private void enableTouchOutside(boolean enabled){
		if(enabled){
			wmParams.flags|=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		}else{
			wmParams.flags&=~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		}
	}
	

	@Override
	public void onAddToWordBook(String word, String wordbookName) {
		// Of the action callbacks, only adding gives feedback: a short toast naming the word book.
		Toast.makeText(getContext(), String.format("已添加至%s", wordbookName), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRemoveFromWordBook(String word) {
		
	}

	@Override
	public void onJumpToDict() {
		
	}

	@Override
	public void onPhoneticClick() {
		
	}
}
