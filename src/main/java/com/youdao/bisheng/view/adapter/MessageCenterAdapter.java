/*
 * Shows message-center entries as rows holding a time label and an HTML message rendered in a
 * WebView. Rows are built and bound through BaseListAdapter, with a ViewHolder injected from
 * @ViewId fields and kept as the row tag.
 */
package com.youdao.bisheng.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.bisheng.database.MessageItem;
import com.youdao.dict.R;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.annotation.ViewId;

public class MessageCenterAdapter extends BaseListAdapter<MessageItem> {

	public MessageCenterAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getReusableViewId() {
		return R.id.adapter_message_center;
	}

	@Override
	protected View newView(ViewGroup parent) {
		View contentView = inflater.inflate(R.layout.adapter_message_center,
				parent, false);

		ViewHolder holder = new ViewHolder();
		Injector.inject(holder, contentView);
		contentView.setTag(holder);

		return contentView;
	}

	@Override
	protected View bindView(int position, View convertView) {
		MessageItem item = getItem(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.timeView.setText(item.getTimeStr());

		setupWebSettings(holder.webView.getSettings());
		holder.webView.getSettings().setDefaultTextEncodingName("UTF-8");
		holder.webView.loadDataWithBaseURL(null, item.getMsg(), "text/html",
				"utf-8", null);

		return convertView;
	}

	/**
	 * Turns off caching, zoom, saved form data and JavaScript for message WebViews; subclasses may
	 * override this to change the settings.
	 */
	protected void setupWebSettings(WebSettings settings) {
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setBuiltInZoomControls(false);
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(false);
		settings.setSupportZoom(false);
	}

	private static class ViewHolder {
		@ViewId(R.id.tv_time)
		public TextView timeView;

		@ViewId(R.id.webview)
		public WebView webView;

		@ViewId(R.id.im_avatar)
		public ImageView avatarView;
	}
}
