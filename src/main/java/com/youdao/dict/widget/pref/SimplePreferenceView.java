/*
 * Shows a SimplePreferenceSetting as a title and an optional summary, and exposes both text views
 * to callers. The views are found in onFinishInflate, so setSetting depends on inflation having
 * finished. updateIsNew hands the title view to NewStatus with a fixed key.
 */
package com.youdao.dict.widget.pref;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.activity.DictPreferenceActivity;
import com.youdao.dict.env.NewStatus;
import com.youdao.dict.model.BasicPreferenceSetting;
import com.youdao.dict.model.SimplePreferenceSetting;

public class SimplePreferenceView extends LinearLayout {
    private TextView mTitle;
    private TextView mSummary;
    private SimplePreferenceSetting setting;
	
	public SimplePreferenceView(Context context) {
		super(context);
	}
	
	public SimplePreferenceView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}

	public SimplePreferenceView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	public SimplePreferenceSetting getSetting() {
		return setting;
	}
	
	/**
	 * The argument must be a SimplePreferenceSetting or the cast throws. The setting is kept so
	 * getSetting can return it later.
	 */
	public void setSetting(BasicPreferenceSetting s) {
		setting = (SimplePreferenceSetting)s;
		mTitle.setText(setting.getTitle());
		// An empty summary hides the view. A non-empty one sets the text and makes the view
		// visible again.
		if (TextUtils.isEmpty(setting.getSummary())) {
            mSummary.setVisibility(android.view.View.GONE);
        } else {
            mSummary.setText(setting.getSummary());
            mSummary.setVisibility(android.view.View.VISIBLE);
        }
	}
	
	/**
	 * Returned directly, so callers may change the title view outside setSetting.
	 */
	public TextView getTitleView() {
		return mTitle;
	}
	
	public TextView getSummaryView() {
		return mSummary;
	}
	
	/**
	 * Passes the title view, DictPreferenceActivity and the key down_manager to
	 * NewStatus.checkVisited. Any change to the title is made by that call.
	 */
	public void updateIsNew() {
		NewStatus.getInstance().checkVisited(mTitle, DictPreferenceActivity.class, "down_manager");
	}

    /**
     * Both lookups must finish before setSetting or the accessors are used, or the fields stay
     * null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitle = (TextView)findViewById(R.id.title);    
        mSummary = (TextView)findViewById(R.id.summary);
    }
    
}
