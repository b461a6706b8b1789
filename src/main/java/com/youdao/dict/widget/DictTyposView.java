/*
 * Lists spelling suggestions from a JSON object as tappable rows inside the typo_words container,
 * which is looked up after inflation. Each row shows a suggested word and its translation, and
 * tapping it passes the word to the OnTypoClickListener.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class DictTyposView extends LinearLayout {

	public interface OnTypoClickListener {
		void queryWord(String word);
	}

	public DictTyposView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DictTyposView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DictTyposView(Context context) {
		super(context);
	}

	private OnTypoClickListener mListener;

	private LinearLayout mTypoWords;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTypoWords = (LinearLayout) findViewById(R.id.typo_words);
	}

	public LinearLayout getTypoView(){
		return mTypoWords;
	}

	public void setOnTypoClickedListener(OnTypoClickListener listener) {
		mListener = listener;
	}

	/**
	 * Reads the "typo" array, removing old rows only when the array has entries. Entries whose
	 * word or translation is empty or the text "null" are skipped. The result is true when at
	 * least one row was added, so an array of only skipped entries gives false and leaves the
	 * container empty.
	 */
	public boolean setData(JSONObject typoJson) {
		boolean hasValidTypo = false;
		if (typoJson != null) {
			JSONArray jsonArray = typoJson.optJSONArray("typo");
			if(jsonArray != null && jsonArray.length() > 0) {
				mTypoWords.removeAllViews();
				for(int i = 0;i < jsonArray.length();i++) {
					final String word = jsonArray.optJSONObject(i)
							.optString("word");
					final String trans = jsonArray.optJSONObject(i)
							.optString("trans");
					if (!TextUtils.isEmpty(word) && !TextUtils.isEmpty(trans)
							&& !word.equals("null") && !trans.equals("null")) {
						hasValidTypo = true;
						// Inflated with the container as parent but not attached, so it gets
						// layout params from the container before addView.
						ViewGroup ll = (ViewGroup) LayoutInflater.from(getContext())
								.inflate(R.layout.dict_typo_item, mTypoWords, false);
						ll.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mListener != null) {
									mListener.queryWord(word);
								}
							}
						});
						TextView wordText = (TextView) ll.findViewById(R.id.word);
						wordText.setText(word);
						TextView defiText = (TextView) ll.findViewById(R.id.defi);
						defiText.setText(trans);
						mTypoWords.addView(ll);
					}
				}
			}
		}
		return hasValidTypo;
	}
}
