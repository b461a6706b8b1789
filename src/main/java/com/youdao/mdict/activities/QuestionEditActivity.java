package com.youdao.mdict.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.DictHttpClient;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.lib.http.RequestParams;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.answerinfo.AnswerBaseActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for asking a question, opened by "yddict://question/edit" with the "question" and
 * "summary" typed so far. A posted question returns RESULT_POSTED, which closes the search screen.
 */
public class QuestionEditActivity extends AnswerBaseActivity {
    public static final int RESULT_POSTED = 1;

    /**
     * Posts title and summary to WENDA_POST_URL + "/addquestion", as AnswerInputActivity posts an
     * answer.
     */
    private static class PostQuestionTask extends UserTask<Void, Integer, Boolean> {
        private WeakReference<QuestionEditActivity> mReference;
        private String mTitle;
        private String mSummary;

        PostQuestionTask(QuestionEditActivity activity, String title, String summary) {
            mReference = new WeakReference<QuestionEditActivity>(activity);
            mTitle = title;
            mSummary = summary;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            QuestionEditActivity activity = mReference.get();
            if (activity != null) {
                activity.showProgressDialog();
            }
        }

        @Override
        public Boolean doInBackground(Void... params) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("title", mTitle);
            requestParams.put("summary", mSummary);
            HttpResponse response = DictHttpClient.postResponse(DictSetting.WENDA_POST_URL + "/addquestion",
                    User.getInstance().getCookieHeader(), requestParams);
            if (response == null) {
                return false;
            }
            try {
                JSONObject jObj = new JSONObject(EntityUtils.toString(response.getEntity()));
                return !Boolean.parseBoolean(jObj.getString("error"));
            } catch (ParseException | IOException | JSONException e) {
                Log.e("PostQuestionTask", String.valueOf(e.getMessage()));
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            QuestionEditActivity activity = mReference.get();
            if (activity == null) {
                return;
            }
            activity.hideProgressDialog();
            if (result) {
                Toast.makeText(activity, R.string.question_post_success, Toast.LENGTH_LONG).show();
                activity.setResult(RESULT_POSTED);
                activity.finish();
            } else {
                Toast.makeText(activity, R.string.question_post_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    @ViewId(R.id.question_edit_title)
    private EditText mTitleEdit;
    @ViewId(R.id.question_edit_summary)
    private EditText mSummaryEdit;

    private String mQuestion;
    private String mSummary;
    private ProgressDialog mDialog;

    private void showProgressDialog() {
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            mDialog.setMessage(getString(R.string.question_posting));
        }
        mDialog.show();
    }

    private void hideProgressDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_question_edit;
    }

    @Override
    protected void onReadIntent(Bundle savedInstanceState) {
        mQuestion = getIntent().getStringExtra("question");
        mSummary = getIntent().getStringExtra("summary");
    }

    @Override
    protected void onInitControls() {
    }

    @Override
    protected void onInit() {
        if (!TextUtils.isEmpty(mQuestion)) {
            mTitleEdit.setText(mQuestion);
            mTitleEdit.setSelection(mQuestion.length());
        }
        if (!TextUtils.isEmpty(mSummary)) {
            mSummaryEdit.setText(mSummary);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_answer_input, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.answer_done == item.getItemId()) {
            String title = mTitleEdit.getText().toString().trim();
            if (TextUtils.isEmpty(title)) {
                Toast.makeText(this, R.string.question_edit_title_hint, Toast.LENGTH_LONG).show();
            } else {
                new PostQuestionTask(this, title, mSummaryEdit.getText().toString()).execute();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
