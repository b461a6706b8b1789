/*
 * List adapter that always shows a fixed shop-message row at position 0, followed by one row per
 * MessageInfo. Every position-based method, and the click listener, maps row n to list index n-1.
 * getView reuses rows through a holder kept in the view's tag. It formats each message's time
 * string as epoch milliseconds and renders the content as HTML. Each bound row gets a click
 * listener that opens the message center for row 0, or a browser activity with the message's URL
 * for any other row.
 */
package com.youdao.dict.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.youdao.bisheng.utils.ActivityUtils;
import com.youdao.dict.R;
import com.youdao.dict.activity.DictBrowserActivity;
import com.youdao.dict.model.MessageInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MessageAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<MessageInfo> mMessageInfos; //消息列表
	private SimpleDateFormat mDateFormatter = null; // 时间格式化
	private ViewHoder mViewHoder;

	public MessageAdapter(Context context, ArrayList<MessageInfo> info) {
		mContext = context;
		mMessageInfos = info;
		mDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	}
	
	/**数据绑定**/
	public ArrayList<MessageInfo> getData() {
		return mMessageInfos;
	}

	public void setData(ArrayList<MessageInfo> info) {
		mMessageInfos = info;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The extra row is the fixed shop entry, so an empty list still gives a count of 1.
		return mMessageInfos.size() + 1; //默认有商城信息
	}

	@Override
	public Object getItem(int position) {
		// Row 0 has no backing item and returns null; row 3, for example, returns list index 2.
		return position == 0 ? null : mMessageInfos.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// Follows the same offset, so row 0 gets id -1.
		return position - 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mViewHoder = new ViewHoder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_message_item, null, false);
			mViewHoder.layout = convertView.findViewById(R.id.message_layout);
			mViewHoder.title = (TextView) convertView.findViewById(R.id.message_title);
			mViewHoder.content = (TextView) convertView.findViewById(R.id.message_content);
			convertView.setTag(mViewHoder);
		} else {
			mViewHoder = (ViewHoder) convertView.getTag();
		}

		if (position == 0) { // 做第一行特殊处理
			mViewHoder.title.setText("商城消息");
			mViewHoder.content.setText("点击查看购买信息");
		} else {
			MessageInfo info = mMessageInfos.get(position - 1);
			// getTime must hold a numeric string, or Long.parseLong throws; the number is
			// formatted as milliseconds in the device's default time zone.
			String title = mDateFormatter.format(Long.parseLong(info.getTime()));
			CharSequence content = Html.fromHtml(info.getContent());
			mViewHoder.title.setText(title);
			mViewHoder.content.setText(content);
		}
		// A fresh listener is attached on every bind, so a recycled row always reports its current
		// position, not the one it was created for.
		mViewHoder.layout.setOnClickListener(new MessageOnClickListener(position));

		return convertView;
	}

	static class ViewHoder {
		View layout;
		TextView title;
		TextView content;
	}
	
	private class MessageOnClickListener implements View.OnClickListener {
		private int mPosition; // 当前位置

		MessageOnClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			if (mPosition == 0) {
				ActivityUtils.viewMessageCenter(mContext);
			}else{
				// The list is read at click time, so this uses whatever list setData has installed
				// since the row was bound.
				MessageInfo info = mMessageInfos.get(mPosition-1);
				Intent intent = new Intent(mContext,DictBrowserActivity.class);
				intent.putExtra("url_key", info.getUrl());
				mContext.startActivity(intent);
			}
		}
	}
}
