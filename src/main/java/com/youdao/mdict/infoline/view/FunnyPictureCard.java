/*
 * Displays one funny-picture entry of a feed as a card, with an expandable title, a picture that
 * is either a still image or a GIF, and like and comment counters. setData parses the width,
 * height and GIF size from the item's image URLs and classifies the picture. initView then sizes
 * the image and starts loading. GIF items first try a cache-only fetch; if that fails, the card
 * falls back to the still image, and the full GIF download (with a timer-driven progress ring)
 * starts either on Wi-Fi or when the user taps the progress view. The load callbacks share
 * mLoadFinished, which decides whether the next setData with the same element loads again.
 */
package com.youdao.mdict.infoline.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import pl.droidsonroids.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.glide.UriOfflineLoader;
import com.youdao.dict.model.EntranceEntity;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictToast;
import com.youdao.dict.widget.ExpandableTextView;
import com.youdao.mdict.infoline.InfolineUtil;
import com.youdao.mdict.infoline.interfaces.InfolineCard;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.opener.InfolineOpener;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.webapp.WebFactory;
import com.youdao.mdict.widgets.BadgeView;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import jp.wasabeef.glide.transformations.CropTransformation;

import pl.droidsonroids.gif.GifImageView;

/**
 * 条目单独卡片实现类
 */

public class FunnyPictureCard extends FrameLayout implements InfolineCard, View.OnClickListener,ExpandableTextView.OnExpandStateChangeListener {

    /**
     * Picture category chosen in initParams: GIF whenever the item has a GIF URL, otherwise LONG
     * when height is more than twice width, else NORMAL.
     */
    public enum PictureType{
        NORMAL,
        LONG,
        GIF
    }

    protected ExpandableTextView mTitle;
    protected CircleProgressView mProgress;
    protected View mLongPictureMask;
    protected GifImageView mImage;
    protected TextView mLike;
    protected TextView mComment;
    protected InfolineElement mData;
    protected int mPosition;
    private BadgeView mDetail;
    /**
     * Pixel size read from the w and h query parameters of the image URL; -1 when a parameter is
     * missing or not an integer.
     */
    private int mPictureWidth;
    private int mPictureHeight;
    /**
     * Set true once the final image for the current element is shown; setData loads the same
     * element again while this stays false, so an unfinished load is retried on rebind.
     */
    private boolean mLoadFinished = false;
    private OnCardClickListener mOnCardClickListener;
    private PictureType mPictureType;
    protected View mLikeShadow;
    /**
     * Holds the running like request; while it is non-null no second request is started.
     */
    private UserTask<String, String, String> mDoLikeTask;
    protected View mCollapseView;
    protected View mExpendMask;

    public FunnyPictureCard(Context context) {
        super(context);
    }

    public FunnyPictureCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FunnyPictureCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitle = (ExpandableTextView) findViewById(R.id.expand_text_view);
        mProgress = (CircleProgressView) findViewById(R.id.progress);
        mDetail = (BadgeView) findViewById(R.id.detail);
        mImage = (GifImageView) findViewById(R.id.image);
        mLike = (TextView) findViewById(R.id.like);
        mComment = (TextView) findViewById(R.id.comment);
        mLongPictureMask = findViewById(R.id.long_mask);
        mCollapseView = findViewById(R.id.expand_collapse);
        mExpendMask = findViewById(R.id.expand_mask);
        mLikeShadow = findViewById(R.id.like_shadow);
        measureImageView();
        mLike.setOnClickListener(this);
        mComment.setOnClickListener(this);
        mImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyOnCardClick();
            }
        });
        mTitle.setOnExpandStateChangeListener(this);
        ((TextView)findViewById(R.id.expandable_text)).setTypeface(InfolineUtil.getDefaultTypeface());
    }

    private void measureImageView() {
        InfolineUtil.measureBigImageView(getContext(), mImage);
    }

    @Override
    public void setEntranceEntity(EntranceEntity entranceEntity) {

    }

    @Override
    public void setData(InfolineElement data, int position) {
        // Identity comparison: binding the very same element object again counts as unchanged,
        // even if its fields were edited.
        boolean dataChanged = data != mData;
        mPosition = position;
        mData = data;
        // Reset per binding so that a like request or GIF download started for the previous
        // element does not block this one.
        mDoLikeTask = null;
        isLoadingGif = false;

        if (dataChanged || !mLoadFinished) {
            /*
             *  1. data不为同一个
             *  2. 上次没有加载完成, 如重试，刷新
             */
            mLoadFinished = false;
            // initParams must run before initView, which reads mPictureType, mPictureWidth,
            // mPictureHeight and mGifSize.
            initParams();
            initView();
        }


    }

    @Override
    public InfolineElement getData() {
        return mData;
    }

    private void initParams() {
        String imageUrl = mData.getItemImage();
        Map<String, String> imageParams = UrlUtils.getParams(imageUrl);
        // Integer.valueOf on a missing parameter also throws NumberFormatException, so an absent w
        // falls to -1 here as well.
        try {
            mPictureWidth = Integer.valueOf(imageParams.get("w"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            mPictureWidth = -1;
        }
        try {
            mPictureHeight = Integer.valueOf(imageParams.get("h"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            mPictureHeight = -1;
        }

        String gifUrl = mData.getItemGif();
        // Reset first so that an item without a usable size parameter shows 0 rather than the
        // previous item's size.
        mGifSize = 0;
        if (!TextUtils.isEmpty(gifUrl)) {
            mPictureType = PictureType.GIF;
            Map<String, String> params = UrlUtils.getParams(gifUrl);
            try {
                // Float.valueOf throws NullPointerException on a missing size parameter, hence the
                // second catch type.
                mGifSize = Float.valueOf(params.get("size"));
            } catch (NumberFormatException | NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            // Ratio example: 600x1500 gives 2.5 and is LONG, while 600x1200 gives exactly 2.0 and
            // stays NORMAL; when both sizes are -1 the ratio is 1 and the picture is NORMAL.
            mPictureType = (double) mPictureHeight / mPictureWidth <= 2 ? PictureType.NORMAL : PictureType.LONG;
        }
    }

    private final int MSG_UPDATE_PROGRESS = 1;
    /**
     * Tick counter for the progress ring; it starts at 1 and advances once per handler message.
     */
    private AtomicInteger mProgressCount = new AtomicInteger(1);
    /**
     * Runs on the main thread so updateProgress can touch the progress view; each handled message
     * schedules the next one UPDATE_GAP ms later until updateProgress returns false.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (updateProgress()) {
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, (long) UPDATE_GAP);
            }
        }
    };
    /**
     * Full scale of the ring; updateProgress maps ticks onto 0..3000.
     */
    private final long MAX_PROGRESS_COUNT = 3000;
    private final float UPDATE_GAP = 50;
    /**
     * With factor 20 the curve is 1 - (1 - x)^40, so the ring moves fast at first: tick 1 maps to
     * about 40 of 3000 and tick 100 to about 2230.
     */
    private DecelerateInterpolator interpolator = new DecelerateInterpolator(20);

    /**
     * 更新进度,返回是否继续更新下一个
     */
    private boolean updateProgress() {
        boolean shouldContinue = true;
        int num = mProgressCount.getAndIncrement();
        float percent = interpolator.getInterpolation(num / (float) MAX_PROGRESS_COUNT);
        float realProgress = MAX_PROGRESS_COUNT * percent;
        // The ring stops once the value would pass 2880, which happens after roughly 232 ticks
        // (about 11.6 seconds at 50 ms each). It then waits there until stopLoadProgress reports
        // the real outcome.
        if (realProgress > MAX_PROGRESS_COUNT - 120) {
            mHandler.removeMessages(MSG_UPDATE_PROGRESS);
            shouldContinue = false;
        } else {
            mProgress.setValue(realProgress);
        }
        return shouldContinue;
    }


    /**
     * Restarts the ring from tick 1; pending ticks are removed first so that repeated calls never
     * run two tick chains at once.
     */
    public void startLoadProgress() {
        mProgress.setMaxValue(MAX_PROGRESS_COUNT);
        mHandler.removeMessages(MSG_UPDATE_PROGRESS);
        mProgress.setRimColor(Color.argb(128, 0, 0, 0));
        mProgressCount.set(1);
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, (long) UPDATE_GAP);
    }

    /**
     * With finish true, it fills the ring, hides the ring and the size badge with a 200 ms fade,
     * and marks the load finished. With false, it empties the ring and makes its rim transparent,
     * leaving the view clickable for another loadGif.
     */
    private void stopLoadProgress(boolean finish) {
        mHandler.removeMessages(MSG_UPDATE_PROGRESS);

        if (finish) {
            mProgress.setValue(MAX_PROGRESS_COUNT);
            mProgress.setVisibility(GONE);
            mDetail.setVisibility(GONE);
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(200);
            mProgress.setAnimation(animation);
            mLoadFinished = true;
        } else {
            mProgress.setValue(0);
            mProgress.setRimColor(0);
            mProgress.clearAnimation();
        }
    }

    /**
     * Fallback when the cache-only GIF fetch fails: shows the progress view as a tap target and
     * loads the still image, chaining straight into the GIF download only on Wi-Fi.
     */
    private void notifyGifCacheNotReady() {
        mProgress.setVisibility(VISIBLE);
        if (NetworkUtils.isConnectWifi(getContext())) {
            loadImage(true);
        } else {
            loadImage(false);
        }
    }

    private boolean hasGif() {
        return mData != null && mData.gifs != null && mData.gifs.length > 0;
    }

    /**
     * True only on Wi-Fi when the element lists GIFs; decides whether showing the still image
     * already completes the card.
     */
    private boolean needLoadGif() {
        boolean loadGiFBeforeClick = NetworkUtils.isConnectWifi(getContext())
                && hasGif();
        return loadGiFBeforeClick;
    }

    /**
     * Loads the still image as a bitmap into mImage, showing the placeholder drawable while
     * loading. Exceptions while building the request are printed and swallowed.
     */
    private void loadImage(final boolean loadGif) {
        try {
            BitmapRequestBuilder request = Glide.with(getContext())
                    .load(mData.getItemImage())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_image_default);
            // When the true size is known, the bitmap is cropped from the top to the expected
            // height. For example, a LONG picture 600 wide is cut to 600x780 and shows only its
            // upper part beneath the long-picture mask.
            if (mPictureWidth > 0 && mPictureHeight > 0) {
                int expectHeight = getExpectPictureHeight();
                request = request.transform(new CropTransformation(getContext(),
                                mPictureWidth,
                                expectHeight,
                                CropTransformation.CropType.TOP)
                );
            }
            request.into(new ViewTarget<FunnyPictureCard, Bitmap>(this) {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    getView().mImage.setImageDrawable(placeholder);
                }

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    getView().mImage.setImageBitmap(resource);
                    // On Wi-Fi with GIFs present, the card counts as finished only after the GIF
                    // arrives, so a rebind before then loads again.
                    if (!getView().needLoadGif()) {
                        mLoadFinished = true;
                    }
                    // loadGif is true only when notifyGifCacheNotReady found Wi-Fi, so the GIF
                    // download starts right after the still image appears.
                    if (loadGif) {
                        loadGif();
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isLoadingGif = false;

    /**
     * Downloads the GIF file while the progress ring runs; isLoadingGif makes repeated taps on the
     * progress view do nothing until this download succeeds or fails.
     */
    private void loadGif() {
        if (isLoadingGif) {
            return;
        } else {
            isLoadingGif = true;
        }
        startLoadProgress();
        try {
            Glide.with(getContext())
                    .load(Uri.parse(mData.getItemGif()))
                    .downloadOnly(new ViewTarget<FunnyPictureCard, File>(this) {

                        @Override
                        public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                            stopLoadProgress(true);
                            GifImageView imageView = getView().mImage;
                            Drawable oldDrawable = imageView.getDrawable();
                            // The previous GifDrawable is stopped before the view is given the new
                            // file.
                            if (oldDrawable instanceof GifDrawable) {
                                ((GifDrawable) oldDrawable).stop();
                            }
                            imageView.setImageURI(Uri.fromFile(resource));
                            isLoadingGif = false;
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            isLoadingGif = false;
                            stopLoadProgress(false);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the GIF through UriOfflineLoader. On success it shows the GIF and completes the card
     * without the progress ring. Any failure, including an exception while showing the file, goes
     * to notifyGifCacheNotReady.
     */
    private void loadOfflineGif(){
        try {
            Glide.with(getContext())
                    .using(new UriOfflineLoader(getContext()))
                    .load(Uri.parse(mData.getItemGif()))
                    .downloadOnly(new ViewTarget<FunnyPictureCard, File>(this) {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            getView().mImage.setImageResource(R.drawable.ic_image_default);
                        }

                        @Override
                        public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                            try {
                                ImageView imageView = getView().mImage;
                                Drawable oldDrawable = imageView.getDrawable();
                                if(oldDrawable instanceof GifDrawable) {
                                    ((GifDrawable) oldDrawable).stop();
                                }
                                getView().mImage.setImageURI(Uri.fromFile(resource));
                                getView().mLoadFinished = true;
                                getView().mDetail.setVisibility(GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                notifyGifCacheNotReady();
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            notifyGifCacheNotReady();
                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the card for the current element and starts the matching load; called from setData
     * after initParams.
     */
    private void initView() {
        mProgress.setVisibility(GONE);
        mProgress.setValue(0);
        SparseBooleanArray array = new SparseBooleanArray();
        array.put(0, true);
        // One-shot listener: after the next layout it removes itself and syncs the title mask with
        // whether the collapse button ended up visible.
        mCollapseView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mCollapseView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if(mCollapseView.getVisibility() == VISIBLE){
                    showExpandMask(true);
                }else{
                    showExpandMask(false);
                }
            }
        });
        // A fresh one-entry SparseBooleanArray keyed at 0 is passed together with position 0 on
        // every bind.
        mTitle.setText(mData.title, array, 0);
        // Drawable level 1 marks an element as already liked and 0 as not yet liked; doLike and
        // updateLikeStatus read the same level.
        mLike.getCompoundDrawables()[0].setLevel(InfolineUtil.isLiked(mData.id) ? 1 : 0);
        mLike.setText(String.valueOf(mData.like));
        mComment.setText(String.valueOf(mData.comment));
        mLongPictureMask.setVisibility(mPictureType == PictureType.LONG ? VISIBLE : GONE);
        // The image view is sized from the width and expected height when both are positive;
        // otherwise it falls back to full width and content height.
        int expectHeight = getExpectPictureHeight();
        if (mPictureWidth > 0 && expectHeight > 0) {
            InfolineUtil.measureView(getContext(), mImage, true, mPictureWidth, expectHeight);
        } else {
            ViewGroup.LayoutParams params = mImage.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
        }
        String gifUrl = mData.getItemGif();
        mProgress.setRimColor(0);
        if (!TextUtils.isEmpty(gifUrl)) {
            if (!NetworkUtils.isConnectWifi(getContext())) {
                // Off Wi-Fi the badge shows the size parameter divided twice by 1024, so 3145728
                // shows as 3.0.
                mDetail.setText(getResources().getString(R.string.gif_size, mGifSize / 1024 / 1024));
                mDetail.setVisibility(VISIBLE);
            } else {
                mDetail.setVisibility(GONE);
            }
            // GIF items always start with the cache-only fetch; their still image is loaded only
            // through that fetch's failure path.
            loadOfflineGif();
        } else {
            mDetail.setVisibility(GONE);
            loadImage(false);
        }
        mProgress.setOnClickListener(this);
        mTitle.setOnClickListener(this);
    }

    /**
     * LONG pictures are shown at 1.3 times their width, so a width of 600 gives 780; other types
     * use their own height, which may be -1.
     */
    private int getExpectPictureHeight() {
        return (int) ( mPictureType == PictureType.LONG ? mPictureWidth*1.3 : mPictureHeight );
    }

    private float mGifSize;

    @Override
    public int getPosition() {
        return mPosition;
    }

    @Override
    public void setOnCardClickListener(@Nullable OnCardClickListener l) {
        mOnCardClickListener = l;

    }

    @Override
    public void setRead(boolean hasRead) {

    }

    /**
     * Image taps go to the listener set by setOnCardClickListener; with none set, they are
     * ignored.
     */
    protected void notifyOnCardClick(){
        if(mOnCardClickListener != null) {
            mOnCardClickListener.onClick(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Tapping the title acts like tapping the collapse button, toggling expansion.
            case R.id.expand_text_view:
                mTitle.onClick(mCollapseView);
                break;
            // The progress view doubles as the manual start button for the GIF download.
            case R.id.progress:
                loadGif();
                break;
            case R.id.like:
                doLike("funny_picture_card");
                break;
            case R.id.comment:
                gotoComment();
                break;
        }
    }

    /**
     * Likes the element at most once, and only while the like drawable is at level 0. A user who
     * is not logged in is sent to the login screen instead. Otherwise it records a statistic,
     * updates the counter locally and sends the like request in the background.
     */
    private void doLike(String location){
        boolean isLiked = mLike.getCompoundDrawables()[0].getLevel() == 0;
        if (isLiked) {
            if(!User.getInstance().isLogin()) {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                // getContext() of a view need not be an activity, and starting an activity from
                // another context requires this flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                return;
            }

            String pid =  UrlUtils.getPaperPid(mData.url);
            Stats.doStatistics(new Stats.Builder()
                    .put("action", "sw_like")
                    .put("location", location)
                    .put("infoid", String.valueOf(mData.id))
                    .put("style", mData.style)
                    .put("articleid", pid)
                    .put("base_url", mData.url)
                    .build());

            // updateLikeStatus runs before the request and sets level 1, so later taps stop at the
            // level check even while the request is pending.
            if(mDoLikeTask == null) {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    updateLikeStatus();
                    mDoLikeTask = new UserTask<String, String, String>() {
                        @Override
                        public String doInBackground(String[] params) {
                            // The response is not inspected; a failed request is only printed, and
                            // the local count stays incremented.
                            String result = null;
                            try {
                                String url = new YDUrl.Builder("http://comments.example/pinglun/act/update?product=sw&act=like&remove=false").addEncodedParam("item", params[0]).build().toUrlString(true);
                                NetworkTasks.GetStringTask task = new NetworkTasks.GetStringTask(url);
                                result = task.execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return result;
                        }

                        @Override
                        public void onPostExecute(String result) {
                            // Clearing the field on completion or cancellation is what allows a
                            // later request from this card.
                            mDoLikeTask = null;
                        }

                        @Override
                        public void onCancelled() {
                            mDoLikeTask = null;
                        }
                    }.execute(pid);
                } else {
                    DictToast.show(getContext(), R.string.network_error);
                }
            }
        }
    }

    /**
     * Switches the drawable to level 1, stores the like through InfolineUtil, plays the shadow
     * animation and raises the shown count by one.
     */
    private void updateLikeStatus() {
            Drawable drawable = mLike.getCompoundDrawables()[0];
            boolean isLiked = drawable.getLevel() == 0;
            if (isLiked) {
                InfolineUtil.setLike(mData.id);
                drawable.setLevel(1);
                // Unparsable counter text counts as 0, so the card then shows 1.
                int currentLike = 0;
                try {
                    currentLike = Integer.parseInt(mLike.getText().toString());
                } catch (NumberFormatException e) {
                }

                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_funny_like);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mLikeShadow.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // The shadow view is shown only for the animation's duration and hidden again in
                // onAnimationEnd.
                mLikeShadow.setVisibility(VISIBLE);
                mLikeShadow.startAnimation(animation);

                mData.like = currentLike + 1;
                mLike.setText(String.valueOf(currentLike + 1));
            }
    }

    @Override
    public void onExpandStateChanged(TextView textView, boolean isExpanded) {

    }

    @Override
    public void onExpandStart(TextView textView, boolean isExpanded) {
        // A collapsed title that starts expanding gets the mask; an expanded one that starts
        // collapsing loses it.
        boolean isExpendedStartNow = !isExpanded;
        showExpandMask(isExpendedStartNow);
    }

    /**
     * Keeps mExpendMask and mCollapseView in opposite states: the mask VISIBLE with the button
     * INVISIBLE, or the reverse. The views change only when the mask's current state differs from
     * the request, so repeated calls do nothing.
     */
    private void showExpandMask(boolean isExpendedStartNow) {
        if( ((mExpendMask.getVisibility() == VISIBLE) != isExpendedStartNow)){
            mExpendMask.setVisibility(isExpendedStartNow?VISIBLE:INVISIBLE);
            mCollapseView.setVisibility(isExpendedStartNow?INVISIBLE:VISIBLE);
        }
    }

    public PictureType getPictureType() {
        return mPictureType;
    }

    /**
     * Opens the comment page for the element, then logs a card page view and a comment event with
     * the card's list position.
     */
    private void gotoComment() {
        WebFactory.startFunnyPictureComment(getContext(), mData);

        InfolineOpener.logCardPV(mData, "list", "" + mPosition, null);
        String keywords = Stats.getMultiValue("keyword", mData.getKeywords());
        Stats.doSwEventStatistics("funny_comment_detail", "list", String.valueOf(mData.id),
                mData.style, mData.url, mData.media, keywords, mData.channelId, "" + mPosition, mData.shape, null, null);
    }

    /**
     * Pauses a shown GIF when the card or an ancestor becomes invisible and resumes it when it is
     * visible again; still bitmaps are left alone.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Drawable drawable = mImage.getDrawable();
        if(drawable instanceof GifDrawable) {
            if(visibility == VISIBLE) {
                if(!((GifDrawable) drawable).isRunning()) {
                    ((GifDrawable) drawable).start();
                }
            } else {
                ((GifDrawable) drawable).stop();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
