/*
 * Plays a video in the top pane with a related content fragment below it. The video item comes
 * from the launching intent or from saved state. onInitControls picks the lower fragment by the
 * item's URL: a recommendation list, a community page or a daily web page. It wires that
 * fragment's callbacks into the shared IjkVideoWidget held by the video fragment. Playback starts
 * at once for the recommendation list, or after the page's first load finishes for the other two.
 * A lazily built reply bar handles comments, photo capture, gallery crop and a login retry through
 * onActivityResult. Lifecycle callbacks keep orientation, paused playing state and fullscreen
 * layout consistent.
 */
package com.youdao.dict.player.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.youdao.common.VideoUtils;
import com.youdao.community.context.CommunityContext;
import com.youdao.community.fragment.CommunityFragment;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.controller.FlowFavoriteManager;
import com.youdao.dict.fragment.DailyWebFragment;
import com.youdao.dict.fragment.PageFragment;
import com.youdao.dict.fragment.VideoRecommendFragment;
import com.youdao.dict.ijkplayer.VideoStack;
import com.youdao.dict.ijkplayer.media.IjkVideoWidget;
import com.youdao.dict.ijkplayer.meta.InfolineMeta;
import com.youdao.dict.ijkplayer.meta.VideoMetaData;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.activities.base.DictBaseActivity;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.webapp.OnPageFinishedListener;
import com.youdao.mdict.widgets.SwReplyView;
import com.youdao.mdict.ydk.PlayVideoHandler;
import com.youdao.publish.common.PublishUtils;
import com.youdao.publish.view.IImageSelectorActionListener;
import com.youdao.publish.view.IReplyListener;

import java.io.File;

/**
 * Implements the page-fragment comment and interaction callbacks and the player's fullscreen
 * listener, so the content fragment and the video widget both drive the reply bar and the layout
 * here.
 */
public class FlowHomeVideoActivity extends DictBaseActivity implements
                                        PageFragment.CommentInputListener,
                                        PageFragment.OnFragmentInteractionListener,
                                        IjkVideoWidget.FullscreenListener {
    /**
     * Request codes are matched in onActivityResult; each value is distinct so a result reaches
     * exactly one switch case.
     */
    public static final int REQUEST_CAMARA = 20001;
    public static final int REQUEST_GALLERY = 20002;
    public static final int REQUEST_CROP = 20003;
    public static final int REQUEST_LOGIN = 20004;

    /**
     * The runtime type of this fragment, fixed in onInitControls, decides which share, like, back,
     * reply and activity-result branches run.
     */
    private Fragment mContentFragment;

    /**
     * mData is the item the page currently shows; it changes when the player moves to another
     * video or a recommendation is clicked.
     */
    private InfolineElement mData;
    /**
     * mVideoData is what the player currently holds; playVideo compares its videourl so that
     * asking for the same video resumes instead of reloading.
     */
    private InfolineElement mVideoData;

    private File mImageTemp;
    private File mImageSave;
    private IReplyListener mReplyListener;
    private String mReply;

    private SwReplyView mReplyView;
    private FlowFavoriteManager mFlowFavoriteManager;
    /**
     * Consumed once by starPlay: the first start seeks to stored history, then the flag is
     * cleared.
     */
    private boolean mLoadProgress;
    private boolean mIsGoTOComment;
    /**
     * Boxed so that null means no orientation has been recorded; set in onPause, reapplied in
     * onResume and saved across recreation.
     */
    private Integer orientation;
    @ViewId(R.id.video_view)
    private View mVideoContainer;
    @ViewId(R.id.content_view)
    private View mContentContainer;
    @ViewId(R.id.root_view)
    private RelativeLayout mRootView;
    /**
     * Height of the video container before going fullscreen, restored when fullscreen ends.
     */
    private int mCacheHeight;
    private com.youdao.dict.fragment.VideoFragment mVideoFragment;

    @Override
    protected void onReadIntent(Bundle savedInstanceState) {
        // Saved state wins over the intent, so a recreated activity reopens the item last shown,
        // which may differ from the one it was launched with.
        Bundle bundle = null;
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        } else {
            bundle = getIntent().getExtras();
        }

        mData = (InfolineElement) bundle.getSerializable("data");
        mLoadProgress = bundle.getBoolean("loadProgress");
        // onSaveInstanceState does not write this key, so after recreation it reads as false.
        mIsGoTOComment = bundle.getBoolean("isGoToComment", false);
        // A missing key yields null, so onResume leaves the requested orientation alone.
        orientation = bundle.containsKey("orientation")?bundle.getInt("orientation"):null;
    }

    @Override
    protected void onInitControls() {
        // The widget is built and configured here and handed to the fragment before any fragment
        // transaction, so getVideoWidget returns it right away.
        mVideoFragment = new com.youdao.dict.fragment.VideoFragment();
        IjkVideoWidget videoWidget = new IjkVideoWidget(this);
        mVideoFragment.setVideoWidget(videoWidget);
        videoWidget.setMaskViewFitCenter();
        videoWidget.enableShowingDetail(false);
        videoWidget.enableShowingCollapse(false);
        videoWidget.enableShowingBack(true);
        videoWidget.removeProgressAfterExit(false);
        videoWidget.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getVideoWidget() != null) {
                    getVideoWidget().stopPlay(true);
                }
                finish();
            }
        });
        // Starts equal to mData, so a later playVideo call for the same video URL only resumes.
        mVideoData = mData;
        videoWidget.setContent(InfolineMeta.create(mData) , null,"youtube");
        // The first matching URL check chooses the content fragment: recommendation list, then
        // community page, otherwise daily web page.
        if (UrlUtils.isSeeTheWorld(mData.url)) {
            final VideoRecommendFragment webContent = VideoRecommendFragment.newInstance(mData,mIsGoTOComment);
            mContentFragment = webContent;
            // When the player itself switches video (auto or manual next), mData and mVideoData
            // follow it, the list is refreshed and the view is logged as video_auto_next or
            // video_next.
            getVideoWidget().setOnPlayChangedListener(new IjkVideoWidget.OnPlayChangedListener() {
                @Override
                public void onChange(VideoMetaData from, VideoMetaData to, boolean auto) {
                    if (mContentFragment instanceof VideoRecommendFragment) {

                        if (to instanceof InfolineMeta) {
                            mData = ((InfolineMeta) to).getInfolineElement();
                            mVideoData = mData;
                            ((VideoRecommendFragment) mContentFragment).updateData(mData);
                            VideoUtils.logVideoPV(null , mData , "youtube" , auto ? "video_auto_next" : "video_next" , "video_detail");
                        }
                    }
                }
            });
            // Before replacing the item, the current one is pushed onto VideoStack; the player is
            // then stopped without resetting its UI, loaded with the new item and started, and the
            // list position is logged as text.
            webContent.setOnItemClickListener(new VideoRecommendFragment.OnItemClickListener() {
                @Override
                public void onClick(int position, InfolineElement data) {
                    if (getVideoWidget() != null) {
                        if (mData != null) {
                            VideoStack.getInstance().push(InfolineMeta.create(mData));
                        }
                        mData = data;
                        mVideoData = data;
                        getVideoWidget().stopPlayWithoutChangeUi(true);
                        getVideoWidget().setContent(InfolineMeta.create(data) , null , "youtube");
                        getVideoWidget().startPlay();
                        VideoUtils.logVideoPV(position + "", data, "youtube" , "video_recommend", "video_detail");

                        webContent.updateData(data);
                    }
                }
            });

            // Play requests from the list go through playVideo with no callback.
            webContent.setOnVideoPlayListener(new VideoRecommendFragment.OnPlayVideoListener() {
                @Override
                public void onPlay(InfolineElement item) {
                    playVideo(item , null);
                }
            });
        } else if (CommunityContext.isCommunityUrl(mData.url)) {
            final CommunityFragment webContent = new CommunityFragment();
            String url = mData.url;

            // Online community URLs are converted to local web URLs before they are handed to the
            // fragment.
            if (CommunityContext.isOnlineCommunityUrl(url)) {
                url = CommunityContext.convertToLocalWebUrl(url);
            }
            CommunityContext.getInstance().setSource("from_infoline");

            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            webContent.setArguments(bundle);
            // The listener sits on the application-wide community adapter; it removes itself on
            // the first call so playback starts once, and onPause also clears it.
            DictApplication.getInstance().getCommunityAdapter().setOnPageFinishedListener(new OnPageFinishedListener() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    DictApplication.getInstance().getCommunityAdapter().setOnPageFinishedListener(null);
                    // Posting defers the start until after the current callback; the isFinishing
                    // check keeps a leaving activity from starting playback.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                starPlay();
                            }
                        }
                    });

                }
            });
            mContentFragment = webContent;
        } else {
            // The fragment receives the item's string form as its argument.
            final DailyWebFragment webContent = DailyWebFragment.newInstance(mData.toString());
            mContentFragment = webContent;
            webContent.setPlayVideoHandler(new PlayVideoHandler() {
                @Override
                public void playVideo(InfolineElement data) {
                    FlowHomeVideoActivity.this.playVideo(data , null);
                }
            });
            // Same one-shot pattern as the community branch: clear the listener, then post a start
            // unless finishing.
            webContent.setOnPageFinishedListener(new OnPageFinishedListener() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    webContent.setOnPageFinishedListener(null);
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                starPlay();
                            }
                        }
                    });
                }
            });
        }

        // The top pane is sized from the screen width before the fragments are attached (see
        // getTopViewHeight).
        ViewGroup.LayoutParams videoParams = findViewById(R.id.video_view).getLayoutParams();
        videoParams.height = getTopViewHeight();
        findViewById(R.id.video_view).setLayoutParams(videoParams);

        // Both panes are replaced in a single transaction.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.video_view, mVideoFragment );
        ft.replace(R.id.content_view, mContentFragment );
        ft.commit();

        // Only the recommendation list forwards share and like from the player and starts playing
        // here; the other branches wait for their page load and clear those listeners.
        if (mContentFragment instanceof VideoRecommendFragment) {
            getVideoWidget().setOnShareClickListener(new IjkVideoWidget.OnShareClickListener() {
                @Override
                public void onShareClick(VideoMetaData data, String location) {
                    ((VideoRecommendFragment) mContentFragment).requestShare(location);
                }
            });
            getVideoWidget().setOnLikeClickListener(new IjkVideoWidget.OnLikeClickListener() {
                @Override
                public void onLikeClick(VideoMetaData data, String location) {
                    ((VideoRecommendFragment) mContentFragment).doLike(location);
                }
            });
            starPlay();
        } else {
            getVideoWidget().setOnShareClickListener(null);
            getVideoWidget().setOnLikeClickListener(null);
        }
        // Fullscreen changes reported by the widget arrive in toggleFullscreen.
        getVideoWidget().enableOrientationDetect();
        getVideoWidget().setFullScreenListener(this);
    }

    @Override
    protected void onInit() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // mData is saved as it is now, so recommendation clicks survive recreation; orientation is
        // written only once one has been recorded.
        super.onSaveInstanceState(outState);

        outState.putSerializable("data", mData);
        outState.putBoolean("loadProgress", mLoadProgress);
        if (orientation != null) {
            outState.putInt("orientation", orientation);
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_flow_home_video;
    }

    /**
     * Same as the four-argument form with isGoToComment false.
     */
    public static void startPlayVideo(Context context, InfolineElement item, boolean loadProgress) {
        startPlayVideo(context,item,loadProgress,false);
    }

    public static void startPlayVideo(Context context, InfolineElement item, boolean loadProgress,
                                       boolean isGoToComment) {
        Intent intent = new Intent(context, FlowHomeVideoActivity.class);
        intent.putExtra("data", item);
        intent.putExtra("loadProgress", loadProgress);
        intent.putExtra("isGoToComment",isGoToComment);

        // Starting an activity from a non-activity context on Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        if(!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * Built only once, pinned to the bottom of the root layout; later calls keep the existing view
     * and its draft.
     */
    private void initReplyView() {
        if (mReplyView == null) {
            mReplyView = new SwReplyView(this);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

            mRootView.addView(mReplyView, params);

            if (mReplyListener == null) {
                mReplyListener = new IReplyListener() {
                    @Override
                    public void doReply() {


                        PublishUtils.hideSoftInputMethod(FlowHomeVideoActivity.this, mReplyView.getCommentView());

                        // Without login the reply is parked; a successful REQUEST_LOGIN result
                        // calls doReply again.
                        if (!User.getInstance().isLogin()) {
                            Intent intent = new Intent(FlowHomeVideoActivity.this, LoginActivity.class);
                            startActivityForResult(intent, REQUEST_LOGIN);
                            return;
                        }

                        // An empty reply shows a toast and is not sent.
                        if (!mReplyView.hasContent(true)) {
                            Toast.makeText(FlowHomeVideoActivity.this,getResources().getString(R.string.reply_cannot_be_null),Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Only a PageFragment can receive the reply; other content types ignore
                        // it.
                        if (mContentFragment instanceof PageFragment) {
                            ((PageFragment) mContentFragment).reply(
                                    mReplyView.getImage(),
                                    mReplyView.getAudio(),
                                    mReplyView.getAudioLength(),
                                    mReplyView.getComment());
                        }
                    }

                    @Override
                    public void onDisplayStatusChanged(int displayStatus) {
                    }
                };
            }
            mReplyView.setReplyListener(mReplyListener);

            //check image
            mReplyView.setImageSelectorActionListener(new IImageSelectorActionListener() {
                @Override
                public void onPhotoTake() {
                    PublishUtils.takePhoto(FlowHomeVideoActivity.this, Uri.fromFile(mImageTemp), REQUEST_CAMARA);
                }

                @Override
                public void onImageSelect() {
                    PublishUtils.selectImage(FlowHomeVideoActivity.this, REQUEST_GALLERY);
                }

                @Override
                public void onImageCancel() {
                    // Cancelling picks a fresh random file in the save directory, so the next crop
                    // does not write into the cancelled image's file.
                    mImageSave = new File(PublishUtils.getSavePath(FlowHomeVideoActivity.this), PublishUtils.getRandomFileName());
                    mReplyView.setImage(null);
                }
            });

            mReplyView.setOnSwActionListener(new SwReplyView.OnSwActionListener() {

                @Override
                public void onShareClick() {
                    if (mContentFragment instanceof PageFragment) {
                        ((PageFragment) mContentFragment).requestShare();

                        Stats.doStatistics(new Stats.Builder()
                                .put("action", "sw_share_button")
                                .put("location", "bottom")
                                .put("infoid", ((PageFragment) mContentFragment).getInfoId())
                                .put("style", ((PageFragment) mContentFragment).getStyle())
                                .put("base_url", ((PageFragment) mContentFragment).getOriginalUrl())
                                .build());
                    }
                }

                @Override
                public void onFavoriteClick(boolean isFavorite) {
                    if (mContentFragment instanceof PageFragment) {
                        mFlowFavoriteManager.clickFavorite(isFavorite ,
                                                            ((PageFragment) mContentFragment).getInfoId() ,
                                                            ((PageFragment) mContentFragment).getOriginalUrl());

                        Stats.doStatistics(new Stats.Builder()
                                .put("action", "sw_savetonate")
                                .put("infoid", ((PageFragment) mContentFragment).getInfoId())
                                .put("style", ((PageFragment) mContentFragment).getStyle())
                                .put("url", ((PageFragment) mContentFragment).getOriginalUrl())
                                .build());
                    }
                }
            });

            // Created after the reply view because it is bound to it; the favorite state is
            // queried only for a PageFragment.
            mFlowFavoriteManager = new FlowFavoriteManager(mReplyView);
            if (mContentFragment instanceof PageFragment) {
                mFlowFavoriteManager.checkFavorite(
                        ((PageFragment) mContentFragment).getInfoId(),
                        ((PageFragment) mContentFragment).getOriginalUrl());
            }
        }
    }

    /**
     * Delegates to the video fragment; callers check for null before using the result.
     */
    private IjkVideoWidget getVideoWidget() {
        return mVideoFragment.getVideoWidget();
    }

    /**
     * Example: launched with loadProgress true, the first start seeks to history; any later start,
     * such as from playVideo, plays from the beginning because the flag is already false.
     */
    private void starPlay() {
        if (getVideoWidget() != null) {
            getVideoWidget().startPlay();
            if (mLoadProgress) {
                getVideoWidget().updateByHistoryProgress();
            }
            mLoadProgress = false;
        }
    }

    private void minimizeReplyView() {
        if (mReplyView != null) {
            // display status 1 is left as it is
            if (mReplyView.getDisplayStatus() != 1) {
                mReplyView.minimize();

            }
        }
    }

    /**
     * The recommendation list receives every result and returns early, so the switch below serves
     * only the other content types.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mContentFragment instanceof VideoRecommendFragment) {
            mContentFragment.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMARA:
                    // The camera result is cropped from the temp file into the save file when
                    // external storage is writable; otherwise an error toast is shown.
                    if (PublishUtils.isExternalStorageWriteable()) {
                        PublishUtils.cropImage(this,
                                mImageTemp.getAbsolutePath(),
                                mImageSave.getAbsolutePath(),
                                REQUEST_CROP);
                    } else {
                        Toast.makeText(this, R.string.external_storage_err, Toast.LENGTH_LONG).show();
                    }
                    break;
                case REQUEST_GALLERY:
                    // A gallery result with no data URI is skipped.
                    if (data.getData() != null) {
                        PublishUtils.cropImage(this, data.getData(), mImageSave.getAbsolutePath(), REQUEST_CROP);
                    }
                    break;
                case REQUEST_CROP:
                    // The cropped image in mImageSave is attached to the reply.
                    mReplyView.setImage(mImageSave);
                    break;
                case REQUEST_LOGIN:
                    // After a successful login the parked reply is retried and the page fragment's
                    // cookie is reset.
                    boolean isLogin = User.getInstance().isLogin();
                    if (isLogin) {
                        if (mReplyListener != null) {
                            mReplyListener.doReply();
                        }
                        if (mContentFragment instanceof PageFragment) {
                            ((PageFragment) mContentFragment).resetCookie();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onFragmentInteraction(Fragment fragment, int what, Object obj) {
        // 2003 clears the reply target and shows the comment bar, 2006 minimizes the bar, and 2007
        // hides it when the object is true.
        switch (what) {
            case 2003:
                mReply = null;
                initReplyView();
                cleanReplyView();
                showCommentBar();
                break;
            case 2006:
                minimizeReplyView();
                break;
            case 2007:
                if ((Boolean) obj) {
                    mReplyView.hide();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showCommentInput(String replyTo, String floor) {
        // Ignored while the page reports its comment bar as hidden.
        if (mContentFragment instanceof PageFragment && ((PageFragment) mContentFragment).isCommentBarHidden()) {
            return;
        }

        initReplyView();
        // TextUtils.equals treats two nulls as equal; switching target from "a" to "b" clears the
        // draft, while reopening for "a" keeps it.
        boolean isReplyChanged = !TextUtils.equals(mReply, replyTo);

        mReply = replyTo;
        if (isReplyChanged) {
            cleanReplyView();
        }

        // Only a non-empty target gets the personalized hint; otherwise the article hint set by
        // cleanReplyView stays.
        if (!TextUtils.isEmpty(replyTo)) {
            mReplyView.getCommentView().setHint(DictApplication.getInstance().getString(R.string.sw_comment_reply_user_hint, replyTo));
        }
        mReplyView.showComment();
    }

    /**
     * Resets content and restores the hint for replying to the article.
     */
    private void cleanReplyView() {
        mReplyView.clean();
        mReplyView.getCommentView().setHint(R.string.sw_comment_reply_article_hint);
    }

    /**
     * Also forgets the reply target and collapses the bar.
     */
    private void cleanCommentInput() {
        mReply = null;
        cleanReplyView();
        mReplyView.minimize();
    }

    private void showCommentBar() {
        // typed input is kept and only minimized when the reply view has content
        boolean isReplyViewEmpty = !mReplyView.hasContent(true);

        // The page is reset to reply to the article only when no draft exists; a hidden comment
        // bar hides the reply view and stops here.
        Fragment fragment = mContentFragment;
        if (fragment instanceof PageFragment) {
            if (isReplyViewEmpty) {
                ((PageFragment) fragment).setReplyToArticle();
            }
            if (((PageFragment) fragment).isCommentBarHidden()) {
                mReplyView.hide();
                return;
            }
        }

        PublishUtils.hideSoftInputMethod(this, mReplyView.getCommentView());

        // An empty bar gets a full reset; a draft is kept and only minimized.
        if (isReplyViewEmpty) {
            cleanCommentInput();
        } else {
            mReplyView.minimize();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        if (orientation != null) {
            // Reapplies the orientation captured in onPause or restored from saved state.
            setRequestedOrientation(orientation);
        }

        if (getVideoWidget() != null) {

            // If playback was left through fullscreen, the status from VideoUtils picks the
            // action: 0 seeks to history, 1 plays next, 2 plays; the flag is then cleared.
            if(getVideoWidget().clickInFullSceen) {
                switch (VideoUtils.getFullScreenStatus()) {
                    case 0:
                        getVideoWidget().updateByHistoryProgress();
                        break;
                    case 1:
                        getVideoWidget().playNext(true);
                        break;
                    case 2:
                        getVideoWidget().play(true);
                        break;
                }
                getVideoWidget().clickInFullSceen= false;
            } else if (mPlayingBeforeOnPause) {
                mPlayingBeforeOnPause = false;
                getVideoWidget().play(false);
            }
            // The content fragment is marked visible again, matching the false set in onPause.
            mContentFragment.setUserVisibleHint(true);
            getVideoWidget().enableOrientationDetect();
        }
    }
    /**
     * Set in onPause and consumed by onResume.
     */
    private boolean mPlayingBeforeOnPause = false;
    @Override
    public void onPause() {
        if (getVideoWidget() != null) {
            // Recorded here so onResume and onSaveInstanceState can restore it.
            orientation = getRequestedOrientation();
            getVideoWidget().disableOrientationDetect();
            // Leaving through fullscreen also counts as playing, so playback is restored on
            // return.
            mPlayingBeforeOnPause = getVideoWidget().isStartPlay() || getVideoWidget().clickInFullSceen;
            getVideoWidget().pause();
            super.onPause();


            // Clears the community page-load listener so a load finishing in the background does
            // not start playback.
            DictApplication.getInstance().getCommunityAdapter().setOnPageFinishedListener(null);
            mContentFragment.setUserVisibleHint(false);
        }
    }

    /**
     * Changed only through toggleFullscreen.
     */
    private boolean mIsFullscreen = false;
    @Override
    public void onBackPressed() {
        if (getVideoWidget() != null) {
            boolean isHandled = false;
            // Back first leaves fullscreen, then lets the content fragment consume it; only if
            // neither does is the player stopped, VideoStack cleared and the activity closed.
            if (mIsFullscreen) {
                isHandled = true;
                getVideoWidget().setFullscreen(false);
            } else if (mContentFragment instanceof PageFragment) {
                isHandled = ((PageFragment) mContentFragment).onBackPressed();
            } else if (mContentFragment instanceof DailyWebFragment) {
                isHandled = ((DailyWebFragment) mContentFragment).onBackPressed();
            } else if (mContentFragment instanceof  VideoRecommendFragment) {
                isHandled = ((VideoRecommendFragment) mContentFragment).onBackPressed();
            }

            if (!isHandled) {
                getVideoWidget().stopPlayWithoutChangeUi(true);
                VideoStack.getInstance().clean();
                super.onBackPressed();
            }
        }
    }

    /**
     * Keeps a fixed 380:676 ratio to the screen width; with integer math a width of 1080 gives
     * 1080 * 380 / 676 = 607.
     */
    public int getTopViewHeight() {
        int screenWidth = Util.getScreenWidth(DictApplication.getInstance());
        return screenWidth * 380 / 676;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs posted on the widget. If the URL matches the current one ignoring parameters, a paused
     * player is resumed; otherwise it is stopped, loaded with the new item and started through
     * starPlay. Requests without a videourl are ignored.
     */
    public void playVideo(final InfolineElement data, final IjkVideoWidget.OnVideoWidgetCallback callback) {

        if (getVideoWidget() != null) {
            getVideoWidget().post(new Runnable() {
                @Override
                public void run() {
                    if (data != null && !TextUtils.isEmpty(data.videourl)) {
                        if (!isFinishing() && getVideoWidget() != null) {
                            if (mVideoData != null && UrlUtils.equalsIgnoreParams(mVideoData.videourl
                                                                        , data.videourl)) {
                                if (!getVideoWidget().isPlaying()) {
                                    getVideoWidget().play(false);
                                }
                            } else {
                                getVideoWidget().stopPlay(true);
                                mVideoData = data;
                                getVideoWidget().setContent(InfolineMeta.create(mVideoData) , callback , "youtube");
                                starPlay();
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void toggleFullscreen(boolean isFullscreen) {
        // Repeated reports of the same state do nothing.
        if (mIsFullscreen != isFullscreen) {
            mIsFullscreen = isFullscreen;
            if (isFullscreen) {
                ViewGroup.LayoutParams params = mVideoContainer.getLayoutParams();
                // The current height is cached before switching to MATCH_PARENT so that exiting
                // can restore it.
                mCacheHeight = params.height;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mVideoContainer.setLayoutParams(params);
                // commitAllowingStateLoss tolerates a change after state has been saved, and
                // executePendingTransactions applies the hide before the relayout below.
                getSupportFragmentManager().beginTransaction().hide(mContentFragment).commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            } else {
                ViewGroup.LayoutParams params = mVideoContainer.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = mCacheHeight;
                mVideoContainer.setLayoutParams(params);

                // Restores the cached height and shows the content fragment again.
                getSupportFragmentManager().beginTransaction().show(mContentFragment).commit();
            }
            // Forces the root to measure and redraw with the new container size.
            mRootView.requestLayout();
            mRootView.invalidate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
