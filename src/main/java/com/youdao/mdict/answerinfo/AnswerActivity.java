/*
 * Shows one answer passed in the launching intent and lets the user like or dislike it. The base
 * class's onCreate calls onReadIntent first, before any view exists, then onInitControls to wire
 * clicks and onInit to fill the header, content and like count. Tapping the like area opens a
 * dialog that is built once; its two icons call onClickLike, which posts a vote. After a
 * successful reply, mAnswer's liked and like fields are updated in memory and refreshLikeViews
 * redraws the dialog icons and the count. mAnswer is the state shared by all these steps and is
 * assigned only in onReadIntent.
 */
package com.youdao.mdict.answerinfo;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.mdict.activities.WendaPersonalCenterActivity;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.imageloader.YDImageLoader;
import com.youdao.mdict.request.StringNeedLoginRequest;
import com.youdao.mdict.widgets.YDNetworkImageView;

public class AnswerActivity extends AnswerBaseActivity implements View.OnClickListener
{
	@ViewId(R.id.answer_header_icon)
	private YDNetworkImageView mIcon;
	@ViewId(R.id.answer_header_name)
	private TextView mName;
	@ViewId(R.id.answer_header_time)
	private TextView mTime;
	@ViewId(R.id.answer_detail_content)
	private TextView mContent;
	@ViewId(R.id.answer_detail_like_num)
	private TextView mLikeNum;
	@ViewId(R.id.answer_detail_like_icon)
	private ImageView mLikeIcon;
	@ViewId(R.id.answer_detail_like_layout)
	private View mLikeLayout;
	/**
	 * Answer read from the intent; its liked value is -1, 0 or 1 and is changed locally after each
	 * successful vote.
	 */
	private Answer mAnswer;
	/**
	 * Created lazily by the first showLikeDialog. mLike and mUnLike stay null until then, so
	 * refreshLikeViews must not run before that.
	 */
	private Dialog mDialog;
	private ImageView mLike;
	private ImageView mUnLike;

	private void hideLikeDialog()
	{
		if (mDialog != null)
		{
			mDialog.dismiss();
		}
	}

	/**
	 * Sends a like (true) or dislike (false) vote unless the current state already matches, in
	 * which case it only shows a toast and sends no request. Example: with liked 0 and like 5, a
	 * successful like sets liked to 1 and like to 6.
	 */
	private void onClickLike(final boolean isLiked)
	{
		if (isLiked && mAnswer.liked == 1)
		{
			Toast.makeText(this, getString(R.string.liked_already), Toast.LENGTH_SHORT).show();
		} else if (!isLiked && mAnswer.liked == -1)
		{
			Toast.makeText(this, getString(R.string.unliked_already),
					Toast.LENGTH_SHORT).show();
		} else
		{
			StringBuilder builder = new StringBuilder();
			builder.append(DictSetting.WENDA_POST_URL).append("/vote/answer");
			StringNeedLoginRequest request = new StringNeedLoginRequest(
					Request.Method.POST, builder.toString(),
					new Response.Listener<String>()
					{
						@Override
						public void onResponse(String response)
						{
							// Only a like raises the count. A dislike sets liked to -1 and lowers
							// the count if the answer was liked before.
							if (isLiked)
							{
								mAnswer.liked = 1;
								mAnswer.like++;
								Toast.makeText(AnswerActivity.this,
										getString(R.string.like_success),
										Toast.LENGTH_SHORT).show();
							} else
							{
								Toast.makeText(AnswerActivity.this,
										getString(R.string.unlike_success),
										Toast.LENGTH_SHORT).show();
								if (mAnswer.liked == 1)
								{
									mAnswer.like--;
								}
								mAnswer.liked = -1;
							}
							// mLike and mUnLike exist here because a vote can only be sent from
							// the dialog's icons.
							hideLikeDialog();
							refreshLikeViews();
						}
					}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							// On failure mAnswer is left unchanged, so the views are not
							// refreshed.
							if (isLiked)
							{
								Toast.makeText(AnswerActivity.this,
										getString(R.string.like_error),
										Toast.LENGTH_SHORT).show();
							} else
							{
								Toast.makeText(AnswerActivity.this,
										getString(R.string.unlike_failed),
										Toast.LENGTH_SHORT).show();
							}
							hideLikeDialog();
						}
					});
			// The server receives the vote type and the answer id as parameters. The request goes
			// on the activity's queue, which the base class stops on pause.
			if (isLiked)
			{
				request.setParam("type", "like");
			} else
			{
				request.setParam("type", "dislike");
			}
			request.setParam("id", mAnswer.id);
			getRequestQueue().add(request);
		}
	}

	/**
	 * Maps liked to the dialog's two icons and the header icon. A value outside -1..1 leaves the
	 * icons as they are but still updates the count.
	 */
	private void refreshLikeViews()
	{
		switch (mAnswer.liked)
		{
		case -1:
			mLike.setImageResource(R.drawable.answer_detail_like_normal);
			mUnLike.setImageResource(R.drawable.answer_detail_unlike_done);
			mLikeIcon.setImageResource(R.drawable.icon_agree);
			break;
		case 0:
			mLike.setImageResource(R.drawable.answer_detail_like_normal);
			mUnLike.setImageResource(R.drawable.answer_detail_unlike_normal);
			mLikeIcon.setImageResource(R.drawable.icon_agree);
			break;
		case 1:
			mLike.setImageResource(R.drawable.answer_detail_like_done);
			mUnLike.setImageResource(R.drawable.answer_detail_unlike_normal);
			mLikeIcon.setImageResource(R.drawable.icon_agree_pressed);
			break;
		}
		mLikeNum.setText(String.valueOf(mAnswer.like));
	}

	/**
	 * Builds the dialog on the first call and reuses it after that. refreshLikeViews runs here
	 * only when the dialog is created, because later vote results refresh it directly.
	 */
	private void showLikeDialog()
	{
		if (mDialog == null)
		{
			mDialog = new Dialog(this);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View content = getLayoutInflater()
					.inflate(
							R.layout.dialog_like_content,
							null, false);
			mLike = (ImageView) content.findViewById(R.id.like_icon);
			mLike.setOnClickListener(this);
			mUnLike = (ImageView) content.findViewById(R.id.unlike_icon);
			mUnLike.setOnClickListener(this);
			mDialog.setContentView(content);
			refreshLikeViews();
		}
		mDialog.show();
	}

	@Override
	protected int layoutId()
	{
		return R.layout.activity_answer;
	}

	/**
	 * One listener serves the header avatar, the like area and both dialog icons, told apart by
	 * view id.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.answer_header_icon:
			// The avatar gets this listener only in onInit, and only when the answer has a user.
			WendaPersonalCenterActivity.startActivity(this, mAnswer.user.uid);
			break;
		case R.id.answer_detail_like_layout:
			showLikeDialog();
			break;
		case R.id.like_icon:
			onClickLike(true);
			break;
		case R.id.unlike_icon:
			onClickLike(false);
			break;
		}
	}

	/**
	 * The header icon here reflects only the liked == 1 case. Both -1 and 0 show the plain icon,
	 * as in refreshLikeViews.
	 */
	@Override
	protected void onInit()
	{
		// When user is null, the icon and name keep their layout defaults.
		if (mAnswer.user != null)
		{
			if (mAnswer.user.avatar == null)
			{
				mIcon.setDefaultImageResId(R.drawable.icon_logined);
			} else
			{
				mIcon.setImageUrl(mAnswer.user.avatar, getImageLoader());
			}
			mIcon.setOnClickListener(this);
			((YDImageLoader) getImageLoader()).startProcessingQueue();
			mName.setText(mAnswer.user.username);
		}
		mLikeNum.setText(String.valueOf(mAnswer.like));
		mTime.setText(AnswerUtil
				.getDescriptionForAnswer(mAnswer.updatetime));
		mContent.setText(mAnswer.content);
		if (mAnswer.liked == 1)
		{
			mLikeIcon.setImageResource(R.drawable.icon_agree_pressed);
		} else
		{
			mLikeIcon.setImageResource(R.drawable.icon_agree);
		}
	}

	@Override
	protected void onInitControls()
	{
		mLikeNum.setOnClickListener(this);
		mLikeLayout.setOnClickListener(this);
	}

	/**
	 * Overrides the base version, so Up returns RESULT_OK before finishing. Every item reports as
	 * handled without calling super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == android.R.id.home)
		{
			setResult(RESULT_OK);
			finish();
		}
		return true;
	}

	@Override
	protected void onReadIntent(Bundle savedInstanceState)
	{
		// Expects a Serializable Answer under the key "answer". This runs before setContentView,
		// so no views are touched here.
		mAnswer = (Answer) getIntent().getExtras().get("answer");
		assert mAnswer != null;
	}
}
