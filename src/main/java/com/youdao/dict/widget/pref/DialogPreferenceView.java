/*
 * A settings row that shows a setting's title and summary and, when tapped, opens a list dialog of
 * the setting's entries with the current entry checked. Picking a row stores that entry through
 * the setting, refreshes the summary and closes the dialog, while the cancel button only closes
 * it. The text views are bound in onFinishInflate, so setSetting must come after inflation, and
 * taps do nothing until a setting has been given.
 */
package com.youdao.dict.widget.pref;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.model.BasicPreferenceSetting;
import com.youdao.dict.model.DialogPreferenceSetting;

import java.util.ArrayList;
import java.util.Arrays;

/** @tag 设置 */
public class DialogPreferenceView extends RelativeLayout {
	
	/**
	 * Both text views stay null until onFinishInflate runs.
	 */
	private TextView mTitle;
	private TextView mSummary;
	
	private DialogPreferenceSetting setting;

	public DialogPreferenceView(Context context) {
		super(context);
		initControls();
	}

	public DialogPreferenceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initControls();
	}

	public DialogPreferenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControls();
	}
	
	public void setSetting(BasicPreferenceSetting setting) {
		// The cast throws ClassCastException for any setting that is not a
		// DialogPreferenceSetting, so only that subtype may be passed.
		this.setting = (DialogPreferenceSetting) setting;
		mTitle.setText(setting.getTitle());
		mSummary.setText(setting.getSummary());
	}
	
	@Override
	protected void onFinishInflate() {
		// The layout this view inflates from must contain views with these ids, or the fields stay
		// null and setSetting and updateView fail.
		mTitle = (TextView) findViewById(R.id.title);
		mSummary = (TextView) findViewById(R.id.summary);
	}
	
	private void initControls() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap before setSetting has run is ignored.
				if (setting != null) {
					String title = setting.getTitle();
					String cancelText = getContext().getResources().getString(R.string.dialog_cancel);
					final ListDialog listDialog = new ListDialog(getContext(), title, cancelText);
					// The dialog passes itself to this callback, so dismissing the callback's
					// dialog closes the list without storing anything.
					listDialog.setOnListDialogButtonClickListener(new OnListDialogButtonClickListener() {
						@Override
						public void onClick(Dialog dialog, View buttonView) {
							dialog.dismiss();
						}
					});
					listDialog.setOnListDialogItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(
								AdapterView<?> adapter, View view,
								int position, long id) {
							// Row i is accepted only while i is below the number of entry values,
							// and then the entry text at that same index is stored. For example,
							// with three values, rows 0 to 2 are stored.
							if (position < setting.getEntryValuesArray().length) {
								setting.putValueByEntry(setting.getEntriesArray()[position]);
								// Re-reads the summary from the setting, so the row reflects the
								// value just stored.
								updateView();
								listDialog.dismiss();
							}
						}
					});
					listDialog.show();
				}
			}
		});
	}
	
	private void updateView() {
		mSummary.setText(setting.getSummary());
	}
	
	public interface OnListDialogButtonClickListener {
		void onClick(Dialog dialog, View buttonView);
	}

	/**
	 * As an inner class it reads the enclosing view's setting in onCreate, so the list is built
	 * from whatever setting the view holds when the dialog is first shown.
	 */
	public class ListDialog extends AlertDialog {
		
		private OnListDialogButtonClickListener btnListener;
		private AdapterView.OnItemClickListener itemListener;
		
		private String mTitle;
		private String mCancel;

		public ListDialog(Context context, String title, String cancel) {
			super(context);
			mTitle = title;
			mCancel = cancel;
		}
		
		public ListDialog setOnListDialogButtonClickListener( OnListDialogButtonClickListener listener) {
			this.btnListener = listener;
			return this;
		}
		
		public ListDialog setOnListDialogItemClickListener(AdapterView.OnItemClickListener listener) {
			this.itemListener = listener;
			return this;
		}

		@Override
		protected void onCreate(Bundle icicle) {
			super.onCreate(icicle);

			setContentView(R.layout.dict_pref_dialog_popup);
			// A transparent window background lets the popup layout's own shape show instead of
			// the default dialog frame.
			getWindow().setBackgroundDrawableResource(R.color.transparent);

			ListView listView = (ListView) findViewById(R.id.dict_pref_popup_list);
			TextView tvTitle = (TextView) findViewById(R.id.text_view_title);
			Button btnCancel = (Button) findViewById(R.id.button_cancel);
			// The adapter gets a fresh list copied from the entries array plus the currently
			// stored entry, which decides the checked row.
			SimpleListAdapter adapter = new SimpleListAdapter(
					this.getContext(),
					R.layout.dict_pref_dialog_popup_item,
					new ArrayList<String>(Arrays.asList(DialogPreferenceView.this.setting.getEntriesArray())),
					DialogPreferenceView.this.setting.getEntry());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(itemListener);
			// The title and cancel label replace the layout's text only when non-empty, so an
			// empty string keeps the layout default.
			if (!TextUtils.isEmpty(mTitle))
				tvTitle.setText(mTitle);
			if (!TextUtils.isEmpty(mCancel))
				btnCancel.setText(mCancel);

			// Wraps the optional button listener so the cancel button does nothing when none was
			// set.
			View.OnClickListener onButtonClickListener = new View.OnClickListener() {
				public void onClick(View v) {
					if (ListDialog.this.btnListener != null) {
						ListDialog.this.btnListener.onClick(ListDialog.this, v);
					}
				}
			};

			btnCancel.setOnClickListener(onButtonClickListener);
		}
	}

	/**
	 * Renders each entry string as a check row, marking the single entry equal to the stored one.
	 */
	private static class SimpleListAdapter extends ArrayAdapter<String> {

		private int layoutResourceId;
		private Context context;
		private ArrayList<String> items;
		private String currentEntry;

		public SimpleListAdapter(Context context, int layoutResourceId, ArrayList<String> items, String currentEntry) {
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
				LayoutInflater vi =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(layoutResourceId, null);
			}
			String o = items.get(position);
			if (!TextUtils.isEmpty(o)) {
				// The row layout's root view must be a CheckedTextView, or this cast throws.
				CheckedTextView ct = (CheckedTextView) v;
				if (ct != null) {
					ct.setText(o);
					// For example, with entries "A" and "B" and current entry "B", row 1 is
					// checked and row 0 unchecked, which also resets recycled rows.
					if (o.equals(currentEntry)) {
						ct.setChecked(true);
					} else {
						ct.setChecked(false);
					}
				}
			}
			return v;
		}
	}

}
