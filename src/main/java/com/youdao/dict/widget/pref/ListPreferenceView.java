/*
 * Shows a list-type setting as a title row with a summary. A click opens
 * DictPreferenceSubListActivity for a result so the user can pick a value there. setSetting looks
 * up the setting by its type key. When the setting's long-time query type is READ_WORDBOOK_LIST,
 * its choices are first rebuilt from the wordbooks loaded asynchronously, and
 * onPostLoadWordbookList then fills the summary. Title and summary views come from
 * onFinishInflate, while the click listener is attached in every constructor and reads the title
 * only when clicked.
 */
package com.youdao.dict.widget.pref;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.activity.DictPreferenceSubListActivity;
import com.youdao.dict.common.wordbook.WordbookHelper;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.model.ListPreferenceSetting;
import com.youdao.wordbook.model.Wordbook;
import com.youdao.wordbook.task.LoadWordbookListTask;
import com.youdao.wordbook.task.WordbookListLoadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 带摘要信息的列表形式的设置项
 *
 */
public class ListPreferenceView extends LinearLayout implements WordbookListLoadListener  {
	/**
	 * The request code passed to startActivityForResult when the sub-list screen is opened.
	 */
	public static final int REQUEST_CODE = 1;
	/**
	 * Key into PreferenceSetting, also sent to the sub-list screen under setting_name.
	 */
	private String mSettingType;
    private TextView mTitle;
    private TextView mSummary;
    private ListPreferenceSetting mSetting;
	private Context mContext;

	public ListPreferenceView(Context context) {
		super(context);
		mContext = context;
	    initControls();
	}
	
	public ListPreferenceView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    mContext = context;
	    initControls();
	}

	public ListPreferenceView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    mContext = context;
	    initControls();
	}
	
	/**
	 * The summary is filled directly for any query type other than READ_WORDBOOK_LIST. For
	 * READ_WORDBOOK_LIST it is filled only after the wordbooks load. When getLongTimeQueryType
	 * returns null, the title is set but the summary is left untouched.
	 */
	public void setSetting(String settingType) {
		mSettingType = settingType;
		PreferenceSetting ps = PreferenceSetting.getInstance();
		mSetting = (ListPreferenceSetting)ps.getSetting(mSettingType);
		mTitle.setText(mSetting.getTitle());
		PreferenceSetting.LONG_TIME_QUERY_TYPE mReadType = mSetting.getLongTimeQueryType();
		if (mReadType != null) {
			switch (mReadType) {
			case READ_WORDBOOK_LIST:
				// LoadWordbookListTask reports back through onPostLoadWordbookList, which replaces
				// the entries before showing the summary.
				new LoadWordbookListTask(this).execute();
				break;
			default:
				updateListViewSummary();
				break;
			}
		}
		
	}
	

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTitle = (TextView)findViewById(R.id.title);
		mSummary = (TextView)findViewById(R.id.summary);
	}
	
	private void initControls() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mContext must be an Activity, because the click starts the sub-list screen for a
				// result. The title text, the setting name and this view's id travel in the
				// extras.
				Intent intent = new Intent(mContext, DictPreferenceSubListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("sub_list_title", mTitle.getText().toString());
				bundle.putString("setting_name", mSettingType);
				bundle.putInt("call_view_id", getId());
				intent.putExtras(bundle);
				((Activity)mContext).startActivityForResult(intent, REQUEST_CODE);
			}
		});
	}
	
	/**
	 * Needs setSetting to have run first, since mSetting supplies the text.
	 */
	public void updateListViewSummary() {
		mSummary.setText(mSetting.getSummary());
	}

	/* (non-Javadoc)
	 * @see com.youdao.wordbook.task.WordbookListLoadListener#onPostLoadWordbookList(java.util.List)
	 */
	@Override
	public void onPostLoadWordbookList(List<Wordbook> wordbooks) {
        // The list needs at least one element. For example, loaded [A, B, C] leaves choices built
        // from B and C.
        wordbooks.remove(0); 	// 去掉第一项
		ArrayList<String> settingKey = new ArrayList<String>();
		ArrayList<String> settingValue = new ArrayList<String>();

        String oldSetting = mSetting.getSummary();
        boolean oldSettingExist = false;

		for(Wordbook wb: wordbooks) {
			String tag = WordbookHelper.getHumanReadableTagName(wb.tag);
			// The summary is compared with the readable names, not the raw tags. A match keeps the
			// current choice.
			if(tag.equals(oldSetting)) oldSettingExist = true;
			settingKey.add(tag);
			settingValue.add(wb.tag);
		}

        // 如果以前选择的不见了，重置
        if(!oldSettingExist) {
            // Writes the default value straight to the store when no loaded wordbook matches the
            // old summary. The summary shown afterwards comes from updateListViewSummary below.
            PreferenceSetting.getInstance().putString(mSetting.getKey(), mSetting.getDefaultValue());
        }

		String[] entries = new String[settingKey.size()];
		String[] values = new String[settingValue.size()];
		
		// Readable names become the entries and raw tags the entry values, at matching indices, so
		// entry i always pairs with value i.
		String[] entries1 = settingKey.toArray(entries);
		String[] values1 = settingValue.toArray(values);
        
		mSetting.setEntries(entries1);
		mSetting.setEntryValues(values1);

		updateListViewSummary();
	}

	/* (non-Javadoc)
	 * @see com.youdao.wordbook.task.WordbookListLoadListener#onPreLoadWordbookList()
	 */
	@Override
	public void onPreLoadWordbookList() {
		
	}

}
