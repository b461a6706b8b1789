/*
 * Discovery header entry with icon, title, unread-count badge and tip dot, fed by DiscoveryData.
 * Unlike the community view it displays no message text: setMessage only stores the string, which
 * decides whether the dot may show. Each setter stores its value and calls updateMsgTip, so the
 * dot reflects the latest count, flags and text regardless of call order.
 */
package com.youdao.mdict.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.mdict.models.DiscoveryData;

public class DiscoveryHeaderView extends RelativeLayout implements IDiscoveryItem {

    private ImageView mIcon;

    private TextView mTitle;

    private BadgeView mMsgCount;

    private View mMsgTip;

    private boolean mShowTip = false;

    private String mMsgString;

    private boolean mShowMessage = true;

    public DiscoveryHeaderView(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is ignored and the two-argument path is used.
        this(context, attrs);
    }

    public DiscoveryHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Views must be found before readAttrs calls the setters that use them.
        initView();

        readAttrs(context, attrs);
    }

    private void initView() {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.view_discovery_header, this, true);
        mTitle = (TextView) view.findViewById(R.id.title);
        mIcon = (ImageView) view.findViewById(R.id.icon);
        mMsgCount = (BadgeView) view.findViewById(R.id.message_count);
        mMsgCount.setCountLimit(99);

        mMsgTip = view.findViewById(R.id.message_tip);
    }

    private void readAttrs(Context context, AttributeSet attrs) {
        // Same styleable and attribute indexes as DiscoveryCommunityView; a missing icon falls
        // back to the default cover drawable.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DiscoveryItemView);
        // 0: icon, 1: message, 2: title
        int icon = a.getResourceId(0, R.drawable.bisheng_cover_default);
        setIcon(icon);
        setTitle((String) a.getText(2));
        setMessage((String) a.getText(1));
        // Starting count 0 keeps the badge hidden until data arrives.
        setMessageCount(0);
        a.recycle();
    }

    @Override
    public void setMessageCount(int count) {
        mMsgCount.setBadgeCount(count);
        // Only a positive count shows the badge.
        mMsgCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        updateMsgTip();
    }

    @Override
    public void setMessage(String text) {
        // Stored only for the tip decision; no view shows this text.
        mMsgString = text;
        updateMsgTip();
    }

    public void setIcon(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
    }

    public void setIcon(int res) {
        mIcon.setImageResource(res);
    }

    public void setIcon(Bitmap bitmap) {
        mIcon.setImageBitmap(bitmap);
    }

    @Override
    public void setTitle(String text) {
        mTitle.setText(text);
    }

    @Override
    public void showTip(boolean show) {
        mShowTip = show;
        updateMsgTip();
    }

    @Override
    public void showMessage(boolean show) {
        mShowMessage = show;
        updateMsgTip();
    }

    private void updateMsgTip() {
        // The badge wins: count 5 hides the dot whatever the flags; with count 0, isShowText true
        // and text "hi" the dot shows, and empty text hides it.
        if (mMsgCount.getVisibility() != View.VISIBLE) {
            boolean show = mShowTip && mShowMessage && !TextUtils.isEmpty(mMsgString);
            mMsgTip.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            mMsgTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateView(DiscoveryData data) {
        // Null data leaves the previous state untouched instead of clearing it, and both the tip
        // and message flags follow isShowText.
        if (data != null) {
            setMessageCount(data.getCount());
            setMessage(data.getText());
            showTip(data.isShowText());
            showMessage(data.isShowText());
        }
    }
}
