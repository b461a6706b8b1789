/*
 * An image button that shows the current query language and lets the user pick another from a
 * single-choice dialog. Picking an item updates the icon, saves the choice in the application,
 * closes the dialog and notifies the optional listener.
 */
package com.youdao.dict.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.statistics.DictStatistics;

public class SelectLanguageButton extends ImageView implements OnClickListener {
	DictStatistics statistics;
	private LanguageChangedListener languageListener;

	public SelectLanguageButton(Context context) {
		super(context);
		initListener();
	}

	public SelectLanguageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListener();
	}

	public SelectLanguageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initListener();
	}

	public void setLanguageChangedListener(LanguageChangedListener languageListener) {
		this.languageListener = languageListener;
	}

	/**
	 * Maps ids 0 to 3 to their topbar icons; any other id leaves the current image unchanged.
	 */
	public void setLanguage(int language) {
		switch (language) {
		case 0:
			setImageResource(R.drawable.dict_topbar_en_selector);
			break;
		case 1:
			setImageResource(R.drawable.dict_topbar_french_selector);
			break;
		case 2:
			setImageResource(R.drawable.dict_topbar_japanese_selector);
			break;
		case 3:
			setImageResource(R.drawable.dict_topbar_korean_selector);
			break;
		default:
			break;
		}
	}

	private void initListener() {
	}

	@Override
	public void onClick(View arg0) {
		// The dialog preselects the application's current language id, and the chosen index is
		// used directly as the language id. So the order of translate_type_list has to match the
		// ids handled in setLanguage.
		new AlertDialog.Builder(getContext()).setIcon(R.drawable.icon)
				.setTitle(R.string.choose_language)
				.setSingleChoiceItems(R.array.translate_type_list, DictApplication.getInstance().getLanguageId(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int item) {
								setLanguage(item);
								DictApplication.getInstance().updateLanguage(item);
								dialogInterface.dismiss();
								// The listener is optional; with none set, only the icon and the
								// stored language change.
								if (languageListener != null) {
									languageListener.languageChanged(item);
								}
							}
						}).show();
	}

	/**
	 * Receives the newly chosen language id after the dialog closes.
	 */
	public interface LanguageChangedListener {
		public void languageChanged(int language);
	}

}
