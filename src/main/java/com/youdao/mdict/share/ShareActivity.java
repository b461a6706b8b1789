/*
 * Presents a share picker as an activity and hands the chosen share to HoloShareHelper. Every
 * static startActivity or startActivityForResult overload funnels into one createStartIntent,
 * which packs the link, title, desc, image link, bitmap-share flag, platform and source into
 * extras and passes any Bitmap through the DictApplication cache under BITMAP. onCreate reads
 * these back, fills in defaults and builds a one-page grid of ShareItems. A grid click, or a known
 * platform string in the extras, reaches one of the two doShare methods, sometimes after a
 * thumbnail fetch through Volley. After a share, onResume closes the activity, and finish returns
 * the collected share types and texts as the result.
 */
package com.youdao.mdict.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.CirclePageIndicator;
import com.youdao.common.Utils;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.PictureHelper;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.dialog.WaitingDialog;
import com.youdao.ydvolley.RequestQueue;
import com.youdao.ydvolley.Response;
import com.youdao.ydvolley.VolleyError;
import com.youdao.ydvolley.toolbox.ImageRequest;
import com.youdao.ydvolley.toolbox.Volley;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each share runs in its own short-lived activity, so the callbacks from HoloShareHelper
 * (onNewIntent, onActivityResult) and the result sent back to the caller are tied to one share
 * session.
 */
public class ShareActivity extends Activity implements View.OnClickListener {
    /**
     * Extra keys shared by the launch intent, the saved instance state and the result intent;
     * SHARE_TYPE carries a platform string on the way in and the collected ShareTypes on the way
     * out.
     */
    public static final String SHARE_TYPE = "share_type";
    public static final String SHARE_TITLE = "share_title";
    public static final String SHARE_DESC = "share_desc";
    public static final String SHARE_IMG_LINK = "share_img_link";
    public static final String SHARE_LINK = "share_link";
    public static final String IS_BITMAP_SHARE = "is_bitmap_share";
    public static final String BITMAP = "bitmap";
    /**
     * Pixel edge used both as the maximum size of a fetched image and as the width a bitmap must
     * have to skip re-thumbnailing in doShare.
     */
    public static final int THUMB_SIZE = 120;
    public static final String HAS_SHARE = "has_share";
    public static final String SHARE_FROM = "share_from";
    /**
     * Request code used by the overloads that take no explicit code; callers match it in their own
     * onActivityResult.
     */
    public static final int SHARE_REQUEST_CODE = 1008;
    public static final String ORIENTATION = "orientation";

    /**
     * True when mShareImgLink names a local image file to share as a picture, rather than a link
     * card with a thumbnail.
     */
    private boolean mIsBitmapShare = false;

    /**
     * Platform ids stored in ShareItem.id and switched on by both doShare methods and by
     * addShareType; they must stay distinct.
     */
    public static final int YIXIN = 0;
    public static final int YXPY = 1;
    public static final int WX = 2;
    public static final int WXPY = 3;
    public static final int QQ = 4;
    public static final int QQKJ = 5;
    public static final int WB = 6;
    public static final int BJ = 7;
    public static final int SA = 8;
    public static final int EMAIl = 9;
    public static final int OTHER = 10;

    private String mShareImgLink, mShareDesc, mShareLink, mShareTitle;
    private String mSharePlatform;
    private String mShareFrom;

    /**
     * Records one ShareType per grid click; finish sends a result only when it is non-empty.
     */
    private ShareType.Collector mShareTypes = ShareType.newCollector();

    /**
     * Bitmap taken from the application cache in onCreate, reused as the thumbnail for link shares
     * so no fetch is needed.
     */
    private Bitmap mBitmap;

    private RequestQueue mRequestQueue;
    /**
     * Set as soon as a doShare runs and kept in the saved state, so that returning from the target
     * app closes this activity in onResume.
     */
    private boolean mHasShare = false;
    private View mRootView;
    private HoloShareHelper mShareHelper;
    private ViewGroup mCancelContainer;
    private ViewGroup mShareContainer;
    /**
     * Null when the caller requested no orientation; otherwise the value is applied in onCreate
     * and saved again in onSaveInstanceState.
     */
    private Integer mOrientation;

    /**
     * Delegates with an empty desc, so the bitmap is shared as a picture with an empty title.
     */
    public static void startActivity(Activity activity, Bitmap shareImg) {
        startActivity(activity, shareImg, "");
    }

    public static void startActivity(Activity activity, Bitmap shareImg, String shareDesc) {
        // The bitmap is written to a temporary file first, because picture shares read it from the
        // path stored as the image link; a null Uri means the write failed and nothing is
        // launched.
        Uri imgUri = PictureHelper.saveTempBitmap(shareImg);
        if (imgUri == null) {
            Toast.makeText(activity, R.string.share_fail_tips, Toast.LENGTH_SHORT).show();
            return;
        }
        // The desc argument is placed in the title slot, and the saved file path becomes the image
        // link with isBitmapShare set to true.
        Intent intent = createStartIntent(activity, "", shareDesc, "", imgUri.getPath(), shareImg, true, "");
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void startActivity(Activity activity, Bitmap shareImg, String shareDesc, String from, String to) {
        Uri imgUri = PictureHelper.saveTempBitmap(shareImg);
        if (imgUri == null) {
            Toast.makeText(activity, R.string.share_fail_tips, Toast.LENGTH_SHORT).show();
            return;
        }
        // Here to becomes the platform type and from becomes shareFrom, so with a known platform
        // string onCreate shares directly without showing the grid.
        Intent intent = createStartIntent(activity, "", shareDesc, "", imgUri.getPath(), shareImg, true, "", to, from);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 使用bitmap代替imagelink。
     *
     * @param activity       Activity对象
     * @param shareLink      分享的链接地址
     * @param shareTitle     title
     * @param shareDesc      分享的内容
     * @param ShareBitmapUrl bitmap的url
     * @param bitmap         要分享的bitmap
     */
    public static void startActivity(Activity activity, String shareLink, String shareTitle, String shareDesc,
            String ShareBitmapUrl, Bitmap bitmap) {
        // Goes through the six-argument createStartIntent, which passes isBitmapShare false, an
        // empty from, an empty type and an empty shareFrom.
        Intent intent = createStartIntent(activity, shareLink, shareTitle, shareDesc, ShareBitmapUrl, bitmap);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 使用bitmap代替imagelink。
     *
     * @param activity       Activity对象
     * @param shareLink      分享的链接地址
     * @param shareTitle     title
     * @param shareDesc      分享的内容
     * @param ShareBitmapUrl bitmap的url
     * @param bitmap         要分享的bitmap
     */
    public static void startActivity(Activity activity, String shareLink, String shareTitle, String shareDesc,
            String ShareBitmapUrl, Bitmap bitmap, String from) {
        // The from argument goes into the from slot of createStartIntent; only the last slot,
        // shareFrom, is written to the bundle.
        Intent intent = createStartIntent(activity, shareLink, shareTitle, shareDesc, ShareBitmapUrl, bitmap, false, from);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * share to the specified application
     *
     * @param activity       Activity对象
     * @param shareLink      分享的链接地址
     * @param shareTitle     title
     * @param shareDesc      分享的内容
     * @param ShareBitmapUrl bitmap的url
     * @param shareImg       要分享的bitmap
     * @param to             分享到哪
     */
    public static void startActivity(Activity activity, String shareLink, String shareTitle, String shareDesc, String ShareBitmapUrl, Bitmap shareImg, String from, String to) {
        // With to set to a platform string, onCreate hides the picker and fetches the thumbnail
        // from ShareBitmapUrl before sharing.
        Intent intent = createStartIntent(activity, shareLink, shareTitle, shareDesc, ShareBitmapUrl, shareImg, false, from, to);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * @param activity       Activity对象
     * @param shareLink      分享的URL
     * @param shareTitle     title
     * @param shareDesc      分享的内容
     * @param ShareBitmapUrl 分享的图片url
     * @param sharePlatform  分享到的平台
     */
    public static void startActivity(Activity activity, String shareLink, String shareTitle, String shareDesc, String ShareBitmapUrl, String sharePlatform) {
        // Passes a null bitmap, which also clears any bitmap left in the application cache by an
        // earlier launch.
        Intent intent = createStartIntent(activity, shareLink, shareTitle, shareDesc, ShareBitmapUrl, null, false, null, sharePlatform, null);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 使用bitmap代替imagelink
     *
     * @param activity   Activity对象
     * @param shareImg   要分享的bitmap
     * @param shareTitle 分享的文字
     */
    public static void startActivityForResult(Activity activity, Bitmap shareImg, String shareTitle) {
        // Same flow as the bitmap startActivity overloads, but the caller gets SHARE_REQUEST_CODE
        // back in onActivityResult.
        Uri imgUri = PictureHelper.saveTempBitmap(shareImg);
        if (imgUri == null) {
            Toast.makeText(activity, R.string.share_fail_tips, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = createStartIntent(activity, "", shareTitle, "", imgUri.getPath(), shareImg, true, "");
        activity.startActivityForResult(intent, SHARE_REQUEST_CODE);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 使用bitmap代替imagelink
     *
     * @param fragment
     * @param shareImg
     * @param shareTitle
     */
    public static void startActivityForResult(Fragment fragment, Bitmap shareImg, String shareTitle) {
        // A detached fragment has no activity to launch from, so the call does nothing, shows no
        // toast and writes no temporary file.
        if (fragment.getActivity() == null) {
            return;
        }
        Uri imgUri = PictureHelper.saveTempBitmap(shareImg);
        if (imgUri == null) {
            Toast.makeText(fragment.getActivity(), R.string.share_fail_tips, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = createStartIntent(fragment.getActivity(), "", shareTitle, "", imgUri.getPath(), shareImg, true, "");
        // Launching through the fragment sends the result to the fragment's onActivityResult
        // rather than only to its host activity.
        fragment.startActivityForResult(intent, SHARE_REQUEST_CODE);
        fragment.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * @param activity
     * @param requestCode
     * @param imgPath
     * @param type        分享到的平台
     */
    public static void startActivityForResult(Activity activity, int requestCode, String imgPath, String type) {
        // The caller supplies a path to an existing image file, so no bitmap is cached and no
        // temporary file is written.
        Intent intent = createStartIntent(activity, "", "", "", imgPath, null, true, "", type);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void startActivityForResult(Activity activity, int requestCode, String shareLink, String shareTitle, String shareDesc, String ShareBitmapUrl, Bitmap img) {
        // Delegates with an empty platform type, so the picker grid is shown.
        startActivityForResult(activity, requestCode, shareLink, shareTitle, shareDesc, ShareBitmapUrl, img, "");
    }

    /**
     * @param activity
     * @param requestCode
     * @param shareLink
     * @param shareTitle
     * @param shareDesc
     * @param ShareBitmapUrl
     * @param img
     * @param type           分享到的平台
     */
    public static void startActivityForResult(Activity activity, int requestCode, String shareLink, String shareTitle, String shareDesc, String ShareBitmapUrl, Bitmap img, String type) {
        // A non-null img is cached and later used as the link thumbnail, so no network fetch is
        // needed on a grid click.
        Intent intent = createStartIntent(activity, shareLink, shareTitle, shareDesc, ShareBitmapUrl, img, false, "", type);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Overloads 255 to 269 only fill default arguments; 274 is the one that builds the intent.
     */
    private static Intent createStartIntent(Activity activity, String shareLink, String shareTitle, String shareDesc, String ShareBitmapUrl, Bitmap img) {
        return createStartIntent(activity, shareLink, shareTitle, shareDesc, ShareBitmapUrl, img, false, "");
    }

    /**
     * The trailing empty string fills the type slot, so the caller's from lands in the from slot.
     */
    private static Intent createStartIntent(Activity activity, String shareLink, String shareTitle, String shareDesc, String ShareBitmapUrl, Bitmap img, boolean isBitmapShare, String from) {
        Intent intent = createStartIntent(activity, shareLink, shareTitle, shareDesc, ShareBitmapUrl, img, isBitmapShare, from, "");
        return intent;
    }

    /**
     * Appends an empty shareFrom; the value in from is not read by the final overload.
     */
    private static Intent createStartIntent(Activity activity, String shareLink, String shareTitle, String shareDesc, String ShareBitmapUrl, Bitmap img, boolean isBitmapShare, String from, String type) {
        Intent intent = createStartIntent(activity, shareLink, shareTitle, shareDesc, ShareBitmapUrl, img, isBitmapShare, from, type, "");
        return intent;
    }

    /**
     * Link share with no bitmap and no source; platform becomes the type that onCreate matches.
     */
    private static Intent createStartIntent(Activity activity, String link, String title, String desc, String imgUrl, String platform) {
        Intent intent = createStartIntent(activity, link, title, desc, imgUrl, null, false, "", platform, "");
        return intent;
    }

    /**
     * The Bitmap is kept in the application cache, not in the bundle, and a null img removes any
     * earlier entry so onCreate never picks up a stale image. SHARE_FROM is filled only from
     * shareFrom, and from is not put in the bundle.
     */
    private static Intent createStartIntent(Activity activity, String shareLink, String shareTitle, String shareDesc, String ShareBitmapUrl, Bitmap img, boolean isBitmapShare, String from, String type, String shareFrom) {
        Intent intent = new Intent(activity, ShareActivity.class);
        Bundle data = new Bundle();
        data.putString(SHARE_LINK, shareLink);
        data.putString(SHARE_TITLE, shareTitle);
        data.putString(SHARE_DESC, shareDesc);
        data.putString(SHARE_IMG_LINK, ShareBitmapUrl);
        data.putBoolean(IS_BITMAP_SHARE, isBitmapShare);
        data.putString(SHARE_TYPE, type);
        data.putString(SHARE_FROM, shareFrom);
        if (img != null) {
            DictApplication.getInstance().setCachedData(BITMAP, img);
        } else {
            DictApplication.getInstance().removeCachedData(BITMAP);
        }
        intent.putExtras(data);
        return intent;
    }


    /**
     * @param fragment
     * @param link     分享的url
     * @param title    分享的title
     * @param desc     分享的描述
     * @param imgUrl   分享的图片url
     * @param platform 分享到的平台, 不传则生成类似系统的分享view
     * @param orientation
     */
    public static void startActivityForResult(Fragment fragment, String link,
            String title, String desc, String imgUrl, String platform, Integer orientation) {
        // Silently ignored when the fragment is detached; nothing is cached or launched.
        if (fragment.getActivity() == null) {
            return;
        }
        Intent intent = createStartIntent(fragment.getActivity(), link, title, desc, imgUrl, platform);
        // Stored only when given, so onCreate leaves the orientation alone when it is null.
        if (orientation != null) {
            intent.putExtra(ORIENTATION, orientation);
        }
        fragment.startActivityForResult(intent, SHARE_REQUEST_CODE);
        fragment.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     *
     * @param fragment
     * @param link     分享的url
     * @param title    分享的title
     * @param desc     分享的描述
     * @param imgUrl   分享的图片url
     * @param platform 分享到的平台, 不传则生成类似系统的分享view
     */
    public static void startActivityForResult(Fragment fragment, String link,
            String title, String desc, String imgUrl, String platform) {
        // A null orientation keeps the screen orientation unchanged.
        startActivityForResult(fragment, link, title, desc, imgUrl, platform, null);
    }

    public static void startActivityForResult(Activity activity, String link,
            String title, String desc, String imgUrl, String platform) {
        Intent intent = createStartIntent(activity, link, title, desc, imgUrl, platform);
        activity.startActivityForResult(intent, SHARE_REQUEST_CODE);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void startActivityForResult(Activity activity,
            String from, String link, String title, String desc, String imgUrl, String platform) {
        // from is passed in the shareFrom slot, so this is the overload that lets doShare
        // recognise the question and answer sources and blank the desc.
        Intent intent = createStartIntent(activity, link, title, desc, imgUrl, null, false, "", platform, from);
        activity.startActivityForResult(intent, SHARE_REQUEST_CODE);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved state is read instead of the intent; it holds title, desc,
        // image link, link, HAS_SHARE and orientation, and any key it lacks falls back to the
        // defaults passed to the getters.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        // Stays null when no orientation was given; getInt is boxed only when the key exists.
        mOrientation = bundle.containsKey(ORIENTATION) ? bundle.getInt(ORIENTATION) : null;
        if (mOrientation != null) {
            // Applied before setContentView, so the layout is inflated for the requested
            // orientation.
            setRequestedOrientation(mOrientation);
        }
        setContentView(R.layout.activity_share);
        mShareHelper = HoloShareHelper.getInstance();
        // The handler is set before mShareHelper.onCreate runs, so callbacks raised during
        // creation already reach ShareCallBack.
        mShareHelper.setCommonShareHandler(new ShareCallBack());
        mShareHelper.onCreate(this, savedInstanceState);
        mIsBitmapShare = bundle.getBoolean(IS_BITMAP_SHARE, false);
        mShareLink = bundle.getString(SHARE_LINK);
        mShareTitle = bundle.getString(SHARE_TITLE);
        mShareDesc = bundle.getString(SHARE_DESC);
        mShareImgLink = bundle.getString(SHARE_IMG_LINK);
        mSharePlatform = bundle.getString(SHARE_TYPE);
        // The bitmap is read and then removed from the cache at 365, so the cache holds no
        // reference while this activity owns it; onSaveInstanceState puts it back for recreation.
        mBitmap = (Bitmap) DictApplication.getInstance().getCachedData(BITMAP);
        mHasShare = bundle.getBoolean(HAS_SHARE, false);
        mShareFrom = bundle.getString(SHARE_FROM);
        DictApplication.getInstance().removeCachedData(BITMAP);
        // setDefaultValue runs before setupView and before any direct share, so every share path
        // sees a non-null link, image link, title and desc.
        setDefaultValue();
        setupView();
        // A known platform string skips the picker; an unknown string leaves item null and the
        // grid is shown as usual.
        if (!TextUtils.isEmpty(mSharePlatform)) {
            ShareItem item = null;
            if ("wechat".equals(mSharePlatform)) {
                item = new ShareItem(WX, "微信好友", R.drawable.share_weixin_friends_xh);
            } else if ("wechat_moments".equals(mSharePlatform)) {
                item = new ShareItem(WXPY, "微信朋友圈", R.drawable.share_weixin_friends_of_cycle_xh);
            } else if ("qq".equals(mSharePlatform)) {
                item = new ShareItem(QQ, "QQ好友", R.drawable.share_qq_friends_xh);
            } else if ("qq_zone".equals(mSharePlatform)) {
                item = new ShareItem(QQKJ, "QQ空间", R.drawable.share_qq_zone_xh);
            } else if ("weibo".equals(mSharePlatform)) {
                item = new ShareItem(WB, "微博", R.drawable.share_sina_weibo_xh);
            } else if ("yixin".equals(mSharePlatform)) {
                item = new ShareItem(YIXIN, "易信", R.drawable.share_yixin_friends_xh);
            } else if ("yixinquan".equals(mSharePlatform)) {
                item = new ShareItem(YXPY, "易信朋友圈", R.drawable.share_yixin_friends_of_cycle_xh);
            } else if ("other".equals(mSharePlatform)) {
                item = new ShareItem(OTHER, "其他", R.drawable.share_others_xh);
            }
            if (item != null) {
                // Hides the picker UI so only the target app's screen, or the waiting dialog, is
                // seen.
                mRootView.setVisibility(View.GONE);
                if (mIsBitmapShare) {
                    // This path does not call addShareType, and a link share here always fetches
                    // the thumbnail from mShareImgLink, even when a bitmap was cached.
                    doShare(item);
                } else {
                    doShareFetchedBitmap(item);
                }
            }
        }
    }

    /**
     * Maps a platform id to its ShareType for the result; any id without its own case, such as BJ,
     * SA, EMAIl or OTHER, records ShareType.OTHER.
     */
    private void addShareType(int type) {
        switch (type) {
        case WX:
            mShareTypes.add(ShareType.WECHAT);
            break;
        case WXPY:
            mShareTypes.add(ShareType.WECHAT_MOMENTS);
            break;
        case QQ:
            mShareTypes.add(ShareType.QQ);
            break;
        case QQKJ:
            mShareTypes.add(ShareType.QQZONE);
            break;
        case YXPY:
            mShareTypes.add(ShareType.YIXIN_QUAN);
            break;
        case YIXIN:
            mShareTypes.add(ShareType.YIXIN);
            break;
        case WB:
            mShareTypes.add(ShareType.WEIBO);
            break;
        default:
            mShareTypes.add(ShareType.OTHER);
            break;
        }
    }

    /**
     * Created on first use and stored, so all thumbnail fetches in this activity share one queue.
     */
    public final RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only stops a queue that was actually created, so an activity that never fetched creates
        // none on destroy.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }

    private void setDefaultValue() {
        // Empty links fall back to fixed defaults; a default image link is a web address, so
        // pathToUri returns null for it unless such a file exists.
        if (TextUtils.isEmpty(mShareLink)) {
            mShareLink = "http://www.dictapp.example";
        }
        if (TextUtils.isEmpty(mShareImgLink)) {
            mShareImgLink = "http://img.dictapp.example/image?id=7696660221742294450&product=dict";
        }
        // Title and desc become empty strings rather than null, because they are later joined with
        // resource strings and passed to the share helper.
        mShareTitle = TextUtils.isEmpty(mShareTitle) ? "" : mShareTitle;
        mShareDesc = TextUtils.isEmpty(mShareDesc) ? "" : mShareDesc;
    }

    private void setupView() {
        mRootView = findViewById(R.id.root_view);
        mCancelContainer = (ViewGroup) findViewById(R.id.cancel_container);
        mShareContainer = (ViewGroup) findViewById(R.id.share_container);
        findViewById(R.id.share_cancel).setOnClickListener(this);
        // All eight grid entries go on page 0; with a single page the indicator has nothing to
        // show and is hidden.
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        ShareItem item1 = new ShareItem(YIXIN, "易信好友", R.drawable.share_yixin_friends_xh);
        ShareItem item2 = new ShareItem(YXPY, "易信朋友圈", R.drawable.share_yixin_friends_of_cycle_xh);
        ShareItem item3 = new ShareItem(WX, "微信好友", R.drawable.share_weixin_friends_xh);
        ShareItem item4 = new ShareItem(WXPY, "微信朋友圈", R.drawable.share_weixin_friends_of_cycle_xh);
        ShareItem item5 = new ShareItem(QQ, "QQ好友", R.drawable.share_qq_friends_xh);
        ShareItem item6 = new ShareItem(QQKJ, "QQ空间", R.drawable.share_qq_zone_xh);
        ShareItem item7 = new ShareItem(WB, "新浪微博", R.drawable.share_sina_weibo_xh);
        ShareItem item10 = new ShareItem(OTHER, "其他", R.drawable.share_others_xh);

        ArrayList<ShareItem> items1 = new ArrayList<ShareItem>();
        items1.add(item1);
        items1.add(item2);
        items1.add(item3);
        items1.add(item4);
        items1.add(item5);
        items1.add(item6);
        items1.add(item7);
        items1.add(item10);

        // The adapter reads pages by key 0 up to size minus 1, so any further page must use the
        // next integer key.
        HashMap<Integer, ArrayList<ShareItem>> pagerItems = new HashMap<Integer, ArrayList<ShareItem>>();
        pagerItems.put(0, items1);
        SharePagerAdapter adapter = new SharePagerAdapter(this, pagerItems);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        indicator.setVisibility(View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwarded because the share helper can get its reply as a new intent to this activity.
        mShareHelper.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the helper can match its own request codes; this activity handles none
        // itself.
        mShareHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    private Handler mHandler = new Handler();
    private Runnable finishRunnable = new Runnable() {

        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming after a share means the user came back from the target app, so the activity
        // closes itself after 200 ms.
        if (mHasShare) {
            // Removing before posting keeps at most one pending finish, even when onResume runs
            // several times.
            mHandler.removeCallbacks(finishRunnable);
            mHandler.postDelayed(finishRunnable, 200);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SHARE_TITLE, mShareTitle);
        outState.putString(SHARE_DESC, mShareDesc);
        outState.putString(SHARE_IMG_LINK, mShareImgLink);
        outState.putString(SHARE_LINK, mShareLink);
        // The bitmap is put back in the application cache because onCreate removed it; the
        // recreated activity reads it again under BITMAP.
        DictApplication.getInstance().setCachedData(BITMAP, mBitmap);
        outState.putBoolean(HAS_SHARE, mHasShare);
        if (mOrientation != null) {
            outState.putInt(ORIENTATION, mOrientation);
        }
    }

    @Override
    public void finish() {
        // The caller gets RESULT_OK with data only when at least one grid click recorded a type;
        // otherwise the result is left as it was.
        if (!mShareTypes.empty()) {
            Intent i = new Intent();
            i.putExtra(SHARE_TYPE, mShareTypes);
            i.putExtra(SHARE_LINK, mShareLink);
            i.putExtra(SHARE_TITLE, mShareTitle);
            i.putExtra(SHARE_DESC, mShareDesc);
            // The texts returned are the current fields, so changes made in doShare, such as a
            // blanked desc, show up in the result.
            i.putExtra(SHARE_IMG_LINK, mShareImgLink);
            setResult(Activity.RESULT_OK, i);
        }
        super.finish();
        // Matches the fade used when the activity was launched.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void doShareFetchedBitmap(final ShareItem item) {
        final WaitingDialog waitingDialog = new WaitingDialog.Builder(this)
                .setMessage("正在分享...").create();
        // Not cancelable, so the user cannot start a second share while the thumbnail loads; both
        // listeners dismiss it.
        waitingDialog.setCancelable(false);
        waitingDialog.show();
        // Volley decodes the image to fit within 120 by 120 in RGB_565; a failed fetch still
        // shares, with a null thumbnail.
        ImageRequest imageRequest = new ImageRequest(mShareImgLink,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        waitingDialog.dismiss();
                        doShare(item, bitmap);
                    }
                }, THUMB_SIZE, THUMB_SIZE, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        waitingDialog.dismiss();
                        doShare(item, null);
                    }
                });
        getRequestQueue().add(imageRequest);
    }

    private void doShare(ShareItem item, Bitmap bitmap) {
        // Only the width is checked: a 240 by 240 image goes through Utils.extractThumail at 120
        // by 120, while one that is already 120 wide is passed on as it is.
        if (bitmap != null && bitmap.getWidth() != THUMB_SIZE) {
            bitmap = Utils.extractThumail(bitmap, THUMB_SIZE, THUMB_SIZE);
        }
        // Set before dispatch, so the next onResume closes the activity even if the target app
        // returns at once.
        mHasShare = true;
        // Only the EMAIl case uses this Uri; it is null unless mShareImgLink names an existing
        // local file.
        Uri imgUri = pathToUri(mShareImgLink);
        switch (item.id) {
        case YIXIN:
            // For the question and answer sources the desc is cleared in the field itself, so it
            // stays empty for later shares and for the result.
            if ("share_from_qanda_answer".equals(mShareFrom)
                    || "share_from_qanda_ques".equals(mShareFrom)) {
                mShareDesc = "";
            }
            mShareHelper.shareToFriendByYX(this, false, mShareTitle, mShareDesc, mShareLink, bitmap);
            break;
        case YXPY:
            mShareHelper.shareToFriendByYX(this, true, mShareTitle, mShareDesc, mShareLink, bitmap);
            break;
        case WX:
            mShareHelper.shareToWX(this, false, mShareLink, mShareTitle, mShareDesc, bitmap);
            break;
        case WXPY:
            if ("share_from_qanda_answer".equals(mShareFrom)
                    || "share_from_qanda_ques".equals(mShareFrom)) {
                mShareDesc = "";
            }
            mShareHelper.shareToWX(this, true, mShareLink, mShareTitle, mShareDesc, bitmap);
            break;
        case QQ:
            // QQ and QQ space take the image link itself rather than the decoded bitmap.
            mShareHelper.shareToQQ(this, mShareLink, false, mShareImgLink, mShareTitle, mShareDesc);
            break;
        case QQKJ:
            if ("share_from_qanda_answer".equals(mShareFrom)
                    || "share_from_qanda_ques".equals(mShareFrom)) {
                mShareDesc = "";
            }
            mShareHelper.shareToQZone(this, mShareLink, false, mShareImgLink, mShareTitle, mShareDesc);
            break;
        case WB:
            if ("share_from_qanda_answer".equals(mShareFrom)
                    || "share_from_qanda_ques".equals(mShareFrom)) {
                mShareDesc = "";
                // Wraps the title with two resource strings; it is stored back in the field, so
                // another WB share from the same source wraps it again.
                mShareTitle = getString(R.string.qanda_youdao_wenda) + mShareTitle + getString(R.string.share_app_name);
            }
            mShareHelper.shareToWeibo(this, mShareTitle, mShareDesc, mShareLink, bitmap);
            break;
        case EMAIl:
            mShareHelper.shareToEmail(this, mShareTitle, mShareDesc, mShareLink, imgUri);
            break;
        case OTHER:
            // OTHER hands title, desc and link to the system share path with no image.
            mShareHelper.shareBySystem(this, mShareTitle, mShareDesc, mShareLink);
            break;
        default:
            break;
        }
    }

    /**
     * 分享本地图片
     *
     * @param item
     */
    private void doShare(ShareItem item) {
        // Picture share: mShareImgLink is a local file path here, either the temporary file
        // written by a static launcher or the path a caller passed.
        mHasShare = true;
        Uri imgUri = pathToUri(mShareImgLink);
        switch (item.id) {
        case YIXIN:
            mShareHelper.shareToYX(this, mShareImgLink, false);
            break;
        case YXPY:
            mShareHelper.shareToYX(this, mShareImgLink, true);
            break;
        case WX:
            mShareHelper.shareToWX(this, mShareImgLink, false);
            break;
        case WXPY:
            mShareHelper.shareToWX(this, mShareImgLink, true);
            break;
        case QQ:
            mShareHelper.sharePicToQQ(this, mShareImgLink);
            break;
        case QQKJ:
            mShareHelper.sharePicToQZone(this, mShareImgLink);
            break;
        case WB:
            // Weibo gets the title with the app name string appended and the file Uri, which is
            // null if the path no longer exists.
            mShareHelper.shareWeibo(this, mShareTitle + getString(R.string.share_app_name), imgUri);
            break;
        case EMAIl:
            mShareHelper.shareToEmail(this, mShareTitle, mShareDesc, mShareLink, imgUri);
            break;
        case OTHER:
            // The system share gets only the image Uri.
            mShareHelper.shareBySystem(this, imgUri);
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is registered with this listener in setupView.
        switch (v.getId()) {
        case R.id.share_cancel:
            finish();
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Goes through finish so back also returns any collected share types and uses the fade
        // animation.
        finish();
    }

    /**
     * Returns null when no such file exists, for example when the path is a web address such as
     * the default image link.
     */
    private Uri pathToUri(String path) {
        File file = new File(path);
        return file.exists() ? Uri.fromFile(file) : null;
    }

    /**
     * One grid entry: id is a platform constant, name is the label and imgResId is the icon
     * drawable.
     */
    static class ShareItem implements Serializable {
        public int id;
        public String name;
        public int imgResId;

        public ShareItem(int id, String name, int imgResId) {
            this.id = id;
            this.name = name;
            this.imgResId = imgResId;
        }

    }

    /**
     * Feeds one page's grid; each cell holds its ShareItem under the R.id.item tag, which the
     * click listener in createPagerView reads back.
     */
    class GridPagerAdapter extends BaseAdapter {
        private Context mContext;
        private List<ShareItem> mItems;

        public GridPagerAdapter(Context context, List<ShareItem> items) {
            mContext = context;
            mItems = items;
        }

        @Override
        public int getCount() {
            return (mItems.size());
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            ShareItem item = mItems.get(position);
            // New cells inflate the layout and keep a ViewHolder under the default tag, so
            // recycled cells skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_share_item, null);
                viewHolder = new ViewHolder();
                viewHolder.shareIcon = (ImageView) convertView.findViewById(R.id.sw_share_icon);
                viewHolder.shareName = (TextView) convertView.findViewById(R.id.sw_share_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // recycled views must carry the item of their current position for the click handler
            convertView.setTag(R.id.item, item);
            viewHolder.shareIcon.setImageResource(item.imgResId);
            viewHolder.shareName.setText(item.name);
            return convertView;
        }

        class ViewHolder {
            ImageView shareIcon;
            TextView shareName;
        }

    }

    /**
     * Holds the page views created up front; instantiateItem and destroyItem only attach and
     * detach those same views.
     */
    class SharePagerAdapter extends PagerAdapter {
        private Map<Integer, ArrayList<ShareItem>> mItems;
        private List<View> mSharePaperItems = new ArrayList<View>();
        private Context mContext;

        public SharePagerAdapter(Context context, Map<Integer, ArrayList<ShareItem>> items) {
            mItems = items;
            mContext = context;
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.icon_share_yixin);
            ImageView imageView1 = new ImageView(context);
            imageView1.setImageResource(R.drawable.icon_share_yixin);
            // Pages are built eagerly, one per map key from 0 upward, so a missing key would give
            // createPagerView a null list.
            for (int i = 0; i < items.size(); i++) {
                mSharePaperItems.add(createPagerView(mItems.get(i)));
            }
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the right test here.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view stays in mSharePaperItems, so a page that comes back is attached again
            // instead of being rebuilt.
            container.removeView(mSharePaperItems.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mSharePaperItems.get(position));
            return (mSharePaperItems.get(position));
        }

        public View createPagerView(ArrayList<ShareItem> items) {
            View root = LayoutInflater.from(mContext).inflate(R.layout.popupwidow_share_pager, null);
            GridView gridView = (GridView) root.findViewById(R.id.grid_view);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item comes from the cell's tag rather than from position, using the tag
                    // set in GridPagerAdapter.getView.
                    ShareItem item = (ShareItem) view.getTag(R.id.item);
                    // Recorded before the share so that finish can report it even if the share
                    // fails.
                    addShareType(item.id);
                    // Picture shares use the file path; link shares reuse the cached bitmap when
                    // there is one, and only otherwise fetch the thumbnail over the network.
                    if (mIsBitmapShare) {
                        doShare(item);
                    } else if (mBitmap != null) {
                        doShare(item, mBitmap);
                    } else {
                        doShareFetchedBitmap(item);
                    }
                }
            });
            gridView.setAdapter(new GridPagerAdapter(mContext, items));
            return root;
        }
    }

    /**
     * Shows toasts through the application context, so they still show after this activity has
     * finished.
     */
    public static class ShareCallBack implements HoloShareHelper.CommonShareHandler {
        @Override
        public void onComplete() {
            Toast.makeText(DictApplication.getInstance(),
                    DictApplication.getInstance().getResources().getString(
                            R.string.share_succeed), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(HoloShareHelper.ShareError error) {
            // The helper's errorMsg is appended directly to the failure text.
            Toast.makeText(DictApplication.getInstance(),
                    DictApplication.getInstance().getResources().getString(
                            R.string.share_failed)
                            + error.errorMsg, Toast.LENGTH_LONG).show();
        }

        /**
         * A cancelled share shows nothing; the activity still closes in onResume, because
         * mHasShare was already set.
         */
        @Override
        public void onCancel() {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mCancelContainer.getLayoutParams();
        FrameLayout.LayoutParams shareLayoutParams =
                (FrameLayout.LayoutParams) mShareContainer.getLayoutParams();
        // Unless the orientation is undefined or landscape was requested, the layout gets a 23 dp
        // top margin and padding and a fixed popup height; with landscape requested, for example,
        // margin and padding are zero and the container fills the height.
        if (newConfig.orientation != Configuration.ORIENTATION_UNDEFINED
                && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            layoutParams.setMargins(layoutParams.leftMargin, Util.dip2px(this, 23),
                    layoutParams.rightMargin, layoutParams.bottomMargin);
            mShareContainer.setPadding(mShareContainer.getPaddingLeft(), Util.dip2px(this, 23),
                    mShareContainer.getPaddingRight(), mShareContainer.getPaddingBottom());
            shareLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.popupwindow_height);
        } else {
            layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin,
                    layoutParams.bottomMargin);
            mShareContainer.setPadding(mShareContainer.getPaddingLeft(), 0,
                    mShareContainer.getPaddingRight(), mShareContainer.getPaddingBottom());
            shareLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        // Layout params must be set again for the changed margins and height to take effect.
        mShareContainer.setLayoutParams(shareLayoutParams);
        mCancelContainer.setLayoutParams(layoutParams);
    }
}
