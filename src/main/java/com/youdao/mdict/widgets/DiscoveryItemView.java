/*
 * Builds a discovery row with an icon, title, message text, numeric badge, ad flag and tip marker,
 * and keeps their visibility consistent. Setters and updateView store state in mMsgString,
 * mShowTip and mShowMessage. They then call updateMsgTip, and sometimes updateMsg, to recompute
 * what is shown. The tip depends on the badge's current visibility, so the count must be set
 * before the tip is judged.
 */
package com.youdao.mdict.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.mdict.models.DiscoveryData;

public class DiscoveryItemView extends LinearLayout implements IDiscoveryItem{
	
	private TextView mTitle;
	private ImageView mIcon;
	private BadgeView mMsgCount;
	private TextView mMsg;
	private TextView mAdFlag;
	private View mMsgTip;
	private boolean mShowTip = false;
	private boolean mShowMessage = true;
	/**
	 * Last message text; updateMsg and updateMsgTip treat null or empty as no message.
	 */
	String mMsgString;

	public DiscoveryItemView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	public DiscoveryItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs){
		initView();
		// Runs after initView because the attribute setters write into the child views it looks
		// up.
		readAttrs(context, attrs);
	}
	
	private void initView(){
		View root = LayoutInflater.from(getContext()).inflate(R.layout.view_discovery_item, this, true);
		mTitle = (TextView) root.findViewById(R.id.title);
		mIcon = (ImageView) root.findViewById(R.id.icon);
		mMsgCount = (BadgeView) root.findViewById(R.id.message_count);
		mMsgCount.setCountLimit(99);
		mMsg = (TextView) root.findViewById(R.id.message);
		mAdFlag = (TextView) root.findViewById(R.id.ad_flag);
		
		mMsgTip = root.findViewById(R.id.message_tip);
	}
	
	private void readAttrs(Context context, AttributeSet attrs){
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DiscoveryItemView);
		// styleable indices: 0 = icon, 1 = text, 2 = title
		int iconId = a.getResourceId(0, R.drawable.bisheng_cover_default);
		setIcon(iconId);
		setTitle((String) a.getText(2));
		setMessage((String) a.getText(1));
		// Hides the badge at start, so the tip logic sees it as not visible.
		setMessageCount(0);
		a.recycle();
	}
	
	@Override
	public void setMessageCount(int msgCount){
		mMsgCount.setBadgeCount(msgCount);
		// Counts of zero or below hide the badge: 0 gives GONE, 5 gives VISIBLE.
		mMsgCount.setVisibility(msgCount > 0 ? VISIBLE : GONE);
		updateMsgTip();
	}
	
	@Override
	public void setMessage(String msg){
		mMsgString = msg;
		mMsg.setText(mMsgString);
		updateMsgTip();
	}
	
	public void setIcon(Drawable drawable){
		mIcon.setImageDrawable(drawable);
	}
	
	public void setIcon(int resId){
		mIcon.setImageResource(resId);
	}
	
	public void setIcon(Bitmap bm){
		mIcon.setImageBitmap(bm);
	}

	@Override
	public void setTitle(String title) {
		mTitle.setText(title);
	}
	
	@Override
	public void showTip(boolean show){
		mShowTip = show;
		updateMsgTip();
	}
	
	@Override
	public void showMessage(boolean show){
		mShowMessage = show;
		updateMsg();
		updateMsgTip();
	}

	public void showAdFlag(boolean show){
		if (show){
			// Showing the ad flag clears both flags, and passing false later does not restore
			// them, so callers must call showMessage or showTip again.
			mShowMessage = false;
			mShowTip = false;
			mAdFlag.setVisibility(VISIBLE);
		}
		else{
			mAdFlag.setVisibility(GONE);
		}
		updateMsg();
		updateMsgTip();
	}
	
	protected void updateMsgTip(){
		// The badge wins over the tip. With a count of 3 the tip is hidden. With a count of 0,
		// showTip(true), showMessage(true) and the text "new", the tip shows.
		if (mMsgCount.getVisibility() != View.VISIBLE){
			boolean show = mShowTip && mShowMessage && !TextUtils.isEmpty(mMsgString);
			mMsgTip.setVisibility(show ? VISIBLE : GONE);
		}
		else{
			mMsgTip.setVisibility(GONE);
		}
	}
	
	private void updateMsg(){
		boolean show = mShowMessage && !TextUtils.isEmpty(mMsgString);
		// INVISIBLE rather than GONE keeps the message's space in the layout while it is hidden.
		mMsg.setVisibility(show ? VISIBLE : INVISIBLE);
	}

	@Override
	public void updateView(DiscoveryData data){
		if (data != null){
			// The count is set first so the later updateMsgTip calls see the final badge
			// visibility; isShowText drives both the tip and the message.
			setMessageCount(data.getCount());
			setMessage(data.getText());
			showTip(data.isShowText());
			showMessage(data.isShowText());
		}
	}
}
