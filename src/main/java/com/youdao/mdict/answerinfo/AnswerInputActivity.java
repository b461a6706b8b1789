/*
 * Lets the user type an answer to the question passed in under "answer_info" and submits it with
 * PostAnswerTask. The task posts the question id and the text to "/addanswer" with the login
 * cookies and shows a progress dialog while the request runs. On success the screen sets RESULT_OK
 * and finishes, which makes AnswerInfoActivity reload; on failure it stays open so the text can be
 * sent again.
 */
package com.youdao.mdict.answerinfo;

import android.app.Activity;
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

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerInputActivity extends AnswerBaseActivity {
    /**
     * Sends the answer off the main thread. It holds the activity weakly, so a closed screen gets
     * no callbacks.
     */
    private static class PostAnswerTask extends UserTask<Void, Integer, Boolean> {
        private String mContent;
        private WeakReference<AnswerInputActivity> mReference;
        private String mQid;

        public PostAnswerTask(AnswerInputActivity activity, String qid, String content) {
            mReference = new WeakReference<AnswerInputActivity>(activity);
            this.mQid = qid;
            this.mContent = content;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            String requestUrl = DictSetting.WENDA_POST_URL;
            Map<String, String> headers = User.getInstance().getCookieHeader();
            RequestParams requestParams = new RequestParams();
            requestParams.put("qid", mQid);
            requestParams.put("content", mContent);
            // The server receives form fields qid and content.
            HttpResponse response = DictHttpClient.postResponse(requestUrl + "/addanswer", headers, requestParams);

            String result = null;
            boolean isSuccess = false;
            // A null response leaves result null and ends as a failure.
            if (response != null) {
                try {
                    result = EntityUtils.toString(response.getEntity());
                } catch (ParseException e) {
                    Log.e("PostAnswerTask", e.getMessage());
                    return isSuccess;
                } catch (IOException e) {
                    Log.e("PostAnswerTask", e.getMessage());
                    return isSuccess;
                }
            }
            if (result == null)
                return isSuccess;
            try {
                JSONObject jObj = new JSONObject(result);
                // Success means the "error" string does not parse as true; a body without that
                // field throws JSONException and counts as failure.
                isSuccess = !Boolean.parseBoolean(jObj.getString("error"));
            } catch (JSONException e) {
                return isSuccess;
            }
            return isSuccess;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            AnswerInputActivity activity = mReference.get();
            if (activity != null) {
                // The dialog is dismissed before either outcome is handled, so a failure leaves
                // the editor usable.
                activity.hideProgressDialog();
                if (result) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.answer_success),
                            Toast.LENGTH_LONG).show();
                    // AnswerInfoActivity reloads the question only when it receives RESULT_OK.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
                else
                    Toast.makeText(activity, activity.getResources().getString(R.string.answer_faild),
                            Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AnswerInputActivity activity = mReference.get();
            // Runs before the request starts, so the dialog covers the whole post.
            if (activity != null)
                activity.showProgressDialog();
        }

    }

    private AnswerInfo mAnswerInfo;
    @ViewId(R.id.answer_edit)
    private EditText mEdit;

    /**
     * Created on first use and reused for each later submission.
     */
    private ProgressDialog mDialog;

    private void hideProgressDialog() {
        if (mDialog != null)
            mDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Dismisses any open dialog before the window goes away, so it is not left attached to a
        // destroyed activity.
        hideProgressDialog();
        super.onDestroy();
    }

    private void showProgressDialog() {
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            mDialog.setMessage(getResources().getString(R.string.answer_ing));
        }
        mDialog.show();
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_answer_input;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_answer_input, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onInit() {

    }

    @Override
    protected void onInitControls() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Only the done item is handled here and returns true; every other item goes to the
        // superclass.
        if (R.id.answer_done == item.getItemId()) {
            assert (mAnswerInfo != null);

            // Empty text is rejected locally and no request is sent.
            if (TextUtils.isEmpty(mEdit.getText().toString()))
                Toast.makeText(this, "内容不能为空", Toast.LENGTH_LONG).show();
            else {
                // mAnswerInfo.id becomes the qid, so onReadIntent must have read the extra by this
                // point.
                new PostAnswerTask(this, mAnswerInfo.id, mEdit.getText().toString()).execute();
            }

        } else
            handled = super.onOptionsItemSelected(item);
        return handled;
    }

    @Override
    protected void onReadIntent(Bundle bundle) {
        // The key must match the one AnswerInfoActivity puts in the Bundle.
        mAnswerInfo = (AnswerInfo) getIntent().getExtras().getSerializable("answer_info");
    }

}
