/*
 * Shows a video-style card with a title, summary, visit count, an optional type label and a cover
 * image, without playing anything; a tap on the card or its title is forwarded to a play listener.
 * Child views are looked up once the layout is inflated, and the cover is sized from the screen
 * width at that moment. setContent then fills the views from one InfolineElement and keeps it, so
 * getItemId and getData can report it later. Any exception thrown while starting a Glide image
 * load is caught and printed, so the card still shows its text.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.youdao.common.Utils;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.Util;
import com.youdao.mdict.models.InfolineElement;

public class FakeVideoWidget extends LinearLayout implements View.OnClickListener {

    /**
     * Single callback for taps on the whole card or on its title.
     */
    public interface OnPlayClickListener {
        public void onPlay();
    }

    private OnPlayClickListener mOnPlayClickListener;

    private TextView mVisitNum;

    private View mBottomLayout;

    private TextView mTitle = null;

    private TextView mSummary = null;

    private BorderTextView mTextType = null;

    private View mCenterPlay;

    private InfolineElement mData = null;

    private ImageView mImageType = null;

    private ImageView mMask;

    public FakeVideoWidget(Context context) {
        super(context);
    }

    public FakeVideoWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FakeVideoWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(View view) {
        if (mOnPlayClickListener != null) {
            mOnPlayClickListener.onPlay();
        }
    }

    public void setOnPlayClickListener(OnPlayClickListener listener) {
        mOnPlayClickListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitle = (TextView) findViewById(R.id.title);
        // Both the title and the card itself send clicks to onClick, so either tap reaches the
        // play listener.
        mTitle.setOnClickListener(this);
        mSummary = (TextView) findViewById(R.id.summary);
        mTextType = (BorderTextView) findViewById(R.id.type);
        mCenterPlay = findViewById(R.id.iv_center_paly);
        setOnClickListener(this);
        mVisitNum = (TextView) findViewById(R.id.visit_num_view);
        mBottomLayout = findViewById(R.id.bottom_layout);
        mVisitNum = (TextView) findViewById(R.id.visit_num_view);
        mBottomLayout = findViewById(R.id.bottom_layout);
        mImageType = (ImageView) findViewById(R.id.type_big_picture);
        mMask = (ImageView) findViewById(R.id.video_mask);

        setupImageSize();
    }

    private void setupImageSize() {
        // The cover width is the screen width less 11dp on each side, and its height keeps a
        // 676:240 ratio with integer division; on a 1080px screen at 3x density the padding is
        // 33px, the width 1014 and the height 1014*240/676 = 360.
        int screenWidth = Util.getScreenWidth(getContext());
        int padding = Util.dip2px(getContext(), 11);
        int w = screenWidth - padding * 2;
        int h = w * 240 / 676;
        ViewGroup.LayoutParams layoutParams = mMask.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        mMask.setLayoutParams(layoutParams);
    }

    public void setContent(InfolineElement data, boolean hasType) {
        mData = data;
        // Each text view is filled only when it was found at inflate time.
        if (null != mTitle) {
            mTitle.setText(data.title);
        }
        if (null != mSummary) {
            mSummary.setText(data.summary);
        }
        if (mVisitNum != null) {
            mVisitNum.setText(Utils.getVisitNumFormat(data.visitNum));
        }
        // When hasType is false, both the text label and the image label are hidden.
        if (hasType) {
            setupType(data);
        } else {
            mTextType.setVisibility(GONE);
            mImageType.setVisibility(GONE);
        }
        try {
            Glide.with(getContext())
                    .load(data.getItemImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.bg_image_ad_default)
                    .into(mMask);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public long getItemId() {
        // -1 means no content has been set yet.
        if (mData == null) {
            return -1;
        }
        return mData.id;
    }

    private void setupType(InfolineElement item) {
        String tagtext = item.tagtext;
        // A text tag wins: the image tag from tagurl is used only when tagtext is empty. If both
        // are empty, neither branch changes visibility, so the labels keep whatever state they had
        // before.
        if (TextUtils.isEmpty(tagtext)) {
            // 显示自定义类型标签
            if (!TextUtils.isEmpty(item.tagurl)) {
                mImageType.setVisibility(VISIBLE);
                try {
                    Glide.with(getContext())
                            .load(item.tagurl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_ad_tuiguang)
                            .into(mImageType);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                mTextType.setVisibility(GONE);
            }
        } else {
            // The text label replaces the image label.
            mTextType.setData(tagtext);
            mImageType.setVisibility(GONE);
            mTextType.setVisibility(VISIBLE);
        }
    }

    public InfolineElement getData() {
        return mData;
    }

}
