/*
 * Shows a question-and-answer profile for the user id passed in the launch intent. onReadIntent
 * stores that id in mUid, and onInit starts UpdateUserInfoTask. The task fetches the profile JSON
 * off the main thread and parses it into a Person with Gson. onPostExecute fills the count, avatar
 * and nickname views, and copies every Person value into the WendaPersonalCenter singleton, which
 * WendaAnswerAdapter reads later. The "asked" and "answered" labels open the user's question and
 * answer lists.
 */
package com.youdao.mdict.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.youdao.bisheng.utils.Toaster;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.DictHttpClient;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.mdict.activities.base.DictBaseActivity;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.models.WendaPersonalCenter;
import com.youdao.mdict.widgets.YDNetworkImageView;

import java.util.Map;

public class WendaPersonalCenterActivity extends DictBaseActivity implements
		View.OnClickListener {

	@ViewId(R.id.personal_center_item_username)
	private TextView nickname;

	@ViewId(R.id.wenda_ask)
	private TextView wenda_ask;

	@ViewId(R.id.wenda_answer)
	private TextView wenda_answer;

	@ViewId(R.id.wenda_liked)
	private TextView wenda_liked;

	@ViewId(R.id.asked_text)
	private TextView asked;

	@ViewId(R.id.answered_text)
	private TextView answered;

	@ViewId(R.id.personal_center_item_avatar)
	private YDNetworkImageView avatar = null;

	private String mUid;

	/**
	 * Puts the id under the "uid" extra that onReadIntent reads back; passing "default" makes the
	 * task fetch the logged-in user's profile instead of a given uid.
	 */
	public static void startActivity(Context context, String uid) {
		Intent intent = new Intent(context, WendaPersonalCenterActivity.class);
		intent.putExtra("uid", uid);
		context.startActivity(intent);
	}

	@Override
	protected int layoutId() {
		return R.layout.activity_wenda_personal_center;
	}

	/**
	 * Only the two labels registered in onInitControls use this listener. Any other id matches no
	 * case and starts nothing. The target activities get no extras.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.asked_text:
			intent.setClass(this, WendaAskActivity.class);
			startActivity(intent);
			break;

		case R.id.answered_text:
			intent.setClass(this, WendaAnswerActivity.class);
			startActivity(intent);
			break;		
		}
	}

	@Override
	protected void onInit() {
		new UpdateUserInfoTask().execute();
	}

	@Override
	protected void onInitControls() {
		asked.setOnClickListener(this);
		answered.setOnClickListener(this);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button is treated as back, but the item is still passed to super, and super's
		// result is returned in both cases.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onReadIntent(Bundle savedInstanceState) {
		// Launch through startActivity so the extras and a non-null "uid" exist, because
		// doInBackground calls mUid.equals directly.
		mUid = this.getIntent().getExtras().getString("uid");
	}

	/**
	 * Gson target for the profile JSON. Gson maps by field name, so these private fields must keep
	 * the server's key names (for example wenda_ask) or they stay null or 0. toString serializes
	 * the object back to JSON.
	 */
	public class Person {

		private String uid;
		private String username;
		private String avatar;
		private String sex;

		private int wenda_ask;
		private int wenda_answer;
		private int wenda_liked;
		private int wenda_credits;

		public String getAvatar() {
			return avatar;
		}

		public String getSex() {
			return sex;
		}

		public String getUid() {
			return uid;
		}

		public String getUsername() {
			return username;
		}

		public int getWenda_answer() {
			return wenda_answer;
		}

		public int getWenda_ask() {
			return wenda_ask;
		}

		public int getWenda_credits() {
			return wenda_credits;
		}

		public int getWenda_liked() {
			return wenda_liked;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public void setWenda_answer(int wenda_answer) {
			this.wenda_answer = wenda_answer;
		}

		public void setWenda_ask(int wenda_ask) {
			this.wenda_ask = wenda_ask;
		}

		public void setWenda_credits(int wenda_credits) {
			this.wenda_credits = wenda_credits;
		}

		public void setWenda_liked(int wenda_liked) {
			this.wenda_liked = wenda_liked;
		}

		@Override
		public String toString() {
			Gson gson = new Gson();
			return gson.toJson(this);
		}
	}

	class UpdateUserInfoTask extends UserTask<Void, Void, Person> {

		@Override
		public Person doInBackground(Void... params) {
			Person person = null;
			// The same endpoint serves both cases; the branch below only changes the
			// authentication header or the uid query parameter.
			String url = DictSetting.WENDA_GET_URL + "/user/info";
			String jsonStr;
			// "default" stands for the logged-in user, identified by the cookie header
			if(mUid.equals("default")){
				Map<String,String> header = User.getInstance().getCookieHeader();
				jsonStr = DictHttpClient.getString(url, header, null);
			}else{
				// The uid is appended to the query string exactly as received from the intent.
				jsonStr = DictHttpClient.getString(url + "?uid="+ mUid,null, null);
			}
			// A null response leaves person null, and onPostExecute turns that into the failure
			// toast.
			if (jsonStr != null) {
				Gson gson = new Gson();
				person = gson.fromJson(jsonStr, Person.class);
			}
			return person;
		}

		@Override
		public void onPostExecute(Person result) {
			super.onPostExecute(result);
			// Hidden before the branch so the waiting view shown in onPreExecute clears on both
			// success and failure.
			hideWaitingView();
			if (result != null) {
				// Concatenating with "" makes a CharSequence; passing the int directly would call
				// setText(int) and treat the count as a string resource id.
				wenda_ask.setText("" + result.getWenda_ask());
				wenda_answer.setText("" + result.getWenda_answer());
				wenda_liked.setText("" + result.getWenda_liked());
				// Cached for other screens: WendaAnswerAdapter builds the answer author from these
				// values.
				WendaPersonalCenter.getInstance().setPersonalCenter(
						result.getAvatar(), result.getUsername(),
						result.getUid(), result.getSex(), result.getWenda_ask(),
						result.getWenda_answer(), result.getWenda_liked(),
						result.getWenda_credits());
				// Both drawables are set before the URL, so an empty URL or a failed load still
				// has an image to show.
				avatar.setDefaultImageResId(R.drawable.icon_unlogin);
				avatar.setErrorImageResId(R.drawable.huge_fail);
				String nicknameStr = result.getUsername();
				String imgUrl = result.getAvatar();
				if (TextUtils.isEmpty(imgUrl)) {
					avatar.showDefaultImage();
				} else {
					avatar.setImageUrl(imgUrl, getImageLoader());
				}
				// An empty username falls back to the fixed placeholder text instead of an empty
				// label.
				if (TextUtils.isEmpty(nicknameStr)) {
					nickname.setText("未登录");
				} else {
					nickname.setText(nicknameStr);
				}
			} else {
				Toaster.toast(WendaPersonalCenterActivity.this, "网络出现问题啦，未更新成功");
			}
		}

		@Override
		public void onPreExecute() {
			showWaitingView();
			super.onPreExecute();
		}
	}
}
