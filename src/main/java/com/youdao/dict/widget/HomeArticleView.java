/*
 * A home-screen card that shows one article's optional picture with its English and Chinese text.
 * Tapping the card opens the article page, passing the article, its url and a trans_js flag, and
 * logs an event. Child views are found after inflation, so setData, reload and clicks depend on
 * that and on a stored article.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.YDDict;
import com.youdao.dict.activity.DailyArticleActivity;
import com.youdao.dict.env.Env;
import com.youdao.dict.statistics.Stats;

public class HomeArticleView extends LinearLayout implements View.OnClickListener {
	NetworkPhotoView imageView;
	TextView english;
	TextView chinese;
	public YDDict.YDArticle data;

	public HomeArticleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeArticleView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
    	super.onFinishInflate();
    	// The whole card, not a child view, is the click target.
    	this.setOnClickListener(this);
    	imageView = (NetworkPhotoView) findViewById(R.id.image);
    	english = (TextView) findViewById(R.id.english);
    	chinese = (TextView) findViewById(R.id.chinese);
	}
	
	public void setData(YDDict.YDArticle data) {
		this.data = data;
		// An empty or null picUrl removes the image from the layout.
		if (TextUtils.isEmpty(data.picUrl)) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			// Height scales with screen width, and multiplying before dividing keeps integer
			// precision; a width of 1080 gives 1080*14/31 = 487.
			params.height = Env.agent().screenWidth()*14/31;
			imageView.setLayoutParams(params);
			imageView.setImage(data.picUrl, null);
		}
		english.setText(data.english);
		chinese.setText(data.chinese);
	}

	@Override
	public void onClick(View v) {
		Context context = this.getContext();
		Intent intent = new Intent(context, DailyArticleActivity.class);
		intent.putExtra("article", data);
		intent.putExtra("url", data.url);
		intent.putExtra("trans_js", true);
		context.startActivity(intent);
		Stats.doEventStatistics("index", "index_article_detail", "");
	}
	
	public void recycle() {
		// Only the text is cleared here, and reload refills it from the stored article.
		english.setText("");
		chinese.setText("");
	}
	
	public void reload() {
		english.setText(data.english);
		chinese.setText(data.chinese);
	}
}
