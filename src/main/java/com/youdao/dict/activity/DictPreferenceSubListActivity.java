/*
 * Shows the entries of one named list setting as a single-choice list, with the current entry
 * checked. onReadIntent first reads the title, setting name and caller view id from the extras.
 * onInitControls then looks the setting up through PreferenceSetting and builds the list. Tapping
 * a row stores that entry and leaves through onBackPressed, which returns RESULT_OK with the
 * caller view id.
 */
package com.youdao.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.model.ListPreferenceSetting;

import java.util.ArrayList;
import java.util.Arrays;

public class DictPreferenceSubListActivity extends DictToolBarActivity {

	public static final String TITLE_TAG = "sub_list_title";
	public static final String SETTING_NAME = "setting_name";
	public static final String CALL_VIEW_ID = "call_view_id";

	private String mTitle = null;
	private String mSettingName = null;
	/**
	 * Stays -1 when the extra is absent and is sent back unchanged in the result.
	 */
	private int mCallViewId = -1;
	private ListView mListView;
	private ListPreferenceSetting mSetting;

	@Override
	protected boolean showBottomAd() {
		return false;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_pref_list;
	}

	@Override
	protected void onReadIntent(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey(TITLE_TAG)) {
				mTitle = extras.getString(TITLE_TAG);
			}
			if (extras.containsKey(SETTING_NAME)) {
				mSettingName = extras.getString(SETTING_NAME);
			}
			if (extras.containsKey(CALL_VIEW_ID)) {
				mCallViewId = extras.getInt(CALL_VIEW_ID);
			}
		}
	}

	@Override
	protected void onInitControls() {
		setTitle(mTitle);
		mListView = (ListView) findViewById(R.id.list_view_pref);
		PreferenceSetting ps = PreferenceSetting.getInstance();
		// The cast requires the setting registered under this name to be a ListPreferenceSetting,
		// or a ClassCastException is thrown.
		mSetting = (ListPreferenceSetting) ps.getSetting(mSettingName);

		inflateListPreferenceView();
	}

	private void inflateListPreferenceView() {
		// Display texts come from the entries array, so the row position equals the index into
		// that array.
		final ArrayList<String> displayListValues = new ArrayList<String>(Arrays.asList(mSetting
		        .getEntriesArray()));

		SimpleListAdapter simpleListAdapter = new SimpleListAdapter(this,
		        R.layout.adapter_pref_item, displayListValues, mSetting.getEntry());

		mListView.setAdapter(simpleListAdapter);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				// Taps are bounded by the values array, not the entries array: with 4 entries and
				// 3 values, tapping row 3 does nothing.
				if (pos < mSetting.getEntryValuesArray().length) {
					// Passes the entry text, not the value, so the setting resolves the value
					// itself.
					mSetting.putValueByEntry(mSetting.getEntriesArray()[pos]);
					onBackPressed();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// A plain back press also ends here, so RESULT_OK is returned even when nothing was
		// chosen.
		Intent data = new Intent();
		data.putExtra(CALL_VIEW_ID, mCallViewId);
		setResult(RESULT_OK, data);
		super.onBackPressed();
	}

	public class SimpleListAdapter extends ArrayAdapter<String> {

		private int layoutResourceId;
		private Context context;
		private ArrayList<String> items;
		private String currentEntry;

		public SimpleListAdapter(Context context, int layoutResourceId,
		        ArrayList<String> items, String currentEntry) {
			super(context, layoutResourceId, items);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.items = items;
			this.currentEntry = currentEntry;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) context
				        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(layoutResourceId, null);
			}

			String o = items.get(position);
			// Rows with empty text are returned without setting their text or check state.
			if (!TextUtils.isEmpty(o)) {
				CheckedTextView ct = (CheckedTextView) v;
				if (ct != null) {
					ct.setText(o);
					// Matching is by display text against the entry captured when the adapter was
					// built. Both the ListView check state and the view are set, so only the
					// matching row shows as checked.
					if (o.equals(currentEntry)) {
						((ListView) parent).setItemChecked(position, true);
						ct.setChecked(true);
					} else {
						((ListView) parent).setItemChecked(position, false);
						ct.setChecked(false);
					}
				}
			}

			return v;
		}
	}
}
