/*
 * A row of three image buttons, each of which records a statistics event tagged with the button's
 * own label and then opens a fixed web page. The click listeners are attached in onFinishInflate,
 * and the shared onClick picks the address and event label from the tapped view's id before firing
 * an ACTION_VIEW intent.
 */
package com.youdao.dict.widget.pref;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.youdao.dict.R;
import com.youdao.dict.statistics.Stats;

public class FollowUsView extends RelativeLayout implements View.OnClickListener {
	
	private ImageView weibo_163;
	private ImageView weibo_sina;
	private ImageView weibo_qq;

	public FollowUsView(Context context) {
		super(context);
		init(context);
	}

	public FollowUsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public FollowUsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
	}
	
	@Override
	protected void onFinishInflate() {
		// Each id must exist in the inflated layout, or setting its listener fails here.
		weibo_163 = (ImageView) findViewById(R.id.weibo_163);
		weibo_163.setOnClickListener(this);
		weibo_sina = (ImageView) findViewById(R.id.weibo_sina);
		weibo_sina.setOnClickListener(this);
		weibo_qq = (ImageView) findViewById(R.id.weibo_qq);
		weibo_qq.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The url stays null for any view id other than the three buttons, so no page is opened
		// for them.
		String url = null;
		if (v.getId() == R.id.weibo_163) {
			url = "http://t.163.com/CiDian";
            // The event is logged before the page launch, so it is counted even if starting the
            // browser fails.
            Stats.doEventStatistics("setting", "set_sns_click", "163");
		} else if (v.getId() == R.id.weibo_sina) {
			url = "http://weibo.com/youdaocidian";
            Stats.doEventStatistics("setting", "set_sns_click", "sina");
		} else if (v.getId() == R.id.weibo_qq) {
			url =  "http://t.qq.com/youdaodict";
            Stats.doEventStatistics("setting", "set_sns_click", "qq");
		}
		if (!TextUtils.isEmpty(url)) {
			// ACTION_VIEW with an http URI lets the system choose an app that can show the page.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			getContext().startActivity(intent);
		}
	}
}
