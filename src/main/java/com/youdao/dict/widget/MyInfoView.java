/*
 * Profile header shown in a collapsing app bar, displaying the user's name, a summary line, an
 * avatar and a VIP badge. checkRefresh fills these from the User singleton. Taps on the title,
 * summary and avatar go to an ActionListener set through a data-binding adapter. The listener
 * returned by getOnOffsetChangedListener shrinks, fades and shifts the header as the app bar
 * collapses. It uses mTitleAnimationGap, which is measured once after the first layout.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.databinding.BindingAdapter;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.youdao.dict.R;
import com.youdao.dict.common.User;
import com.youdao.dict.glide.DictGlideUrlFlexibleLoader;
import com.youdao.dict.model.UserProfile;

public class MyInfoView extends RelativeLayout {

    /**
     * Scale reached by the avatar when the app bar is fully collapsed.
     */
    private static final float ICON_SCALE_RATE = 0.7f;
    private static final float TITLE_SCALE_RATE = 0.7f;

    private TextView mTitle;
    private TextView mSummary;
    private View mTextContainer;
    private ImageView mUserIcon;
    private ImageView mVipIcon;
    /**
     * Pixels the text block moves down at full collapse. It stays 0 until the first layout with a
     * measured avatar, so earlier offsets do not move the text.
     */
    private float mTitleAnimationGap;
    private MyOnOffsetChangeListener mOnOffsetChangedListener;
    private ActionListener mListener;

    /**
     * One shared listener for three views, dispatched by view identity. It reads mListener at
     * click time, so a listener set later still takes effect, and clicks do nothing while none is
     * set.
     */
    private OnClickListener mOnClickListenerWrapper = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ActionListener l = mListener;
            if (l == null) {
                return;
            }
            if (v == mUserIcon) {
                l.onIconClick();
            } else if (v == mSummary) {
                l.onSummaryClick();
            } else if (v == mTitle) {
                l.onTitleClick();
            }
        }
    };

    public MyInfoView(Context context) {
        super(context);
        init(context);
    }

    public MyInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MyInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Attaches the layout to this view; child lookups happen in onFinishInflate.
        LayoutInflater.from(context).inflate(R.layout.view_my_info, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitle = (TextView) findViewById(R.id.title);
        mSummary = (TextView) findViewById(R.id.summary);
        mVipIcon = (ImageView) findViewById(R.id.vip_icon);
        mUserIcon = (ImageView) findViewById(R.id.icon);
        mTextContainer = findViewById(R.id.text_container);
        // 得到偏移的绝对距离
        mUserIcon.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Early passes may report zero size; returning keeps the listener
                        // registered for the next pass.
                        if (mUserIcon.getHeight() <= 0) {
                            return;
                        }
                        if (Build.VERSION.SDK_INT >= 16) {
                            mUserIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            mUserIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        mTitleAnimationGap = mUserIcon.getTop() + mUserIcon.getHeight() / 2f
                                - mTitle.getHeight() / 2f - mTextContainer.getTop();
                    }
                }
        );
        mTitle.setOnClickListener(mOnClickListenerWrapper);
        mSummary.setOnClickListener(mOnClickListenerWrapper);
        mUserIcon.setOnClickListener(mOnClickListenerWrapper);
    }

    /**
     * When logged in, a non-empty profile nickname replaces the account nickname. The avatar loads
     * through Glide with a default avatar on error, and exceptions from starting the load are only
     * printed. When logged out, fixed strings and the default avatar are shown and the VIP badge
     * is hidden.
     */
    public void checkRefresh() {
        User user = User.getInstance();
        if (user.isLogin()) {
            String name = user.getNickname();
            UserProfile profile = user.getUserProfile();
            if(profile != null && !TextUtils.isEmpty(profile.nickname)){
                name = profile.nickname;
            }
            mTitle.setText(name);
            mSummary.setText(R.string.login_summary);
            mVipIcon.setVisibility(user.isVip() ? VISIBLE : GONE);
            try {
                Glide.with(getContext()).using(new DictGlideUrlFlexibleLoader(getContext()))
                        .load(user.getUserIcon())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.avatar_default)
                        .dontAnimate()
                        .into(mUserIcon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mTitle.setText(R.string.my_login);
            mSummary.setText(R.string.before_login_summary);
            mUserIcon.setImageResource(R.drawable.avatar_default);
            mVipIcon.setVisibility(GONE);
        }
    }

    /**
     * Lets layouts set the click listener through an actionListener binding attribute; data
     * binding passes the view in.
     */
    @BindingAdapter("actionListener")
    public static void setActionListener(MyInfoView view, ActionListener listener){
        view.mListener = listener;
    }

    /**
     * Created lazily and then reused, so callers adding and later removing it from an AppBarLayout
     * pass the same object.
     */
    public AppBarLayout.OnOffsetChangedListener getOnOffsetChangedListener() {
        if (mOnOffsetChangedListener == null) {
            mOnOffsetChangedListener = new MyOnOffsetChangeListener();
        }
        return mOnOffsetChangedListener;
    }

    private class MyOnOffsetChangeListener implements AppBarLayout.OnOffsetChangedListener {

        private int lastOffset;

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Repeated offsets are skipped, which avoids recomputing the same transforms.
            if (lastOffset == verticalOffset) {
                return;
            } else {
                lastOffset = verticalOffset;
            }
            // Collapse ratio from 0 (expanded) to 1 (fully collapsed). Example: offset -150 with a
            // scroll range of 300 gives 0.5.
            float rate = (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange();
            // 缩小头像图标
            float scaleIcon = 1f - rate * (1f - ICON_SCALE_RATE);
            mUserIcon.setPivotX(mUserIcon.getWidth());
            mUserIcon.setPivotY(mUserIcon.getHeight() / 2);
            mUserIcon.setScaleX(scaleIcon);
            mUserIcon.setScaleY(scaleIcon);
            // 缩小标题
            float scaleText = 1f - rate * (1f - TITLE_SCALE_RATE);
            float yOffset = mTitleAnimationGap * rate;
            mTextContainer.setTranslationY(yOffset);
            mTextContainer.setPivotX(0);
            mTextContainer.setPivotY(mTextContainer.getHeight() / 2);
            mTextContainer.setScaleX(scaleText);
            mTextContainer.setScaleY(scaleText);
            // 上移summary
            float yOffsetSum = 0.2f * yOffset;
            mSummary.setTranslationY(yOffsetSum);
            // 渐变
            float alpha = 1.0f - rate * 1.2f;
            mSummary.setAlpha(alpha < 0 ? 0 : alpha);
            mUserIcon.setAlpha(alpha < 0 ? 0 : alpha);
        }
    }

    public interface ActionListener {
        void onIconClick();

        void onTitleClick();

        void onSummaryClick();
    }
}
