/*
 * A profile header for a collapsing AppBarLayout that shows a user's name, intro, avatar and
 * follower and following counts, plus an edit button on the viewer's own profile or a follow
 * button on anyone else's. Construction inflates the layout. onFinishInflate binds the children,
 * measures the animation gaps after the first layout, routes all clicks through one wrapper to the
 * ActionListener, and fills the data. setUser can come before or after inflation and runs
 * setupData again. The listener from getOnOffsetChangedListener turns the AppBarLayout offset into
 * a collapse percent that scales the avatar, slides the title, fades the summary and hides or
 * re-shows the button, tracking button visibility in the R.id.visible tag that setupData sets.
 */
package com.youdao.dict.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.databinding.BindingAdapter;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.youdao.common.Utils;
import com.youdao.dict.R;
import com.youdao.dict.common.User;
import com.youdao.dict.glide.DictGlideUrlFlexibleLoader;
import com.youdao.dict.model.PersonalCenterUser;

public class PersonalCenterHeaderView extends RelativeLayout {

    /**
     * Avatar scale at full collapse; with collapse percent p the scale is 1 - p * 0.3, so half
     * collapsed gives 0.85.
     */
    private static final float ICON_SCALE_RATE = 0.7f;

    private TextView mSummary, mTitle;
    private ImageView mVipIcon, mUserIcon;
    private View mTitleContainer, mEdit, mIconContainer;
    private CheckedTextView mFollow;
    private TextView mFollowerCount, mFollowingCount;
    private View mFollowerLabel, mFollowingLabel;

    // 叠加到标题和按钮动画位移上的额外顶部偏移
    private int mAnimationPaddingTop;
    /**
     * Horizontal shift of the title container at full collapse, scaled linearly by the collapse
     * percent; zero keeps the title horizontally fixed.
     */
    private int mTitleTranslationX;

    private MyOnOffsetChangeListener mOnOffsetChangedListener;
    /**
     * Upward (negative) translations computed once after the first layout; they stay 0 until then,
     * which setAnimationPaddingTop uses to tell whether layout has happened.
     */
    private float mTitleAnimationGap;
    float mButtonAnimationGap;

    private PersonalCenterUser mUser;
    private ActionListener mListener;

    /**
     * Mirrors which button setupData showed, so the offset listener animates the edit button on
     * the viewer's own profile and the follow button otherwise.
     */
    private boolean isMyInfo = false;

    public PersonalCenterHeaderView(Context context) {
        super(context);
        init(context);
    }

    public PersonalCenterHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PersonalCenterHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PersonalCenterHeaderView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Attaches the layout to this view; child lookups wait for onFinishInflate.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_personal_center_header, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTitle = (TextView) findViewById(R.id.title);
        mSummary = (TextView) findViewById(R.id.summary);
        mVipIcon = (ImageView) findViewById(R.id.vip_icon);
        mUserIcon = (ImageView) findViewById(R.id.icon);
        mTitleContainer = findViewById(R.id.title_container);
        mEdit = findViewById(R.id.edit);
        mFollow = (CheckedTextView) findViewById(R.id.follow);
        mFollowerCount = (TextView) findViewById(R.id.follower_count);
        mFollowerLabel = findViewById(R.id.follower_label);
        mFollowingCount = (TextView) findViewById(R.id.following_count);
        mFollowingLabel = findViewById(R.id.following_label);
        mIconContainer = findViewById(R.id.icon_container);

        // The gaps need real positions, so they are computed on the first global layout and the
        // listener removes itself so later layouts don't overwrite them.
        mUserIcon.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mUserIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            mUserIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        // Distance from the title's vertical center to the top of this header:
                        // container top 200, title top 10 inside it and height 40 give -230, so at
                        // full collapse the title center sits at the header top.
                        mTitleAnimationGap = -mTitle.getTop() - mTitleContainer.getTop()
                                - mTitle.getHeight() / 2f;
                        // Measures whichever of edit or follow is visible at this moment, so
                        // setupData must already have run for this choice to match isMyInfo.
                        View buttons = mEdit.getVisibility() == VISIBLE ? mEdit : mFollow;
                        mButtonAnimationGap = -(buttons.getTop() + mIconContainer.getTop()
                                + (buttons.getHeight() / 2f));

                        // Adds any padding set before layout; once the gaps exist,
                        // setAnimationPaddingTop applies only changes. Padding 50 turns -230 into
                        // -180.
                        if (mAnimationPaddingTop != 0) {
                            mButtonAnimationGap += mAnimationPaddingTop;
                            mTitleAnimationGap += mAnimationPaddingTop;
                        }
                    }
                }
        );

        mEdit.setOnClickListener(mOnClickListenerWrapper);
        mUserIcon.setOnClickListener(mOnClickListenerWrapper);
        mFollow.setOnClickListener(mOnClickListenerWrapper);
        mUserIcon.setOnClickListener(mOnClickListenerWrapper);
        mFollowerCount.setOnClickListener(mOnClickListenerWrapper);
        mFollowerLabel.setOnClickListener(mOnClickListenerWrapper);
        mFollowingCount.setOnClickListener(mOnClickListenerWrapper);
        mFollowingLabel.setOnClickListener(mOnClickListenerWrapper);
        // Covers the case where setUser was called before inflation finished.
        setupData();
    }

    private void setupData() {
        // Returns until both the user and the child views exist, so setUser and inflation can
        // happen in either order.
        if (mUser == null || mTitle == null) {
            return;
        }

        User user = User.getInstance();
        // Own profile when logged in and the ids match; the VIP badge follows the logged-in
        // account's status, and the R.id.visible tags record button visibility for the collapse
        // animation.
        if (user.isLogin() && TextUtils.equals(user.getUserid(), mUser.getUserid())) {
            if (user.isVip()) {
                mVipIcon.setVisibility(VISIBLE);
            } else {
                mVipIcon.setVisibility(GONE);
            }
            isMyInfo = true;
            mFollow.setVisibility(GONE);
            mFollow.setTag(R.id.visible, false);
            mEdit.setVisibility(VISIBLE);
            mEdit.setTag(R.id.visible, true);
        } else {
            mVipIcon.setVisibility(GONE);
            isMyInfo = false;
            mFollow.setVisibility(VISIBLE);
            mFollow.setTag(R.id.visible, true);
            mEdit.setVisibility(GONE);
            mEdit.setTag(R.id.visible, false);
            setFollowing(mUser.getFo());
        }

        mFollowerCount.setText(""+mUser.getFollower());
        mFollowingCount.setText(""+mUser.getFollowing());
        mTitle.setText(mUser.getNickname());
        // An empty or null intro shows a hint string instead.
        if (!TextUtils.isEmpty(mUser.getIntro())) {
            mSummary.setText(mUser.getIntro());
        } else {
            mSummary.setText(R.string.personal_intro_hint);
        }

        // A failed load shows the default avatar; an exception thrown while starting the request
        // is printed and the rest of the header keeps its data.
        try {
            Glide.with(getContext()).using(new DictGlideUrlFlexibleLoader(getContext()))
                    .load(mUser.getAvatar())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.drawable.ic_avatar_default_112)
                    .priority(Priority.HIGH)
                    .dontAnimate()
                    .into(mUserIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener mOnClickListenerWrapper = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is read at click time, so it may be set or replaced after inflation;
            // clicks are dropped when none is set or when Utils.isFastClick() reports a rapid
            // repeat.
            ActionListener listener = mListener;
            if (listener != null && !Utils.isFastClick()) {
                if (v == mEdit) {
                    listener.onEditClick();
                } else if (v == mFollow) {
                    // Passes the requested new state, the inverse of the current check; the view
                    // does not toggle itself, so the caller updates it through setFollowing.
                    listener.onFollowClick(v, !mFollow.isChecked());
                } else if (v == mUserIcon) {
                    listener.onIconClick();
                } else if (v == mFollowerCount || v == mFollowerLabel) {
                    listener.onFollowerClick();
                } else if (v == mFollowingCount || v == mFollowingLabel) {
                    listener.onFollowingClick();
                }
            }
        }
    };

    /**
     * Lazily created single instance; the caller must add it to the AppBarLayout for the collapse
     * animation to run.
     */
    public AppBarLayout.OnOffsetChangedListener getOnOffsetChangedListener() {
        if (mOnOffsetChangedListener == null) {
            mOnOffsetChangedListener = new MyOnOffsetChangeListener();
        }

        return mOnOffsetChangedListener;
    }

    public void setTitleTranslationX(int titleTranslationX) {
        this.mTitleTranslationX = titleTranslationX;
    }

    /**
     * Applies only the change in padding to gaps already computed; before layout they are 0 and
     * the layout listener adds the full value. After layout, going from 0 to 50 shifts -230 to
     * -180, then 50 to 80 shifts it to -150.
     */
    public void setAnimationPaddingTop(int paddingTop) {
        int delta = paddingTop - mAnimationPaddingTop;
        this.mAnimationPaddingTop = paddingTop;
        if (mButtonAnimationGap != 0) {
            mButtonAnimationGap += delta;
        }
        if (mTitleAnimationGap != 0) {
            mTitleAnimationGap += delta;
        }
    }

    /**
     * Returns 0 before inflation or when the container has no layout params.
     */
    public int getTitleMarginLeft() {
        int marginLeft = 0;
        if (mTitleContainer != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mTitleContainer
                    .getLayoutParams();
            if (lp != null) {
                marginLeft = lp.leftMargin;
            }
        }
        return marginLeft;
    }

    /**
     * Data binding setter for the actionListener attribute.
     */
    @BindingAdapter("actionListener")
    public static void setActionListener(PersonalCenterHeaderView view, ActionListener actionListener) {
        view.mListener = actionListener;
    }

    private class MyOnOffsetChangeListener implements AppBarLayout.OnOffsetChangedListener {

        private Animator mButtonAnimator;
        /**
         * Starts at 0, so a first callback at offset 0 returns early and leaves the views in their
         * expanded state.
         */
        private int lastOffset;

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (lastOffset == verticalOffset) {
                return;
            }

            lastOffset = verticalOffset;
            // Collapse fraction: an offset of -150 in a scroll range of 300 gives 0.5.
            float percent = (float) Math.abs(verticalOffset)
                    / (float) appBarLayout.getTotalScrollRange();

            float currentScale = 1f - percent * (1 - ICON_SCALE_RATE);
            mUserIcon.setScaleX(currentScale);
            mUserIcon.setScaleY(currentScale);

            // The title moves the full gap at percent 1; the summary follows at a fifth of that
            // distance.
            float titleTranslationY = mTitleAnimationGap * percent;
            mTitleContainer.setTranslationY(titleTranslationY);
            mTitleContainer.setTranslationX(mTitleTranslationX * percent);

            mSummary.setTranslationY(titleTranslationY * 0.2f);
            // The summary fades 1.2 times faster than the collapse and is clamped at 0, so it is
            // invisible from about 0.83; at 0.5 its alpha is 0.4.
            mSummary.setAlpha(1 - percent * 1.2f < 0 ? 0 : 1 - percent * 1.2f);

            View button = isMyInfo ? mEdit : mFollow;
            playButtonAnimation(percent, button);
        }

        private void playButtonAnimation(float percent, View buttonGroup) {
            // The tag mirrors visibility; null means setupData has not run, so nothing is
            // animated.
            Boolean visibility = (Boolean) buttonGroup.getTag(R.id.visible);
            if (visibility == null) {
                return;
            }

            // Bands by collapse. Below 0.1 the button sits in place and reappears; from 0.1 to 0.2
            // it is hidden; from 0.2 to 0.8 nothing changes; from 0.8 to 0.9 it is moved by the
            // gap and hidden; above 0.9 it reappears at the moved place. Each show or hide flips
            // the tag, so it runs once per band crossing.
            if (percent < 0.1) {
                buttonGroup.setTranslationY(0);
                if (!visibility) {
                    playAnimation(buttonGroup, true, 0);
                }
            } else if (percent < 0.2) {
                buttonGroup.setTranslationY(0);
                if (visibility) {
                    playAnimation(buttonGroup, false, mButtonAnimationGap / 8);
                }
            } else if (percent > 0.9) {
                buttonGroup.setTranslationY(mButtonAnimationGap);
                if (!visibility) {
                    playAnimation(buttonGroup, true, 0);
                }
            } else if (percent > 0.8) {
                buttonGroup.setTranslationY(mButtonAnimationGap);
                if (visibility) {
                    playAnimation(buttonGroup, false, -mButtonAnimationGap / 8);
                }
            }
        }

        private void playAnimation(View buttonGroup, boolean appear, float desY) {
            // Cancels a running appear animation so a new show or hide doesn't run against it.
            if (mButtonAnimator != null && mButtonAnimator.isRunning()) {
                mButtonAnimator.cancel();
            }

            if (appear) {
                buttonGroup.setTag(R.id.visible, true);
                buttonGroup.setVisibility(VISIBLE);
                AnimatorSet animatorSet = new AnimatorSet();
                // Four evenly spaced keyframes over 1000 ms: alpha reaches 1 at about 333 ms,
                // while scale overshoots to 1.05, dips to 0.9 and settles at 1.
                Animator[] animators = new Animator[] {
                        ObjectAnimator.ofFloat(buttonGroup, "alpha", 0, 1, 1, 1),
                        ObjectAnimator.ofFloat(buttonGroup, "scaleX", 0.3f, 1.05f, 0.9f, 1),
                        ObjectAnimator.ofFloat(buttonGroup, "scaleY", 0.3f, 1.05f, 0.9f, 1),
                };
                animatorSet.setDuration(1000);
                animatorSet.playTogether(animators);
                mButtonAnimator = animatorSet;
                animatorSet.start();
            } else {
                buttonGroup.setTag(R.id.visible, false);
                // Hiding is immediate; INVISIBLE keeps the button's layout space.
                buttonGroup.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Can be called before or after inflation; setupData waits for the views.
     */
    public void setUser(PersonalCenterUser user) {
        mUser = user;
        setupData();
    }

    /**
     * Sets the label and check state only; it does not notify the listener.
     */
    public void setFollowing(boolean following) {
        if (following) {
            mFollow.setText(R.string.followed);
            mFollow.setChecked(true);
        } else {
            mFollow.setText(R.string.follow);
            mFollow.setChecked(false);
        }
    }

    /**
     * Callbacks forwarded by the click wrapper.
     */
    public interface ActionListener {
        void onEditClick();
        void onFollowClick(View followView, boolean following);
        void onIconClick();
        void onFollowerClick();
        void onFollowingClick();
    }
}
