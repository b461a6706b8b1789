/*
 * Lists the user's questions from mWendaAskInfoList. Each row shows the logged-in User's avatar,
 * the question title, and follow and answer counts formatted through a string resource. Tapping a
 * row's layout opens AnswerInfoActivity with that question's id under the "qid" extra. setData
 * swaps the list and refreshes the view.
 */
package com.youdao.mdict.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.youdao.dict.R;
import com.youdao.dict.common.User;
import com.youdao.mdict.answerinfo.AnswerInfoActivity;
import com.youdao.mdict.models.WendaAskInfo;
import com.youdao.mdict.widgets.YDNetworkImageView;

import java.util.ArrayList;

public class WendaAskAdapter extends BaseAdapter{
	
	private ImageLoader mImageLoader = null;
	private Context mContext;
	/**
	 * Shared holder field reassigned in every getView call; it is only meaningful during that
	 * call.
	 */
	private ViewHoder mViewHoder;
	private ArrayList<WendaAskInfo> mWendaAskInfoList;
	
	public WendaAskAdapter(Context context,ArrayList<WendaAskInfo> WendaAskInfoList,ImageLoader imageLoader) {
		this.mContext = context;
		this.mWendaAskInfoList = WendaAskInfoList;
		this.mImageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		
		// Needs a non-null list; getLastItem is the only method that checks for null.
		return mWendaAskInfoList.size();
	}
	
	/**
	 * Hands out the adapter's own list reference rather than a copy made here.
	 */
	public ArrayList<WendaAskInfo> getData(){
		return mWendaAskInfoList;
	}

	@Override
	public Object getItem(int position) {
		return mWendaAskInfoList.get(position);
	}


	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns null for a null or empty list; otherwise the element at size-1.
	 */
	public WendaAskInfo getLastItem() {
		if(mWendaAskInfoList == null || getCount() == 0){
			return null;
		}
		return mWendaAskInfoList.get(mWendaAskInfoList.size()-1);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			mViewHoder = new ViewHoder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_wenda_ask_item, null, false);
			mViewHoder.layout = convertView.findViewById(R.id.wenda_ask_item_layout);
			mViewHoder.icon = (YDNetworkImageView)convertView.findViewById(R.id.wenda_ask_item_icon);
			mViewHoder.title = (TextView)convertView.findViewById(R.id.wenda_ask_item_title);
			mViewHoder.follow = (TextView)convertView.findViewById(R.id.wenda_ask_item_follow_num);
			mViewHoder.answer = (TextView)convertView.findViewById(R.id.wenda_ask_item_answer_num);
			convertView.setTag(mViewHoder);
		}else{
			mViewHoder = (ViewHoder)convertView.getTag();
		}
		mViewHoder.icon.setDefaultImageResId(R.drawable.icon_unlogin);
		mViewHoder.icon.setErrorImageResId(R.drawable.huge_fail);
		// Every row uses the logged-in User's avatar, not a per-question image. An empty URL shows
		// the default drawable set just above.
		String avatarStr=User.getInstance().getImageUrl();
		if (TextUtils.isEmpty(avatarStr)) {
			mViewHoder.icon.showDefaultImage();
		} else {
			mViewHoder.icon.setImageUrl(avatarStr, mImageLoader);
		}
		
		mViewHoder.title.setText(mWendaAskInfoList.get(position).getTitle());
		// Both counts go through the same format resource, wenda_ask_item_num, with the number as
		// its single argument.
		mViewHoder.follow.setText(mContext.getResources().getString(R.string.wenda_ask_item_num,mWendaAskInfoList.get(position).getFollow()));
		mViewHoder.answer.setText(mContext.getResources().getString(R.string.wenda_ask_item_num,mWendaAskInfoList.get(position).getAnswer()));
		// Only the row layout gets a click listener. The listener captures the position at bind
		// time, so a recycled row opens its current question.
		mViewHoder.layout.setOnClickListener(new WendaAskOnClickListener(position));
		return convertView;
	}
	
	public void setData(ArrayList<WendaAskInfo> info) {
		mWendaAskInfoList = info;
		notifyDataSetChanged();
	}
	
	static class ViewHoder{
		View layout;
		YDNetworkImageView icon;
		TextView title;
		TextView follow;
		TextView answer;
	}
	
	private class WendaAskOnClickListener implements View.OnClickListener{
		
		private int mPosition;
		
		WendaAskOnClickListener(int position){
			this.mPosition = position;
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			// The question id is sent as a long under "qid", the same key WendaAnswerAdapter uses
			// for AnswerInfoActivity.
			case R.id.wenda_ask_item_layout:
				Intent intent = new Intent(mContext,AnswerInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("qid", mWendaAskInfoList.get(mPosition).getId());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				break;
			}
		}
	}
	
}
