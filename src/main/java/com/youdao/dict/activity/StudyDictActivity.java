/*
 * Shows results for one word from several study dictionaries in a WebView. The word and the full
 * list of dictionaries come from the Intent, while the chosen dictionaries are read from
 * preferences as a JSON array, then lower-cased, URL-encoded and sent with the word as query
 * parameters. A selector button opens StudyDictSelectActivity, and on return the URL is rebuilt
 * and loaded only if it changed. With no network, or on a load error, a dialog offers only to
 * close the activity. Links tapped after the page finishes either open a dictionary info screen or
 * go through the full interceptor.
 */
package com.youdao.dict.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.webapp.BaseWebAppActivity;
import com.youdao.mdict.webapp.TransJsInterface;
import com.youdao.mdict.webapp.intercept.DictIntercepters;
import com.youdao.mdict.webapp.intercept.Interceptor;
import com.youdao.mdict.ydk.DictYDKWebViewClient;

import java.net.URLEncoder;

import org.json.JSONArray;

public class StudyDictActivity extends BaseWebAppActivity implements
        View.OnClickListener {

    /**
     * Request code for the dictionary selector, matched in onActivityResult.
     */
    public static final int REQUEST_CODE_SELECT_STUDY_DICT = 3;

    private static final String TAG = "StudyDictActivity";
    /**
     * Links with this prefix open the dictionary info screen instead of navigating the WebView.
     */
    public static final String PRO_DICT_INFO_LINK = "yddict://youdao.com/dictInfo";

    private WebView mWebView;

    private String mStudyTypes;

    private String mWord;

    private Activity mActivity;

    protected TransJsInterface mTransInterface = null;
    
    /**
     * Last URL loaded. It starts empty, so the first built URL always loads.
     */
    private String mLastUrl = "";

    @Override
    protected boolean showBottomAd() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_study_dict;
    }

    @Override
    protected WebView getWebView() {
        return mWebView;
    }

    @Override
    protected Object getTarget() {
        return null;
    }

    @Override
    protected void initViews() {
        mActivity = this;
        mWebView = (WebView) findViewById(R.id.study_dict_webview);
        View mSelectTypes = findViewById(R.id.study_dict_select);

        mSelectTypes.setOnClickListener(this);
        setTitle(R.string.english_red_book);
    }

    /**
     * The dialog's only button finishes the activity, so there is no retry from here.
     */
    private void showAlertDialog() {
        new AlertDialog.Builder(this).setTitle(
                getResources().getString(R.string.load_red_book_error))
                .setMessage(getResources().getString(R.string.load_red_book_retry))
                .setPositiveButton(R.string.close,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mActivity.finish();
                            }
                        }).create().show();

    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {

        Intent intent = getIntent();
        mWord = intent.getStringExtra("word");
        mStudyTypes = intent.getStringExtra("study_types");

        mWebView.setWebViewClient(new StudyDictWebViewClient());

        if (!NetworkUtils.isNetworkAvailable(this)) {
            showAlertDialog();
        } else {
            loadUrl();
        }

        addWebViewTransJSInterface();
    }

    @Override
    protected void addWebViewTransJSInterface() {
        WebView webView = getWebView();

        if (null != webView) {
            mTransInterface = new TransJsInterface(webView);
            mTransInterface.setContext(this);

            // Page script reaches the translation interface as window.dict.
            webView.addJavascriptInterface(mTransInterface, "dict");
        }
    }

    private void loadUrl() {
        String url = "";
        // The preference defaults to an empty array, giving an empty select_dict list. Example:
        // ["Collins","Oxford"] becomes ["collins","oxford"], with each name URL-encoded so a space
        // turns into "+". That array's JSON text is then sent as the select_dict parameter.
        String studyTypes = PreferenceUtil.getString(
                "study_dict_selected_items",
                new JSONArray().toString());
        YDUrl ydUrl = null;
        try {
            JSONArray studyTypesJSONArray = new JSONArray(studyTypes);
            JSONArray urlJSONArray = new JSONArray();
            for (int i = 0; i < studyTypesJSONArray.length(); i++) {
                urlJSONArray.put(URLEncoder.encode(
                        studyTypesJSONArray.optString(i).toLowerCase(), "UTF-8"));
            }
            studyTypes = urlJSONArray.toString();

            ydUrl = new YDUrl.Builder().setUrl(DictSetting.RED_BOOK_RESULT_URL).addParam("word", mWord)
                    .addParam("select_dict", studyTypes).build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ydUrl != null) {
            url = ydUrl.toUrlString(false);

            // 第一次加载，或者url发生变化时，才重新加载
            if (!url.equals(mLastUrl)) {
                // loadUrl总是会对相同的url，发起重新请求，这里需要过滤相同的url
                mWebView.loadUrl(url);

                showLoadingView();

                mLastUrl = url;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.study_dict_select:
                selectStudyDict();
                break;
            default:
                break;
        }
    }

    public void selectStudyDict() {
        // The selector opens only when the Intent supplied the full list of dictionary types.
        if (!TextUtils.isEmpty(mStudyTypes)) {
            Intent intent = new Intent(this, StudyDictSelectActivity.class);
            intent.putExtra("allStudyDictTypes", mStudyTypes);

            startActivityForResult(intent, REQUEST_CODE_SELECT_STUDY_DICT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Rebuilds the URL whatever the result code; an unchanged selection yields the same URL
        // and loadUrl skips it.
        if (requestCode == REQUEST_CODE_SELECT_STUDY_DICT) { // 选择之后重新加载网页
            loadUrl();
        }
    }

    class StudyDictWebViewClient extends DictYDKWebViewClient {

        /**
         * False from page start until finish, choosing which link rules shouldOverrideUrlLoading
         * applies.
         */
        private boolean mOnPageFinished;

        public StudyDictWebViewClient() {
            super();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mOnPageFinished = false;

            mVisibilityChangeUtil.onPageStarted();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mOnPageFinished = true;
            hideLoadingView();

            mVisibilityChangeUtil.onPageFinished(mIsPageShowing);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            hideLoadingView();
            showAlertDialog();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // handled defaults to true. After the page finishes, info links open
            // StudyDictInfoActivity with the book_name parameter, which is null if absent, and
            // other links go to the FULL interceptor tagged "study_dict". Before that, only
            // app-scheme URLs are diverted.
            boolean handled = true;
            if (mOnPageFinished) {
                if (url.startsWith(PRO_DICT_INFO_LINK)) {
                    Uri uri = Uri.parse(url);
                    String bookName = uri.getQueryParameter("book_name");
                    handleDictInfo(bookName);
                } else {
                    Interceptor.Type type = DictIntercepters
                            .get(DictIntercepters.TYPE.FULL).intercept(view,
                                    url, "study_dict");
                    if (type == Interceptor.Type.UNHANDLED) {
                        handled = super.shouldOverrideUrlLoading(view, url);
                    }
                }
            } else {
                if (!UrlUtils.openAppSchemaUrl(view.getContext(), url)) {
                    handled = super.shouldOverrideUrlLoading(view, url);
                }
            }

            return handled;
        }

    }

    /**
     * The varargs arrive as a String[] stored under "info"; for example, one book name becomes a
     * one-element array.
     */
    private void handleDictInfo(String... info) {
        Intent intent = new Intent(this, StudyDictInfoActivity.class);
        intent.putExtra("info", info);
        startActivity(intent);
    }
}
