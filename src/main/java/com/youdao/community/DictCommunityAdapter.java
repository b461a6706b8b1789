package com.youdao.community;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.youdao.community.context.CommonInfo;
import com.youdao.community.context.CommunityAdapter;
import com.youdao.community.context.UserInfo;
import com.youdao.community.ydk.CommunityYDKManager;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.env.Env;
import com.youdao.dict.statistics.Stats;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.ShareInfo;
import com.youdao.mdict.opener.UriOpener;
import com.youdao.mdict.resourcemanager.ResourceManager;
import com.youdao.mdict.share.ShareActivity;
import com.youdao.mdict.share.ShareType;
import com.youdao.mdict.webapp.OnPageFinishedListener;

import java.util.List;

import org.json.JSONObject;

/**
 * The dictionary's side of the community pages: its sign-in, share screen, user, device data,
 * statistics and the local copy of the pages; a page that finished loading is told to the listener
 * set on it.
 */
public class DictCommunityAdapter extends CommunityAdapter {
    private static final String PRODUCT_NAME = "dict";
    private static final String APP_SCHEME = "yddict";

    private OnPageFinishedListener mOnPageFinishedListener;

    public void setOnPageFinishedListener(OnPageFinishedListener listener) {
        mOnPageFinishedListener = listener;
    }

    @Override
    public void onPageFinished(WebView webview, String url, String pageType) {
        if (mOnPageFinishedListener != null) {
            mOnPageFinishedListener.onPageFinished(webview, url);
        }
    }

    @Override
    public void login(Activity activity, int requestCode, String callback) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
    }

    @Override
    public void share(Activity activity, int requestCode, ShareInfo shareInfo) {
        ShareActivity.startActivityForResult(activity, requestCode, shareInfo.getLink(), shareInfo.getTitle(),
                shareInfo.getDesc(), shareInfo.getImgUrl(), null, shareInfo.getType());
    }

    /** Tells the page where the user shared to, by the names of the share types the screen collected. */
    @Override
    public void onShareResult(Intent data, CommunityYDKManager ydkManager, Message message, String platform,
            String callBack, String faxianPlatform) {
        String type = platform;
        if (data != null && data.getSerializableExtra(ShareActivity.SHARE_TYPE) instanceof ShareType.Collector) {
            List<String> names = ((ShareType.Collector) data.getSerializableExtra(ShareActivity.SHARE_TYPE)).getNames();
            if (!names.isEmpty()) {
                type = names.get(0);
            }
        }
        ydkManager.responseShare(message, type);
    }

    @Override
    public UserInfo getUserInfo() {
        return new UserInfo() {
            @Override
            public boolean isLogin() {
                return User.getInstance().isLogin();
            }

            @Override
            public String getLoginCookie() {
                return User.getInstance().getLoginCookie();
            }

            @Override
            public String getUserId() {
                return User.getInstance().getUserid();
            }

            @Override
            public String getNickName() {
                return User.getInstance().getUserProfile().nickname;
            }

            @Override
            public String getUserImageUrl() {
                return User.getInstance().getUserProfile().avatarUrl;
            }

            @Override
            public String getSessionCookie() {
                return User.getInstance().getSessionCookie();
            }
        };
    }

    /** The app's own links open their screens; the page loads everything else itself. */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String url, String scheme) {
        if (APP_SCHEME.equals(scheme)) {
            UriOpener.open(webview.getContext(), url);
            return true;
        }
        return false;
    }

    @Override
    public String getResourcePath() {
        return ResourceManager.getInstance().getResourceDir();
    }

    @Override
    public void rlog(JSONObject rlog) {
        Stats.rlog(rlog);
    }

    @Override
    public String getExtraUA() {
        return String.format(DEFAULT_USER_AGENT_FORMAT, PRODUCT_NAME, Env.agent().version());
    }

    @Override
    public CommonInfo getCommonInfo() {
        return new CommonInfo() {
            @Override
            public String getProductName() {
                return PRODUCT_NAME;
            }

            @Override
            public String getMid() {
                return Env.agent().mid();
            }

            @Override
            public String getIMEI() {
                return Env.agent().imei();
            }

            @Override
            public String getVendor() {
                return Env.agent().vendor();
            }

            @Override
            public String getAbtest() {
                return Env.agent().abtest();
            }

            @Override
            public String getScreen() {
                return Env.agent().screen();
            }

            @Override
            public String getModel() {
                return Env.agent().model();
            }

            @Override
            public String getKeyfrom() {
                return Env.agent().keyFrom();
            }
        };
    }
}
