/*
 * Collects an email, an optional contact and the feedback text from a form, checks them, and posts
 * them as a UTF-8 form to a fixed feedback endpoint on a background UserTask, closing the screen
 * only on an HTTP 200 reply. readIntent keeps the "feedbackData" extra as a string in
 * inputParameter, and only readIntent sets it. When that string contains "bookFeedback",
 * initControls, publish and the sent content all switch to a book variant. Injector.inject binds
 * the @ViewId fields, so it has to run before publish reads any of the edit texts.
 */
package com.youdao.bisheng.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.youdao.bisheng.activity.base.BaseActivity;
import com.youdao.bisheng.utils.StringUtils;
import com.youdao.bisheng.utils.Toaster;
import com.youdao.common.log.YLog;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.R;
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
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class FeedbackActivity extends BaseActivity {
	private static final String PROD_TYPE = "dict.client";
	private static final String FEED_BACK_URL = "http://m.app.example/feedback";
	@ViewId(R.id.edit_text_email)
	private EditText emailEdit;
	@ViewId(R.id.edit_text_contact)
	private EditText contactEdit;
	@ViewId(R.id.edit_text_content)
	private EditText contentEdit;
	@ViewId(R.id.button_publish)
	private Button publishButton;
	private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
		+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	/**
	 * Stays null unless the launching intent carried "feedbackData"; every book-mode check tests
	 * for null before calling indexOf.
	 */
	private String inputParameter = null;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_feedback;
	}
	@Override
	protected void readIntent() {
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("feedbackData")) {
			// Any extra type is accepted and turned into text with toString, so a non-string extra
			// still sets book mode if its text contains "bookFeedback".
			Object inputData = extras.get("feedbackData");
			if (inputData != null) {
				try {
						inputParameter = inputData.toString();
				} catch (Exception e) { }
			}
		}
	}
	@Override
	protected void initControls() {
		Injector.inject(this, this);
		// Only the hint changes here; publish repeats the same containment test to choose the
		// toast and the content format.
		if (inputParameter != null && inputParameter.indexOf("bookFeedback") != -1) {
			contentEdit.setHint("请输入关于本书的反馈意见");
		}
	}
	/**
	 * Checks run in a fixed order (email, then content) and the first failure shows a single
	 * toast; nothing is sent unless both pass, while the contact field may stay empty.
	 */
	public void publish(View view) {
		String email = emailEdit.getText().toString().trim();
		if (StringUtils.isEmpty(email) || email.contains(" ")) {
			SingleToast.show(this, "邮件地址不正确", Toast.LENGTH_SHORT);
		} else if (!validEmail(email)) {
			SingleToast.show(this, "邮件地址不正确", Toast.LENGTH_SHORT);
		} else {
			String content = contentEdit.getText().toString().trim();
			if (StringUtils.isEmpty(content)) {
				if (inputParameter != null && inputParameter.indexOf("bookFeedback") != -1) {
					SingleToast.show(this, R.string.book_suggestion, Toast.LENGTH_SHORT);
				} else {
					SingleToast.show(this, R.string.feedback_suggestion, Toast.LENGTH_SHORT);
				}
			} else {
				String contact = contactEdit.getText().toString().trim();
				if (inputParameter != null && inputParameter.indexOf("bookFeedback") != -1) {
					// In book mode the raw intent string comes first, then a fixed label, then the
					// text: "bookFeedback id=5" and "typo" become "bookFeedback id=5, 内容:typo".
					doSendFeedback(email, contact, inputParameter + ", 内容:" + content);
				} else {
					doSendFeedback(email, contact, content);
				}
			}
		}
	}
	private void doSendFeedback(String email, String contact, String content) {
		final HttpClient client = HttpClientUtils.getHttpClient();
		HttpClientUtils.setApn(client);
		// 3000 is passed to the shared client's timeout helper before the request is built.
		HttpClientUtils.setTimeout(client, 3000);
		String url = FEED_BACK_URL;
		final HttpPost post = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("reporter", contact));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("comment", content));
		params.add(new BasicNameValuePair("prodtype", PROD_TYPE));
		params.add(new BasicNameValuePair("isSubmited", "true"));
		// The refer value is the endpoint with a fixed query, followed by whatever a default
		// YDUrl.Builder renders with toUrlString(true).
		params.add(new BasicNameValuePair("refer", FEED_BACK_URL 
				+ "?backurl=manual&prodtype=" + PROD_TYPE
				+ (new YDUrl.Builder()).build().toUrlString(true)));
		// Device identifiers come from Env.agent() and are read when the request is built, on the
		// calling thread.
		params.add(new BasicNameValuePair("imei", Env.agent().imei()));
		params.add(new BasicNameValuePair("mid", Env.agent().mid()));
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			YLog.e(this, "", e);
		}
		new UserTask<HttpUriRequest, Void, HttpResponse>() {
			@Override
			public void onPreExecute() {
				FeedbackActivity.this.showRefreshingView();
			}
			@Override
			public HttpResponse doInBackground(HttpUriRequest... params) {
				HttpResponse response = null;
				try {
					// Any failure during execution is turned into a null response, so the UI
					// thread sees it as a failed submission.
					response = client.execute(params[0]);
				} catch (Exception e) { }
				return response;
			}
			@Override
			public void onPostExecute(HttpResponse response) {
				FeedbackActivity.this.hideRefreshingView();
				// Only status 200 counts as success; a 201 or a redirect code shows the
				// network-error toast and keeps the form open with its input.
				if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					Toaster.toast(FeedbackActivity.this.getActivity(), "感谢您的宝贵意见");
					FeedbackActivity.this.finish();
				} else {
					Toaster.toast(FeedbackActivity.this.getActivity(), "网络出现问题啦，未提交成功");
				}
			}
		}.execute(post);
	}
	/**
	 * matches() must consume the whole string, so the ^ and $ anchors in EMAIL_PATTERN add nothing
	 * beyond full-string matching.
	 */
	private boolean validEmail(String email) {
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
	@Override
	public String getControllerId() {
		return "FeedbackActivity";
	}
}
