/*
 * Collects a feedback form with an email address, an optional contact and the content, checks it,
 * and posts it as a UTF-8 form on a background UserTask. The submit menu item starts the flow. A
 * failed request or a status other than 200 shows an error toast; success thanks the user and
 * closes the screen. When inputParameter contains "bookFeedback", the screen switches to book
 * feedback: a different hint, a different empty-content message, and the content sent with
 * inputParameter in front of it.
 */
package com.youdao.dict.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.common.log.YLog;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.common.utils.FontCache;
import com.youdao.dict.common.utils.FontNames;
import com.youdao.bisheng.utils.HttpClientUtils;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.env.Env;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.widgets.SingleToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class FeedbackActivity extends DictToolBarActivity {
	private static final String FEED_BACK_URL = "http://m.feedback.example/feedback";
	private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

	/**
	 * Stays null unless the "feedbackData" extra exists and is non-null, in which case it holds
	 * that extra's toString().
	 */
	private String inputParameter = null;

	@ViewId(R.id.edit_text_email)
	private EditText emailEdit;

	@ViewId(R.id.edit_text_content)
	private EditText contentEdit;
	
	@ViewId(R.id.edit_text_contact)
	private EditText contactEdit;

	@Override
	public int getLayoutId() {
		return R.layout.activity_feedback;
	}
	
	protected void onReadIntent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("feedbackData")) {
			Object inputData = bundle.get("feedbackData");
			if (inputData == null)
				return;
			try {
				inputParameter = inputData.toString();
			} catch (Exception e) {

			}
		}
	}

	@Override
	protected void onInitControls() {
		// Binds the @ViewId fields to views before they are first used below.
		Injector.inject(this, this);
		if (inputParameter != null
				&& inputParameter.indexOf("bookFeedback") != -1) {
			contentEdit.setHint("请输入关于本书的反馈意见");
		}
	}

	public void submit() {

		String email = emailEdit.getText().toString().trim();
		// Email is required and must match EMAIL_PATTERN after trimming; content is required;
		// contact may be empty.
		if (TextUtils.isEmpty(email) || email.contains(" ") || !validEmail(email)) {
			SingleToast.show(this, "邮件地址不正确", Toast.LENGTH_SHORT);
			return;
		}
		String content = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			if (inputParameter != null
					&& inputParameter.indexOf("bookFeedback") != -1)
				SingleToast.show(this, R.string.book_suggestion,
						Toast.LENGTH_SHORT);
			else
				SingleToast.show(this, R.string.feedback_suggestion,
						Toast.LENGTH_SHORT);
			return;
		}
		String contact = contactEdit.getText().toString().trim();
		if (inputParameter != null
				&& inputParameter.indexOf("bookFeedback") != -1) {
			// Book feedback is sent with the whole input parameter, then a separator and the typed
			// content, in the comment field.
			doSendFeedback(email, contact, inputParameter
					+ ", 内容:" + content);
		} else {
			doSendFeedback(email, contact, content);
		}
	}
	
	private void doSendFeedback(String email,String contact,String content) {
		final HttpClient client = HttpClientUtils.getHttpClient();
		HttpClientUtils.setApn(client);
		HttpClientUtils.setTimeout(client, 3000);
		String postUrl = FEED_BACK_URL;
		// The request goes to the https form of FEED_BACK_URL, while the refer field below is
		// built from the original URL.
		HttpPost httpPost = new HttpPost(postUrl.replace("http://", "https://"));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("reporter", contact));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("comment", content));
		params.add(new BasicNameValuePair("prodtype", "dict.client"));
		params.add(new BasicNameValuePair("isSubmited", "true"));
		// The refer value is the feedback URL plus fixed query parameters, followed by the string
		// YDUrl.Builder produces.
		String referUrl = postUrl
				+ "?backurl=manual&prodtype=dict.client"
				+ new YDUrl.Builder().build()
						.toUrlString(true);
		params.add(new BasicNameValuePair("refer", referUrl));
		params.add(new BasicNameValuePair("imei",Env.agent().imei()));
		params.add(new BasicNameValuePair("mid",Env.agent().mid()));

		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			httpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e1) {
			YLog.e(this, "", e1);
		}
		UserTask<HttpUriRequest, Void, HttpResponse> getMsgTask = new UserTask<HttpUriRequest, Void, HttpResponse>() {

			@Override
			public void onPreExecute() {
				showLoadingView();
			}

			@Override
			public HttpResponse doInBackground(HttpUriRequest... params) {
				HttpResponse response = null;
				try {
					response =  client.execute(params[0]);
				} catch (Exception e) {

				}
				return response;
			}

			@Override
			public void onPostExecute(HttpResponse response) {
				hideLoadingView();
				// Only status 200 counts as success. Every other outcome keeps the screen open
				// with the typed text, so the user can submit again.
				if (response == null
						|| response.getStatusLine().getStatusCode() != 200) {
					Toast.makeText( FeedbackActivity.this, "网络出现问题啦，未提交成功", Toast.LENGTH_SHORT).show();

					return;
				} else {
					Toast.makeText( FeedbackActivity.this, "感谢您的宝贵意见", Toast.LENGTH_SHORT).show();
					FeedbackActivity.this.finish();
				}
			}

		};
		getMsgTask.execute(httpPost);
	}

	private boolean validEmail(String email) {
		// The pattern is compiled again on every call.
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	@Override
	public String getControllerId() {
		return "FeedbackActivity";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_feedback, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// Only the submit item is handled here; other items return false.
		switch (item.getItemId()) {
		case R.id.submit:
			submit();
			result = true;
			break;
		}
		return result;
	}

	private void initTypeFace() {
		Typeface tf = FontCache.getInstance().get(FontNames.NOTOSANS_REGULAR);
		((TextView) findViewById(R.id.contact_label)).setTypeface(tf);
		((TextView) findViewById(R.id.email_label)).setTypeface(tf);
		((TextView) findViewById(R.id.content_label)).setTypeface(tf);
		emailEdit.setTypeface(tf);
		contentEdit.setTypeface(tf);
		contactEdit.setTypeface(tf);
	}

	@Override
	protected void onInit() {
		// Fonts and the title are applied after the base class initialisation.
		super.onInit();
		initTypeFace();
		setTitle(R.string.feedback_title);
	}
}
