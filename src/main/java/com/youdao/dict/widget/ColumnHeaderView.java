/*
 * Binds one column's InfolineStyle into a collapsing header: title, intro, fan and visit counts,
 * author row, avatar and a blurred background copy of the same image. Follow and unfollow clicks
 * from the header buttons or from matching toolbar buttons all go through one flow: flip the
 * buttons at once, send a network request, then confirm or revert when it answers. An AppBarLayout
 * offset listener turns scroll position into a 0..1 fraction that fades, scales and slides header
 * views toward the toolbar title. setToolbar, setBgImage and setColumnAdapter need to run before
 * setData and before the first layout, because setupHeader, setFollowed, setupImage and the layout
 * callback dereference those views and the adapter.
 */
package com.youdao.dict.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.joooonho.SelectableRoundedImageView;
import com.youdao.common.Utils;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activity.PersonalCenterActivity;
import com.youdao.dict.column.ColumnAdapter;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.databinding.ColumnHeaderBinding;
import com.youdao.dict.event.LoginState;
import com.youdao.dict.event.UnSubscribe;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.models.InfolineStyle;
import com.youdao.qanda.utils.QandaUtil;
import com.youdao.qanda.widget.BindableFrameLayout;

import jp.wasabeef.blurry.Blurry;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Mirrors the follow state onto two button pairs: concernedCol/unconcernedCol inside the header
 * and the views with the same ids inside the toolbar.
 */
public class ColumnHeaderView extends BindableFrameLayout<ColumnHeaderBinding> {
    /**
     * Holds the latest subscribe request; each subscribe call replaces it, so only the newest task
     * is referenced.
     */
    private UserTask mTask;
    /**
     * Avatar scale at full collapse: with fraction 1, iconScale = 1 - 1 * (1 - 0.7) = 0.7.
     */
    private static final float ICON_SCALE_RATE = 0.7f;

    private OnOffsetChangeListener mOnOffsetChangedListener;
    private ImageView mBgImage;
    private View mToolbarTitle;
    private ColumnAdapter mColumnContentAdapter;
    private Toolbar mToolbar;
    /**
     * Compared with 20001 in both click listeners; on a match, the "from" stat value gets the
     * "uc_" prefix.
     */
    private int mAttach;
    private View mToolbarConcernedCol;
    private View mToolbarUnconcernedCol;
    private InfolineStyle mInfolineStyle;
    /**
     * When true, setupHeader leaves the author container hidden even if a nickname is present.
     */
    private boolean hideAuthorInfo = false;
    /**
     * Together with the next two rects, filled once with global visible bounds after the first
     * layout; mAvatarRect's centerY drives the avatar's upward slide on collapse.
     */
    private Rect mTitleRect = new Rect();
    private Rect mAvatarRect = new Rect();
    private Rect mToolbarRect = new Rect();

    /**
     * The button clicked while logged out; after login, onEvent follows only if this was one of
     * the two follow buttons.
     */
    private View mLastClickView;
    /**
     * Current pop-in animation of the toolbar follow container; cancelled before any new
     * playAnimation call.
     */
    private Animator mButtonAnimator;

    public ColumnHeaderView(Context context) {
        super(context);
        init(context);
    }

    public ColumnHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColumnHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.column_header;
    }

    /**
     * Runs from every constructor, so the click listeners are wired however the view is created.
     */
    private void init(Context context) {
        setupView();
    }

    /**
     * Rebinds every header field; setToolbar and setColumnAdapter must already have run, since
     * setupHeader reaches the toolbar buttons and the adapter.
     */
    public void setData(InfolineStyle infolineStyle) {
        mInfolineStyle = infolineStyle;
        setupHeader(mInfolineStyle);
    }

    /**
     * The toolbar buttons share the header's listeners; the listeners compare the clicked view
     * against these cached references to pick the stat source.
     */
    public void setToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
        mToolbarConcernedCol = toolbar.findViewById(R.id.concerned_col);
        mToolbarUnconcernedCol = toolbar.findViewById(R.id.unconcerned_col);
        mToolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        mToolbarConcernedCol.setOnClickListener(mFollowListener);
        mToolbarUnconcernedCol.setOnClickListener(mUnfollowListener);
    }

    public void setBgImage(ImageView bgImage) {
        mBgImage = bgImage;
    }

    public void setColumnAdapter(ColumnAdapter mAdapter) {
        mColumnContentAdapter = mAdapter;
    }

    /**
     * Listens for one global layout only: the listener removes itself on the first callback, using
     * the older method name before API 16. The rects are therefore captured once, and mToolbar
     * must be set by then.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        binding.avatar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    binding.avatar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    binding.avatar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                binding.titleContainer.getGlobalVisibleRect(mTitleRect);
                binding.avatar.getGlobalVisibleRect(mAvatarRect);
                mToolbar.getGlobalVisibleRect(mToolbarRect);
            }
        });
    }

    /**
     * Registered only when a follow click found the user logged out. It unregisters straight away,
     * so each registration handles a single login event, and it clears mLastClickView whether or
     * not a follow is sent.
     */
    @Subscribe
    public void onEvent(LoginState event) {
        EventBus.getDefault().unregister(this);
        if (event.isLogin
                && mInfolineStyle != null
                && (mLastClickView == binding.concernedCol || mLastClickView == mToolbarConcernedCol)) {
            subscribe("add", mInfolineStyle.getStyle());
            // Flips the buttons before the server answers; fromClick is false, so the adapter is
            // refreshed only when the request succeeds.
            setFollowed(true, false);
        }
        mLastClickView = null;
    }

    /**
     * Author row opens the author's personal center only when a user id exists; the share button
     * just forwards to the optional share listener.
     */
    private void setupView() {
        binding.authorContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInfolineStyle != null && mInfolineStyle.getUserId() != null) {
                    PersonalCenterActivity.startActivity(getContext(), mInfolineStyle.getUserId());
                    Stats.doStatistics(new Stats.Builder()
                            .put("action", "uc_center_click")
                            .put("from", "column")
                            .build());
                }
            }
        });

        binding.concernedCol.setOnClickListener(mFollowListener);
        binding.unconcernedCol.setOnClickListener(mUnfollowListener);
        binding.share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyOnShareClickListener();
            }
        });
    }

    /**
     * Repeated fast clicks are ignored. If the user is logged out, the click is remembered and the
     * view waits for a LoginState event. Otherwise it sends "add", flips the buttons and logs a
     * stat whose "from" is "column" for the header or "column_swipeup" for the toolbar; when
     * mAttach is 20001 these become "uc_column" and "uc_column_swipeup".
     */
    private OnClickListener mFollowListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!QandaUtil.isFastClick()) {
                if (!QandaUtil.checkLogin(getContext())) {
                    mLastClickView = v;
                    EventBus.getDefault().register(ColumnHeaderView.this);
                } else {
                    if (mInfolineStyle != null) {
                        subscribe("add", mInfolineStyle.getStyle());
                        setFollowed(true, false);

                        String from = "column";
                        if (v == mToolbarConcernedCol) {
                            from = "column_swipeup";
                        }
                        if (mAttach == 20001) {
                            if (v == mToolbarConcernedCol) {
                                from = "uc_column_swipeup";
                            } else {
                                from = "uc_column";
                            }
                        }
                        Stats.doStatistics(new Stats.Builder()
                                .put("action", "follow_column")
                                .put("style", mInfolineStyle.style)
                                .put("from", from)
                                .put("subscribe", "yes")
                                .build());
                    }
                }
            }
        }
    };

    /**
     * Unlike follow, a logged-out click just returns and is not retried after login; the buttons
     * flip only after the request has been sent.
     */
    private OnClickListener mUnfollowListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!QandaUtil.isFastClick()) {
                if (!QandaUtil.checkLogin(getContext())) {
                    return;
                }
                if (mInfolineStyle != null) {
                    subscribe("remove", mInfolineStyle.getStyle());
                    String from = "column";
                    if (v == mToolbarUnconcernedCol) {
                        from = "column_swipeup";
                    }

                    if (mAttach == 20001) {
                        if (v == mToolbarUnconcernedCol) {
                            from = "uc_column_swipeup";
                        } else {
                            from = "uc_column";
                        }
                    }
                    Stats.doStatistics(new Stats.Builder()
                            .put("action", "follow_column")
                            .put("style", mInfolineStyle.style)
                            .put("from", from)
                            .put("subscribe", "no")
                            .build());
                    setFollowed(false, false);
                }
            }
        }
    };

    /**
     * The URL is COLUMN_SUBSCRIBE_URL + "/add" or "/remove" with the column style as an encoded
     * parameter. The anonymous task's field initializers run at construction, on the calling
     * thread, so the URL and network task exist before execute.
     */
    private void subscribe(final String subscribeType, final String columnType) {
        mTask = new UserTask() {
            String base = DictSetting.COLUMN_SUBSCRIBE_URL + "/" + subscribeType;
            String url = new YDUrl.Builder(base)
                    .addEncodedParam("style", columnType)
                    .build().toUrlString(true);
            NetworkTasks.GetStringTask task = new NetworkTasks.GetStringTask(url);

            @Override
            public Object doInBackground(Object[] params) {
                JSONObject json = null;
                try {
                    json = new JSONObject(task.execute());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return json;
            }

            @Override
            public void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (o != null) {
                    JSONObject json = (JSONObject) o;
                    if (json.has("code") && json.optInt("code") == 200) {
                        if ("add".equals(subscribeType)) {
                            Toast.makeText(getContext(), R.string.fol_col_success, Toast.LENGTH_SHORT).show();
                            setFollowed(true, true);
                            EventBus.getDefault().post(new com.youdao.dict.event.Subscribe());
                            mInfolineStyle.setSubscriberCnt(mInfolineStyle.getSubscriberCnt() + 1);
                            binding.fansCount.setText(getContext().getString(R.string.fans_count,
                                    mInfolineStyle.getSubscriberCnt() + ""));
                            Stats.doStatistics(
                                    new Stats.Builder()
                                            .put("action", "follow_column_success")
                                            .put("style", mInfolineStyle.style)
                                            .put("from", "column")
                                            .put("subscribe", "yes")
                                            .build()
                            );
                        } else if ("remove".equals(subscribeType)) {
                            Toast.makeText(getContext(), R.string.cancel_col_sucess, Toast.LENGTH_SHORT).show();
                            setFollowed(false, true);
                            EventBus.getDefault().post(new UnSubscribe());
                            mInfolineStyle.setSubscriberCnt(mInfolineStyle.getSubscriberCnt() - 1);
                            binding.fansCount.setText(getContext().getString(R.string.fans_count,
                                    mInfolineStyle.getSubscriberCnt() + ""));
                        }
                        return;
                    } else if (json.has("code") && json.optInt("code") == 406) {
                        Toast.makeText(getContext(), R.string.already_fol_col, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Reverts the early flip: a failed add shows the follow button again, and a failed
                // remove shows the unfollow button again.
                if ("add".equals(subscribeType)) {
                    Toast.makeText(getContext(), R.string.fail_fol_col, Toast.LENGTH_SHORT).show();
                    setFollowed(false, false);
                } else if ("remove".equals(subscribeType)) {
                    Toast.makeText(getContext(), R.string.cancel_col_fail, Toast.LENGTH_SHORT).show();
                    setFollowed(true, false);
                }
            }

            // Also cancels the inner network task, so a cancelled UserTask stops its request too.
            @Override
            public void onCancelled() {
                if (task != null) {
                    task.cancel();
                }
                super.onCancelled();
            }
        };
        mTask.execute();
    }

    /**
     * Writes the state into the model, and only when fromClick is true pushes the header to the
     * adapter and notifies it. Not followed shows concernedCol and hides unconcernedCol in both
     * places; followed does the reverse.
     */
    private void setFollowed(boolean isFollowed, boolean fromClick) {
        if (mInfolineStyle != null) {
            mInfolineStyle.setSubscribe(isFollowed);
            if (fromClick) {
                setupPushHeader(mInfolineStyle);
                mColumnContentAdapter.notifyDataSetChanged();
            }
        }
        if (!isFollowed) {
            binding.concernedCol.setVisibility(VISIBLE);
            binding.unconcernedCol.setVisibility(View.GONE);
            mToolbarConcernedCol.setVisibility(VISIBLE);
            mToolbarUnconcernedCol.setVisibility(GONE);
        } else {
            binding.concernedCol.setVisibility(View.GONE);
            binding.unconcernedCol.setVisibility(VISIBLE);
            mToolbarConcernedCol.setVisibility(GONE);
            mToolbarUnconcernedCol.setVisibility(VISIBLE);
        }
    }

    /**
     * A null style is ignored. A null formatted fan count falls back to "0". An empty nickname
     * hides the author row whatever hideAuthorInfo says.
     */
    private void setupHeader(InfolineStyle infolineStyle) {
        if (infolineStyle != null) {
            this.mInfolineStyle = infolineStyle;
            binding.desc.setText(infolineStyle.getIntro());
            binding.title.setText(infolineStyle.getType());
            String countStr = Utils.getVisitNumFormat(infolineStyle.getSubscriberCnt());
            if (countStr == null) {
                countStr = "0";
            }
            Resources resource = getResources();
            binding.fansCount.setText(resource.getString(R.string.fans_count, countStr));
            if (TextUtils.isEmpty(infolineStyle.getNickname())) {
                binding.authorContainer.setVisibility(GONE);
            } else {
                binding.author.setText(resource.getString(R.string.col_author, infolineStyle.getNickname()));
                binding.authorArrow.setVisibility(View.VISIBLE);
                if (!hideAuthorInfo) {
                    binding.authorContainer.setVisibility(VISIBLE);
                }
            }

            // With a positive visit count, the author row moves under detailInfo with a 7dp top
            // margin; otherwise it moves to detailLineOne with a 12dp left margin. The parent
            // check makes repeated calls move it only once, and the cast holds only while both
            // parents are LinearLayouts.
            if (infolineStyle.getVisitNum() > 0) {
                binding.visitNum.setText(resource.getString(R.string.column_visit_num,
                        Utils.getVisitNumFormat(infolineStyle.getVisitNum())));
                binding.visitNum.setVisibility(View.VISIBLE);
                if (binding.authorContainer.getParent() != binding.detailInfo) {
                    binding.detailLineOne.removeView(binding.authorContainer);
                    binding.detailInfo.addView(binding.authorContainer);
                    LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) binding.authorContainer.getLayoutParams();
                    layoutParams.leftMargin = 0;
                    layoutParams.topMargin = Util.dip2px(getContext(), 7F);
                    binding.authorContainer.setLayoutParams(layoutParams);
                }
            } else {
                binding.visitNum.setVisibility(View.GONE);
                if (binding.authorContainer.getParent() != binding.detailLineOne) {
                    binding.detailInfo.removeView(binding.authorContainer);
                    binding.detailLineOne.addView(binding.authorContainer);
                    LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) binding.authorContainer.getLayoutParams();
                    layoutParams.leftMargin = Util.dip2px(getContext(), 12);
                    layoutParams.topMargin = 0;
                    binding.authorContainer.setLayoutParams(layoutParams);
                }
            }

            // setFollowed runs with fromClick false, so binding data does not trigger an adapter
            // notify.
            setTitle();
            setupPushHeader(infolineStyle);
            setupImage(infolineStyle.getImage());
            setFollowed(infolineStyle.isSubscribe(), false);
            binding.followContainer.setVisibility(VISIBLE);
            binding.avatar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Paid columns get a purchase status from isPurchase; free columns hide that view.
     * mInfolineStyle must be non-null here.
     */
    private void setTitle() {
        String title = mInfolineStyle.getType();
        binding.title.setText(title);
        boolean isCharge = mInfolineStyle.isChargingColumn();
        if (isCharge) {
            binding.purchaseStatus.setStatus(null, mInfolineStyle.isPurchase(), false);
        } else {
            binding.purchaseStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the model to the adapter so its header matches; null is skipped.
     */
    private void setupPushHeader(InfolineStyle infolineStyle) {
        if (infolineStyle != null) {
            mColumnContentAdapter.setHeader(infolineStyle);
        }
    }

    /**
     * Loads one URL twice. The background request's listener returns true from onResourceReady, so
     * Glide does not set the bitmap itself and Blurry draws an eight-times downsampled blurred
     * copy into mBgImage. The avatar load sets the plain image. Exceptions thrown while building
     * the requests are caught and printed.
     */
    protected void setupImage(String imageUrl) {
        try {
            Glide.with(getContext())
                    .load(Uri.parse(imageUrl))
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_small_card_default)
                    .listener(
                            new RequestListener<Uri, Bitmap>() {
                                @Override
                                public boolean onException(Exception e, Uri model,
                                                           Target<Bitmap> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Uri model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    try {
                                        Blurry.with(getContext())
                                                .sampling(8)
                                                .from(resource)
                                                .into(mBgImage);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                    return true;
                                }
                            }
                    )
                    .into(mBgImage);

            Glide.with(getContext())
                    .load(Uri.parse(imageUrl))
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_small_card_default)
                    .into(binding.avatar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created lazily and reused, so lastOffset survives across callbacks from the same
     * AppBarLayout.
     */
    public AppBarLayout.OnOffsetChangedListener getOnOffsetChangedListener() {
        if (mOnOffsetChangedListener == null) {
            mOnOffsetChangedListener = new OnOffsetChangeListener();
        }
        return mOnOffsetChangedListener;
    }

    /**
     * With totalScrollRange 300 and offset -150: fraction 0.5, iconScale 0.85, avatarAlpha 1 - 0.6
     * = 0.4 and background alpha 0.5. avatarAlpha reaches 0 at about fraction 0.833, which also
     * makes the share button unclickable.
     */
    private class OnOffsetChangeListener implements AppBarLayout.OnOffsetChangedListener {

        private int lastOffset;

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            int totalScrollRange = appBarLayout.getTotalScrollRange();
            // Repeated offsets are skipped; lastOffset starts at 0, so an initial callback at
            // offset 0 changes nothing.
            if (lastOffset != verticalOffset) {
                lastOffset = verticalOffset;
                float fraction = Math.abs(verticalOffset) / (float) totalScrollRange;
                float iconScale = 1 - fraction * (1 - ICON_SCALE_RATE);

                binding.avatar.setScaleX(iconScale);
                binding.avatar.setScaleY(iconScale);
                float avatarAlpha = 1 - fraction * 1.2f;
                if (avatarAlpha < 0) {
                    avatarAlpha = 0;
                }

                binding.avatar.setAlpha(avatarAlpha);
                binding.avatar.setTranslationY(-mAvatarRect.centerY() * fraction);

                binding.desc.setAlpha(avatarAlpha);
                binding.detailInfo.setAlpha(avatarAlpha);
                mBgImage.setAlpha(1 - fraction);

                binding.share.setAlpha(avatarAlpha);
                if (avatarAlpha > 0) {
                    binding.share.setClickable(true);
                } else {
                    binding.share.setClickable(false);
                }


                // Each view moves by the gap between the toolbar title's top or left and its own,
                // scaled by fraction, so at full collapse it lines up with the toolbar title.
                float y = (mToolbarTitle.getTop() - binding.titleContainer.getTop()) * fraction;
                float x = (mToolbarTitle.getLeft() - binding.titleContainer.getLeft()) * fraction;
                binding.titleContainer.setTranslationY(y);
                binding.titleContainer.setTranslationX(x);
                binding.desc.setTranslationY((mToolbarTitle.getTop() - binding.desc.getTop()) * fraction);
                binding.detailInfo.setTranslationY((mToolbarTitle.getTop() - binding.detailInfo.getTop()) * fraction);


                // The toolbar's own title slides up to 200px right and fades twice as fast as the
                // scroll fraction.
                mToolbar.findViewById(R.id.toolbar_title).setTranslationX(200 * fraction);
                mToolbar.findViewById(R.id.toolbar_title).setAlpha(1 - 2 * fraction);

                View followContainer = mToolbar.findViewById(R.id.toolbar_follow_container);
                // Compares the remaining scroll with the toolbar height. With range 300 and a
                // toolbar 56 tall, offset -200 leaves 100 and keeps the expanded look with the
                // follow container hidden. Offset -250 leaves 50, so the dark navigation icon
                // shows and the follow container pops in, but only while it is still INVISIBLE,
                // which plays the animation once per collapse.
                if (verticalOffset + totalScrollRange > mToolbarRect.height()) {
                    mToolbar.findViewById(R.id.toolbar_navigation).setVisibility(View.VISIBLE);
                    mToolbar.findViewById(R.id.toolbar_navigation_black).setVisibility(View.GONE);
                    playAnimation(followContainer, false);

                } else {
                    mToolbar.findViewById(R.id.toolbar_navigation).setVisibility(View.GONE);
                    mToolbar.findViewById(R.id.toolbar_navigation_black).setVisibility(View.VISIBLE);

                    if (followContainer.getVisibility() == INVISIBLE) {
                        playAnimation(followContainer, true);
                    }
                }

                // Header follow buttons fade 1.2 times faster than the scroll fraction and drift
                // toward the toolbar title's top.
                binding.followContainer.setAlpha(1 - 1.2f * fraction);
                binding.followContainer.setTranslationY((mToolbarTitle.getTop() - binding.followContainer.getTop()) * fraction);
            }
        }
    }

    public void setAttach(int mAttach) {
        this.mAttach = mAttach;
    }

    /**
     * Cancels any running pop-in first, so animations never overlap; hiding sets INVISIBLE, not
     * GONE, because onOffsetChanged checks for INVISIBLE. The four keyframes are spread evenly
     * over 1000ms: alpha reaches 1 after about 333ms, while scale goes 0.3, 1.05, 0.9, 1.0 for a
     * small bounce.
     */
    private void playAnimation(View v, boolean visible) {
        if (mButtonAnimator != null && mButtonAnimator.isRunning()) {
            mButtonAnimator.cancel();
        }

        if (visible) {
            v.setTag(R.id.visible, true);

            v.setVisibility(VISIBLE);
            AnimatorSet set = new AnimatorSet();

            Animator alpha = ObjectAnimator.ofFloat(v, "alpha", 0.0f, 1.0f, 1.0f, 1.0f);
            Animator scaleX = ObjectAnimator.ofFloat(v, "scaleX", 0.3f, 1.05f, 0.9f, 1.0f);
            Animator scaleY = ObjectAnimator.ofFloat(v, "scaleY", 0.3f, 1.05f, 0.9f, 1.0f);

            set.setDuration(1000);
            set.playTogether(alpha, scaleX, scaleY);

            mButtonAnimator = set;
            set.start();
        } else {
            v.setTag(R.id.visible, false);
            v.setVisibility(INVISIBLE);
        }
    }

    public SelectableRoundedImageView getImage() {
        return binding.avatar;
    }

    /**
     * Clears the flag so later setupHeader calls may show the row, and shows it now even if the
     * nickname is empty.
     */
    public void showAuthorInfo() {
        hideAuthorInfo = false;
        binding.authorContainer.setVisibility(VISIBLE);
    }

    /**
     * The flag persists, so later setupHeader calls keep the author row hidden.
     */
    public void hideAuthorInfo() {
        hideAuthorInfo = true;
        binding.authorContainer.setVisibility(GONE);
    }

    private OnShareClickListener mOnShareClickListener;

    public void setOnShareClickListener(OnShareClickListener l) {
        mOnShareClickListener = l;
    }

    /**
     * Does nothing when no share listener has been set.
     */
    private void notifyOnShareClickListener() {
        if (mOnShareClickListener != null) {
            mOnShareClickListener.onShareClick();
        }
    }

    public interface OnShareClickListener {
        void onShareClick();
    }
}
