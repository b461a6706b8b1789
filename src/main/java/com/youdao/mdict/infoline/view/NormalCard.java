/*
 * Renders one feed item as a clickable card. onFinishInflate binds the child views and installs
 * the click handler, then each setData call stores the element and position and repaints the
 * title, type, thumbnail, fee badge or tag and time, and interaction text. An optional
 * EntranceEntity changes what is shown, such as hiding the type or showing the start time.
 * Subclasses override the protected setup steps. A click on the card passes the card itself to the
 * registered OnCardClickListener, so getData and getPosition identify the clicked item.
 */
package com.youdao.mdict.infoline.view;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.youdao.common.AbTest;
import com.youdao.common.DictTimeUtil;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.model.EntranceEntity;
import com.youdao.dict.widget.BorderTextView;
import com.youdao.dict.widget.FeeStatusView;
import com.youdao.mdict.infoline.InfolineUtil;
import com.youdao.mdict.infoline.interfaces.InfolineCard;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.qanda.utils.DateTimeUtils;

/**
 * 数据流卡片.
 */
public class NormalCard extends RelativeLayout implements InfolineCard {

    protected ImageView mImage;         // 小缩略图
    protected TextView mTitle;          // 标题
    protected TextView mType;           // 类型
    protected TextView mTime;           // 时间
    protected TextView mInteraction;    // 互动内容
    protected BorderTextView mTagText;  // 标签

    protected ImageView mTagImage;      // 标签图片 with tagText
    protected FeeStatusView mFeeStatus; // 收费标签

    protected InfolineElement mData;    // 卡片数据
    /**
     * Null when the card is shown outside an entrance; isInEntrance tests this, and every
     * entrance-specific branch depends on it.
     */
    protected EntranceEntity mEntranceEntity; // Entrance Entity
    protected int mPosition;  // 卡片位置
    private OnCardClickListener mOnCardClickListener; // 点击的回调

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    public NormalCard(Context context) {
        super(context);
    }

    public NormalCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormalCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImage = (ImageView) findViewById(R.id.image);
        mTitle = (TextView) findViewById(R.id.title);
        mType = (TextView) findViewById(R.id.type);
        mTime = (TextView) findViewById(R.id.create_time);
        mInteraction = (TextView) findViewById(R.id.interaction);
        mTagText = (BorderTextView) findViewById(R.id.tag_text);
        mTagImage = (ImageView) findViewById(R.id.tag_image);
        mFeeStatus = (FeeStatusView) findViewById(R.id.fee_status);
        // Runs after all lookups; setTypeface skips any of these views that the layout does not
        // contain.
        setupTypeface();
        // The whole card is the click target, not a single child view.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyOnCardClick();
            }
        });
    }

    public void setEntranceEntity(EntranceEntity entranceEntity) {
        // Only affects rendering if set before setData, because the setup steps read it while
        // setData runs.
        mEntranceEntity = entranceEntity;
    }

    @Override
    public void setData(InfolineElement data, int position) {
        mData = data;
        mPosition = position;
        // Repaints immediately, so a reused card shows the new element as soon as it is bound.
        setupUI();
    }

    protected void setupUI() {
        // A null element leaves the previous content on screen unchanged.
        if (mData == null) {
            return;
        }
        setupTitle();
        // setupType must run before setupTag, because for ads setupTag may overwrite the type text
        // with the action tag.
        setupType();
        setupImage();
        // A shown fee badge takes the place of the tag and time: setFeeStatus hides them and
        // returns true, so tag and time are set up only when no badge is shown.
        if (!setFeeStatus()) {
            setupTag();
            setTime();
        }
        setupInteraction();
    }

    protected void setupType() {
        if (mType == null)
            return;
        // Column entrances hide the type label entirely.
        if (isInEntrance() && mEntranceEntity.isColumnType()) {
            mType.setVisibility(GONE);
        } else {
            mType.setText(mData.type);
        }
    }

    protected void setTime() {
        if (mTime == null)
            return;
        // Time appears only inside an entrance that is subscribe-style or a column; the start time
        // is converted and shown in a relative, friendly form.
        if (isInEntrance() && (InfolineUtil.isSubscribeStyle(mEntranceEntity.getType())
                || mEntranceEntity.isColumnType())) {
            mTime.setText(DateTimeUtils.friendlyTime(DictTimeUtil.getTime(mData.startTime)));
            mTime.setVisibility(VISIBLE);
        } else {
            mTime.setVisibility(GONE);
        }
    }

    private boolean isInEntrance() {
        return mEntranceEntity != null;
    }

    protected boolean setFeeStatus() {
        if (mFeeStatus == null)
            return false;
        if (InfolineUtil.isPurchaseItem(mData)) {
            boolean hasPurchase = InfolineUtil.hasPurchase(mData);
            // A purchased item inside a column entrance hides the badge and returns false, so the
            // tag and time are shown instead.
            if (isInEntrance() && mEntranceEntity.isColumnType() && hasPurchase) {
                mFeeStatus.setVisibility(GONE);
            } else {
                // A null free flag counts as not free.
                mFeeStatus.setStatus(mData.media, hasPurchase,
                        mData.free != null && mData.free);
                if (mTime != null) {
                    mTime.setVisibility(GONE);
                }
                // The tag text is hidden only when it is a separate view from the badge, so a
                // layout that reuses one view for both keeps it visible.
                if (mFeeStatus != mTagText && mTagText != null) {
                    mTagText.setVisibility(GONE);
                }
                if (mTagImage != null) {
                    mTagImage.setVisibility(GONE);
                }
                return true;
            }
        } else {
            // Items that cannot be bought never show a badge and fall through to the tag and time.
            mFeeStatus.setVisibility(GONE);
        }
        return false;
    }

    protected void setupTitle() {
        mTitle.setText(mData.title);
    }

    protected void setupImage() {
        // Requests the first gallery image at the pixel width of 95 dp, for example 190 px at
        // density 2.
        final String url = UrlUtils.addParamW(mData.getItemImage(), Util.dip2px(getContext(), 95));
        // Exceptions thrown while starting the load are logged and ignored, so binding still
        // finishes.
        try {
            Glide.with(getContext()).load(Uri.parse(url))
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_small_card_default)
                    .into(mImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setupTypeface() {
        setTypeface(mTitle);
        setTypeface(mType);
        setTypeface(mInteraction);
        setTypeface(mTagText);
        setTypeface(mTime);
    }

    protected void setupTag() {
        // For ads in the A/B test's action variant, the type line shows the action tag (or a fixed
        // default label when it is empty) and the tag text shows the original type in grey.
        // Otherwise both tag views are hidden.
        if (mData.isAd()) {
            if (AbTest.getInstance().isAbTestWithAction()) {
                String actionTag = TextUtils.isEmpty(mData.actionTag) ? "了解详情" : mData.actionTag;
                mType.setText(actionTag);
                mTagText.setData(mData.type, R.color.flow_item_type_num_grey);
                mTagText.setVisibility(View.VISIBLE);
                mTagImage.setVisibility(GONE);
            } else {
                mTagText.setVisibility(GONE);
                mTagImage.setVisibility(GONE);
            }
        } else if (!TextUtils.isEmpty(mData.tagtext)) {
            // Tags that start with the video or audio prefix are drawn as an icon instead of text.
            if (mData.tagtext.startsWith("视频")) {
                showTagImage(R.drawable.ic_label_video);
            } else if (mData.tagtext.startsWith("音频")) {
                showTagImage(R.drawable.ic_label_music);
            } else {
                mTagText.setData(mData.tagtext);
                mTagText.setVisibility(View.VISIBLE);
                mTagImage.setVisibility(GONE);
            }
        } else if (!TextUtils.isEmpty(mData.tagurl)) {
            // A remote tag image is used only when there is no tag text.
            try {
                Glide.with(getContext()).load(mData.tagurl).diskCacheStrategy(DiskCacheStrategy.ALL).into(mTagImage);
                mTagImage.setVisibility(View.VISIBLE);
                mTagText.setVisibility(GONE);
            } catch (Exception e) {
                e.printStackTrace();
                mTagImage.setVisibility(GONE);
            }
        } else {
            mTagText.setVisibility(GONE);
            mTagImage.setVisibility(GONE);
        }
    }

    protected void setupInteraction() {
        // Hidden when InfolineUtil yields no interaction text.
        String interaction = InfolineUtil.getInteractionString(getContext(), mData);
        if (!TextUtils.isEmpty(interaction)) {
            mInteraction.setText(interaction);
            mInteraction.setVisibility(VISIBLE);
        } else {
            mInteraction.setVisibility(GONE);
        }
    }

    private void showTagImage(@DrawableRes int imageId) {
        mTagImage.setImageResource(imageId);
        mTagImage.setVisibility(VISIBLE);
        mTagText.setVisibility(GONE);
    }

    @Override
    public InfolineElement getData() {
        return mData;
    }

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
        if (hasRead) {
            getResources().getColor(R.color.flow_item_summary_grey);
        } else {
            getResources().getColor(R.color.G2);
        }
    }

    protected void notifyOnCardClick() {
        if (mOnCardClickListener != null) {
            mOnCardClickListener.onClick(this);
        }
    }

    protected void setTypeface(TextView view) {
        // Tolerates views missing from a given layout.
        if (view != null) {
            view.setTypeface(InfolineUtil.getDefaultTypeface());
        }
    }
}
