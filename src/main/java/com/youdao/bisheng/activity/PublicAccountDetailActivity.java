/*
 * Shows a public account's head image, name and HTML description, and lets the user follow or
 * unfollow it. All values come from intent extras under the ACCOUNT_DETAIL_* keys; followed holds
 * the current state and isOperate the state at entry. Tapping the follow label needs a network and
 * a logged-in user, otherwise it toasts or opens LoginActivity. FollowTask then calls the follow
 * or unfollow URL in the background and flips followed only when the JSON reply has code 0.
 * Leaving through back or home with a state different from the entry state returns RESULT_OK.
 */
package com.youdao.bisheng.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.youdao.bisheng.utils.ImageUtils;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.bisheng.utils.Toaster;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.activity.base.DictNewBaseActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.DictHttpClient;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.widgets.YDNetworkImageView;

import org.json.JSONObject;

public class PublicAccountDetailActivity extends DictNewBaseActivity implements View.OnClickListener {
    /**
     * Extra keys a caller must use to pass the account id, name, HTML content, head image URL and
     * follow state.
     */
    public static final String ACCOUNT_DETAIL_ID_KEY = "account_id";
    public static final String ACCOUNT_DETAIL_NAME_KEY = "account_name";
    public static final String ACCOUNT_DETAIL_CONTENT_KEY = "account_content";
    public static final String ACCOUNT_DETAIL_HEAD_URL_KEY = "account_head_url";
    public static final String ACCOUNT_DETAIL_FOLLOW_KEY = "account_follow";

    private String accountName = null;
    private String id = null;
    private String content = null;
    private String headUrl = null;
    @ViewId(R.id.im_head)
    private YDNetworkImageView headImageView = null;
    @ViewId(R.id.tv_name)
    private TextView nameTextView = null;
    @ViewId(R.id.tv_follow)
    private TextView followTextView = null;
    @ViewId(R.id.wview_description)
    private WebView contentWebView = null;
    /**
     * Changed only after a successful FollowTask, so it always matches the last server-confirmed
     * state.
     */
    private boolean followed = false;
    private boolean isOperate = false;  // 进入页面时的关注状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content view and injection come first so the views exist, and readIntent runs before
        // initControls so the fields are filled.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_account_detail);
        Injector.inject(this, this);
        readIntent();
        setListeners();
        initControls();
    }

    private void readIntent() {
        id = getIntent().getStringExtra(ACCOUNT_DETAIL_ID_KEY);
        accountName = getIntent().getStringExtra(ACCOUNT_DETAIL_NAME_KEY);
        content = getIntent().getStringExtra(ACCOUNT_DETAIL_CONTENT_KEY);
        headUrl = getIntent().getStringExtra(ACCOUNT_DETAIL_HEAD_URL_KEY);
        followed = getIntent().getBooleanExtra(ACCOUNT_DETAIL_FOLLOW_KEY, false);
        isOperate = followed;
    }

    private void setListeners() {
        followTextView.setOnClickListener(this);
    }

    private void initControls() {
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load tapped links itself.
                return false;
            }
        });
        if (!TextUtils.isEmpty(headUrl)) {
            headImageView.setImageUrl(headUrl, getImageLoader());
            // If the view already holds a bitmap right after setImageUrl, it is replaced with a
            // rounded copy at corner value 20.
            if (headImageView.getDrawable() instanceof BitmapDrawable) {
                Bitmap bm = ((BitmapDrawable) headImageView.getDrawable()).getBitmap();
                if (bm != null) {
                    headImageView.setImageBitmap(ImageUtils.convertIntoRoundedBitmap(bm, 20));
                }
            }
        }
        nameTextView.setText(accountName);
        setFollowInfo();
        // The HTML is loaded with no base URL.
        contentWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home goes through onBackPressed so the changed-state result is set there too.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // E.g. entering followed and unfollowing gives false against true, so RESULT_OK is set;
        // following again restores equality and no result is set.
        if(isOperate != followed){
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_follow) {
            if(!NetworkUtils.isNetworkAvailable(this)){
                Toaster.toast(this, R.string.bisheng_web_exception_connection_failed);
            } else if (User.getInstance().isLogin()) {
                new FollowTask().execute();
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                // Login is started without a result, so the user must tap follow again after
                // signing in.
                startActivity(intent);
            }
        }

    }

    private void setFollowInfo() {
        if (followed) {
            followTextView.setText(R.string.cancel_follow);
        } else {
            followTextView.setText(R.string.follow);
        }
    }

    @Override
    public String getControllerId() {
        return "PublicAccountDetailActivity";
    }

    private class FollowTask extends UserTask<Void, Void, Boolean> {
        @Override
        public void onPreExecute() {
            showWaiting();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            String url;
            // The URL follows the current state: a followed account is sent the unfollow URL, with
            // the id formatted in.
            if (followed) {
                url = String.format(PublicAccountActivity.UNFOLLOW_URL, id);
            } else {
                url = String.format(PublicAccountActivity.FOLLOW_URL, id);
            }
            String jsonStr = DictHttpClient.getString(url, User.getInstance().getCookieHeader(), null);

            try {
                // Any parse failure, a missing code or a null reply ends in false, and so does any
                // code other than 0.
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject.getInt("code") == 0) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            hideWaiting();
            // Only on success is the state flipped and the label switched between follow and
            // cancel_follow.
            if (result) {
                followed = !followed;
                setFollowInfo();
            }
        }
    }
}
