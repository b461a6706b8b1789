/*
 * Asks the user before network use and reports the answer to a WebUseNotifierEventHandler. All of
 * the work runs from the constructor. createDialog calls onOK at once when no prompt is needed.
 * Otherwise it shows a dialog whose buttons dismiss it and then call onOK or onCancel. Ticking the
 * checkbox before OK stores an opt-out in the default shared preferences, which later instances
 * read.
 */
package com.youdao.dict.common.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.config.Config;
import com.youdao.dict.env.Env;

public class DialogWebUseNotifier
{
	public interface WebUseNotifierEventHandler
	{
		//用户确认使用 
		public void onOK();
		
		//用户取消使用
		public void onCancel();
	}
	
	private Context context;
	/**
	 * Preference key of the opt-out flag; nothing here ever sets it back to false.
	 */
	private final static String isAskNoMore = "ask_no_more";
	/**
	 * Stays null when no prompt is needed, because createDialog returns before building the
	 * dialog.
	 */
	private Dialog dlg;
	private WebUseNotifierEventHandler handler;
	
	
	/**
	 * 取得通知对象
	 * 
	 * @param ct			context
	 * @param handler		事件处理器
	 */
	public static DialogWebUseNotifier getNotifyDlg(Context ct, WebUseNotifierEventHandler handler)
	{
		return new DialogWebUseNotifier(ct, handler);
	}
	
	public DialogWebUseNotifier (Context ct, WebUseNotifierEventHandler handler)
	{
		context = ct;
		this.handler = handler;
		// onOK may run before the constructor returns, so the handler must not rely on the
		// returned object having been assigned yet.
		createDialog();
	}
	
	private void createDialog() {
		final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = sharedPref.edit();
		boolean bAskNoMore = sharedPref.getBoolean(isAskNoMore, false);

		// 无需提示时直接使用网络
		if (bAskNoMore || !Config.isNeedShowWebUseNotify || Env.agent().connectedAsWifi())
		{
			handler.onOK();
			return;
		}
		
		// 对话框显示
		View textEntryView = LayoutInflater.from(context).inflate(R.layout.dialog_notify_web_use, null);
		dlg = new AlertDialog.Builder(context)
		.setIcon(null)
		.setTitle(R.string.web_use_notify_title)
		.setView(textEntryView)
		.create();
		
		dlg.show();
		
		// The views are looked up only after show(), because the dialog's content view is
		// installed when it is shown.
		final CheckBox cbBox = (CheckBox)dlg.findViewById(R.id.notify_web_use_ask_more);
		dlg.findViewById(R.id.notity_web_use_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only OK with the box ticked stores the opt-out; Cancel never does, so after a
				// cancel the prompt appears again next time.
				if (cbBox.isChecked()) {
					editor.putBoolean(isAskNoMore, true);
					editor.commit();
				}
				
				dlg.dismiss();
				handler.onOK();
			}
		});
		
		dlg.findViewById(R.id.notity_web_use_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
				handler.onCancel();
			}
		});
	}
}
