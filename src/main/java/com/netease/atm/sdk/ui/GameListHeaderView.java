/*
 * Stacks an advertising banner, a one-line task tip and an unread-message bar vertically; the tip
 * and bar start hidden. setTips(Score) shows the tip only when the current user has not already
 * dismissed that task. Tapping the tip opens the score activity and records the dismissal in
 * preferences as comma-separated "taskId&userName" entries. setMessage shows the bar for unread
 * messages; tapping it opens the message activity and saves the time from the last setMessage
 * call. Banner content and clicks are delegated to AdvertiseBannerView.
 */
package com.netease.atm.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.atm.sdk.activity.GameMessageActivity;
import com.netease.atm.sdk.activity.GameScoreActivity;
import com.netease.atm.sdk.meta.Score;
import com.netease.atm.sdk.util.PreferencesUtil;
import com.netease.atm.sdk.util.ResourceUtil;
import com.netease.atm.sdk.util.SDKLogger;
import com.netease.atm.sdk.util.SSPUtil;
import com.netease.atm.sdk.util.StringUtil;

import java.util.List;

public class GameListHeaderView extends LinearLayout {
	private Context mContext;
	private AdvertiseBannerView mBannerView;
	private TextView mTaskView;
	private LinearLayout mMessageView;
	private LinearLayout mMessageContainer;
	/**
	 * Time from the latest setMessage with unread > 0, saved to preferences when the bar is
	 * tapped; it is null until then.
	 */
	private Long mTime;
	/**
	 * Key "taskId&userName" of the last non-null Score given to setTips, written to preferences
	 * when the tip is tapped.
	 */
	private String mTipsInfo;

	public GameListHeaderView(Context context) {
		super(context);
		init(context);
	}

	public GameListHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint("InflateParams")
	private void init(Context context) {
		mContext = context;

		setOrientation(VERTICAL);

		mBannerView = new AdvertiseBannerView(context);
		mTaskView = new TextView(context);
		mTaskView.setBackgroundColor(Color.rgb(255, 247, 215));
		mTaskView.setGravity(Gravity.CENTER);
		mTaskView.setTextSize(16);
		mTaskView.setSingleLine();
		mTaskView.setEllipsize(TextUtils.TruncateAt.MIDDLE);

		mMessageView = new LinearLayout(getContext());
		mMessageView.setBackgroundColor(Color.parseColor("#cccccc"));
		mMessageView.setGravity(Gravity.CENTER);
		mMessageContainer = (LinearLayout) LayoutInflater.from(context)
				.inflate(ResourceUtil.getTypeLayout(mContext, "atm_message_tip"), null);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		// 34 dp is converted to pixels: at density 2.0 the tip is 68 px tall, and the message bar
		// is twice that at 136 px, with the inflated tip layout centred inside at 68 px.
		int height = Math.round(34 * dm.density);
		LinearLayout.LayoutParams taskLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height);
		LinearLayout.LayoutParams messageLp1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height * 2);
		LinearLayout.LayoutParams messageLp2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, height);
		mMessageView.addView(mMessageContainer, messageLp2);
		mMessageContainer.setGravity(Gravity.CENTER);

		addView(mBannerView);
		addView(mTaskView, taskLp);
		addView(mMessageView, messageLp1);
		mTaskView.setVisibility(View.GONE);
		mMessageView.setVisibility(View.GONE);

		mTaskView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mTaskView.setVisibility(View.GONE);
				Intent intent = new Intent(mContext, GameScoreActivity.class);
				intent.putExtra("seclect score list", true);
				mContext.startActivity(intent);

				// keep tips of other users, replace the current user's one
				String tips = PreferencesUtil.getLastTipsInfo();
				String storeTips = "";
				if (StringUtil.isNotBlank(tips)) {
					// Entries containing the current user name are dropped, and the rest are
					// re-appended with leading commas. With stored "7&alice,3&bob", user bob and
					// mTipsInfo "9&bob", the new value is "9&bob,7&alice". The match is a
					// substring check, so any entry that contains the user name is dropped.
					String tmp[] = tips.split(",");
					for (int i = 0; i < tmp.length; i++) {
						if (!tmp[i].contains(SSPUtil.sspUserName)) {
							storeTips = storeTips + "," +  tmp[i];
						}
					}
				}
				PreferencesUtil.setLastTipsInfo(mTipsInfo + storeTips);
			}
		});

		mMessageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mMessageView.setVisibility(View.GONE);
				Intent intent = new Intent(mContext, GameMessageActivity.class);
				mContext.startActivity(intent);
				PreferencesUtil.setMessageTime(mTime);
			}
		});
	}

	public void initView(List<String> imgUrls,int parentWidth) {
		mBannerView.initView(imgUrls,parentWidth);
	}

	public void setOnItemClickListener(AdvertiseBannerView.OnBannerItemClickListener listener) {
		mBannerView.setOnItemClickListener(listener);
	}

	/**
	 * The text is the name, a full-width space, "+" and the score; for "abc" and "5", the black
	 * span covers 0..4 (name and space) and the red span covers 4..6 ("+5"). A blank name or score
	 * clears and hides the tip.
	 */
	private void setTips(String name, String score) {
		if (!StringUtil.isBlank(name) && !StringUtil.isBlank(score)) {
			SpannableStringBuilder builder = new SpannableStringBuilder(name
					+ "　+" + score);
			try {
				ForegroundColorSpan redSpan = new ForegroundColorSpan(
						Color.parseColor("#F7352F"));
				ForegroundColorSpan blackSpan = new ForegroundColorSpan(
						Color.parseColor("#666666"));
				builder.setSpan(blackSpan, 0, name.length() + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(redSpan, name.length() + 1, name.length() + 1
						+ score.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			} catch (IllegalArgumentException exception) {
				// If a span fails, the plain text is still set and shown below.
				SDKLogger.d(GameListHeaderView.class, "set color exception");
			}

			mTaskView.setText(builder);
			mTaskView.setVisibility(View.VISIBLE);
		} else {
			mTaskView.setText(null);
			mTaskView.setVisibility(View.GONE);
		}
	}

	public void setTips(Score s) {
		String tips = PreferencesUtil.getLastTipsInfo();

		if (s != null) {
			// mTipsInfo is replaced only for a non-null Score, so a null call keeps the previous
			// key for the tip click.
			mTipsInfo = s.getTaskId() + "&" + SSPUtil.sspUserName;
		}
		// The tip shows when a Score is given and either nothing is stored or the stored list
		// lacks this task-and-user key; otherwise it is cleared and hidden.
		if (s != null && (!StringUtil.isNotBlank(tips) || !tips.contains(mTipsInfo))) {
			setTips(s.getName(),s.getScore() + s.getCurrencyName());
		} else {
			mTaskView.setText(null);
			mTaskView.setVisibility(View.GONE);
		}
	}

	public void setMessage(int unread, String url,Long time) {
		// Zero or negative counts change nothing, so a bar shown earlier stays visible with its
		// old text and time.
		if (unread > 0) {
			BasicImageView image = (BasicImageView) mMessageContainer
					.findViewById(ResourceUtil.getTypeId(mContext, "atm_message_tip_image"));
			image.loadRoundByUrl(url);
			TextView text = (TextView) mMessageContainer
					.findViewById(ResourceUtil.getTypeId(mContext, "atm_message_tip_content"));
			// Counts above 99 are capped in the label as 99+.
			if (unread > 99) {
				text.setText("新的消息（99+）");
			} else {
				text.setText("新的消息（" + unread + "）");
			}
			mMessageView.setVisibility(View.VISIBLE);
			mTime = time;
		}
	}

	public void hideBanner() {
		// Removes the banner from the header; initView and setOnItemClickListener still reach the
		// detached banner.
		GameListHeaderView.this.removeView(mBannerView);
	}

}
