/*
 * Keeps one shared draggable panel that shows a video player on top and a content fragment below,
 * and moves it between maximized, minimized, fullscreen and closed. setData loads an item into the
 * player and picks the bottom fragment by the item's URL: a recommendation list, a community web
 * page or a daily web page. For the web pages, playback starts when the page finishes loading.
 * Panel callbacks (onMaximized, onMinimized, onClosedTo*) switch player controls, orientation
 * detection, the fragment's user-visible hint and the host activity's status-bar focus. The host
 * activity must forward onResume, onPause, onBackPressed and onActivityResult. Those calls pause
 * and resume playback, restore orientation, and route camera, gallery, crop and login results to
 * the reply view or the content fragment.
 */
package com.youdao.dict.ijkplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.github.pedrovgs.DraggableListener;
import com.youdao.common.VideoUtils;
import com.youdao.community.context.CommunityContext;
import com.youdao.community.fragment.CommunityFragment;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.controller.FlowFavoriteManager;
import com.youdao.dict.env.Env;
import com.youdao.dict.fragment.DailyWebFragment;
import com.youdao.dict.fragment.PageFragment;
import com.youdao.dict.fragment.VideoFragment;
import com.youdao.dict.fragment.VideoRecommendFragment;
import com.youdao.dict.ijkplayer.media.IjkVideoWidget;
import com.youdao.dict.ijkplayer.meta.InfolineMeta;
import com.youdao.dict.ijkplayer.meta.VideoMetaData;
import com.youdao.dict.player.audio.IMusic;
import com.youdao.dict.player.audio.MusicManager;
import com.youdao.dict.player.model.QueueItem;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.webapp.OnPageFinishedListener;
import com.youdao.mdict.widgets.SwReplyView;
import com.youdao.mdict.ydk.PlayVideoHandler;
import com.youdao.publish.common.PublishUtils;
import com.youdao.publish.view.IImageSelectorActionListener;
import com.youdao.publish.view.IReplyListener;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * One object acts as listener for the panel's drag states, for the page fragment's comment and
 * interaction events, for touches on the draggable view and for the video widget's fullscreen
 * toggle, so all of these share the fields below.
 */
public class DraggableVideoManager implements DraggableListener, PageFragment.CommentInputListener,
        PageFragment.OnFragmentInteractionListener,View.OnTouchListener,IjkVideoWidget.FullscreenListener
{

    /**
     * Held weakly because the manager lives in a static field. getActivity() returns null once the
     * activity is gone, and every caller checks for that.
     */
    private WeakReference<FragmentActivity> mActivityRef;
    private FrameLayout mContainer;
    private FragmentManager mFragmentManager;

    /**
     * Application context, used for inflating, toasts, soft-input handling and music-listener
     * registration, so it does not depend on the activity's lifetime.
     */
    private Context mContext;
    /**
     * Set in onPause to whether the player had started (or was in fullscreen). The music
     * listener's first getMediaState report in onResume reads it and then resets it to false.
     */
    private boolean mPlayingBeforeOnPause = false;
    /**
     * Remembered separately from the panel so that releasing the seek bar restores the caller's
     * choice and not always true.
     */
    private boolean mDraggable = true;
    private DraggablePanel mPanel;
    /**
     * Item whose content is shown below the player. The recommendation list's auto or next change
     * can update it without touching mVideoData, so the two may differ.
     */
    private InfolineElement mContentData;
    private Fragment mContentFragment;
    /**
     * Fragment currently marked user-visible. It is compared with mContentFragment so the hint is
     * only flipped when the fragment actually changes.
     */
    private Fragment mShowingFragment;
    private Object mShowingFragmentLock = new Object();
    /**
     * Item last loaded into the player by setData or by a recommendation click. playVideo compares
     * incoming URLs against it.
     */
    private InfolineElement mVideoData;
    private VideoFragment mVideoFragment;
    private FlowFavoriteManager mFlowFavoriteManager;
    private SwReplyView mReplyView;
    private IReplyListener mReplyListener;
    /**
     * checkReplyView shows the reply view only while this is true. Interaction type 2007 with a
     * true argument clears it.
     */
    private boolean mShowReplyView = false;
    private String mReply;
    private File mImageTemp;
    private File mImageSave;
    /**
     * Height of the drag view saved on entering fullscreen and written back on leaving it.
     */
    private int mCacheHeight;
    private boolean mIsFullscreen;
    /**
     * Set on entering fullscreen when the panel was not maximized, so leaving fullscreen minimizes
     * it again.
     */
    private boolean mMinimumBeforeFullscreen;
    /**
     * Last size reported to statistics. It lets onMaximized and onMinimized log each transition
     * once instead of on every callback.
     */
    private boolean minimium = false;
    /**
     * Set by onClosed and cleared by show(). isShowing() is false while it is set, even if the
     * panel is still visible.
     */
    private boolean isClosed;
    /**
     * Chooses between startPreview and startPlay in starPlay.
     */
    private boolean mSilence;
    private boolean mLoadProgress;

    /**
     * Request codes for startActivityForResult, matched again in onActivityResult.
     */
    public static final int REQUEST_CAMARA = 20001;
    public static final int REQUEST_GALLERY = 20002;
    public static final int REQUEST_CROP = 20003;
    public static final int REQUEST_LOGIN = 20004;
    /**
     * Requested orientation saved in onPause and reapplied in onResume, once the first onPause has
     * stored it.
     */
    private Integer orientation;
    private static DraggableVideoManager sInstance;
    private MusicManager musicManager =new MusicManager();

    /**
     * Gate for init(). No field is set while this returns false, so hasInit() stays false and the
     * public guarded methods do nothing.
     */
    public static boolean canUse()
    {
        return false;
    }

    /**
     * Created lazily on first call and reused until destroy() clears it. A new instance must be
     * passed to init again.
     */
    public static DraggableVideoManager getInstance()
    {
        if(sInstance==null)
        {
            sInstance = new DraggableVideoManager();
        }
        return sInstance;
    }

    /**
     * Releases the video widget before dropping the instance, so the next getInstance() starts
     * with no panel, fragment or widget.
     */
    public static void destroy()
    {
        if(sInstance!=null && sInstance.getVideoWidget()!=null)
        {
            sInstance.getVideoWidget().destroy();
        }
        sInstance = null;
    }

    /**
     * Only stores references and builds the panel when canUse() is true.
     */
    public void init(FragmentActivity activity, FrameLayout container, FragmentManager fragmentManager)
    {
        if(DraggableVideoManager.canUse())
        {
            mActivityRef = new WeakReference<FragmentActivity>(activity);
            mContext = activity.getApplicationContext();
            mContainer = container;
            mFragmentManager = fragmentManager;
            checkInit();
        }
    }

    /**
     * Reuses a panel already in the container with the draggable_panel id, otherwise inflates one
     * unattached (attachPanel adds it later). The video fragment and its widget are built once per
     * manager. The widget uses the application object as context so it does not hold the activity.
     */
    private void checkInit()
    {
        mPanel = (DraggablePanel) mContainer.findViewById(R.id.draggable_panel);
        if(mPanel==null)
        {
            mPanel = (DraggablePanel) LayoutInflater.from(mContext).inflate(R.layout.view_draggable_panel,mContainer,false);
        }
        mPanel.setFragmentManager(mFragmentManager);
        //youtubeFragment
        if(mVideoFragment==null)
        {
            mVideoFragment = new VideoFragment();
            IjkVideoWidget videoWidget = new IjkVideoWidget(DictApplication.getInstance());
            videoWidget.setMaskViewFitCenter();

            mVideoFragment.setVideoWidget(videoWidget);

            videoWidget.enableShowingDetail(false);
            videoWidget.enableShowingCollapse(true);
            videoWidget.enableShowingBack(true);
            // The widget's back button closes the whole panel, not just fullscreen.
            videoWidget.setOnBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePanel();
                }
            });
            videoWidget.removeProgressAfterExit(false);
            videoWidget.setFullScreenListener(this);
            videoWidget.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                // Dragging the seek bar would otherwise also drag the panel, so dragging is turned
                // off for the duration of the touch.
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    mPanel.setDraggable(false);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    mPanel.setDraggable(mDraggable);
                }
            });
        }

        mPanel.setEnableHorizontalAlphaEffect(false);
        mPanel.setHorizontalFadingEdgeEnabled(false);
        mPanel.setVerticalFadingEdgeEnabled(false);
        mPanel.setTopFragment(mVideoFragment);
        mPanel.setXScaleFactor(2f);
        mPanel.setYScaleFactor(2f);
        // The top view starts at the width-derived height. toggleFullscreen swaps this for the
        // screen height and back.
        mPanel.setTopViewHeight(getTopViewHeight());
        mPanel.setDraggableListener(this);
        mPanel.setClickToMaximizeEnabled(true);
        // The bottom margin is given in dp and converted to pixels for the panel's density.
        mPanel.setTopFragmentMarginBottom(Util.dip2px(mPanel.getContext(), 4.5f + 96));
    }

    /**
     * Moves the panel into mContainer if it sits elsewhere or nowhere. The id is reset so a later
     * checkInit finds it by findViewById instead of inflating a second panel.
     */
    private void attachPanel()
    {
        if(mPanel.getParent() != mContainer)
        {
            if(mPanel.getParent()!=null)
                ((ViewGroup)mPanel.getParent()).removeView(mPanel);
            mContainer.addView(mPanel,new FrameLayout.LayoutParams(-1,-1));
            mPanel.setId(R.id.draggable_panel);
        }
    }

    /**
     * Height from screen width at ratio 380:676, multiplied before dividing so integer division
     * loses less. For example, width 1080 gives 1080*380 = 410400, and 410400/676 = 607.
     */
    public int getTopViewHeight()
    {
            int w = Env.agent().screenWidth();
            return w * 380/676;
    }


    /**
     * Posted to the widget's queue so it runs after the current UI work. It stops the player,
     * loads the item and starts it. mVideoData and mContentData are left unchanged.
     */
    private void updateVideoData(final InfolineElement item,final IjkVideoWidget.OnVideoWidgetCallback callback)
    {
        attachPanel();
        final IjkVideoWidget player = getVideoWidget();
        player.post(new Runnable() {
            @Override
            public void run() {
                player.stopPlay(true);
                player.setContent(InfolineMeta.create(item),callback, "youtube");
                starPlay();
            }
        });

    }

    /**
     * If the URL matches mVideoData's (query parameters ignored), it only resumes a paused player.
     * Any other URL is loaded through updateVideoData. Does nothing before the panel is
     * initialized.
     */
    public void playVideo(InfolineElement item,IjkVideoWidget.OnVideoWidgetCallback callback)
    {
        if(hasInit())
        {
            if(mVideoData!=null && UrlUtils.equalsIgnoreParams(mVideoData.videourl,item.videourl))
            {
                IjkVideoWidget player = getVideoWidget();
                if(!player.isPlaying())
                {
                    player.play(false);
                }

            }else
            {
                updateVideoData(item,callback);
            }

        }

    }

    /**
     * Three cases. If the item is already the content and the video, the player is resumed and the
     * method returns. If it is the content but another video is loaded, the item is reloaded into
     * the player. Otherwise the old video is stopped, state is replaced and the bottom fragment is
     * updated or rebuilt. Identity (==) is compared, not URL.
     */
    public void setData(final InfolineElement item,final IjkVideoWidget.OnVideoWidgetCallback callback,boolean silence,boolean loadProgress)
    {
        attachPanel();
        final IjkVideoWidget player = getVideoWidget();
        // Resumes only when this exact item is the loaded video and the player is idle. The checks
        // below still run after that.
        if(mVideoData==item && !player.isPlaying())
            player.play(false);
        if(mContentData==item)
        {
            if(mVideoData!=item)
            {
                updateVideoData(item,callback);
            }
            return;
        }
        if(mVideoData!=null)
        {
            player.stopPlay(true);
        }
        // Fields are assigned before the try block, so a caught exception below leaves them
        // pointing at the new item.
        mSilence = silence;
        mContentData = item;
        mVideoData = item;
        mLoadProgress = loadProgress;
        try {

            player.setContent(InfolineMeta.create(item), callback, "youtube");

            // An existing recommendation fragment is refreshed in place. Any other fragment type
            // is replaced by a new one chosen from the URL.
            if(mContentFragment instanceof VideoRecommendFragment)
            {
               ((VideoRecommendFragment) mContentFragment).updateData(item);
            }else
            {
                // instantiateContentFragment reads mContentData for the daily page, so this call
                // must stay after mContentData is assigned.
                mContentFragment = instantiateContentFragment(item, callback);
            }

            mPanel.setBottomFragment(mContentFragment);
            mPanel.initializeView();
            if(mReplyView != null) {
                // Touches on the draggable view then collapse the reply view. onTouch returns
                // false so dragging still works.
                mPanel.getDraggableView().setOnTouchListener(this);
            }
            checkReplyView();
            onShowContentFragment();

            // Only the recommendation list starts at once. The web pages start playback from their
            // page-finished listeners.
            if(mContentFragment instanceof  VideoRecommendFragment)
                starPlay();
        } catch (IllegalStateException e)
        {
           // An IllegalStateException from the panel or fragment steps is printed and swallowed.
           e.printStackTrace();
        }


    }

    /**
     * Builds the bottom fragment from the URL: the see-the-world check wins first, then the
     * community check, else a daily web page. It first clears VideoStack and the play-click
     * interceptor, then wires share and like buttons to match the chosen type.
     */
    private Fragment instantiateContentFragment(final InfolineElement data, final IjkVideoWidget.OnVideoWidgetCallback callback)
    {
        Fragment contentFragment;
        VideoStack.getInstance().clean();
        getVideoWidget().setOnPlayClickInterceptor(null);
        if(UrlUtils.isSeeTheWorld(data.url))
        {
            final VideoRecommendFragment fragment = VideoRecommendFragment.newInstance(data, false);
            contentFragment = fragment;
            // When the player moves to another item (automatically or not), the content data and
            // list follow it. The view is logged as video_auto_next or video_next according to
            // fromAuto.
            getVideoWidget().setOnPlayChangedListener(new IjkVideoWidget.OnPlayChangedListener() {
                @Override
                public void onChange(VideoMetaData from, VideoMetaData to,boolean fromAuto) {
                    if(mContentFragment instanceof VideoRecommendFragment)
                    {
                        if(to instanceof InfolineMeta)
                        {
                            mContentData = ((InfolineMeta) to).getInfolineElement();
                            ((VideoRecommendFragment) mContentFragment).updateData(mContentData);
                            VideoUtils.logVideoPV(null, mContentData, "youtube", fromAuto?"video_auto_next":"video_next", "video_detail");
                        }
                    }
                }
            });
            // On a list click, the current content item is pushed onto VideoStack before it is
            // replaced. The clicked item becomes both content and video and is played with sound.
            fragment.setOnItemClickListener(new VideoRecommendFragment.OnItemClickListener() {
                @Override
                public void onClick(int position, InfolineElement item) {
                    if(DraggableVideoManager.this.mContentData != null)VideoStack.getInstance().push(InfolineMeta.create(DraggableVideoManager.this.mContentData));
                    mContentData = item;
                    mVideoData = item;
                    IjkVideoWidget player = getVideoWidget();
                    if(player!=null)
                    {
                        // Stops without changing the UI so the player view stays in place while
                        // new content loads.
                        player.stopPlayWithoutChangeUi(true);
                        player.setContent(InfolineMeta.create(item),callback, "youtube");
                    }
                    mSilence = false;
                    starPlay();
                    // The clicked position is logged as a string.
                    VideoUtils.logVideoPV(""+position, mContentData, "youtube", "video_recommend","video_detail");
                    if(mContentFragment instanceof VideoRecommendFragment)
                    {
                        ((VideoRecommendFragment) mContentFragment).updateData(item);
                    }
                }
            });
            // Play requests from the list go through the singleton's playVideo, so a URL already
            // loaded is resumed instead of reloaded. Items without a video URL are ignored.
            fragment.setOnVideoPlayListener(new VideoRecommendFragment.OnPlayVideoListener() {
                @Override
                public void onPlay(InfolineElement data) {
                    if(data!=null && !TextUtils.isEmpty(data.videourl))
                    {
                        DraggableVideoManager.getInstance().playVideo(data,callback);
                    }
                }
            });
        }else if(CommunityContext.isCommunityUrl(data.url))
        {
            CommunityFragment fragment = new CommunityFragment();
            contentFragment = fragment;
            String url = data.url;
            if(CommunityContext.isOnlineCommunityUrl(url))
                url = CommunityContext.convertToLocalWebUrl(url);
            CommunityContext.getInstance().setSource("from_infoline");
            Bundle bundle = new Bundle();
            bundle.putString("url",url);
            fragment.setArguments(bundle);
            // The listener is set on the application-wide community adapter and removes itself on
            // the first page-finished event, so playback starts once. onPause also clears it while
            // the player is paused.
            DictApplication.getInstance().getCommunityAdapter().setOnPageFinishedListener(new OnPageFinishedListener() {
                @Override
                public void onPageFinished(WebView url, String localWebUrl)
                {
                    DictApplication.getInstance().getCommunityAdapter().setOnPageFinishedListener(null);
                    mPanel.post(new Runnable() {
                        @Override
                        public void run() {
                            DraggableVideoManager.this.starPlay();
                        }
                    });

                }
            });
        } else
        {
            // The daily page receives mContentData's string form, which setData has already set to
            // the new item.
            final DailyWebFragment fragment = DailyWebFragment.newInstance(mContentData.toString());
            contentFragment = fragment;
            // Video links inside the page are posted to the panel's queue and routed through
            // playVideo. Null items and empty video URLs are skipped.
            fragment.setPlayVideoHandler(new PlayVideoHandler() {
                @Override
                public void playVideo(final InfolineElement data)
                {
                    mPanel.post(new Runnable() {
                        @Override
                        public void run() {
                            if(data!=null && !TextUtils.isEmpty(data.videourl))
                            {
                                DraggableVideoManager.getInstance().playVideo(data,callback);

                            }
                        }
                    });

                }
            });
            // One-shot: the listener detaches itself, then playback is posted to the web view's
            // queue.
            fragment.setOnPageFinishedListener(new OnPageFinishedListener() {
                @Override
                public void onPageFinished(WebView url, String localWebUrl) {
                    fragment.setOnPageFinishedListener(null);
                    url.post(new Runnable() {
                        @Override
                        public void run() {
                            DraggableVideoManager.this.starPlay();
                        }
                    });
                }
            });

        }
        // Share and like on the player are forwarded to the recommendation fragment. For other
        // types they are cleared so an earlier fragment is not called.
        if(contentFragment instanceof VideoRecommendFragment)
        {
            final Fragment likeFragment = contentFragment;
            getVideoWidget().setOnShareClickListener(new IjkVideoWidget.OnShareClickListener() {
                @Override
                public void onShareClick(VideoMetaData meta,String source) {
                    ((VideoRecommendFragment)likeFragment).requestShare(source);
                }
            });
            getVideoWidget().setOnLikeClickListener(new IjkVideoWidget.OnLikeClickListener() {
                @Override
                public void onLikeClick(VideoMetaData meta,String source) {
                    ((VideoRecommendFragment)likeFragment).doLike(source);
                }
            });
        }else
        {
            getVideoWidget().setOnShareClickListener(null);
            getVideoWidget().setOnLikeClickListener(null);
        }
        return contentFragment;

    }

    /**
     * Requires hasInit(), as do the next three methods.
     */
    public void minimize()
    {
        if(hasInit())
            mPanel.minimize();
    }
    public void minimizeWithoutAnim()
    {
        if(hasInit())
            mPanel.minimize();
    }

    public void maximize()
    {
        if(hasInit())
            mPanel.maximize();
    }
    public void maximizeWithoutAnim()
    {
        if(hasInit())
            mPanel.maximize();
    }

    /**
     * The panel is re-added if closePanel removed it. isClosed is cleared before
     * onShowContentFragment because that method checks isShowing().
     */
    public void show()
    {
        if(hasInit())
        {
            isClosed = false;
            if(mPanel.getParent()==null)
            {
                mContainer.addView(mPanel,new FrameLayout.LayoutParams(-1,-1));
            }
            getVideoWidget().enableOrientationDetect();
            mPanel.setVisibility(View.VISIBLE);
            onShowContentFragment();
            isClosed = false;
        }

    }

    /**
     * Hides without setting isClosed. isShowing() still turns false through visibility.
     * Orientation detection and the fragment's visible hint are turned off, and status-bar focus
     * is released.
     */
    public void hide()
    {
        if(hasInit())
        {
            mPanel.setVisibility(View.GONE);
            IjkVideoWidget player = getVideoWidget();
            if(player!=null)
            player.disableOrientationDetect();
            onHideContentFragment();
            notifyStatusBar(false);
        }
    }

    /**
     * Runs hide() after delay milliseconds on the panel's queue.
     */
    public void hideDelay(long delay)
    {
        mPanel.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        },delay);
    }

    /**
     * Builds the reply view once, only while the activity exists, and pins it to the bottom of the
     * panel. The reply listener is kept across rebuilds. The favourite state is checked at once
     * for a page fragment.
     */
    private void initReplyView()
    {
        if(mReplyView==null)
        {
            FragmentActivity activity = getActivity();
            if(activity==null) return;
            mReplyView = new SwReplyView(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1,-2);
            params.gravity= Gravity.BOTTOM;
            mPanel.addView(mReplyView,params);
            if(mReplyListener==null)
            {
                mReplyListener = new IReplyListener()
                {
                    @Override
                    public void onDisplayStatusChanged(int status)
                    {
                    }

                    // Not logged in: starts login for REQUEST_LOGIN, and onActivityResult calls
                    // doReply again on success. Empty input: shows a toast. Otherwise the image,
                    // audio, audio length and text go to the page fragment's reply.
                    @Override
                    public void doReply()
                    {
                        // reply click
                        PublishUtils.hideSoftInputMethod(mContext, mReplyView.getCommentView());
                        if (!User.getInstance().isLogin())
                        {
                            Activity activity = getActivity();
                            if (activity != null) {
                                Intent intent = new Intent(activity, LoginActivity.class);
                                activity.startActivityForResult(intent, REQUEST_LOGIN);
                            }
                        } else if (!mReplyView.hasContent(true))
                        {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.reply_cannot_be_null), Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Fragment current = mContentFragment;
                            if(current instanceof PageFragment)
                            {
                                ((PageFragment) current).reply(mReplyView.getImage(),mReplyView.getAudio(),mReplyView.getAudioLength(),mReplyView.getComment());
                            }
                        }

                    }

                };
            }
            mReplyView.setReplyListener(mReplyListener);
            mReplyView.setImageSelectorActionListener(new IImageSelectorActionListener() {

                @Override
                public void onPhotoTake() {
                    // The camera writes into mImageTemp. The REQUEST_CAMARA result then crops it
                    // into mImageSave.
                    Activity activity = getActivity();
                    if (activity != null) {
                        PublishUtils.takePhoto(activity, Uri.fromFile(mImageTemp), REQUEST_CAMARA);
                    }
                }

                @Override
                public void onImageSelect() {
                    Activity activity = getActivity();
                    if (activity != null) {
                        PublishUtils.selectImage(activity, REQUEST_GALLERY);
                    }
                }

                // Chooses a fresh random file for the next saved image and clears the current one
                // from the view.
                @Override
                public void onImageCancel() {
                    mImageSave = new File(PublishUtils.getExternalTempPath(mContext), PublishUtils.getRandomFileName());
                    mReplyView.setImage(null);
                }
            });
            mReplyView.setOnSwActionListener(new SwReplyView.OnSwActionListener() {

                @Override
                public void onShareClick()
                {
                    // Share and favourite act only when the content is a page fragment, and each
                    // also records a statistics event with the page's id, style and URL.
                    Fragment fragment = mContentFragment;
                    if(fragment instanceof PageFragment)
                    {
                        ((PageFragment) fragment).requestShare();
                        Stats.doStatistics(new Stats.Builder()
                                .put("action", "sw_share_button")
                                .put("location", "bottom")
                                .put("infoid",((PageFragment) fragment).getInfoId())
                                .put("style",((PageFragment) fragment).getStyle())
                                .put("base_url",((PageFragment) fragment).getOriginalUrl())
                                .build());
                    }

                }

                @Override
                public void onFavoriteClick(boolean isFav) {
                    Fragment fragment = mContentFragment;
                    if(fragment instanceof PageFragment)
                    {
                        mFlowFavoriteManager.clickFavorite(isFav,((PageFragment) fragment).getInfoId(),((PageFragment) fragment).getOriginalUrl());
                        Stats.doStatistics(new Stats.Builder()
                                .put("action", "sw_savetonate")
                                .put("infoid",((PageFragment) fragment).getInfoId())
                                .put("style",((PageFragment) fragment).getStyle())
                                .put("url",((PageFragment) fragment).getOriginalUrl())
                                .build());
                    }
                }

            });
            // Bound to the reply view, which it updates with the favourite state.
            mFlowFavoriteManager = new FlowFavoriteManager(mReplyView);

            Fragment fragment = mContentFragment;
                if(fragment instanceof PageFragment)
                {
                    mFlowFavoriteManager.checkFavorite(((PageFragment) fragment).getInfoId(),((PageFragment) fragment).getOriginalUrl());
                }
        }
    }

    private DraggablePanel getPanel()
    {
        return mPanel;
    }

    /**
     * Needs the panel's draggable view, not just the panel. The public guarded methods all do
     * nothing until then.
     */
    public boolean hasInit()
    {
        return mPanel!=null && mPanel.getDraggableView()!=null;
    }


    /**
     * Shows the reply view only for a page fragment while mShowReplyView is true, and brings it
     * above the panel's other children.
     */
    private void checkReplyView()
    {
        if(mContentFragment instanceof PageFragment && mShowReplyView)
        {
            mReplyView.show();
            mReplyView.bringToFront();


        }
    }

    /**
     * Null until checkInit has built the video fragment. Callers check for that.
     */
    private IjkVideoWidget getVideoWidget()
    {
        return mVideoFragment!=null?mVideoFragment.getVideoWidget():null;
    }

    public void pausePlaying()
    {
        IjkVideoWidget player = getVideoWidget();
        if(player!=null)
        {
            player.pause();
        }

    }

    /**
     * Stops with argument false and without changing the player UI, unlike onClosed, which uses
     * stopPlay(true).
     */
    public void stopPlaying()
    {
        IjkVideoWidget player = getVideoWidget();
        if(player!=null)
        {
            player.stopPlayWithoutChangeUi(false);
        }

    }

    /**
     * Restores player controls and orientation detection that onMinimized turned off, then marks
     * the content visible and takes status-bar focus.
     */
    @Override
    public void onMaximized() {
        if(hasInit())
        {
            IjkVideoWidget player = getVideoWidget();
            if(player!=null)
            {
                player.enableShowingController(true);
                player.enableOrientationDetect();
            }

            checkReplyView();
            onShowContentFragment();
            notifyStatusBar(true);
            if(minimium)
            {
                minimium = false;
                Stats.doActionStatistics("youtube_maximized", null, null);
            }
        }

    }

    /**
     * Hides controls, stops orientation detection, collapses a shown reply view and releases the
     * content's visible hint and status-bar focus.
     */
    @Override
    public void onMinimized() {
        if(hasInit())
        {
            IjkVideoWidget player = getVideoWidget();
            if(player!=null)
            {
                player.enableShowingController(false);
                player.disableOrientationDetect();
            }
            if(mReplyView!=null && mReplyView.isShown())
            {
                mReplyView.hide();
            }

            onHideContentFragment();
            notifyStatusBar(false);
            if(!minimium)
            {
                minimium = true;
                Stats.doActionStatistics("youtube_minimized", null, null);
            }

        }


    }

    /**
     * Closing to either side takes the same path.
     */
    @Override
    public void onClosedToLeft() {
        if(hasInit())
        {
            onClosed(true);
        }

    }

    @Override
    public void onClosedToRight() {
        if(hasInit())
        {
            onClosed(true);
        }

    }

    /**
     * Stops and detaches the player and leaves fullscreen in that order. Clearing mContentData and
     * mVideoData makes a later setData with the same item load it fresh instead of matching the ==
     * checks.
     */
    private void onClosed(boolean hide)
    {
        isClosed = true;
        IjkVideoWidget player = getVideoWidget();
        if(player!=null)
        {
            player.disableOrientationDetect();
            player.stopPlay(true);
            player.setFullscreen(false);
            player.detachPlayer();
        }
        onHideContentFragment();
        VideoStack.getInstance().clean();
        mContentData = null;
        mVideoData = null;
        notifyStatusBar(false);
    }



    /**
     * Registers a music listener whose getMediaState report restarts the video only if audio is
     * not playing, the video had been playing at onPause and the panel is visible. The flag is
     * reset after that first report.
     */
    public void onResume()
    {
        if(!isShowing()) return;
        musicManager.registerLister(mContext,new IMusic.MusicListener() {
            @Override
            public void onError(QueueItem currentItem, String error) {
            }

            @Override
            public void onProgress(QueueItem currentItem, long currentPos, long duration) {
            }

            @Override
            public void onCompletion(QueueItem currentItem) {
            }

            @Override
            public void onPlay(QueueItem currentItem) {
            }

            @Override
            public void onStop(QueueItem currentItem) {
            }

            @Override
            public void onPause(QueueItem currentItem) {
            }

            @Override
            public void onMetadataChanged(QueueItem currentItem, String mediaId) {
            }

            @Override
            public void getMediaState(QueueItem currentItem, boolean isPlaying, long timeMillis, long durationMillis, String source) {
                if(!isPlaying && mPlayingBeforeOnPause && getPanel().getVisibility() == View.VISIBLE)
                {
                    IjkVideoWidget player = getVideoWidget();
                    if(player!=null)
                        player.play(true);
                }
                mPlayingBeforeOnPause = false;
            }
        });
        // Gives back the visible hint that onPause removed, but only when maximized.
        if(mContentFragment!=null && isMaximized() )
        {
            mContentFragment.setUserVisibleHint(true);
        }
        IjkVideoWidget player = getVideoWidget();
        if(player!=null)
        {
            if(isShowing() && isMaximized())
                player.enableOrientationDetect();
            // After a pause that happened while clickInFullSceen was set, VideoUtils' fullscreen
            // status picks what to do: update from the history progress (0), play next (1) or play
            // (2). The flag is then cleared.
            if(player.clickInFullSceen)
            {
                switch(VideoUtils.getFullScreenStatus()){
                    case 0:{
                        player.updateByHistoryProgress();
                        break;
                    }
                    case 1:{
                        player.playNext(true);
                        break;
                    }
                    case 2:{
                        player.play(true);
                        break;
                    }
                    default:
                        break;
                }
            }
            player.clickInFullSceen = false;
        }

        if (orientation != null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(orientation);
            }
        }
    }

    /**
     * Unregisters the music listener and stops orientation detection whenever initialized. The
     * rest runs only while the panel is showing.
     */
    public void onPause()
    {
        if(!hasInit()) return;
        musicManager.unRegisterListener(mContext);
        IjkVideoWidget player = getVideoWidget();
        if(player!=null)
            player.disableOrientationDetect();
        if(!isShowing()) return;

        if(mContentFragment!=null && mContentFragment.getUserVisibleHint())
        {
            mContentFragment.setUserVisibleHint(false);
        }
        if(player!=null)
        {
            // Remembers playback (or the fullscreen click flag) for onResume. The community page
            // listener is cleared so a page load finishing during the pause does not start
            // playback.
            mPlayingBeforeOnPause = player.isStartPlay() || player.clickInFullSceen;
            if(mPlayingBeforeOnPause)
            {
                player.pause();
                DictApplication.getInstance().getCommunityAdapter().setOnPageFinishedListener(null);
            }
        }
        Activity activity = getActivity();
        if (activity != null) {
            orientation = activity.getRequestedOrientation();
        }
    }

    /**
     * Returns true when the press was used. Fullscreen is left first, then a minimized panel is
     * closed to the left. A maximized panel lets the recommendation list handle the press before
     * closing.
     */
    public boolean onBackPressed()
    {
        if (hasInit()) {
            if (getInstance().getPanel().getVisibility() == View.VISIBLE) {
                if (mIsFullscreen) {
                    IjkVideoWidget player = getVideoWidget();
                    if (player != null) {
                        player.setFullscreen(false);
                    }
                } else {
                    if (mPanel.isMinimized()) {
                        mPanel.closeToLeft();
                    } else {
                        if (mContentFragment instanceof VideoRecommendFragment
                                && ((VideoRecommendFragment) mContentFragment).onBackPressed())
                            return true;
                        closePanel();
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Ignored while the page's comment bar is hidden. A change of target user clears the draft
     * first, so text meant for one user is not sent to another. A non-empty user name sets a
     * reply-to hint.
     */
    @Override
    public void showCommentInput(String blogUser, String floor) {
        if (!hasInit()) {
            return;
        }
        Fragment fragment = mContentFragment;
        if (fragment instanceof PageFragment && ((PageFragment) fragment).isCommentBarHidden()) {
            return;
        } else {
            boolean changed = false;
            if (!TextUtils.equals(mReply, blogUser)) {
                changed = true;
            }
            mReply = blogUser;
            if (changed) {
                cleanReplyView();
            }
            if (!TextUtils.isEmpty(blogUser)) {
                mReplyView.getCommentView().setHint(DictApplication.getInstance().getString(R.string.sw_comment_reply_user_hint,blogUser));
            }
            mReplyView.showComment();
        }
    }

    /**
     * Type 2003 resets the reply target and draft and shows the comment bar, 2006 collapses the
     * reply view, and 2007 with true hides it and stops checkReplyView from showing it.
     */
    @Override
    public void onFragmentInteraction(Fragment fragment, int type, Object obj) {
        switch (type) {
            case 2003: {
                mReply = null;
                cleanReplyView();
                showCommentBar();
                break;
            }
            case 2006:
                minimizeReplyView();
                break;

            case 2007: {
                if ((Boolean) obj) {
                    mReplyView.hide();
                    mShowReplyView = false;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Clears the draft and restores the article reply hint.
     */
    private void cleanReplyView()
    {
        mReplyView.clean();
        mReplyView.getCommentView().setHint(R.string.sw_comment_reply_article_hint);
    }
    /**
     * A draft with content is only collapsed. An empty one is reset to reply to the article. A
     * hidden page comment bar hides the view instead.
     */
    private void showCommentBar() {

        boolean empty = true;
        Fragment fragment = mContentFragment;

        if (mReplyView.hasContent(true)) {
            empty = false;
        }

        if (fragment instanceof PageFragment) {
            if (empty) {
                ((PageFragment) fragment).setReplyToArticle(); // reset user hint
            }

            if (((PageFragment) fragment).isCommentBarHidden()) {
                mReplyView.hide();
                return;
            }
        }

        PublishUtils.hideSoftInputMethod(mContext, mReplyView.getCommentView());

        if (empty) {
            cleanCommentInput();
        } else {
            mReplyView.minimize();
        }

    }

    /**
     * Resets the reply target and draft and collapses the view.
     */
    private void cleanCommentInput()
    {
        mReply = null;
        cleanReplyView();
        mReplyView.minimize();
    }

    /**
     * Any touch on the draggable view collapses the reply view. Returning false leaves the event
     * to the panel for dragging.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {

        minimizeReplyView();
        return false;
    }
    /**
     * Collapses unless the view reports display status 1, and does nothing before the reply view
     * exists.
     */
    private void minimizeReplyView() {
        if (mReplyView != null && mReplyView.getDisplayStatus()
                != 1) {
            mReplyView.minimize();
        }
    }

    /**
     * Returns true when the result was used. A recommendation fragment receives every result.
     * Otherwise, successful camera, gallery, crop and login results feed the reply view. Any other
     * result goes to a community fragment, yet false is still returned.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isShowing()) {
            return false;
        }
        if(mContentFragment instanceof VideoRecommendFragment)
        {
            mContentFragment.onActivityResult(requestCode,resultCode,data);
            return true;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case REQUEST_CAMARA:
                    if (PublishUtils.isExternalStorageWriteable()) {
                        // Cropping writes into mImageSave. The REQUEST_CROP result then puts that
                        // file into the reply view.
                        PublishUtils.cropImage(activity, mImageTemp.getAbsolutePath(), mImageSave.getAbsolutePath(), REQUEST_CROP);
                    } else {
                        Toast.makeText(activity, R.string.external_storage_err, Toast.LENGTH_LONG).show();
                    }
                    return true;

                case REQUEST_GALLERY:
                    // A gallery result without a data URI is consumed without cropping.
                    if (data.getData() != null) {
                        PublishUtils.cropImage(activity, data.getData(), mImageSave.getAbsolutePath(), REQUEST_CROP);
                    }
                    return true;

                case REQUEST_CROP:
                    mReplyView.setImage(mImageSave);
                    return true;

                case REQUEST_LOGIN: {
                    boolean logined = User.getInstance().isLogin();
                    if (logined) {
                        // Login succeeded, so the reply that triggered it is retried and the
                        // page's cookie is reset.
                        if (mReplyListener != null) {
                            mReplyListener.doReply();
                        }

                        if (mContentFragment instanceof PageFragment) {
                            ((PageFragment) mContentFragment).resetCookie();
                        }
                    }
                    return true;
                }

                default:
                    break;
            }

        }
        if(mContentFragment instanceof  CommunityFragment)
            mContentFragment.onActivityResult(requestCode,resultCode,data);
        return false;
    }

    private FragmentActivity getActivity()
    {
        return mActivityRef!=null?mActivityRef.get():null;
    }

    /**
     * The host activity receives fullscreen changes only if it implements the widget's listener.
     */
    private IjkVideoWidget.FullscreenListener getFullscreenListener()
    {
        Activity activity = getActivity();
        return activity instanceof IjkVideoWidget.FullscreenListener?(IjkVideoWidget.FullscreenListener)activity:null;
    }


    /**
     * Stored even before init, so the seek-bar handler later restores this value.
     */
    public void setDraggable(boolean draggable)
    {
        this.mDraggable = draggable;
        if(hasInit())
            mPanel.setDraggable(draggable);
    }

    /**
     * Runs the close steps, then hides the panel and detaches it from its parent. show() re-adds
     * it.
     */
    public void closePanel()
    {
        if(mPanel!=null)
        {
            onClosed(false);
            mPanel.setVisibility(View.GONE);
            if(mPanel.getParent() instanceof ViewGroup)
                ((ViewGroup)mPanel.getParent()).removeView(mPanel);
        }
    }

    /**
     * Requires init, visibility and not closed. hide() and onClosed each make it false in a
     * different way.
     */
    public boolean isShowing()
    {
        return hasInit() &&  mPanel.getVisibility() == View.VISIBLE && !isClosed;
    }

    public boolean isMaximized()
    {
        return hasInit() && mPanel.isMaximized();
    }

    /**
     * Silent items use startPreview, others use startPlay. Does nothing before the widget exists.
     */
    private void starPlay()
    {
        IjkVideoWidget player = getVideoWidget();
        if(player!=null)
        {
            if(mSilence)
            {
                player.startPreview();
            }else
                player.startPlay();
            mLoadProgress = false;
        }

    }



    /**
     * Moves the visible hint from the previous fragment to the current content fragment, only
     * while the panel is showing and the fragment has changed.
     */
    private void onShowContentFragment()
    {
        synchronized (mShowingFragmentLock) {
            if(mContentFragment!=mShowingFragment && isShowing())
            {
                if (mShowingFragment != null) {
                    mShowingFragment.setUserVisibleHint(false);
                }
                if (mContentFragment != null) {
                    mContentFragment.setUserVisibleHint(true);
                }
                mShowingFragment = mContentFragment;
            }

        }
    }

    /**
     * Clears mShowingFragment only when its hint was on, so the next show marks the content
     * fragment visible again.
     */
    private void onHideContentFragment()
    {
        synchronized (mShowingFragmentLock) {
            if(mShowingFragment!=null && mShowingFragment.getUserVisibleHint())
            {
                mShowingFragment.setUserVisibleHint(false);
                mShowingFragment = null;
            }

        }
    }

    /**
     * True only when the panel is showing, the player has started and the content item's video URL
     * matches url, query parameters ignored.
     */
    public boolean isPlaying(String url)
    {
        return isShowing() && getVideoWidget()!=null && getVideoWidget().isStartPlay() && mContentData!=null&& UrlUtils.equalsIgnoreParams(mContentData.videourl,url);
    }

    public InfolineElement getContentData()
    {
        return mContentData;
    }
    /**
     * Repeated calls with the current state, or calls before init or without an activity, do
     * nothing. Entering saves the drag view height, grows the top view to the screen height, turns
     * off dragging and click-to-maximize, fills the parent and hides the content fragment. Leaving
     * reverses this and re-minimizes if needed. The host activity is then told.
     */
    @Override
    public void toggleFullscreen(boolean fullscreen)
    {
        if(mIsFullscreen == fullscreen  || !hasInit()) return;
        FragmentActivity activity = getActivity();
        if(activity==null) return;
        mIsFullscreen = fullscreen;
        View mVideoContainer = mPanel.findViewById(R.id.drag_view);
        if(fullscreen)
        {
            ViewGroup.LayoutParams layoutParams = mVideoContainer.getLayoutParams();
            mCacheHeight = layoutParams.height;
            if(mMinimumBeforeFullscreen)
            {
                DraggableVideoManager.getInstance().maximizeWithoutAnim();
            }
            mPanel.setTopViewHeight(Util.getScreenHeight(activity));
            // Read after the possible maximize above, so it reflects whether the panel is
            // maximized at this moment.
            mMinimumBeforeFullscreen = !DraggableVideoManager.getInstance().isMaximized();
            setDraggable(false);
            mPanel.setClickToMaximizeEnabled(false);
            layoutParams.width = -1;
            layoutParams.height = -1;
            mVideoContainer.setLayoutParams(layoutParams);
            // Committed allowing state loss so the toggle does not fail after the activity has
            // saved state. The same applies to the show below.
            activity.getSupportFragmentManager().beginTransaction().hide(mContentFragment).commitAllowingStateLoss();
        }else
        {
            mPanel.setTopViewHeight(getTopViewHeight());
            if(mMinimumBeforeFullscreen)
            {
                DraggableVideoManager.getInstance().minimizeWithoutAnim();
                mMinimumBeforeFullscreen = false;
            }
            mPanel.setClickToMaximizeEnabled(true);
            ViewGroup.LayoutParams layoutParams = mVideoContainer.getLayoutParams();
            layoutParams.width = -1;
            layoutParams.height = mCacheHeight;
            mVideoContainer.setLayoutParams(layoutParams);

            activity.getSupportFragmentManager().beginTransaction().show(mContentFragment).commitAllowingStateLoss();

            // Re-enables dragging with true, which also overwrites mDraggable.
            setDraggable(true);
        }
        IjkVideoWidget.FullscreenListener listener = getFullscreenListener();
        if(listener!=null)
        {
            listener.toggleFullscreen(fullscreen);
        }
    }

    /**
     * Passes status-bar focus only to activities that implement the interface below. Other
     * activities are skipped.
     */
    private void notifyStatusBar(boolean draggingFocused){
        Activity activity = getActivity();
        if (activity instanceof DraggableVideoFocusController) {
            ((DraggableVideoFocusController) activity).changeDraggableVideoFocus(draggingFocused);
        }
    }

    /**
     * Implemented by a host activity that wants to know when the maximized panel takes or releases
     * status-bar focus.
     */
    public interface DraggableVideoFocusController {
        public void changeDraggableVideoFocus(boolean focused);
    }


}
