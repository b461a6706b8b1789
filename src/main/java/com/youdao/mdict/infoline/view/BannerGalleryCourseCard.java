/*
 * Shows one course banner in a gallery card: title, intro, image, an optional status line and a
 * button whose label depends on the item type. For course and class items the status is worked out
 * from the start time against the current clock: days until start, today, or already begun, each
 * with its own color. Both the card and the button open the banner's URL; statistics record the
 * item's extras and whether the click came from the button ("button") or the card body
 * ("slidecard"). setData stores the item and calls setupView, which also runs after inflation.
 */
package com.youdao.mdict.infoline.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.infoline.InfolineUtil;
import com.youdao.mdict.models.BannerCourseItem;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.webapp.intercept.DictIntercepters;

import java.util.Calendar;
import java.util.Map;

public class BannerGalleryCourseCard extends RelativeLayout implements View.OnClickListener{
    protected ImageView mImageView;

    /**
     * Shown or hidden together with mStatusSeparator.
     */
    protected TextView mStatus;
    protected View mStatusSeparator;
    protected CheckedTextView mCheckMore;
    protected TextView mTitle;
    protected TextView mIntro;

    protected BannerCourseItem mBannerData;
    protected InfolineElement mInfolineData;
    protected int mInfolinePos;
    protected int mBannerPos;
    protected String mStatsType;

    public BannerGalleryCourseCard(Context context) {
        super(context);
    }

    public BannerGalleryCourseCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerGalleryCourseCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        mTitle = (TextView) findViewById(R.id.title);
        mIntro = (TextView) findViewById(R.id.intro);
        mImageView = (ImageView) findViewById(R.id.image);
        mStatus = (TextView) findViewById(R.id.status);
        mStatusSeparator = findViewById(R.id.status_separator);
        mCheckMore = (CheckedTextView) findViewById(R.id.check_more);
        
        setTypeface(mTitle);
        setTypeface(mIntro);
        setTypeface(mStatus);

        super.onFinishInflate();
        setupView();
        setOnClickListener(this);
        // The layout must contain check_more, because setupView and this line use it without a
        // null check.
        mCheckMore.setOnClickListener(this);
    }

    protected void setupImage(String imageUrl) {
        // Requests an image width equal to the pixel value Util.dip2px gives for 95.
        imageUrl = UrlUtils.addParamW(imageUrl, Util.dip2px(getContext(), 95));
        try {
            Glide.with(getContext())
                    .load(Uri.parse(imageUrl))
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_small_card_default)
                    .into(mImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupView() {
        if (mBannerData == null) {
            return;
        }
        mTitle.setText(mBannerData.getTitle());
        mIntro.setText(mBannerData.getIntro());
        String status = null;
        String urlText = null;
        String type = mBannerData.getType();
        // Course items get a status and the check_more label. Class items get a status and the
        // browser_immediately label. Any other type gets no status and the check_more label.
        if (BannerCourseItem.TYPE_COURSE.equals(type)) {
            status = getStatusText();
            urlText = getResources().getString(R.string.check_more);
        } else if(BannerCourseItem.TYPE_CLASS.equals(type)) {
            status = getStatusText();
            urlText = getResources().getString(R.string.browser_immediately);
        } else {
            urlText = getResources().getString(R.string.check_more);
        }

        // A null or empty status hides both the status text and its separator.
        if (!TextUtils.isEmpty(status)) {
            mStatus.setText(status);
            mStatus.setVisibility(View.VISIBLE);
            mStatusSeparator.setVisibility(View.VISIBLE);
        } else {
            mStatus.setVisibility(View.GONE);
            mStatusSeparator.setVisibility(View.GONE);
        }
        mCheckMore.setText(urlText);
        setupImage(mBannerData.getImage());
    }

    private String getStatusText() {
        long currentTime = System.currentTimeMillis();
        String status;
        // Only a start strictly in the future counts as upcoming. A start equal to or before now
        // shows "begun" in the live color.
        if (mBannerData.getStart() - currentTime > 0) {
            int dayGap = getDayGap(currentTime, mBannerData.getStart());
            // A gap of 0 means the start is later on the same calendar day, which shows "today"
            // instead of "0 days later".
            if (dayGap == 0) {
                mStatus.setTextColor(getResources().getColor(R.color.course_status_color_normal));
                status = getResources().getString(R.string.today);
            } else {
                mStatus.setTextColor(getResources().getColor(R.color.course_status_color_normal));
                status = getResources().getString(R.string.day_later, dayGap);
            }
        } else {
            mStatus.setTextColor(getResources().getColor(R.color.course_status_color_live));
            status = getResources().getString(R.string.course_has_begun);
        }
        return status;
    }

    // number of calendar days from the first time to the second one
    private int getDayGap(long time, long timeBegin) {
        // Example: from day 364 of a 365-day year to day 2 of the next year, the day difference is
        // 2 - 364 = -362 and yearGap is 1. The loop adds 365, giving 3.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTimeInMillis(timeBegin);
        int dayGap = calendarEnd.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR);
        int yearGap = calendarEnd.get(Calendar.YEAR) - calendar.get(Calendar.YEAR);
        while (yearGap > 0) {
            // Adds the length of the year being left, then moves the calendar forward a year, so
            // leap years are counted correctly across several years.
            dayGap += calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
            calendar.add(Calendar.YEAR, 1);
            yearGap--;
        }
        return dayGap;
    }

    public void setData(InfolineElement element, int elementPos, BannerCourseItem banner, int bannerPos, String statsType) {
        mBannerData = banner;
        mBannerPos = bannerPos;
        mInfolinePos = elementPos;
        mInfolineData = element;
        mStatsType = statsType;
        setupView();
    }

    @Override
    public void onClick(View v) {
        if (mBannerData != null) {
            // Both click sources open the same URL; only the click tag passed to statistics
            // differs.
            DictIntercepters.get(DictIntercepters.TYPE.FULL).intercept(getContext(), mBannerData.getUrl(), "from_infoline");
            Map<String, String> extraMap = mBannerData.getExtrasMap();
            // mInfolineData must already be set by setData, because its fields are read here
            // without a check.
            Stats.doBannerEventStatistics("index_detail", mStatsType, String.valueOf(mInfolineData.id), mInfolineData.style, mBannerData.getUrl(), mInfolineData.media, mInfolineData.getKeywordsStatsString(), mInfolineData.channelId, "" + mInfolinePos, mInfolineData.shape, "" + mBannerPos, extraMap, getStatsClick(v));
            Stats.doOnlineBannerEventStatistics("online_index_detail", mStatsType, String.valueOf(mInfolineData.id), mInfolineData.style, mBannerData.getUrl(), mInfolineData.media, mInfolineData.getKeywordsStatsString(), mInfolineData.channelId, "" + mInfolinePos, mInfolineData.shape, "" + mBannerPos, extraMap, getStatsClick(v));
        }
    }

    private String getStatsClick(View v) {
        if (v == mCheckMore) {
            return "button";
        }
        return "slidecard";
    }

    protected void setTypeface(TextView textView) {
        if (textView != null) {
            textView.setTypeface(InfolineUtil.getDefaultTypeface());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
