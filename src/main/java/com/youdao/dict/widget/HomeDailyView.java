/*
 * A home-screen card for the daily sentence. setData sizes and loads its picture and fills in the
 * sentence and translation. Tapping the card opens the daily sentence page with the stored item
 * and logs an event. recycle and reload release and restore both image and text. The views are
 * found in onFinishInflate, which must run before setData.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.YDDict;
import com.youdao.dict.activity.DailySentActivity;
import com.youdao.dict.env.Env;
import com.youdao.dict.statistics.Stats;

public class HomeDailyView extends LinearLayout implements View.OnClickListener {
	NetworkPhotoView imageView;
	TextView english;
	TextView chinese;
	public YDDict.YDDaily daily;

	public HomeDailyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeDailyView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
    	super.onFinishInflate();
    	this.setOnClickListener(this);
    	imageView = (NetworkPhotoView) findViewById(R.id.image);
    	english = (TextView) findViewById(R.id.english);
    	chinese = (TextView) findViewById(R.id.chinese);
	}
	
	public void setData(YDDict.YDDaily daily) {
		this.daily = daily;
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// The image is always shown here; a width of 1080 gives 1080*11/40 = 297.
		params.height = Env.agent().screenWidth()*11/40;
		imageView.setLayoutParams(params);
		imageView.setImage(daily.imgUrl, null);
		english.setText(daily.sentence);
		chinese.setText(daily.translation);
	}

	@Override
	public void onClick(View v) {
		Context context = this.getContext();
		Intent intent = new Intent(context, DailySentActivity.class);
		intent.putExtra("daily", daily);
		context.startActivity(intent);
		Stats.doEventStatistics("index", "index_daily_detail", "");
	}
	
	public void recycle() {
		// reload later restores this content from the daily stored by setData.
		imageView.recycle();
		english.setText("");
		chinese.setText("");
	}
	
	public void reload() {
		imageView.reload();
		english.setText(daily.sentence);
		chinese.setText(daily.translation);
	}
	
	public String parseImgUrl(String imgUrl) {
		String md5Url = "";
		int startIndex = imgUrl.indexOf("id=");
		// A match at index 0, or no match at all, falls to the hash branch, whose name can start
		// with a minus sign.
		if (startIndex > 0) {
			int endIndex = imgUrl.indexOf("&", startIndex);
			String suffix = "id=";
			md5Url = imgUrl.substring(startIndex + suffix.length(), endIndex > 0 ? endIndex : imgUrl.length());
		} else {
			// Backup way to guess the file name, although not perfect
			// since hash code may still have collision
			md5Url = String.valueOf(imgUrl.hashCode());
		}
		md5Url += ".jpg";
		return md5Url;
	}
}
