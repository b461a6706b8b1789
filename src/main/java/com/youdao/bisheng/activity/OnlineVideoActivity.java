/*
 * Plays an online video inside a list whose WebviewAdapter is given the video path and an optional
 * local HTML description file. The activity forwards its lifecycle to the adapter: resume starts
 * the player and pause stops it. Landscape hides the web view and enlarges the video height, and
 * portrait reverses both. Back in landscape switches full screen instead of leaving. Downloads
 * started in the web content are handed to an ACTION_VIEW intent, and a successful login result
 * reloads a URL stored through setRedirectUrl.
 */
package com.youdao.bisheng.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.widget.ListView;
import android.widget.Toast;

import com.youdao.bisheng.activity.base.BaseActivity;
import com.youdao.bisheng.utils.StringUtils;
import com.youdao.bisheng.utils.Toaster;
import com.youdao.bisheng.view.adapter.WebviewAdapter;
import com.youdao.dict.R;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.annotation.ViewId;

import java.io.File;

/**
 * 在线Video
 * 
 */

public class OnlineVideoActivity extends BaseActivity implements
        DownloadListener {

    /**
     * Bound by Injector in initControls, so it is null until then.
     */
    @ViewId(R.id.listview)
    private ListView listView;

    private String videoPath;
    private String videoDesc;
    private String title;
    private String redirectUrl;
    private WebviewAdapter webviewAdapter;
    /**
     * Request code that onActivityResult checks together with RESULT_OK.
     */
    public static final int LOGIN_REQUEST = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_online_video;
    }

    @Override
    protected void readIntent() {
        // Uses the same extra keys that OnlineLibActivity reads, here carrying the video path, a
        // local description file path and the title.
        videoPath = getIntent().getStringExtra("com.youdao.bisheng.string");
        videoDesc = getIntent().getStringExtra("com.youdao.bisheng.domainDesc");
        title = getIntent().getStringExtra("com.youdao.bisheng.domainName");
    }

    @Override
    protected void initControls() {
        // Binds the annotated views of this activity; it must run before listView is used below.
        Injector.inject(getActivity(), getActivity());
        if (!StringUtils.isEmpty(title)) {
            setTitle(title);
        }
        // With an empty path no adapter is created, so the null checks in onResume and onPause
        // skip the player calls.
        if (StringUtils.isEmpty(videoPath)) {
            Toaster.toast(this, "video path is invalid");
        } else {
            String videoDescHtml = "file://" + videoDesc;
            File file = videoDesc == null ? null : new File(videoDesc);
            if (file == null || !file.exists()) {
                videoDescHtml = null;
            }
            webviewAdapter = new WebviewAdapter(this, videoDescHtml, videoPath);
            listView.setAdapter(webviewAdapter);
        }
    }

    @Override
    protected void onResume() {
        if (webviewAdapter != null) {
            // The player starts before the base onResume runs.
            webviewAdapter.doPlayerStart();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (webviewAdapter != null) {
            // The player stops before the base onPause runs.
            webviewAdapter.doPlayerStop();
        }
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful login reloads the redirect URL stored through
        // setRedirectUrl, if one is set.
        if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK) {
            if (!TextUtils.isEmpty(redirectUrl)) {
                webviewAdapter.loadResetUrl(redirectUrl);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back leaves full screen and stays on this screen instead of closing it.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            webviewAdapter.switchFullScreen();
        } else {
            if (webviewAdapter != null) {
                // Pending adapter messages are removed before the activity closes.
                webviewAdapter.removeMessage();
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            webviewAdapter.hideWebview();
            // true selects the landscape video height and false the portrait one.
            webviewAdapter.setVideoHeight(true);
        } else {
            // 竖屏
            webviewAdapter.showWebview();
            webviewAdapter.setVideoHeight(false);
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            // Any failure to open the link, such as no app handling it, shows link_error followed
            // by the URL.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        } catch (Exception e) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.link_error) + url, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    @Override
    public String getControllerId() {
        return "OnlineVideoActivity";
    }

}
