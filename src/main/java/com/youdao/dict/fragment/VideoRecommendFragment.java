/*
 * Shows one video item's detail screen: an article WebView and a comment WebView, each loaded from
 * a local HTML template or the item's own URL, a native list of recommended videos, and a reply
 * bar that posts comments with an optional image or audio. setData loads both pages and calls
 * refreshData, which runs GetPageDataTask and GetSubDataTask in the background. setupPageData and
 * setupSubData each set a finished flag, and showContentIfReady swaps the loading view for the
 * content only once both flags are set. The page JSON waits in mDataTobeRender until the article
 * page has finished loading and its JS bridge offers checkJsApi, and only then is rendered into
 * it. JavaScript calls arrive through JsApi and reach the fragment via the current
 * PageInfoListener, while a separate looper thread logs which recommended items scrolled into
 * view.
 */
package com.youdao.dict.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.community.activity.CommunityLogUtil;
import com.youdao.community.activity.ImagePagerActivity;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.adapter.VideoRecommendAdapter;
import com.youdao.dict.column.ColumnActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.controller.FlowFavoriteManager;
import com.youdao.dict.env.DictCookieManager;
import com.youdao.dict.event.MaskViewController;
import com.youdao.dict.event.OnMaskViewClick;
import com.youdao.dict.event.OnVideoLiked;
import com.youdao.dict.event.VideoCountdown;
import com.youdao.dict.event.VideoCountdownController;
import com.youdao.dict.ijkplayer.VideoStack;
import com.youdao.dict.ijkplayer.meta.InfolineMeta;
import com.youdao.dict.resourcemanager.core.ResourceManager;
import com.youdao.dict.services.QuickQueryService;
import com.youdao.dict.statistics.DictAnalytics;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.task.SwReplyTask;
import com.youdao.dict.widget.DictQueryLinearListView;
import com.youdao.dict.widget.DictToast;
import com.youdao.dict.widget.LinearListView;
import com.youdao.dict.widget.NoNetworkWidget;
import com.youdao.dict.widget.ScrollListenerView;
import com.youdao.jssdk.common.util.JsonUtils;
import com.youdao.jssdk.common.util.YDKMsgUtils;
import com.youdao.jssdk.jsbridge.JsBridgeInterface;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.jsbridge.handler.ResponseCallback;
import com.youdao.jssdk.model.ImageInfo;
import com.youdao.jssdk.model.ShareInfo;
import com.youdao.mdict.fragments.DictBaseFragment;
import com.youdao.mdict.infoline.InfolineUtil;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.share.ShareActivity;
import com.youdao.mdict.share.ShareType;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.webapp.TransJSWebViewClient;
import com.youdao.mdict.webapp.TransJsInterface;
import com.youdao.mdict.webapp.VisibilityChangeUtil;
import com.youdao.mdict.webapp.WebAppAgent;
import com.youdao.mdict.webapp.WebFactory;
import com.youdao.mdict.webapp.intercept.DictIntercepters;
import com.youdao.mdict.webapp.intercept.Interceptor;
import com.youdao.mdict.widgets.VideoReplyView;
import com.youdao.mdict.ydk.DictYDKHandler;
import com.youdao.mdict.ydk.DictYDKManager;
import com.youdao.mdict.ydk.PlayVideoHandler;
import com.youdao.note.sdk.openapi.YNoteContent;
import com.youdao.note.sdk.openapi.YNoteHtmlTextContent;
import com.youdao.note.share.YNoteContentCreator;
import com.youdao.note.share.YNoteShareClient;
import com.youdao.ydmaterial.utils.Utils;
import com.youdao.publish.common.PublishUtils;
import com.youdao.publish.view.IAudioPlayerActionListener;
import com.youdao.publish.view.IAudioRecorderActionListener;
import com.youdao.publish.view.IImageSelectorActionListener;
import com.youdao.publish.view.IReplyListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoRecommendFragment extends DictBaseFragment implements IReplyListener, IImageSelectorActionListener, IAudioRecorderActionListener, IAudioPlayerActionListener, View.OnClickListener, DictQueryLinearListView.OnScrollListener {
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. Camera and gallery
     * results both start a crop with REQUEST_CROP, and the crop result is what finally sets the
     * reply image.
     */
    protected static final int REQUEST_CROP = 203;
    protected static final int REQUEST_CAMARA = 20001;
    protected static final int REQUEST_GALLERY = 20002;
    protected static final int REQUEST_LOGIN = 20004;
    /**
     * After a login started from doLike returns OK, the like is retried with the remembered
     * mLikeLocation.
     */
    private static final int REQUEST_LOGIN_FOR_LIKE = 2;
    /**
     * Being static, this flag is shared by every instance of the fragment. onScroll sets it when
     * the visible range changes, cleanLogStatus sets it on new page data, and the logging handler
     * clears it after each pass.
     */
    private static boolean shownInfoChanged = true;
    private InfolineShownRunnable logInfolineShownRunnable;
    /**
     * Reply target settings filled in by configComment from the comment page's JS bridge; reply()
     * does nothing while mReplyUrl is still empty.
     */
    private String mReplyItem;
    private String mReplyProduct;
    private String mReplyUrl;
    private String mReplyTo;
    /**
     * Last comment count received, kept here so the posted Runnable reads it on the UI thread.
     */
    private int mReplyNum;
    /**
     * Non-null while a reply request is running; reply() refuses to start another, and every
     * result callback sets it back to null.
     */
    private SwReplyTask mReplyTask;
    private View mMaskView;
    private VideoReplyView mReplyView;
    private DictQueryLinearListView mListView;
    /**
     * Non-null while a like request is running, so repeated taps on the like button start at most
     * one request.
     */
    @Nullable
    private UserTask<String, String, String> mDoLikeTask;
    private View mRootView;
    /**
     * Location tag of the last share request; saved in instance state so the share statistics can
     * still use it after the activity is recreated.
     */
    private String mShareLocation;
    private InfolineElement mData;
    private ScrollListenerView mScrollView;
    private VideoRecommendAdapter mAdapter;
    private CheckBox mWebController;
    private WebView mContentWebView;
    private WebView mCommentWebView;
    private GetPageDataTask mGetPageDataTask;
    private GetSubDataTask mGetSubDataTask;
    private File mImageSave;
    private File mImageTemp;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Completion flags for the two background fetches; setData resets both, and showContentIfReady
     * needs both true.
     */
    private boolean mPageDataFinished;
    private boolean mSubDataFinished;
    private OnPlayVideoListener mOnPlayVideoListener;
    private TextView mLike;
    private ViewGroup mContentViewGroup;
    /**
     * Kept so a like interrupted by the login screen can be retried with the same location.
     */
    private String mLikeLocation;
    private View mLoading;
    private View mContentContainer;
    private NoNetworkWidget mNoNetworkWidget;
    private TextView mTitle;
    private TextView mSource;
    private View mRecommendLine;
    private View mRecommendTitle;
    /**
     * Column style parsed from the page data; when it is non-empty the source line becomes a link
     * to the column.
     */
    private String mStyle;
    private ContentWebViewClient mContentWebViewClient;
    /**
     * Read from the arguments; when true, each finished page load scrolls to the comments after a
     * short delay.
     */
    private boolean gotoComment = false;
    /**
     * Page JSON waiting to be rendered into the article page. renderDataToWebView takes it and
     * clears it, and puts it back when the bridge is not ready yet.
     */
    private String mDataTobeRender;
    /**
     * Scroll distance in pixels between two scroll events above which a running countdown is
     * stopped.
     */
    private final int STOP_COUNTDOWN_GAP = 50;
    /**
     * Set true in onStart and then follows VideoCountdown events; the countdown scroll listener
     * reads it to decide whether to start or stop.
     */
    private boolean showingCountdown;
    private ScrollListenerView.OnScrollListener mCountdownScrollListener;

    private FlowFavoriteManager mFlowFavoriteManager;
    /**
     * Floor being replied to; -1 means the reply goes to the article itself, and reply() treats
     * any value above 0 as a reply to a comment.
     */
    private int mReplyFloor = -1;
    private PageInfoListener mPageInfoListener;
    private VideoReplyView.OnVideoActionListener mOnSwActionListener = null;
    /**
     * Whether the reply view is in its minimized state (status 1); starts true and is flipped only
     * in onDisplayStatusChanged.
     */
    private boolean mIsReplyViewMinimum = true;

    // 手机当前处于锁定/挂起状态时，不会进行重新render，此时需要在onResume得时候变为可render状态并进行一次render
    private boolean mEnableRetryRender = false;

    // log info line show start
    private Set<Long> shownInfo = null;
    /**
     * Background thread with its own Looper that logs shown items; created lazily by onScroll and
     * stopped from onDestroy.
     */
    private Thread logInfolineShownThread = null;
    /**
     * Visible range last reported by onScroll, compared with the next report to detect a change.
     */
    private int firstItem;
    private int shownItemNum; // log info line show end

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept because initViews looks up every child view from it.
        mRootView = inflater.inflate(R.layout.fragment_video_recommend, container, false);
        return mRootView;
    }

    /**
     * Restores the image file paths and share location after recreation, or picks two new random
     * files in the external temp directory on first creation. The item data and gotoComment flag
     * are read from the arguments in both cases.
     */
    @Override
    protected void onReadBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mImageTemp = new File(savedInstanceState.getString("imageTemp"));
            mImageSave = new File(savedInstanceState.getString("imageSave"));
            mShareLocation = savedInstanceState.getString("shareLocation");

            // If a cropped image was already saved before recreation, it is put back into the
            // reply view.
            if (mImageSave != null && mImageSave.exists()) {
                mReplyView.setImage(mImageSave);
            }
        } else {
            // The camera writes into mImageTemp and the crop writes into mImageSave, so the two
            // files must differ.
            mImageTemp = new File(PublishUtils.getExternalTempPath(getActivity()), PublishUtils.getRandomFileName());
            mImageSave = new File(PublishUtils.getExternalTempPath(getActivity()), PublishUtils.getRandomFileName());
        }
        // Later code such as setData and the favorite check dereference mData, so the arguments
        // must carry a "data" entry.
        mData = (InfolineElement) getArguments().getSerializable("data");
        gotoComment = getArguments().getBoolean("gotoComment", false);
    }

    /**
     * Binds the views, installs the default PageInfoListener and all listeners, sets up both web
     * views, then shows the data through setData. initWeb runs before setData because setData
     * loads URLs into the web views and rendering depends on the content web view client.
     */
    protected void onInitControls() {
        initViews();
        // Default listener used by the JS handlers; setPageInfoListener can replace it, which
        // reroutes those calls. Comment count and edit requests are posted to the reply view so
        // the view changes run on the UI thread.
        mPageInfoListener = new PageInfoListener() {
            @Override
            public void setCommentNum(int num) {
                mReplyNum = num;
                mReplyView.post(new Runnable() {
                    @Override
                    public void run() {
                        mReplyView.setCommentNum(mReplyNum);
                    }
                });
            }

            @Override
            public void configComment(String item, String product, String url) {
                VideoRecommendFragment.this.configComment(item, product, url);
            }

            @Override
            public void playVideo(final InfolineElement item) {
                // Video play requests from the page are dropped when no OnPlayVideoListener has
                // been set.
                if (mOnPlayVideoListener != null) {
                    mOnPlayVideoListener.onPlay(item);
                }
            }

            @Override
            public void editComment(final String replyTo, final int replyFloor, final Message replyMsg) {
                mReplyView.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoRecommendFragment.this.editComment(replyTo, replyFloor, replyMsg);
                    }
                });
            }

            @Override
            public void commentToolbar(boolean hidden) {
                // VideoRecommendFragment dont need this function
            }
        };
        mOnSwActionListener = new VideoReplyView.OnVideoActionListener() {

            // Toggles between the comments and the top of the page. With content 2000 px minus the
            // 6 dp fix (18 px at density 3) the content height is 1982; with a 1500 px viewport
            // and 800 px of comments the gap is 700, so the threshold is 1282. A scroll position
            // below 1282 scrolls to 1982, any other scrolls back to 0. When the comments are
            // taller than the viewport the gap is 0 and the threshold equals the content height.
            @Override
            public void onCommentNumClick() {
                int fixPixel = Utils.dip2px(DictApplication.getInstance(), 6);
                int contentHeight = mScrollView.findViewById(R.id.content).getHeight() - fixPixel;
                int scrollHeight = mScrollView.getHeight();
                int commentHeight = mCommentWebView.getHeight();
                int gap = 0;
                if (commentHeight > scrollHeight) {
                    gap = 0;
                } else {
                    gap = scrollHeight - commentHeight;
                }

                int scrollTo = (contentHeight - gap);
                if (mScrollView.getScrollY() < scrollTo) {
                    mScrollView.smoothScrollTo(0, contentHeight);
                } else {
                    mScrollView.smoothScrollTo(0, 0);
                }
            }

            @Override
            public void onShareClick() {
                requestShare("video_bottom");
            }

            @Override
            public void onFavoriteClick(boolean isFavorite) {
                // The favorite state is keyed by the item id as a string together with its URL.
                mFlowFavoriteManager.clickFavorite(isFavorite, String.valueOf(mData
                        .id), mData.url);
            }

        };
        mReplyView.setReplyListener(this);
        mReplyView.setImageSelectorActionListener(this);
        mReplyView.setAudioPlayerActionListener(this);
        mReplyView.setAudioRecorderActionListener(this);
        mMaskView.setOnClickListener(this);
        mReplyView.setOnSwActionListener(mOnSwActionListener);
        // The favorite manager updates the reply view's favorite button; checkFavorite loads the
        // state for the current item.
        mFlowFavoriteManager = new FlowFavoriteManager(mReplyView);

        mFlowFavoriteManager.checkFavorite(String.valueOf(mData.id), mData.url);

        mLike.setOnClickListener(this);
        // Touching the article area minimizes the reply bar; returning false lets the touch still
        // reach the content below.
        mContentViewGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                minimizeReplyView();
                return false;
            }
        });

        // The checkbox shows or hides the article web view; renderDataToWebView sets its state
        // from the item's showArticle flag.
        mWebController.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mContentWebView.setVisibility(View.VISIBLE);
                } else {
                    mContentWebView.setVisibility(View.GONE);
                }
            }
        });
        mAdapter = new VideoRecommendAdapter(getActivity());

        // Posted so the hit rectangle is measured after layout. Each side grows by 100 px, so a 48
        // by 48 toggle becomes touchable over 248 by 248 through its parent's TouchDelegate.
        mWebController.post(new Runnable() {
            @Override
            public void run() {
                Rect touchRect = new Rect();
                mWebController.getHitRect(touchRect);
                touchRect.top -= 100;    // increase toggle_button's clickable area
                touchRect.bottom += 100;
                touchRect.left -= 100;
                touchRect.right += 100;
                TouchDelegate touchDelegate = new TouchDelegate(touchRect, mWebController);
                ((ViewGroup) mWebController.getParent()).setTouchDelegate(touchDelegate);
            }
        });


        initWeb();

        mListView.setAdapter(mAdapter);
        // Items that need purchase open the column purchase dialog instead of the listener;
        // nothing happens at all when no OnItemClickListener is set.
        mListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                if (mOnItemClickListener != null) {
                    InfolineElement item = (InfolineElement) parent.getAdapter().getItem(position);
                    if (InfolineUtil.isNeedPurchase(item)) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            InfolineUtil.showColumnPurchaseDialog(activity,
                                    mStyle,
                                    item.type,
                                    activity.getString(R.string.prepare_to_play, item.title),
                                    "video_recommend",
                                    "video_recommend");
                        }
                    } else {
                        mOnItemClickListener.onClick(position, item);
                    }
                }
            }
        });

        setData(mData);
        // Reloading only restarts the fetches that have not finished, because refreshData checks
        // the two flags.
        mNoNetworkWidget.setCallback(new NoNetworkWidget.OnNoNetworkWidgetCallback() {
            @Override
            public void onReloadBtnClick() {
                refreshData();
            }
        });
        // List scroll events feed onScroll, which drives the shown-item logging.
        mListView.setOnScrollListener(this);
        mScrollView.addScrollListener(mListView, mScrollView);

        // Created once and reused. Reaching the top (t == 0) while no countdown runs posts a start
        // event; while it runs, a jump such as 0 to 80 px exceeds the 50 px gap and posts a stop
        // event.
        if (mCountdownScrollListener == null) {
            mCountdownScrollListener = new ScrollListenerView.OnScrollListener() {
                @Override
                public void onScrollViewChanged(int l, int t, int oldl, int oldt) {
                    if (t == 0 && !showingCountdown) {
                        // reach top
                        enableCountdown(true);
                    } else if (showingCountdown && Math.abs(t - oldt) > STOP_COUNTDOWN_GAP) {
                        // stop countdown for any scroll
                        enableCountdown(false);
                    }
                }

                private void enableCountdown(boolean enable) {
                    InfolineElement data = mData;
                    if (data != null) {
                        EventBus.getDefault().post(new VideoCountdownController(data.id, enable));
                    }
                }

                @Override
                public void onAttach(ScrollListenerView view) {
                }
            };
        }
        mScrollView.addScrollListener(mCountdownScrollListener, null);

        // Reaching the end of the scroll asks the comment page for more comments, if the comment
        // bridge exists.
        mScrollView.setOnOverScrollListener(new ScrollListenerView.OnOverScrollListener() {
            @Override
            public void onScrollEnd() {
                if (mCommentYdkManager != null) {
                    mCommentYdkManager.fetchMoreComments();
                }
            }
        });

        // Auto-play of the next video is on while the reply view is minimized;
        // onDisplayStatusChanged switches it with the reply view's state.
        VideoStack.getInstance().setAutoNext(true);
    }

    // 暂时停用自动播放下一个
    private void pausePlayNext() {
        VideoStack.getInstance().setNext(null);
    }

    /**
     * The next video is the first recommended item; with an empty list the next entry is cleared
     * to null.
     */
    private void resumePlayNext() {
        InfolineElement next = getNext();
        VideoStack.getInstance().setNext(next != null ? InfolineMeta.create(next) : null);
    }

    /**
     * Re-applies mData; setData only changes views once getView() is non-null.
     */
    @Override
    protected void onInit() {
        if (mData != null) {
            setData(mData);
        }
    }

    /**
     * Looks up every view from mRootView; every other setup step relies on these fields.
     */
    private void initViews() {
        mScrollView = (ScrollListenerView) mRootView.findViewById(R.id.scroll_view);
        mReplyView = (VideoReplyView) mRootView.findViewById(R.id.reply_view);
        mCommentWebView = (WebView) mRootView.findViewById(R.id.comment_webview);
        mTitle = (TextView) mRootView.findViewById(R.id.title);
        mSource = (TextView) mRootView.findViewById(R.id.source);
        mContentWebView = (WebView) mRootView.findViewById(R.id.content_webview);
        mListView = (DictQueryLinearListView) mRootView.findViewById(R.id.listview);
        mWebController = (CheckBox) mRootView.findViewById(R.id.web_controller);
        mLike = (TextView) mRootView.findViewById(R.id.like);
        mContentViewGroup = (ViewGroup) mRootView.findViewById(R.id.content);
        mMaskView = mRootView.findViewById(R.id.mask_view);
        mLoading = mRootView.findViewById(R.id.loading_view);
        mContentContainer = mRootView.findViewById(R.id.content_container);
        mNoNetworkWidget = (NoNetworkWidget) mRootView.findViewById(R.id.no_network_view);
        mRecommendLine = mRootView.findViewById(R.id.recommend_line);
        mRecommendTitle = mRootView.findViewById(R.id.recommend_title);
    }

    public void setOnVideoPlayListener(OnPlayVideoListener l) {
        mOnPlayVideoListener = l;
    }

    /**
     * Only RESULT_OK results are handled, and only while the fragment is still attached to an
     * activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Activity activity = getActivity();
            if (activity != null) {
                switch (requestCode) {
                    // Reads the share_type collector from the result and logs one share statistic
                    // per name it holds, using the remembered mShareLocation.
                    case 1008:
                        if (resultCode == Activity.RESULT_OK) {
                            ShareType.Collector collector = (ShareType.Collector) data.getExtras().getSerializable("share_type");
                            for (String name : collector.getNames()) {
                                Stats.doSwShareStatistics(mData.url, name, mShareLocation, UrlUtils.getPaperPid(mData.url), mData.style);
                            }
                        }
                        break;
                    // The picked gallery image is cropped into mImageSave; a result without a data
                    // URI is ignored.
                    case REQUEST_GALLERY:
                        if (data.getData() != null) {
                            PublishUtils.cropImage(activity, data.getData(),
                                    mImageSave.getAbsolutePath(), REQUEST_CROP);
                        }
                        break;
                    // The camera wrote into mImageTemp; cropping needs writable external storage,
                    // otherwise a long toast reports the error.
                    case REQUEST_CAMARA:
                        if (PublishUtils.isExternalStorageWriteable()) {
                            PublishUtils.cropImage(activity,
                                    mImageTemp.getAbsolutePath(),
                                    mImageSave.getAbsolutePath(), REQUEST_CROP);
                        } else {
                            Toast.makeText(activity, R.string.external_storage_err,
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                    case REQUEST_CROP:
                        mReplyView.setImage(mImageSave);
                        break;
                    // The like only goes through if the user is now logged in.
                    case REQUEST_LOGIN_FOR_LIKE:
                        if (User.getInstance().isLogin()) {
                            doLike(mLikeLocation);
                        }
                        break;
                    // After logging in, the pending reply is sent and both web views get the
                    // refreshed cookies.
                    case REQUEST_LOGIN:
                        boolean login = User.getInstance().isLogin();
                        if (login) {
                            doReply();
                            resetCookie();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Only the file paths and share location are saved; onReadBundle rebuilds the File objects
     * from these paths.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageTemp", mImageTemp.getAbsolutePath());
        outState.putString("imageSave", mImageSave.getAbsolutePath());
        outState.putString("shareLocation", mShareLocation);
    }

    /**
     * For item URLs under three known path prefixes, builds a file URL to the local comment.html
     * in the resource directory, passing pid, server, the original URL, style and info id as
     * parameters. Any other URL is loaded as it is.
     */
    private static String buildCommentLocalUrl(InfolineElement data) {
        String pid = UrlUtils.getPaperPid(data.url);
        String serverName = UrlUtils.getPaperServerName(data.url);
        String srcStyle = data.style;
        YDUrl.Builder urlBuilder;
        if (data.url.startsWith("http://study.example/zx/m/")
                || data.url.startsWith("http://study.example/zx/mnew/")
                || data.url.startsWith("http://study.example/sw/m/")) {
            String baseUrl = String.format("file://%s/sw/webview/comment.html",
                    ResourceManager.getInstance().getResourceDir());
            urlBuilder = new YDUrl.Builder(baseUrl)
                    .addEncodedParam("pid", pid)
                    .addEncodedParam("server", serverName)
                    .addEncodedParam("baseUrl", data.url)
                    .addParam("style", srcStyle)
                    .addParam("infoId", "" + data.id);

        } else {
            // 不能识别的mobiapi的，统一用webapp加载
            urlBuilder = new YDUrl.Builder(data.url);
        }
        return urlBuilder.build().toUrlString(false);
    }

    /**
     * Answers a pending JS message on the comment page's bridge.
     */
    public void responseReplyMessage(Message msg, JsonObject response) {
        mCommentYdkManager.response(msg, response);
    }

    /**
     * Passes a new article comment to the comment page so it can show it.
     */
    public void commentArticle(String content) {
        mCommentYdkManager.commentArticle(content);
    }

    /**
     * Applies the current cookies to both web views; used at setup and after a login.
     */
    public void resetCookie() {
        DictCookieManager.getInstance().resetCookie(mCommentWebView);
        DictCookieManager.getInstance().resetCookie(mContentWebView);
    }

    public void setPageInfoListener(PageInfoListener l) {
        mPageInfoListener = l;
    }

    /**
     * Audio playback and recording callbacks from the reply view are accepted as no-ops.
     */
    public void onAudioPlay() {

    }

    public void onAudioStop() {

    }

    public void onAudioDelete() {

    }

    public void onRecordStart() {

    }

    public void onRecordStop() {

    }

    /**
     * The camera writes its photo into mImageTemp; the result returns as REQUEST_CAMARA.
     */
    public void onPhotoTake() {
        Activity activity = getActivity();
        if (activity != null) {
            PublishUtils.takePhoto(activity,
                    Uri.fromFile(mImageTemp), REQUEST_CAMARA);
        }
    }

    public void onImageSelect() {
        Activity activity = getActivity();
        if (activity != null) {
            PublishUtils.selectImage(getActivity(), REQUEST_GALLERY);
        }
    }

    /**
     * A fresh random file for the next crop, so a later image never lands in the cancelled one's
     * path.
     */
    public void onImageCancel() {
        Activity activity = getActivity();
        if (activity != null) {
            mImageSave = new File(PublishUtils.getExternalTempPath(activity), PublishUtils.getRandomFileName());
            mReplyView.setImage(null);
        }
    }

    /**
     * Hides the keyboard first. A logged-out user is sent to login with REQUEST_LOGIN, after which
     * onActivityResult calls doReply again; an empty draft shows a toast instead of sending.
     */
    public void doReply() {
        Activity activity = getActivity();
        if (activity != null) {
            PublishUtils.hideSoftInputMethod(activity, mReplyView.getCommentView());
            if (!User.getInstance().isLogin()) {
                Intent intent = new Intent(activity, LoginActivity.class);
                startActivityForResult(intent, REQUEST_LOGIN);
                return;
            }

            if (!mReplyView.hasContent(true)) {
                Toast.makeText(activity, activity.getString(R.string.reply_cannot_be_null),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            reply(mReplyView.getImage(), mReplyView.getAudio(), mReplyView
                    .getAudioLength(), mReplyView.getComment());
        }
    }

    /**
     * changed is true when the new status disagrees with the stored flag. For example, when
     * minimized is true and status 2 arrives, a MaskViewController with show true is posted, the
     * flag turns false and auto-next is switched off.
     */
    @Override
    public void onDisplayStatusChanged(int status) {
        // status 1 is the minimized reply view
        boolean changed = (status == 1) != mIsReplyViewMinimum;

        if (changed) {
            EventBus.getDefault().post(new MaskViewController(mIsReplyViewMinimum));
            mIsReplyViewMinimum = !mIsReplyViewMinimum;
        }

        if (changed) {
            VideoStack.getInstance().setAutoNext(mIsReplyViewMinimum);
        }
    }

    /**
     * Remembers which floor and JS message the reply answers. The draft is only cleared when the
     * target user changes, so reopening the same target keeps the typed text.
     */
    public void editComment(String replyTo, int replyFloor, Message replyMsg) {
        mReplyFloor = replyFloor;
        mReplyMessage = replyMsg;
        boolean change = !TextUtils.equals(mReplyTo, replyTo);
        mReplyTo = replyTo;
        if (change) {
            cleanReplyView();
        }
        if (!TextUtils.isEmpty(replyTo)) {
            mReplyView.getCommentView().setHint(Util.getString(R.string.sw_comment_reply_user_hint, replyTo));
        }
        mReplyView.showComment();
    }

    public interface OnPlayVideoListener {
        void onPlay(InfolineElement data);
    }

    /**
     * Events are received only between onStart and onStop; the countdown is assumed to be running
     * when the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        showingCountdown = true;
    }

    /**
     * Closes the quick query service and stops receiving events.
     */
    public void onStop() {
        super.onStop();
        QuickQueryService.close(getContext());
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each visibility change starts or ends a duration record for the current item.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        logDuration(isVisibleToUser);
    }

    /**
     * Resuming starts analytics timing; pausing ends it with the item's style, id, title,
     * keywords, channel and media. A JSON error still logs the pause with what was filled in.
     */
    private void logDuration(boolean resume) {
        if (resume) {
            DictAnalytics.onResume(this);
        } else {
            JSONObject args = new JSONObject();

            try {
                if (mData != null) {
                    args.put("style", mData.style);
                    args.put("infoId", mData.id);
                    args.put("title", mData.title);
                    args.put("keywords", mData.getKeywordsStatsString());
                    args.put("channel", mData.channelId);
                    args.put("media", mData.media);
                }
            } catch (JSONException ignore) {
            }
            DictAnalytics.onPause(this, args);
        }
    }

    @Subscribe
    public void onEvent(OnMaskViewClick event) {
        // A tap on the mask collapses the reply view.
        mReplyView.minimize();
    }

    @Subscribe
    public void onEvent(MaskViewController event) {
        // Shown when the reply view leaves the minimized state, hidden when it returns.
        mMaskView.setVisibility(event.show ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onEvent(VideoCountdown event) {
        // Tracks whether a countdown runs and moves focus back to the root view.
        showingCountdown = event.start;
        mRootView.requestFocus();
    }

    /**
     * Clears the draft and restores the hint for replying to the article.
     */
    private void cleanReplyView() {
        mReplyView.clean();
        mReplyView.getCommentView().setHint(R.string.sw_comment_reply_article_hint);
    }

    /**
     * Resets the target to the article, collapses the reply view and shows the comment count
     * raised by one.
     */
    private void onReplySucceed() {
        mReplyFloor = -1;
        mReplyTo = null;
        cleanReplyView();
        mReplyView.minimize();
        mPageInfoListener.setCommentNum(++mCommentCount);
    }

    /**
     * JS message from editComment that is answered after a successful floor reply.
     */
    private Message mReplyMessage;
    /**
     * Comment count last reported by the page through setCommentNum; raised by one after each
     * successful reply.
     */
    private int mCommentCount;

    /**
     * Starts a reply only when none is running and configComment has supplied a URL. The floor,
     * target and item data are passed to SwReplyTask, and success, failure and cancel each clear
     * mReplyTask.
     */
    public void reply(final File image, final File audio, final long audioLength,
                      final String content) {
        if (mReplyTask == null && !TextUtils.isEmpty(mReplyUrl)) {
            mReplyTask = new SwReplyTask(image, audio, audioLength, content, mReplyUrl,
                    mReplyItem, mReplyProduct, mReplyFloor, mData, new SwReplyTask.ResultCallback() {
                @Override
                public void onSuccess(String response, String content) {
                    mReplyTask = null;
                    Stats.doSwEventStatistics("comment_submit",
                            CommunityLogUtil.getPostStyle(image, audio, content),
                            String.valueOf(mData.id), mData.style,
                            mData.url,
                            mData.media,
                            mData.getKeywordsStatsString(),
                            mData.channelId, "",
                            mData.shape, "", null);
                    Activity activity = getActivity();
                    if (activity != null) {
                        DictToast.show(activity, R.string.reply_success, Toast.LENGTH_SHORT);
                        // A floor above 0 is a reply to a comment and is answered through the
                        // stored JS message; the floor 0 that editComment defaults to counts as an
                        // article comment.
                        if (mReplyFloor > 0) {
                            if (mReplyMessage != null) {
                                JsonObject messageContent = JsonUtils.makeOkJsonObject();
                                messageContent.addProperty("user", mReplyTo);
                                messageContent.addProperty("floor", mReplyFloor);
                                messageContent.addProperty("content", content);
                                responseReplyMessage(mReplyMessage, messageContent);
                                onReplySucceed();
                            }
                        } else {
                            // 评论文章
                            commentArticle(content);
                            onReplySucceed();
                        }
                    }
                }

                @Override
                public void onFail(String msg) {
                    mReplyTask = null;
                    Activity activity = getActivity();
                    if (activity != null) {
                        // The server's message is shown when present, otherwise a generic failure
                        // text.
                        if (!TextUtils.isEmpty(msg)) {
                            DictToast.show(activity, msg);
                        } else {
                            DictToast.show(activity, R.string.reply_fail);
                        }
                    }
                }

                @Override
                public void onCancel() {
                    mReplyTask = null;
                }
            });
            mReplyTask.execute();
        }
    }

    /**
     * Called from the JS bridge through PageInfoListener; these values are used by the next reply.
     */
    public void configComment(String item, String product, String url) {
        mReplyItem = item;
        mReplyProduct = product;
        mReplyUrl = url;
    }

    /**
     * Does nothing when the reply view is already minimized.
     */
    public void minimizeReplyView() {
        if (mReplyView.getDisplayStatus() != 1) {
            mReplyView.minimize();
        }
    }

    /**
     * Creates one bridge manager and handler per web view, each with its own JsApi. The content
     * handler overrides image preview so purchase items open the viewer in locked mode. Both web
     * views then get the same settings, cookies, the "dict" JS interface and a visibility helper,
     * and the content client also triggers rendering when its page finishes.
     */
    private void initWeb() {
        mContentYdkManager = new DictYDKManager(getActivity().getApplicationContext(), new JsApi(this), mContentWebView);
        mContentYdkHandler = new DictYDKHandler(this, mContentYdkManager) {
            @Override
            public boolean previewImage(ImageInfo info) {
                // The handler holds its fragment weakly, so a fragment that is gone skips the
                // preview while the call still reports it as handled.
                VideoRecommendFragment fragment = (VideoRecommendFragment) mAttach.get();
                if (fragment != null) {
                    Activity activity = fragment.getActivity();
                    if (activity != null) {
                        InfolineElement data = fragment.mData;
                        boolean needPurchase = data != null && InfolineUtil.isPurchaseItem(data);

                        // overrides super method to consider if video locked
                        ImagePagerActivity.startActivity(activity, info.getCurrent(), info.getUrls(), needPurchase);
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
                return true;
            }
        };
        mContentYdkManager.setHandlerCallback(mContentYdkHandler);
        mCommentYdkManager = new DictYDKManager(getActivity().getApplicationContext(), new JsApi(this), mCommentWebView);
        mCommentYdkHandler = new DictYDKHandler(this, mCommentYdkManager);
        mCommentYdkManager.setHandlerCallback(mCommentYdkHandler);

        setWebSettings(mCommentWebView);
        setWebSettings(mContentWebView);
        resetCookie();

        addWebViewTransJSInterface(mCommentWebView);
        addWebViewTransJSInterface(mContentWebView);
        mContentVisibilityChangeUtil = new VisibilityChangeUtil(mContentYdkManager, mContentWebView);
        mCommentVisibilityChangeUtil = new VisibilityChangeUtil(mCommentYdkManager, mCommentWebView);
        mContentWebView.setLayerType(View.LAYER_TYPE_NONE, null);
        mCommentWebView.setLayerType(View.LAYER_TYPE_NONE, null);
        mContentWebViewClient = new ContentWebViewClient(this, mContentVisibilityChangeUtil);
        mContentWebView.setWebViewClient(mContentWebViewClient);
        mCommentWebView.setWebViewClient(new CommentWebViewClient(this, mCommentVisibilityChangeUtil));
    }

    /**
     * JavaScript and DOM storage are needed by the local HTML templates and the bridge; zoom is
     * off and the page is fitted to the view width.
     */
    protected void setWebSettings(WebView webView) {
        if (webView != null) {
            final WebSettings webSettings = webView.getSettings();
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setSupportZoom(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
        }
    }

    /**
     * Each call replaces mTransInterface, so after initWeb the field holds the content web view's
     * interface.
     */
    protected void addWebViewTransJSInterface(WebView webView) {
        if (webView != null) {
            mTransInterface = new TransJsInterface(webView);
            mTransInterface.setContext(getActivity());
            webView.addJavascriptInterface(mTransInterface, "dict");
        }

    }

    protected TransJsInterface mTransInterface = null;

    /**
     * Stores the item and, once views exist, shows its title and like count, sets the like icon
     * level to 1 if already liked, hides the article, loads both pages, resets both finished flags
     * and refetches. When no view exists yet, only mData is stored and onInit applies it later.
     */
    private void setData(InfolineElement data) {
        mData = data;
        if (getView() != null) {
            mTitle.setText(data.title);
            mLike.getCompoundDrawables()[0].setLevel(InfolineUtil.isLiked(mData.id) ? 1 : 0);
            mLike.setText(String.valueOf(data.like));

            mWebController.setChecked(false);
            mContentWebView.loadUrl(buildContentLocalUrl(mData));
            mCommentWebView.loadUrl(buildCommentLocalUrl(mData));
            mSubDataFinished = false;
            mPageDataFinished = false;
            refreshData();

            InfolineUtil.isPurchaseItem(data);
            if (mFlowFavoriteManager != null) {
                mFlowFavoriteManager.checkFavorite(String.valueOf(mData.id), mData.url);
            }
        }
    }

    /**
     * Dispatches the mask, source and like views, which all use this fragment as their click
     * listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mask_view:
                EventBus.getDefault().post(new OnMaskViewClick());
                break;

            // Opens the column only when page data supplied a style; setupPageData registers this
            // listener only in that case.
            case R.id.source:
                Activity activity = getActivity();
                if (activity != null && !TextUtils.isEmpty(mStyle)) {
                    ColumnActivity.open(activity, mStyle, "video_detail", "video_detail");
                    Stats.doStatistics(new Stats.Builder()
                            .put("action", "go_column")
                            .put("style", mStyle)
                            .put("from", "video_detail")
                            .put("beginfrom", "video_detail")
                            .build());
                }
                break;

            case R.id.like:
                doLike("video_recommend");
                break;

            default:
                break;
        }
    }

    /**
     * A null list means the fetch failed and shows the error view; an empty list is a success that
     * hides the whole recommendation section. The adapter update is synchronized with the logging
     * thread, which reads the adapter.
     */
    private void setupSubData(List<JSONObject> data) {
        if (data != null) {
            mSubDataFinished = true;
            int visibility = data.size() > 0 ? View.VISIBLE : View.GONE;

            mRecommendLine.setVisibility(visibility);
            mRecommendTitle.setVisibility(visibility);
            mListView.setVisibility(visibility);

            synchronized (this) {
                mAdapter.setItems(data);
            }

            // 恢复自动播放下一个
            resumePlayNext();
            // reset the scrollview top if loading comment before succeed.
            mScrollView.smoothScrollTo(0, 0);
            showContentIfReady();
        } else {
            showFail();
        }
    }

    /**
     * Loading replaces the content; the reply view is kept invisible rather than gone.
     */
    private void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
        mContentContainer.setVisibility(View.GONE);
        mReplyView.setVisibility(View.INVISIBLE);
        mNoNetworkWidget.setVisibility(View.GONE);

    }

    /**
     * Runs only when both fetches have finished. A one-shot layout listener waits until the list
     * has children and is shown, then logs the initial visible items one second later through
     * onScroll.
     */
    private void showContentIfReady() {
        if (mSubDataFinished && mPageDataFinished) {
            // setup subdata's listview's relative children's view, reset firstView of listView
            mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mListView.getChildCount() > 0 && mListView.isShown()) {
                        mListView.updateVisiblePosition();
                        final int first = mListView.getFirstVisiblePosition();
                        final int last = mListView.getLastVisiblePosition();

                        mListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        mListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The count passed is last minus first, so first 0 and last 3 give
                                // a count of 3.
                                onScroll(mListView, first, last - first, mListView.getChildCount());
                            }
                        }, 1000);
                    }
                }
            });
            // Clears any draft and shows the content, the reply bar and hides the error view.
            mReplyView.clean();
            mLoading.setVisibility(View.GONE);
            mContentContainer.setVisibility(View.VISIBLE);
            mReplyView.setVisibility(View.VISIBLE);
            mNoNetworkWidget.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the no-network view with its reload button; called when either fetch returns nothing
     * usable.
     */
    private void showFail() {
        mNoNetworkWidget.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);
        mContentContainer.setVisibility(View.GONE);
        mReplyView.setVisibility(View.INVISIBLE);
    }

    /**
     * Null data or invalid JSON ends in showFail. On success the exposure log is reset, the source
     * line is built, the like and comment counts are updated and the JSON is queued for rendering
     * into the article page.
     */
    private void setupPageData(String data) {
        if (data != null) {
            try {
                cleanLogStatus();
                JSONObject object = new JSONObject(data);
                mPageDataFinished = true;
                JSONObject style = object.optJSONObject("style");
                mStyle = style != null ? style.optString("style") : null;
                if (!TextUtils.isEmpty(mStyle)) {
                    String type = style.optString("type");
                    String label = Util.getString(R.string.video_column);
                    // The label stays in its normal color and the type is colored: a 4-character
                    // label plus a 3-character type colors characters 4 to 7.
                    SpannableString spannableString = new SpannableString(label + type);
                    spannableString.setSpan(new ForegroundColorSpan(Util.getApplicationResources()
                                    .getColor(R.color.B1)), label.length(), spannableString.length(),
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    mSource.setText(spannableString);
                    mSource.setVisibility(View.VISIBLE);
                    mSource.setOnClickListener(this);
                } else {
                    // Without a column style, the source comes from meta.source; a missing source
                    // hides the line but keeps its space, and the click listener is removed.
                    String source = null;
                    JSONObject meta = object.optJSONObject("meta");
                    if (meta != null) {
                        source = meta.optString("source");
                    }

                    if (!TextUtils.isEmpty(source)) {
                        mSource.setText(Util.getString(R.string.video_source) + source);
                        mSource.setVisibility(View.VISIBLE);
                    } else {
                        mSource.setVisibility(View.INVISIBLE);
                    }
                    mSource.setOnClickListener(null);
                }

                mLike.setText(object.optInt("like") + "");
                if (mPageInfoListener != null) {
                    int comment = object.optInt("comment");
                    mPageInfoListener.setCommentNum(comment);
                }

                // Stored first so the render can also happen later, when the article page finishes
                // loading or the fragment resumes.
                mDataTobeRender = data;
                renderDataToWebView();

                showContentIfReady();
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        showFail();
    }

    /**
     * Synchronized so two callers cannot take the same pending data. It waits for the content page
     * to finish and for pending data, then clears the field. Items with showArticle show the
     * article and render at once; others hide it and render after 300 ms.
     */
    private synchronized void renderDataToWebView() {
        if (mContentWebViewClient.isOnPageFinished() && mDataTobeRender != null) {
            final String renderData = mDataTobeRender;
            mDataTobeRender = null;
            long delay = 300;
            if (mData.showArticle) {
                mWebController.setChecked(true);
                delay = 0;
            } else {
                mWebController.setChecked(false);
            }

            mReplyView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // When the bridge does not offer checkJsApi yet, the data is put back for the
                    // next onPageFinished or onResume.
                    if (mContentYdkManager.contains("checkJsApi")) {
                        mContentYdkManager.renderData(renderData);
                    } else {
                        // if false, will retry onPageFinished
                        mDataTobeRender = renderData;
                        // While resumed, this re-enters renderDataToWebView, which posts another
                        // attempt, so the check repeats until the bridge is ready.
                        if (mEnableRetryRender) {
                            renderDataToWebView();
                        }
                    }
                }
            }, delay);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rendering is allowed again and any data that waited while paused is tried at once.
        mEnableRetryRender = true;
        renderDataToWebView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the render retries while paused; pending data stays in mDataTobeRender.
        mEnableRetryRender = false;
    }

    private static class JsApi {
        private WeakReference<VideoRecommendFragment> mFragmentRef;

        public JsApi(VideoRecommendFragment fragment) {
            mFragmentRef = new WeakReference<VideoRecommendFragment>(fragment);
        }

        public PageInfoListener getPageInfoListener() {
            VideoRecommendFragment fragment = mFragmentRef.get();
            return fragment != null ? fragment.mPageInfoListener : null;
        }


        /**
         * Reads the target user and floor (0 when absent) and keeps the message itself, which is
         * only answered after the reply succeeds.
         */
        @JsBridgeInterface
        public BaseJsHandler editComment() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message message) {
                    PageInfoListener l = getPageInfoListener();
                    if (l != null) {
                        String replyTo = YDKMsgUtils.optString(message, "user", null);
                        int replyFloor = YDKMsgUtils.optInt(message, "floor", 0);
                        l.editComment(replyTo, replyFloor, message);
                    }
                }
            };
        }

        /**
         * Stores the count in the fragment even without a listener, so the next successful reply
         * counts up from it, and always answers the page with OK.
         */
        @JsBridgeInterface
        public BaseJsHandler setCommentNum() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message message) {
                    int count = YDKMsgUtils.optInt(message, "counts", 0);
                    PageInfoListener l = getPageInfoListener();
                    VideoRecommendFragment fragment = mFragmentRef.get();
                    if (fragment != null) {
                        fragment.mCommentCount = count;
                    }
                    if (l != null) {
                        l.setCommentNum(count);
                    }
                    mYdkManager.response(message, JsonUtils.makeOkJsonObject());
                }
            };
        }

        /**
         * The page is answered with OK whether or not a listener handles the request.
         */
        @JsBridgeInterface
        public BaseJsHandler commentToolbar() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message message) {
                    PageInfoListener l = getPageInfoListener();
                    if (l != null) {
                        boolean hidden = YDKMsgUtils.optBoolean(message, "hidden", false);
                        l.commentToolbar(hidden);
                    }
                    mYdkManager.response(message, JsonUtils.makeOkJsonObject());
                }
            };
        }

        /**
         * Product defaults to "sw" and the reply URL to a fixed endpoint when the page omits them;
         * the page is answered with OK either way.
         */
        @JsBridgeInterface
        public BaseJsHandler configComment() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message message) {
                    PageInfoListener l = getPageInfoListener();
                    if (l != null) {
                        String replyItem = YDKMsgUtils.optString(message, "item", null);
                        String replyProduct = YDKMsgUtils.optString(message, "product", "sw");
                        String replyUrl = YDKMsgUtils.optString(message, "url","http://study.example/pinglun/add");
                        l.configComment(replyItem, replyProduct, replyUrl);
                    }

                    mYdkManager.response(message, JsonUtils.makeOkJsonObject());
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler playVideo() {
            // PlayVideoHandler turns the message into an item, which is forwarded to the listener.
            return new PlayVideoHandler() {
                @Override
                public void playVideo(InfolineElement data) {
                    PageInfoListener l = getPageInfoListener();
                    if (l != null) {
                        l.playVideo(data);
                    }
                }
            };
        }

    }


    /**
     * Callbacks from the page scripts to the fragment; the default implementation is built in
     * onInitControls.
     */
    interface PageInfoListener {
        void setCommentNum(int num);

        void configComment(String item, String product, String url);

        void playVideo(InfolineElement data);

        void editComment(String replyTo, int replyFloor, Message replyMsg);

        void commentToolbar(boolean hidden);
    }

    /**
     * Used for the comment page and, through ContentWebViewClient, for the article page. It tracks
     * whether the page has finished loading, tells the visibility helper about page start and
     * finish, and schedules the jump to the comments after each finish.
     */
    private class CommentWebViewClient extends TransJSWebViewClient {

        private boolean mOnPageFinished;
        private VisibilityChangeUtil mVisibilityChangeUtil;
        protected WeakReference<Fragment> mFragment;

        CommentWebViewClient(Fragment fragment, VisibilityChangeUtil util) {
            mVisibilityChangeUtil = util;
            mFragment = new WeakReference<Fragment>(fragment);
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
            Fragment fragment = mFragment.get();
            if (fragment != null) {
                mVisibilityChangeUtil.onPageFinished(fragment.getUserVisibleHint());
            }
            VideoRecommendFragment.this.autoGotoComment(view);
        }

        public boolean isOnPageFinished() {
            return mOnPageFinished;
        }

        /**
         * Blacklisted URLs are blocked. After the page has finished, links go through the full
         * interceptor, are logged by their type and are consumed except when unhandled. Before
         * that, app scheme URLs are opened by the app and all others load normally.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (DictSetting.isGooglePlayBlackList(url)) {
                return true;
            } else if (mOnPageFinished) {
                Interceptor.Type type = DictIntercepters.get(DictIntercepters.TYPE.FULL).intercept(view, url, "from_infoline");
                switch (type) {
                    case SW:
                    case INTERNAL:
                    case EXTERNAL:
                        Stats.doEventNewStatistics("index",
                                "index_detail",
                                null,
                                "related",
                                url,
                                null,
                                null,
                                null,
                                0L,
                                null);
                        Stats.doOnlineEventNewStatistics("index",
                                "online_index_detail",
                                null,
                                "related",
                                url,
                                null,
                                null,
                                null,
                                0L,
                                null);
                        Stats.doSwPageViewStatistics(url, "related", "", null, null, 0L);
                        break;
                    case BAIKE:
                        String key = UrlUtils.extractBaikeSearchKey(url);
                        Stats.doActionStatistics("wiki_query", key, "word_of_article");
                        break;
                    case UNHANDLED:
                        return super.shouldOverrideUrlLoading(view, url);
                    default:
                        break;
                }
                return true;
            } else {
                if (UrlUtils.openAppSchemaUrl(view.getContext(), url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

        }
    }

    /**
     * Shares the comment client's behavior and also renders the pending page data each time the
     * article page finishes.
     */
    private class ContentWebViewClient extends CommentWebViewClient {

        ContentWebViewClient(VideoRecommendFragment fragment, VisibilityChangeUtil util) {
            super(fragment, util);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            VideoRecommendFragment f = (VideoRecommendFragment) mFragment.get();
            if (f != null) {
                f.renderDataToWebView();
            }
        }
    }

    /**
     * Fetches videos recommended after the given item. The style and id are copied at
     * construction, so later changes to the fragment's item do not affect a running task.
     */
    private static class GetSubDataTask extends UserTask<Void, Void, ArrayList<JSONObject>> {
        final SimpleDateFormat requestDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        private NetworkTasks.GetStringTask task;
        private WeakReference<VideoRecommendFragment> mReference;
        private Exception exception;
        private String style;
        private long id;

        public GetSubDataTask(VideoRecommendFragment fragment,
                              InfolineElement item) {
            mReference = new WeakReference<VideoRecommendFragment>(fragment);
            style = item.style;
            id = item.id;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Also cancels the network request that may be running.
         */
        @Override
        public void onCancelled() {
            if (task != null) {
                task.cancel();
            }
            super.onCancelled();
        }

        /**
         * An empty response or any exception returns null, which the fragment shows as failure. An
         * empty JSON array returns an empty list, and an entry that is not an object is added as
         * null.
         */
        @Override
        public ArrayList<JSONObject> doInBackground(Void... params) {
            task = new NetworkTasks.GetStringTask(getUrl());
            ArrayList<JSONObject> resultList = new ArrayList<JSONObject>();
            try {
                String result = task.execute();
                if (TextUtils.isEmpty(result)) {
                    resultList = null;
                } else {
                    JSONArray dateJsonArray = new JSONArray(result);
                    if (dateJsonArray != null && dateJsonArray.length() > 0) {
                        for (int i = 0; i < dateJsonArray.length(); ++i) {
                            JSONObject value = dateJsonArray.optJSONObject(i);
                            resultList.add(value);
                        }
                    }
                }
            } catch (Exception e) {
                exception = e;
                resultList = null;
            }
            return resultList;
        }

        private void showToast(int resId) {
            Fragment fragment = mReference.get();
            FragmentActivity activity = null;
            if (fragment != null) {
                activity = fragment.getActivity();
            }
            if (activity != null) {
                DictToast.show(activity, resId);
            }
        }

        /**
         * The result is handed over and the task field cleared, so refreshData may start a new
         * fetch; a fragment that is gone is left alone.
         */
        public void onPostExecute(ArrayList<JSONObject> jsonObjects) {
            super.onPostExecute(jsonObjects);
            VideoRecommendFragment fragment = mReference.get();
            if (fragment != null) {
                fragment.setupSubData(jsonObjects);
                fragment.mGetSubDataTask = null;
            }
        }

        /**
         * Query is built from the current item id as lastId, its style and the video category.
         */
        private String getUrl() {
            YDUrl.Builder builder = new YDUrl.Builder();
            builder.setUrl(DictSetting.INDEX_RECOMMEND);
            builder.addParam("lastId", String.valueOf(id));
            builder.addParam("style", style);
            builder.addParam("category", "video");
            return builder.build().toUrlString(true);
        }
    }

    /**
     * Fetches the item's page as native data by adding showmethod=native to its URL; any failure
     * returns null, which ends in showFail.
     */
    private static class GetPageDataTask extends UserTask<Void, String, String> {
        private WeakReference<VideoRecommendFragment> mRef;
        private InfolineElement mData;

        public GetPageDataTask(VideoRecommendFragment fragment,
                               InfolineElement data) {
            mData = data;
            mRef = new WeakReference<VideoRecommendFragment>(fragment);
        }

        @Override
        public String doInBackground(Void... params) {
            String response = null;
            String url = new YDUrl.Builder(mData.url).addEncodedParam("showmethod", "native").build().toUrlString(true);
            NetworkTasks.GetStringTask task = new NetworkTasks.GetStringTask(url);
            try {
                response = task.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        public void onPostExecute(String result) {
            VideoRecommendFragment fragment = mRef.get();
            if (fragment != null) {
                fragment.setupPageData(result);
                fragment.mGetPageDataTask = null;
            }
        }
    }

    public interface OnItemClickListener {
        void onClick(int index, InfolineElement data);
    }

    /**
     * Puts the item and gotoComment into the arguments and attaches web options built from the
     * content URL, with the trans JS injection flag set.
     */
    public static VideoRecommendFragment newInstance(InfolineElement data, boolean gotoComment) {
        VideoRecommendFragment fragment = new VideoRecommendFragment();
        Bundle args = new Bundle();
        WebFactory.Options options = new WebFactory.Options(buildContentLocalUrl(data));
        options.hasInjectTransJS = true;
        args.putSerializable("data", data);
        args.putBoolean("gotoComment", gotoComment);
        fragment.setArguments(args);
        WebAppAgent.setOptionToFragment(fragment, options);
        return fragment;
    }

    /**
     * Delayed by 800 ms after a page finishes, then scrolls as if the comment count had been
     * tapped.
     */
    private void autoGotoComment(final View view) {
        if (gotoComment) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mOnSwActionListener.onCommentNumClick();
                }
            }, 800);
        }
    }

    /**
     * Same rule as buildCommentLocalUrl but points to the local article.html template.
     */
    private static String buildContentLocalUrl(InfolineElement data) {
        String pid = UrlUtils.getPaperPid(data.url);
        String serverName = UrlUtils.getPaperServerName(data.url);
        String srcStyle = data.style;
        YDUrl.Builder urlBuilder;
        if (data.url.startsWith("http://study.example/zx/m/")
                || data.url.startsWith("http://study.example/zx/mnew/")
                || data.url.startsWith("http://study.example/sw/m/")) {
            String baseUrl = String.format("file://%s/sw/webview/article.html",
                    ResourceManager.getInstance().getResourceDir());
            urlBuilder = new YDUrl.Builder(baseUrl)
                    .addEncodedParam("pid", pid)
                    .addEncodedParam("server", serverName)
                    .addEncodedParam("baseUrl", data.url)
                    .addParam("style", srcStyle)
                    .addParam("infoId", "" + data.id);
        } else {
            // 不能识别的mobiapi的，统一用webapp加载
            urlBuilder = new YDUrl.Builder(data.url);
        }
        return urlBuilder.build().toUrlString(false);
    }

    protected DictYDKHandler mContentYdkHandler;
    protected DictYDKHandler mCommentYdkHandler;
    protected DictYDKManager mContentYdkManager;
    protected VisibilityChangeUtil mContentVisibilityChangeUtil;
    protected VisibilityChangeUtil mCommentVisibilityChangeUtil;
    protected DictYDKManager mCommentYdkManager;

    /**
     * Shows loading while anything is missing and starts only the fetches that are unfinished and
     * not already running. For example, with page data done and recommendations failed, only
     * GetSubDataTask runs again.
     */
    public void refreshData() {
        if (!mSubDataFinished || !mPageDataFinished) {
            showLoading();
        }

        if (!mSubDataFinished && mGetSubDataTask == null) {
            mGetSubDataTask = new GetSubDataTask(this, mData);
            mGetSubDataTask.execute();
        }

        if (!mPageDataFinished && mGetPageDataTask == null) {
            mGetPageDataTask = new GetPageDataTask(this, mData);
            mGetPageDataTask.execute();
        }

        showContentIfReady();
    }

    /**
     * The first recommended item is played next.
     */
    public InfolineElement getNext() {
        return mAdapter.getItem(0);
    }

    /**
     * Prefers share data supplied by the article page; without it, the item's own URL, title,
     * summary and image are shared and a share-button statistic is logged.
     */
    public void requestShare(String location) {
        mShareLocation = location;
        ShareInfo shareInfo = mContentYdkHandler.getShareData();
        if (shareInfo != null) {
            ShareActivity.startActivityForResult(this,
                    shareInfo.getLink(), shareInfo.getTitle(), shareInfo.getDesc(),
                    shareInfo.getImgUrl(), shareInfo.getType(), getActivity().getRequestedOrientation());
        } else {
            ShareActivity.startActivityForResult(this,
                    mData.url, mData.title, mData.summary,
                    mData.getItemImage(), null,
                    getActivity().getRequestedOrientation());

            Stats.doStatistics(new Stats.Builder()
                    .put("action", "sw_share_button")
                    .put("location", location)
                    .put("infoid", String.valueOf(mData.id))
                    .put("style", mData.style)
                    .put("base_url", mData.url)
                    .build());
        }
    }

    /**
     * The article page returns the note data asynchronously; the save is posted to the web view so
     * it runs on the UI thread. The statistic is logged at once, whatever the page returns.
     */
    public void saveToYNote() {
        mContentYdkManager.getYnoteData(new ResponseCallback() {
            @Override
            public void onCallback(JsonObject jsonObject) {
                if (jsonObject != null) {
                    final JsonObject data = jsonObject.getAsJsonObject("data");
                    if (data != null) {
                        mContentWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                saveToYNote(data);
                            }
                        });
                    }
                }
            }
        });
        Stats.doStatistics(new Stats.Builder()
                .put("action", "sw_savetonate")
                .put("infoid", String.valueOf(mData.id))
                .put("style", mData.style)
                .put("url", mData.url)
                .build());
    }

    /**
     * Strips the article HTML into the note body. When the item has a type, the title becomes type
     * plus space plus title, such as "A B", and the type also names the notebook.
     */
    private void saveToYNote(JsonObject jsonObject) {
        Activity activity = getActivity();
        if (activity != null && jsonObject != null) {
            String itemContent = com.youdao.common.JsonUtils.optString(jsonObject, "content", "");
            String itemTitle = com.youdao.common.JsonUtils.optString(jsonObject, "title", "");

            YNoteContent content = new YNoteContent();
            String html = YNoteContentCreator.stripArticle(itemContent);
            content.addObject(new YNoteHtmlTextContent(html));

            StringBuilder title;
            title = new StringBuilder(itemTitle);

            if (mData != null && mData.type != null) {
                title.setLength(0);
                title.append(mData.type);
                title.append(" ");
                title.append(itemTitle);
                content.setNoteBook(mData.type);
            }

            content.setTitle(title.toString());
            YNoteShareClient.create(activity, YNoteShareClient.DICT_USER_CODE)
                    .shareToYNote(content,
                            mData.style, TextUtils.equals("article", mData.style));
        }
    }

    /**
     * Acts only while the like icon shows not-liked (level 0). A logged-out user is sent to login
     * first; otherwise the like is logged and sent with the article pid, and a response with code
     * 0 updates the icon and count.
     */
    public void doLike(String location) {
        final Activity activity = getActivity();
        if (activity != null) {
            mLikeLocation = location;
            if (mLike.getCompoundDrawables()[0].getLevel() == 0) {
                if (!User.getInstance().isLogin()) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivityForResult(intent, REQUEST_LOGIN_FOR_LIKE);
                } else {
                    final String pid = UrlUtils.getPaperPid(mData.url);
                    Stats.doStatistics(new Stats.Builder()
                            .put("action", "sw_like")
                            .put("location", location)
                            .put("infoid", String.valueOf(mData.id))
                            .put("articleid", pid)
                            .put("style", mData.style)
                            .put("base_url", mData.url)
                            .build());

                    if (mDoLikeTask == null) {
                        mDoLikeTask = new UserTask<String, String, String>() {
                            public String doInBackground(String[] params) {
                                String s = null;
                                try {
                                    String url = new YDUrl.Builder("http://study.example/pinglun/act/update?product=sw&act=like&remove=false")
                                            .addEncodedParam("item", params[0]).build().toUrlString(true);
                                    NetworkTasks.GetStringTask task = new NetworkTasks.GetStringTask(url);
                                    s = task.execute();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return s;
                            }

                            @Override
                            public void onPostExecute(String result) {
                                boolean succeed = false;
                                if (result != null) {
                                    try {
                                        succeed = new JSONObject(result).optInt("code") == 0;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                if (succeed) {
                                    updateLikeStatus();
                                } else {
                                    Activity activity = getActivity();
                                    if (activity != null) {
                                        DictToast.show(activity, R.string.network_error);
                                    }
                                }
                                mDoLikeTask = null;
                            }
                        }.execute(pid);
                    }
                }
            }
        }

    }

    /**
     * Marks the item liked locally, sets the icon level to 1 and raises the shown count; text that
     * is not a number counts as 0, so it shows 1. Other screens learn of it through the
     * OnVideoLiked event.
     */
    private void updateLikeStatus() {
        Drawable drawable = mLike.getCompoundDrawables()[0];
        if (drawable.getLevel() == 0) {
            InfolineUtil.setLike(mData.id);
            drawable.setLevel(1);
            int currentLike = 0;
            try {
                currentLike = Integer.parseInt(mLike.getText().toString());
            } catch (NumberFormatException e) {
                // ignore
            }
            mLike.setText(String.valueOf(++currentLike));
            EventBus.getDefault().post(new OnVideoLiked(true, mData.id));
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    /**
     * Closes the duration record for the old item before switching, then opens one for the new
     * item if the fragment is visible.
     */
    public void updateData(InfolineElement item) {
        logDuration(false);
        setData(item);
        if (getUserVisibleHint()) {
            logDuration(true);
        }
    }

    /**
     * Back collapses an open reply view and is consumed; when already minimized it is left for the
     * caller.
     */
    public boolean onBackPressed() {
        boolean consumed = true;
        if (mReplyView.getDisplayStatus() != 1) {
            mReplyView.minimize();
        } else {
            consumed = false;
        }
        return consumed;
    }

    /**
     * Marks the range as changed when the first item or count differs from the last report, starts
     * the logger thread on first use and sends the range 500 ms later. On the call that starts the
     * thread, its handler may not exist yet, and no message is sent for that scroll.
     */
    @Override
    public void onScroll(DictQueryLinearListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        /* log shown info line or not. start */
        if (!shownInfoChanged && (firstItem != firstVisibleItem || shownItemNum != visibleItemCount)) {
            shownInfoChanged = true;
        }

        if (shownInfoChanged) {
            if (logInfolineShownThread == null) {
                logInfolineShownRunnable = new InfolineShownRunnable();
                logInfolineShownThread = new Thread(logInfolineShownRunnable);
                logInfolineShownThread.start();
            }

            firstItem = firstVisibleItem;
            shownItemNum = visibleItemCount;

            if (logInfolineShownRunnable != null && logInfolineShownRunnable.mHandler != null) {
                android.os.Message msg = logInfolineShownRunnable.mHandler.obtainMessage(0, firstVisibleItem, visibleItemCount);
                logInfolineShownRunnable.mHandler.sendMessageDelayed(msg, 500);
            }

        }
        /* log shown info line or not. end */
    }

    /**
     * Runs its own Looper. Message 1 quits it; any other message logs each item in the range arg1
     * to arg1 plus arg2 that was not in the previous shown set, then keeps only the current set.
     * For example, previous {5, 6} and visible 6, 7 logs 7 and leaves {6, 7}. The work is
     * synchronized on the fragment, as are the adapter update and cleanLogStatus.
     */
    private class InfolineShownRunnable implements Runnable {
        public Handler mHandler = null;

        @Override
        public void run() {
            Looper.prepare();
            mHandler = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);

                    if (msg.what == 1) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            Looper.myLooper().quitSafely();
                        } else {
                            Looper.myLooper().quit();
                        }
                    } else {
                        synchronized (VideoRecommendFragment.this) {
                        if (shownInfoChanged && mAdapter != null) {
                            if (shownInfo == null) {
                                shownInfo = new HashSet<>();
                            }

                            Set<Long> tmpSet = new HashSet<>(msg.arg2 + 1);

                            for (int i = 0; i < msg.arg2; ++i) {
                                InfolineElement infoData = mAdapter.getItem(msg.arg1 + i);
                                if (infoData != null) {
                                    Long infoId = Long.valueOf(infoData.id);
                                    tmpSet.add(infoId);
                                    if (!shownInfo.contains(infoId)) {
                                        Stats.doSwSubInfoShowStatistics(String.valueOf(msg.arg1 + i),
                                                String.valueOf(infoId),
                                                infoData.videourl,
                                                infoData.audioUrl,
                                                "video_recommend",
                                                infoData.style,
                                                infoData.url,
                                                infoData.media,
                                                infoData.getKeywordsStatsString(),
                                                infoData.channelId,
                                                "video_detail",
                                                InfolineUtil.getPaidStatsString(infoData));
                                    }
                                }
                            }
                            shownInfo.clear();
                            shownInfo = tmpSet;
                        }
                        // Cleared even when the adapter is missing, so the same range is not
                        // processed again until onScroll sees a change.
                        shownInfoChanged = false;
                        }
                    }
                }
            };
            Looper.loop();
        }
    }

    @Override
    public void onDestroy() {
        // Asks the logger thread to quit its Looper so the thread ends with the fragment.
        if (logInfolineShownRunnable != null && logInfolineShownRunnable.mHandler != null) {
            logInfolineShownRunnable.mHandler.sendEmptyMessage(1);
        }
        super.onDestroy();
    }

    /**
     * Called for each new page load; with the shown set emptied, every visible item is logged
     * again.
     */
    private synchronized void cleanLogStatus() {
        shownInfoChanged = true;
        firstItem = 0;
        shownItemNum = 0;
        if (shownInfo != null) {
            shownInfo.clear();
        }
    }
}
