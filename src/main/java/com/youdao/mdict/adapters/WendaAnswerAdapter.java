/*
 * Lists the answers in mWendaAnswerInfoList, one row per item. Each row shows the logged-in User's
 * avatar and nickname, the question title, and the first answer's content and like count. Tapping
 * the title opens AnswerInfoActivity with the question id. Tapping the content opens
 * AnswerActivity with a Serializable Answer whose author comes from the WendaPersonalCenter
 * singleton that WendaPersonalCenterActivity fills. getDate turns a timestamp into a relative-age
 * label.
 */
package com.youdao.mdict.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.youdao.dict.R;
import com.youdao.dict.common.User;
import com.youdao.mdict.answerinfo.Answer;
import com.youdao.mdict.answerinfo.AnswerActivity;
import com.youdao.mdict.answerinfo.AnswerInfoActivity;
import com.youdao.mdict.answerinfo.UserInfo;
import com.youdao.mdict.models.WendaAnswerInfo;
import com.youdao.mdict.models.WendaPersonalCenter;
import com.youdao.mdict.widgets.YDNetworkImageView;

import java.util.ArrayList;

public class WendaAnswerAdapter extends BaseAdapter{

	private ImageLoader mImageLoader = null;
	private Context mContext;
	/**
	 * Shared field reassigned on every getView call, so it only refers to the row being bound
	 * during that call.
	 */
	private ViewHoder mViewHoder;
	private ArrayList<WendaAnswerInfo> mWendaAnswerInfoList;
	
	
	public WendaAnswerAdapter(Context context,ArrayList<WendaAnswerInfo> wendaAnswerInfoList,ImageLoader imageLoader){
		this.mContext = context;
		this.mWendaAnswerInfoList = wendaAnswerInfoList;
		this.mImageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		
		// Needs a non-null list; only getLastItem checks for null.
		return mWendaAnswerInfoList.size();
	}
	
	/**
	 * Returns the adapter's own list reference, so changes made through it show in the list after
	 * notifyDataSetChanged.
	 */
	public ArrayList<WendaAnswerInfo> getData(){
		return mWendaAnswerInfoList;
	}
	
	/**
	 * Picks a unit from the time elapsed since startTime, given in epoch milliseconds, and divides
	 * down to it. 90 s (90,000 ms) gives 1 minute; 12,000,000 ms gives 3 hours; 180,000,000 ms (50
	 * h) gives 2 days. A startTime later than now yields a negative minute count.
	 */
	public String getDate(long startTime) {
		long day;
		long hour;
		long min;
		long endTime =System.currentTimeMillis();
		long offsetTime = endTime - startTime;
		Log.e("startTime", "" + startTime);
		Log.e("endTime", "" + endTime);
		String date = "";
		if (offsetTime < 1*60*60*1000) {
			min = offsetTime / 1000 / 60;
			date = min + "分钟前";
		} else if (offsetTime < 24 * 60 * 60*1000) {
			hour = offsetTime/60/60/1000;
			date = hour + "小时前";
		} else {
			day = offsetTime / 1000 / 60 / 60 / 24;
			date = day + "天前";
		}
		return date;
	}


	@Override
	public Object getItem(int position) {
		return mWendaAnswerInfoList.get(position);
	}


	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns null for a null or empty list; otherwise the final element.
	 */
	public WendaAnswerInfo getLastItem() {
		if(mWendaAnswerInfoList == null || getCount() == 0){
			return null;
		}
		return mWendaAnswerInfoList.get(mWendaAnswerInfoList.size()-1);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			mViewHoder = new ViewHoder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_wenda_answer_item, null, false);
			mViewHoder.layout = convertView.findViewById(R.id.wenda_answer_item_answer_layout);
			mViewHoder.icon = (YDNetworkImageView)convertView.findViewById(R.id.wenda_answer_item_icon);
			mViewHoder.title = (TextView)convertView.findViewById(R.id.wenda_answer_item_title);
			mViewHoder.content = (TextView)convertView.findViewById(R.id.wenda_answer_item_content);
			mViewHoder.username = (TextView)convertView.findViewById(R.id.wenda_answer_item_username);
			mViewHoder.like = (TextView)convertView.findViewById(R.id.wenda_answer_item_like);
			convertView.setTag(mViewHoder);
		}else{
			mViewHoder = (ViewHoder)convertView.getTag();
		}
		mViewHoder.icon.setDefaultImageResId(R.drawable.icon_unlogin);
		mViewHoder.icon.setErrorImageResId(R.drawable.huge_fail);
		// The avatar and nickname come from the logged-in User, not from the item, so every row
		// shows the same user.
		String avatarStr=User.getInstance().getImageUrl();
		String nicknameStr= User.getInstance().getNickname();	
		if (TextUtils.isEmpty(avatarStr)) {
			mViewHoder.icon.showDefaultImage();
		} else {
			mViewHoder.icon.setImageUrl(avatarStr, mImageLoader);
		}
		
		if (TextUtils.isEmpty(nicknameStr)) {
			mViewHoder.username.setText("未登录");
		} else {
			mViewHoder.username.setText(nicknameStr);
		}
		
		mViewHoder.title.setText(mWendaAnswerInfoList.get(position).getTitle());
		// Each item must hold at least one answer, since element 0 is read unconditionally here
		// and in the click handler.
		mViewHoder.content.setText(mWendaAnswerInfoList.get(position).getAnswers().get(0).getContent());
		mViewHoder.like.setText(String.valueOf(mWendaAnswerInfoList.get(position).getAnswers().get(0).getLike()));
				
		// New listeners capture the current position, so recycled rows act on the item now bound.
		// The switch in onClick has cases only for the title and content ids, so layout clicks
		// start nothing.
		mViewHoder.title.setOnClickListener(new WendaAnswerOnClickListener(position));
		mViewHoder.content.setOnClickListener(new WendaAnswerOnClickListener(position));
		mViewHoder.layout.setOnClickListener(new WendaAnswerOnClickListener(position));
		return convertView;
	}

	
	/**
	 * Replaces the list reference and redraws.
	 */
	public void setData(ArrayList<WendaAnswerInfo> info) {
		mWendaAnswerInfoList = info;
		notifyDataSetChanged();
	}
	
	static class ViewHoder{
		View layout;
		YDNetworkImageView icon;
		TextView title;
		TextView content;
		TextView username;
		TextView like;
	}
	
	private class WendaAnswerOnClickListener implements View.OnClickListener{
		
		private int mPosition;
		
		WendaAnswerOnClickListener(int position){
			this.mPosition = position;
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.wenda_answer_item_title:
				Intent intent = new Intent(mContext,AnswerInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("qid", mWendaAnswerInfoList.get(mPosition).getId());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				break;
				
			case R.id.wenda_answer_item_content:
				Intent intent2 = new Intent(mContext,AnswerActivity.class);
				Answer answer = new Answer();
				answer.id = String.valueOf(mWendaAnswerInfoList.get(mPosition).getAnswers().get(0).getId());
				// The like count is narrowed to int to fit the Answer field.
				answer.like = (int) mWendaAnswerInfoList.get(mPosition).getAnswers().get(0).getLike();
				answer.content = mWendaAnswerInfoList.get(mPosition).getAnswers().get(0).getContent();
				// The update and create times are taken from the question-level item, not from the
				// first answer.
				answer.updatetime = mWendaAnswerInfoList.get(mPosition).getUpdatetime();
				answer.createtime = mWendaAnswerInfoList.get(mPosition).getCreatetime();
				UserInfo user = new UserInfo();
				// These values are whatever WendaPersonalCenterActivity last stored in the
				// singleton.
				user.username = WendaPersonalCenter.getInstance().getUsername();
				user.uid = WendaPersonalCenter.getInstance().getUid();
				user.sex = WendaPersonalCenter.getInstance().getSex();
				user.avatar = WendaPersonalCenter.getInstance().getAvatar();
				answer.user = user;
				Bundle bundle2 = new Bundle();
				bundle2.putSerializable("answer", answer);
				intent2.putExtras(bundle2);
				mContext.startActivity(intent2);
				
				
				break;
			}
			
		}
		
	}
	

}
