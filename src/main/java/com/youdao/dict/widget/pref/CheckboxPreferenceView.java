/*
 * Binds a CheckboxPreferenceSetting to a row of title text, optional summary text and a switch,
 * and keeps the row and the stored value in step. The child views are looked up in
 * onFinishInflate, so setSetting must be called after the layout has been inflated. A click reads
 * the stored value, writes its inverse and redraws. Because the view is also registered as a
 * shared-preference listener, later writes to the same key can refresh the summary text.
 */
package com.youdao.dict.widget.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.model.BasicPreferenceSetting;
import com.youdao.dict.model.CheckboxPreferenceSetting;

public class CheckboxPreferenceView extends RelativeLayout implements SharedPreferences.OnSharedPreferenceChangeListener{
    private TextView mTitle;
    private TextView mSummary;
	private SwitchCompat mCheckBox;	
	private CheckboxPreferenceSetting setting;
	/**
	 * Kept from setSetting so that onSharedPreferenceChanged refreshes the summary only on rows
	 * that asked for one.
	 */
	private boolean mIsNeedSummary = false;

	public CheckboxPreferenceView(Context context) {
		super(context);
	}

	public CheckboxPreferenceView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	public CheckboxPreferenceView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	public void setSetting(BasicPreferenceSetting s) {
        setSetting(s, false);
    }
	
	/**
	 * The BasicPreferenceSetting must be a CheckboxPreferenceSetting or the cast throws. The
	 * summary row is shown only when isNeedSummary is true and the summary for the current value
	 * is non-empty. In every other case it is GONE.
	 */
	public void setSetting(BasicPreferenceSetting s, boolean isNeedSummary) {
		PreferenceSetting ps = PreferenceSetting.getInstance();
		// Registration happens before the cast and the view updates, so it still takes place even
		// if the cast below fails.
		ps.registerOnSharedPreferenceChangeListener(this);
		setting = (CheckboxPreferenceSetting)s;
		mIsNeedSummary = isNeedSummary;
		mTitle.setText(setting.getTitle());
		String summary = setting.getSummary(setting.getValue());
		if (isNeedSummary && !TextUtils.isEmpty(summary)) {
            mSummary.setText(summary);
            mSummary.setVisibility(VISIBLE);
        } else {
            mSummary.setVisibility(GONE);
        }
		setCheckStatus(setting.getValue());
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new value comes from the stored setting, not from the switch state. For
				// example, a stored true is written as false, and updateView then unchecks the
				// switch.
				boolean value = setting.getValue();
				setting.putValue(!value);
				updateView();
			}
		});
	}
	
	/**
	 * The summary text is set even when the summary row is GONE, and its visibility is left as
	 * setSetting chose it.
	 */
	public void updateView() {
		mSummary.setText(setting.getSummary(setting.getValue()));
		setCheckStatus(setting.getValue());
	}
	

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTitle = (TextView)findViewById(R.id.title);
		mSummary = (TextView)findViewById(R.id.summary);
		mCheckBox = (SwitchCompat)findViewById(R.id.checkbox);
	}
	
	private void setCheckStatus(boolean isChecked) {
		mCheckBox.setChecked(isChecked);
	}

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        String summary = setting.getSummary(setting.getValue());
        // Only a change to this row's own key with a non-empty summary replaces the text. Changes
        // to other keys leave the row as it is.
        if (mIsNeedSummary && setting != null && key.equals(setting.getKey()) &&
                !TextUtils.isEmpty(summary)) {
            mSummary.setText(summary);
        }
    }
}
