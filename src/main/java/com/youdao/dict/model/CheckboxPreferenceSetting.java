package com.youdao.dict.model;

import android.text.TextUtils;

import com.youdao.dict.env.PreferenceSetting;

public class CheckboxPreferenceSetting extends BasicPreferenceSetting {

	private String summaryOn;
	private String summaryOff;

	/**
	 * A null or empty summary for that state falls back to the general summary.
	 */
	public String getSummary(boolean isChecked) {
		return isChecked ? (TextUtils.isEmpty(summaryOn) ? getSummary() : summaryOn)
				: (TextUtils.isEmpty(summaryOff) ? getSummary() : summaryOff);
	}

	public void setSummaryOff(String summaryOff) {
		this.summaryOff = summaryOff;
	}

	public void setSummaryOn(String onsummary) {
		this.summaryOn = onsummary;
	}

	public boolean getValue() {
		return PreferenceSetting.getInstance().getBoolean(getKey());
	}

	/**
	 * Returns this so that calls can be chained.
	 */
	public CheckboxPreferenceSetting putValue(boolean bool) {
		PreferenceSetting.getInstance().putBoolean(getKey(), bool);
		return this;
	}
}
