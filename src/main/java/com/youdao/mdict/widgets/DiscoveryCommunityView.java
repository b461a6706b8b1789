/*
 * Discovery entry for the community: a header with icon, title, unread-count badge, message text
 * and a tip dot, plus up to two sub-title links that open the community. Message content has two
 * sources, a CommunityVersion whose new message takes precedence and a DiscoveryData supplying
 * count, text and whether to show it. Setters store mShowTip, mShowMessage or mMsgString and then
 * recompute visibility in updateMsg and updateMsgTip, and the tip dot stays hidden whenever the
 * badge is shown. Hiding the version message records the current text id so that text's tip is not
 * raised again.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.community.context.CommunityContext;
import com.youdao.dict.R;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.models.CommunityVersion;
import com.youdao.mdict.models.DiscoveryData;

import java.util.List;

public class DiscoveryCommunityView extends LinearLayout implements IDiscoveryItem {

    private ImageView mIcon;

    private TextView mTitle;

    private BadgeView mMsgCount;

    private TextView mMsg;

    /**
     * Last text given to setMessage; null or empty suppresses both the message and the tip.
     */
    String mMsgString;

    private View mMsgTip;

    private boolean mShowTip = false;
    private boolean mShowMessage = true;

    private DiscoveryData mData;

    public DiscoveryCommunityView(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is ignored and the two-argument path is used.
        this(context, attrs);
    }

    public DiscoveryCommunityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private ViewGroup mGroupSubTitleFirst;
    private ViewGroup mGroupSubTitleLast;

    private TextView mSubTitleFirst;
    private TextView mSubTitleLast;

    private View mGuildelineFirst;


    private void init(Context context, AttributeSet attrs) {
        // initView must run first because readAttrs calls setters that use the views it finds.
        initView();

        readAttrs(context, attrs);
    }

    private void initView() {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.view_discovery_community, this, true);
        mTitle = (TextView) view.findViewById(R.id.title);
        mIcon = (ImageView) view.findViewById(R.id.icon);
        mMsgCount = (BadgeView) view.findViewById(R.id.message_count);
        mMsgCount.setCountLimit(99);

        mMsg = (TextView) view.findViewById(R.id.message);

        mMsgTip = view.findViewById(R.id.message_tip);

        // inflate with attachToRoot true returns this view, so these plain findViewById calls
        // search the same tree as view.findViewById.
        mGroupSubTitleFirst = (ViewGroup) findViewById(R.id.group_subtitle_first);
        mGroupSubTitleLast = (ViewGroup) findViewById(R.id.group_subtitle_last);

        mSubTitleFirst = (TextView) findViewById(R.id.subtitle_first);
        mSubTitleLast = (TextView) findViewById(R.id.subtitle_last);

        mGuildelineFirst = findViewById(R.id.guideline_first);
    }

    private void readAttrs(Context context, AttributeSet attrs) {
        // Shares the DiscoveryItemView styleable with DiscoveryHeaderView; a missing icon
        // attribute falls back to the default cover drawable.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DiscoveryItemView);
        // 0: icon, 1: message, 2: title
        int icon = a.getResourceId(0, R.drawable.bisheng_cover_default);
        setIcon(icon);
        setTitle((String) a.getText(2));
        setMessage((String) a.getText(1));
        // A starting count of 0 hides the badge before the TypedArray is released.
        setMessageCount(0);
        a.recycle();
    }

    @Override
    public void setMessageCount(int count) {
        mMsgCount.setBadgeCount(count);
        // Only a positive count shows the badge; zero or negative hides it.
        mMsgCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        updateMsgTip();
    }

    @Override
    public void setMessage(String text) {
        mMsgString = text;
        // Changes the text only; whether mMsg is visible changes only through showMessage, which
        // calls updateMsg.
        mMsg.setText(mMsgString);
        updateMsgTip();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Clicks are bound to the header group alone; sub-title groups keep their own listeners.
        findViewById(R.id.group_header).setOnClickListener(l);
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
        updateMsg();
        updateMsgTip();
    }

    /**
     * Example: count 0, tip and message enabled, text "new" shows the dot; the same with count 3,
     * or with empty text, hides it.
     */
    protected void updateMsgTip() {
        if (mMsgCount.getVisibility() != View.VISIBLE) {
            boolean show = mShowTip && mShowMessage && !TextUtils.isEmpty(mMsgString);
            mMsgTip.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            mMsgTip.setVisibility(View.GONE);
        }
    }

    private void updateMsg() {
        if (mShowMessage && !TextUtils.isEmpty(mMsgString)) {
            mMsg.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the text's space in the layout.
            mMsg.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void updateView(DiscoveryData data) {
        mData = data;

        if (mData != null) {
            setMessageCount(mData.getCount());
        }

        // A version with a new message overrides the data text and forces both tip and message on.
        if (mVersion != null && mVersion.isNewMessage()) {
            setMessage(mVersion.getMessage());
            showTip(true);
            showMessage(true);
        } else if (mData != null) {
            setMessage(mData.getText());
            // The tip is suppressed when the data's text id equals the one saved by
            // hideVersionMsg: with id "a" saved, data with id "a" shows its text without the dot,
            // id "b" shows the dot again.
            showTip(mData.isShowText() && (mIgoreTipId == null || !mIgoreTipId.equals(mData.getTextId())));
            showMessage(mData.isShowText());
        } else {
            // With neither source the message is cleared and both flags go off.
            setMessage("");
            showTip(false);
            showMessage(false);
        }
    }

    private CommunityVersion mVersion;

    /**
     * set community version to detect if there is new message.
     */
    public void setVersion(CommunityVersion version) {
        // A null version is ignored and keeps any earlier one; a version with no new message
        // re-renders from the stored data.
        if (version != null) {
            mVersion = version;
            if (mVersion.isNewMessage()) {
                setMessage(mVersion.getMessage());
                showTip(true);
                showMessage(true);
            } else {
                updateView(mData);
            }
        }
    }


    public static class SubTitle {
        private String title;
        private String url;

        public SubTitle(String title, String url) {
            this.title = title;
            this.url = url;
        }

        public boolean isValid() {
            return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(url);
        }

    }

    private List<SubTitle> mSubTitles;

    public void setSubTitleData(List<SubTitle> data) {
        mSubTitles = data;
        updateSubTitle();
    }

    private void updateSubTitle() {
        // One item fills the last slot and hides the first; two or more fill both slots from the
        // first two items and ignore the rest; none hides both groups and makes the guideline
        // INVISIBLE.
        if (mSubTitles != null) {
            if (mSubTitles.size() == 1) {
                mGuildelineFirst.setVisibility(VISIBLE);
                updateSubTitle(null, mSubTitleFirst, mGroupSubTitleFirst);
                updateSubTitle(mSubTitles.get(0), mSubTitleLast, mGroupSubTitleLast);
            } else if (mSubTitles.size() > 1) {
                mGuildelineFirst.setVisibility(VISIBLE);
                updateSubTitle(mSubTitles.get(0), mSubTitleFirst, mGroupSubTitleFirst);
                updateSubTitle(mSubTitles.get(1), mSubTitleLast, mGroupSubTitleLast);
            } else {
                mGuildelineFirst.setVisibility(INVISIBLE);
                updateSubTitle(null, mSubTitleFirst, mGroupSubTitleFirst);
                updateSubTitle(null, mSubTitleLast, mGroupSubTitleLast);
            }
        } else {
            mGuildelineFirst.setVisibility(INVISIBLE);
            updateSubTitle(null, mSubTitleFirst, mGroupSubTitleFirst);
            updateSubTitle(null, mSubTitleLast, mGroupSubTitleLast);
        }
    }

    public boolean isShowingVersionMsg() {
        return mVersion != null && mVersion.isNewMessage();
    }

    public long getVersion() {
        // 0 when no version has been set.
        return mVersion == null ? 0 : mVersion.getVersion();
    }

    public void hideVersionMsg() {
        // Does nothing without a version; otherwise it tells the version to hide its message,
        // remembers the current text id, and re-renders from mData.
        if (mVersion != null) {
            mVersion.hideMessage();
            if (mData != null) {
                mIgoreTipId = mData.getTextId();
            }
            updateView(mData);
        }
    }

    private String mIgoreTipId;

    /**
     * Returns whether the sub-title was valid and shown.
     */
    private boolean updateSubTitle(SubTitle subTitle, TextView textView, ViewGroup groupView) {
        final boolean valid = subTitle != null && subTitle.isValid();
        if (valid) {
            textView.setText(subTitle.title);
            final String url = subTitle.url;
            // Each update installs a new listener capturing that item's url; a click logs a stats
            // event and starts the community with "from_explore".
            groupView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Stats.doEventStatistics("discovery", "sub_tab_community_recommend", null);
                    CommunityContext.getInstance().startCommunity(v.getContext(), "from_explore", url);
                }
            });
            groupView.setVisibility(View.VISIBLE);
        } else {
            // A null or invalid item (empty title or url) hides the group; any earlier listener
            // stays on the hidden group.
            groupView.setVisibility(View.GONE);
        }

        return valid;
    }


}
