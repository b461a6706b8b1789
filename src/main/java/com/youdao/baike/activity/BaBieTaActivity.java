/*
 * Screen where the user sends a request about the entry passed in the launch extras, entering a
 * reason, a reporter name and an optional email. Input is validated on the UI thread, then a
 * multipart feedback form is posted from a background UserTask. Statistics events are recorded on
 * showing, cancelling and a successful send. A weak reference lets the result callback skip UI
 * work once the activity is gone.
 */
package com.youdao.baike.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.R;
import com.youdao.tools.KeyboardUtils;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.env.Env;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.activities.base.DictBaseActivity;
import com.youdao.mdict.annotation.ViewId;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaBieTaActivity extends DictBaseActivity {

    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    @ViewId(R.id.babieta_req_reason)
    private EditText mTextReqReason;
    @ViewId(R.id.babieta_repoter)
    private EditText mTextRepoter;
    @ViewId(R.id.babieta_email)
    private EditText mTextEmail;
    protected static final String LOG_TAG = "BaBieTaActivity";
    /**
     * 被翻译词
     */
    private String mRequestEntry = null, babietaReqTag;
    /**
     * This is the extras key that onReadIntent checks for the entry.
     */
    static final String TRANS_TAG = "transReqEntry";

    @Override
    protected void onReadIntent(Bundle savedInstanceState) {
        Bundle args = getIntent().getExtras();
        // Without this extra, mRequestEntry stays null, and the statistics calls and form fields
        // use it as it is.
        if (args != null && args.containsKey(TRANS_TAG)) {
            mRequestEntry = args.getString(TRANS_TAG);
        }
    }

    @Override
    protected void onInitControls() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 页面展示统计
        Stats.doActionStatistics("Show_WikiTranslationRequestPage", mRequestEntry, null);
    }

    @Override
    protected void onInit() {
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_baike_babieta;
    }

    @Override
    protected boolean showBottomAd() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_baike_babieta, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.send_babieta_req:
                sendBabietaReq();
                return true;
            // The toolbar's back arrow leads into onBackPressed, so it also records the cancel
            // event.
            case android.R.id.home:
                KeyboardUtils.hideSoftKeyboard(BaBieTaActivity.this, mTextReqReason);
                KeyboardUtils.hideSoftKeyboard(BaBieTaActivity.this, mTextRepoter);
                KeyboardUtils.hideSoftKeyboard(BaBieTaActivity.this, mTextEmail);
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Stats.doActionStatistics("WikiTranslationRequestCancel_Click", mRequestEntry, null);
    }

    /**
     * 发送翻译请求反馈.
     */
    private void sendBabietaReq() {
        String reqReason = mTextReqReason.getText().toString().trim();
        String repoter = mTextRepoter.getText().toString().trim();
        String email = mTextEmail.getText().toString().trim();
        // A reason that is empty after trimming, or that equals the entry itself, counts as
        // missing. For example, entry apple with reason apple is rejected.
        if (TextUtils.isEmpty(reqReason) || reqReason.equals(mRequestEntry)) {
            Toast.makeText(this, R.string.babieta_empty_reason, Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(email) && !validEmail(email)) {
            Toast.makeText(this, R.string.babieta_invalid_email, Toast.LENGTH_SHORT).show();
        } else if (NetworkUtils.isNetworkAvailable(this)) {
            // The task holds the activity only weakly, so it does not keep a closed screen alive.
            final WeakReference<BaBieTaActivity> ref = new WeakReference<>(this);
            new UserTask<Void, Void, String>() {
                public void onPreExecute() {
                    super.onPreExecute();
                    showWaitingView();
                }

                @Override
                public String doInBackground(Void... params) {
                    String result = null;
                    try {
                        // This URL is never requested; its string form is only sent as the refer
                        // field.
                        YDUrl urlGetWeblio = new YDUrl.Builder("http://feedback.example/feedback")
                                .addParam("backurl", "manual")
                                .addParam("prodtype", "dict.client").build();
                        // The comment joins the entry and the reason. For example, entry apple and
                        // reason need it become #apple#need it. Empty reporter and email strings
                        // are still sent as fields.
                        RequestBody requestBody = new MultipartBuilder().type(MultipartBuilder.FORM)
                                .addFormDataPart("reporter", repoter)
                                .addFormDataPart("q", mRequestEntry)
                                .addFormDataPart("email", email)
                                .addFormDataPart("comment", String.format("#%s#%s", mRequestEntry, reqReason))
                                .addFormDataPart("prodtype", "dict.client")
                                .addFormDataPart("isSubmited", "true")
                                .addFormDataPart("refer", urlGetWeblio.toUrlString(true))
                                .addFormDataPart("imei", Env.agent().imei())
                                .addFormDataPart("mid", Env.agent().mid())
                                .build();
                        NetworkTasks.PostTask task = new NetworkTasks.PostTask("https://feedback.example/feedback", requestBody);
                        // Any exception is caught here and leaves result null, which onPostExecute
                        // treats as failure.
                        result = task.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result;
                }

                public void onPostExecute(String result) {
                    // A non-null result counts as success, whatever its content.
                    if (result != null) {
                        // The send event is recorded even if the activity has already gone.
                        Stats.doActionStatistics("WikiTranslationRequestSend_Click", mRequestEntry, null);
                        BaBieTaActivity activity = ref.get();
                        if (activity != null) {
                            activity.hideWaitingView();
                            Toast.makeText(activity, R.string.send_success, Toast.LENGTH_SHORT).show();
                            KeyboardUtils.hideSoftKeyboard(activity, mTextEmail);
                            activity.finish();
                        }
                    } else {
                        BaBieTaActivity activity = ref.get();
                        if (activity != null) {
                            activity.hideWaitingView();
                            Toast.makeText(activity, R.string.babieta_no_network, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }.execute();
        } else {
            Toast.makeText(this, R.string.babieta_no_network, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean validEmail(String email) {
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
}
