/*
 * Turns the user's vocabulary lists, recommended lists and ads into one flat list of rows for a
 * RecyclerView. generateHolderDataFromOrigin sorts the lists newest first and walks them, and
 * checkToAddSectionHeader puts a date header row before the first item of each time bucket. Ads
 * and then recommendations go in just after index 0, so they sit under the "today" header.
 * dayMark, mLastShowMonth and mLastShowYear hold header state across one build, and setData resets
 * them before rebuilding. Every row uses one layout whose three sub-layouts are switched by row
 * type. Clicks come back to the adapter, which reads the row from the view's tag.
 */
package com.youdao.vocabulary.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.adapter.HeaderRecyclerViewAdapterV2;
import com.youdao.dict.widget.EllipsizingTextView;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.vocabulary.fragment.VocabListFragment;
import com.youdao.vocabulary.model.VocabAdv;
import com.youdao.vocabulary.model.Vocabulary;
import com.youdao.vocabulary.ui.VocabularyListActivity;
import com.youdao.vocabulary.widget.CenteredImageSpan;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VocabListAdapter extends HeaderRecyclerViewAdapterV2 implements View.OnClickListener {

    /**
     * Row types: getBasicItemType returns these, and onBindBasicItemView switches on them.
     */
    public static final int SECTION_VIEW_TYPE = 0;
    public static final int DATA_VIEW_TYPE = 1;
    public static final int ADS_TYPE = 2;
    /**
     * Goes in HolderData.tag for recommended lists, so binding shows the tag image only on those
     * rows.
     */
    public static final String SUGGEST_TAG = "suggest";

    /**
     * One flag per fixed header: today, yesterday, this week, last week, this month. Each is set
     * once its header is added, so each label appears at most once per build.
     */
    private boolean[] dayMark = {false, false, false, false, false};
    private List<HolderData> mData = new ArrayList<>();
    /**
     * Year and month of the last month header, or -1 for none. checkShowMonth uses them to add one
     * header per month.
     */
    private int mLastShowMonth = -1;
    private int mLastShowYear = -1;
    private boolean mIsNeedFooter = true;
    private boolean mIsFooterLoading = false;

    /**
     * Held weakly so the adapter does not keep a destroyed fragment alive; onClick checks for
     * null.
     */
    private WeakReference<Fragment> mRef = null;
    private Context mContext;

    /**
     * data must not be null, because generateHolderDataFromOrigin sorts it at once; rec and adv
     * may be null or empty.
     */
    public VocabListAdapter(Fragment fragment, List<Vocabulary> data, List<Vocabulary> rec, List<VocabAdv> adv) {
        mRef = new WeakReference<>(fragment);
        mContext = fragment.getActivity();
        generateHolderDataFromOrigin(data, rec, adv);
    }

    public static class VocabListViewHolder extends RecyclerView.ViewHolder {
        public EllipsizingTextView mTitle;
        public TextView mWordNum;
        public TextView mCreator;
        public TextView mCollectNum;
        public TextView mViewNum;
        public TextView mTime;
        public RelativeLayout mDataLayout;
        public RelativeLayout mSectionLayout;
        public RelativeLayout mAdvLayout;
        public TextView mAdvTitle;
        public TextView mAdvSubTitle;
        public ImageView mTag;
        public View mItemSeparator;
        public View mView;

        public VocabListViewHolder(View view) {
            super(view);
            mView = view;
            mTitle = (EllipsizingTextView) view.findViewById(R.id.title);
            mWordNum = (TextView) view.findViewById(R.id.word_num);
            mCreator = (TextView) view.findViewById(R.id.creator);
            mCollectNum = (TextView) view.findViewById(R.id.collect_num);
            mViewNum = (TextView) view.findViewById(R.id.view_num);
            mTime = (TextView) view.findViewById(R.id.time);
            mDataLayout = (RelativeLayout) view.findViewById(R.id.data_layout);
            mSectionLayout = (RelativeLayout) view.findViewById(R.id.section_layout);
            mTag = (ImageView) view.findViewById(R.id.tag_image);
            mItemSeparator = view.findViewById(R.id.vocab_item_separator);
            mAdvLayout = (RelativeLayout) view.findViewById(R.id.adv_layout);
            mAdvTitle = (TextView) view.findViewById(R.id.adv_title_main);
            mAdvSubTitle = (TextView) view.findViewById(R.id.adv_title_sub);
        }
    }

    /**
     * Counts under 10000 print as they are. Larger counts are cut, not rounded, to two decimals of
     * ten-thousands or hundred-millions, and an empty decimal part is dropped: 12345 gives 23
     * hundreds, so "1.23" plus the ten-thousand suffix. 10500 gives 5, padded to ".05". 10050
     * gives 0, so just "1". 123456789 gives 23 millions, so "1.23" plus the hundred-million
     * suffix.
     */
    public static String formatNum(int num) {
        if (num < 10000) {
            return num + "";
        } else if (num < (int) (1e8)) {
            return (num / (int) (1e4)) + (num % (int) (1e4) / (int) (1e2) == 0 ? "" : (num % (int) (1e4) / (int) (1e2) < 10 ? ".0" : ".") + num % (int) (1e4) / (int) (1e2)) + "万";
        } else {
            return (num / (int) (1e8)) + (num % (int) (1e8) / (int) (1e6) == 0 ? "" : (num % (int) (1e8) / (int) (1e6) < 10 ? ".0" : ".") + num % (int) (1e8) / (int) (1e6)) + "亿";
        }
    }

    /**
     * An empty or null data list clears every row, ads and recommendations too, without
     * rebuilding. Otherwise header state is reset first, or labels already used in the last build
     * would be skipped.
     */
    public void setData(List<Vocabulary> data, List<Vocabulary> rec, List<VocabAdv> adv) {
        mData.clear();
        if (data == null || data.size() == 0) {
            notifyDataSetChanged();
        } else {
            resetState();
            generateHolderDataFromOrigin(data, rec, adv);
            notifyDataSetChanged();
        }
    }

    private void resetState() {
        for (int i = 0; i < dayMark.length; i++) {
            dayMark[i] = false;
        }
        mLastShowMonth = -1;
        mLastShowYear = -1;
    }

    /**
     * Builds the rows in place: each data item is first given a chance to start a new section,
     * then added. Ads and recommendations come last because both insert near the top.
     */
    private void generateHolderDataFromOrigin(List<Vocabulary> data, List<Vocabulary> rec, List<VocabAdv> adv) {
        Collections.sort(data, new Comparator<Vocabulary>() {
            @Override
            public int compare(Vocabulary lhs, Vocabulary rhs) {
                // Newest first. Section checks depend on this: a month header is added only when
                // the month differs from the last one shown.
                return lhs.getTimestamp() < rhs.getTimestamp() ? 1 : (lhs.getTimestamp() == rhs.getTimestamp() ? 0 : -1);
            }
        });
        // One "now" for the whole build, so every item is checked against the same reference time.
        Calendar currentCalendar = Calendar.getInstance();
        long current = System.currentTimeMillis();
        currentCalendar.setTimeInMillis(current);
        for (Vocabulary vocabulary : data) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(vocabulary.getTimestamp());
            checkToAddSectionHeader(currentCalendar, calendar);
            HolderData holderData = new HolderData();
            holderData.viewType = DATA_VIEW_TYPE;
            holderData.vocabData = vocabulary;
            mData.add(holderData);
        }
        addAdvData(adv);
        addRecommendData(rec);
    }

    /**
     * Ensures a "today" header exists, then sorts ads by weight, highest first (ties return -1,
     * never 0). Ads are inserted at i + 1, so they follow row 0 in sorted order.
     */
    private void addAdvData(List<VocabAdv> adv) {
        if (adv != null && adv.size() > 0) {
            if (!dayMark[0]) {
                HolderData holderData = new HolderData();
                holderData.viewType = SECTION_VIEW_TYPE;
                holderData.time = "今天";
                dayMark[0] = true;
                mData.add(0, holderData);
            }
            Collections.sort(adv, new Comparator<VocabAdv>() {
                @Override
                public int compare(VocabAdv lhs, VocabAdv rhs) {
                    return lhs.getWeight() < rhs.getWeight() ? 1 : -1;
                }
            });
            for (int i = 0; i < adv.size(); i++) {
                VocabAdv vocabAdv = adv.get(i);
                HolderData holderData = new HolderData();
                holderData.viewType = ADS_TYPE;
                holderData.vocabAds = vocabAdv;
                mData.add(i + 1, holderData);
            }
        }
    }

    /**
     * Runs after addAdvData and also inserts at i + 1, so recommendations end up above the ads.
     * Header, A1, A2, D becomes header, R1, R2, A1, A2, D, newest recommendation first.
     */
    private void addRecommendData(List<Vocabulary> rec) {
        if (rec != null && rec.size() > 0) {
            if (!dayMark[0]) {
                HolderData holderData = new HolderData();
                holderData.viewType = SECTION_VIEW_TYPE;
                holderData.time = "今天";
                dayMark[0] = true;
                mData.add(0, holderData);
            }
            Collections.sort(rec, new Comparator<Vocabulary>() {
                @Override
                public int compare(Vocabulary lhs, Vocabulary rhs) {
                    return lhs.getTimestamp() < rhs.getTimestamp() ? 1 : (lhs.getTimestamp() == rhs.getTimestamp() ? 0 : -1);
                }
            });
            for (int i = 0; i < rec.size(); i++) {
                Vocabulary vocabulary = rec.get(i);
                HolderData holderData = new HolderData();
                holderData.viewType = DATA_VIEW_TYPE;
                holderData.tag = SUGGEST_TAG;
                holderData.vocabData = vocabulary;
                mData.add(i+1, holderData);
            }
        }
    }

    /**
     * The else-if chain adds at most one header per item. Once a bucket's flag is set, later items
     * from that bucket fall through to the next branches. The check* helpers exclude the earlier
     * buckets so such items do not open a wrong header.
     */
    private void checkToAddSectionHeader(Calendar currentCalendar, Calendar calendar) {
        if (!dayMark[0] && isToday(currentCalendar, calendar)) {
            HolderData holderData = new HolderData();
            holderData.viewType = SECTION_VIEW_TYPE;
            holderData.time = "今天";
            dayMark[0] = true;
            mData.add(holderData);
        } else if (!dayMark[1] && isYesterday(currentCalendar, calendar)) {
            HolderData holderData = new HolderData();
            holderData.viewType = SECTION_VIEW_TYPE;
            holderData.time = "昨天";
            dayMark[1] = true;
            mData.add(holderData);
        } else if (!dayMark[2] && checkThisWeek(currentCalendar, calendar)) {
            HolderData holderData = new HolderData();
            holderData.viewType = SECTION_VIEW_TYPE;
            holderData.time = "本周";
            dayMark[2] = true;
            mData.add(holderData);
        } else if (!dayMark[3] && checkLastWeek(currentCalendar, calendar)) {
            HolderData holderData = new HolderData();
            holderData.viewType = SECTION_VIEW_TYPE;
            holderData.time = "上周";
            dayMark[3] = true;
            mData.add(holderData);
        } else if (!dayMark[4] && checkThisMonth(currentCalendar, calendar)) {
            HolderData holderData = new HolderData();
            holderData.viewType = SECTION_VIEW_TYPE;
            holderData.time = "本月";
            dayMark[4] = true;
            mData.add(holderData);
        } else if (checkShowMonth(currentCalendar, calendar)) {
            HolderData holderData = new HolderData();
            holderData.viewType = SECTION_VIEW_TYPE;
            holderData.time = calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月";
            dayMark[4] = true;
            mData.add(holderData);
        }
    }

    private boolean isToday(Calendar currentCalendar, Calendar calendar) {
        return currentCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && currentCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                && currentCalendar.get(Calendar.DATE) == calendar.get(Calendar.DATE);
    }

    /**
     * Works on a clone so the shared current calendar is not moved. add() rolls over month and
     * year ends, so on the first of a month, yesterday is the last day of the previous month.
     */
    private boolean isYesterday(Calendar currentCalendar, Calendar calendar) {
        Calendar yesterday = (Calendar) currentCalendar.clone();
        yesterday.add(Calendar.DATE, -1);
        return isToday(yesterday, calendar);
    }

    /**
     * WEEK_OF_MONTH is compared only within the same year and month, so a week that spans a month
     * boundary counts as two different weeks.
     */
    private boolean isThisWeek(Calendar currentCalendar, Calendar calendar) {
        return currentCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && currentCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                && currentCalendar.get(Calendar.WEEK_OF_MONTH) == calendar.get(Calendar.WEEK_OF_MONTH);
    }

    /**
     * Needs the same month as well, so on the first week of a month nothing matches as last week.
     * Those items fall to the month headers.
     */
    private boolean isLastWeek(Calendar currentCalendar, Calendar calendar) {
        return currentCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && currentCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                && currentCalendar.get(Calendar.WEEK_OF_MONTH) == calendar.get(Calendar.WEEK_OF_MONTH) + 1;
    }

    private boolean isThisMonth(Calendar currentCalendar, Calendar calendar) {
        return currentCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && currentCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH);
    }

    /**
     * Today and yesterday are excluded so that, once their headers exist, further items from those
     * days add no "this week" header.
     */
    private boolean checkThisWeek(Calendar currentCalendar, Calendar calendar) {
        if (!isToday(currentCalendar, calendar) && !isYesterday(currentCalendar, calendar) && isThisWeek(currentCalendar, calendar)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Yesterday can fall in last week on the first day of a week, so it is excluded. Extra
     * yesterday items then add no "last week" header.
     */
    private boolean checkLastWeek(Calendar currentCalendar, Calendar calendar) {
        if (!isYesterday(currentCalendar, calendar) && isLastWeek(currentCalendar, calendar)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Excludes every earlier bucket, so after their headers are used, their items cannot start a
     * "this month" header.
     */
    private boolean checkThisMonth(Calendar currentCalendar, Calendar calendar) {
        if ( !isToday(currentCalendar, calendar)
                && !isThisWeek(currentCalendar, calendar)
                && !isYesterday(currentCalendar, calendar)
                && !isLastWeek(currentCalendar, calendar)
                && isThisMonth(currentCalendar, calendar)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Has a side effect: a true result records the item's month as shown, so it should be called
     * only while building rows. Yesterday is excluded because it can fall in the previous month,
     * which already has the "yesterday" header. Example: on the first of a month, a second item
     * from yesterday falls through every branch and adds no header.
     */
    public boolean checkShowMonth(Calendar currentCalendar, Calendar calendar) {
        if (isThisMonth(currentCalendar, calendar) || isYesterday(currentCalendar, calendar)
                || (mLastShowMonth == calendar.get(Calendar.MONTH) && mLastShowYear == calendar.get(Calendar.YEAR))) {
            return false;
        } else {
            mLastShowMonth = calendar.get(Calendar.MONTH);
            mLastShowYear = calendar.get(Calendar.YEAR);
            return true;
        }
    }

    /**
     * No header row; onCreateHeaderViewHolder returning null relies on this.
     */
    @Override
    public boolean useHeader() {
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * The footer shows while mIsNeedFooter is set, which setIsNeedFooter and setIsFooterLoading
     * control.
     */
    @Override
    public boolean useFooter() {
        return isNeedFooter();
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vocab_footer, parent, false);
        return new FooterViewHolder(view);
    }

    @Override
    public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
        // Only one of the two footer texts is visible: the loading text while a load runs, the "no
        // more" text otherwise.
        if (mIsFooterLoading) {
            ((FooterViewHolder) holder).mNoMoreTextView.setVisibility(View.GONE);
            ((FooterViewHolder) holder).mLoadingTextView.setVisibility(View.VISIBLE);
        } else {
            ((FooterViewHolder) holder).mNoMoreTextView.setVisibility(View.VISIBLE);
            ((FooterViewHolder) holder).mLoadingTextView.setVisibility(View.GONE);
        }
    }

    /**
     * viewType is ignored: every row type uses the same layout, and binding switches its parts.
     */
    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vocab, parent, false);
        return new VocabListViewHolder(view);
    }

    /**
     * Holders are reused across row types, so each case sets the visibility of all three
     * sub-layouts. The data case also resets the tag image, or a recycled recommendation row would
     * keep it.
     */
    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
        HolderData holderData = mData.get(position);
        switch (holderData.viewType) {
            case SECTION_VIEW_TYPE:
                ((VocabListViewHolder) holder).mSectionLayout.setVisibility(View.VISIBLE);
                ((VocabListViewHolder) holder).mAdvLayout.setVisibility(View.GONE);
                ((VocabListViewHolder) holder).mDataLayout.setVisibility(View.GONE);
                ((VocabListViewHolder) holder).mTime.setText(holderData.time);
                break;
            case DATA_VIEW_TYPE:
                ((VocabListViewHolder) holder).mSectionLayout.setVisibility(View.GONE);
                ((VocabListViewHolder) holder).mAdvLayout.setVisibility(View.GONE);
                ((VocabListViewHolder) holder).mDataLayout.setVisibility(View.VISIBLE);
                ((VocabListViewHolder) holder).mDataLayout.setTag(holderData);
                ((VocabListViewHolder) holder).mDataLayout.setOnClickListener(this);
                // Mark 1 shows an icon before the title, and the title is set as plain text. Other
                // titles are parsed as HTML.
                if (holderData.vocabData.getMark() == 1) {
                    addImageSpannableString(((VocabListViewHolder) holder).mTitle, holderData.vocabData.getTitle());
                } else {
                    ((VocabListViewHolder) holder).mTitle.setText(Html.fromHtml(holderData.vocabData.getTitle()));
                }
                ((VocabListViewHolder) holder).mViewNum.setText(formatNum(holderData.vocabData.getViewer()));
                ((VocabListViewHolder) holder).mCollectNum.setText(formatNum(holderData.vocabData.getCollect()));
                Vocabulary.User user = holderData.vocabData.getUser();
                ((VocabListViewHolder) holder).mCreator.setText(user == null ? "" : user.getNickname());
                ((VocabListViewHolder) holder).mWordNum.setText(formatNum(holderData.vocabData.getNum()));
                // equals is called on the constant, so a null tag simply hides the image.
                if (SUGGEST_TAG.equals(holderData.tag)) {
                    ((VocabListViewHolder) holder).mTag.setVisibility(View.VISIBLE);
                } else {
                    ((VocabListViewHolder) holder).mTag.setVisibility(View.GONE);
                }
                break;
            case ADS_TYPE:
                ((VocabListViewHolder) holder).mSectionLayout.setVisibility(View.GONE);
                ((VocabListViewHolder) holder).mAdvLayout.setVisibility(View.VISIBLE);
                ((VocabListViewHolder) holder).mDataLayout.setVisibility(View.GONE);
                ((VocabListViewHolder) holder).mAdvTitle.setText(holderData.vocabAds.getTitle());
                ((VocabListViewHolder) holder).mAdvSubTitle.setText(holderData.vocabAds.getDescription());
                ((VocabListViewHolder) holder).mAdvLayout.setOnClickListener(this);
                ((VocabListViewHolder) holder).mAdvLayout.setTag(holderData);
                break;
        }
    }

    /**
     * Two spaces go before the title. The span swaps the first one for the icon, and the second
     * keeps a gap between the icon and the text.
     */
    private void addImageSpannableString(TextView title, String originTitle) {
        // 首个空格替换为图标
        SpannableString imageSpannableString = new SpannableString("  " + originTitle);
        CenteredImageSpan imageSpan = new CenteredImageSpan(title.getContext(), R.drawable.ic_offical_dict_mark_cycle);
        imageSpannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        title.setText(imageSpannableString);
    }

    @Override
    public int getBasicItemCount() {
        return mData.size();
    }

    @Override
    public int getBasicItemType(int position) {
        return mData.get(position).viewType;
    }

    /**
     * The row is read from the view tag set during binding. Data rows open the list page only
     * while the fragment is still alive, and the fragment must be a VocabListFragment for the
     * cast. Ad rows open their URL only when it is non-empty.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.data_layout:
                VocabListFragment f = (VocabListFragment)mRef.get();
                if(f != null) {
                    String source = f.getDataSource();
                    VocabularyListActivity.startVocabularyListActivity(f, ((HolderData) v.getTag()).vocabData, source);
                }
                break;
            case R.id.adv_layout:
                String url = ((HolderData) v.getTag()).vocabAds.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    UrlUtils.openUrl(mContext, url, "from_infoline");
                }
                break;
        }
    }

    /**
     * One row. viewType decides which fields are filled: time for headers, vocabData (and tag for
     * recommendations) for data rows, vocabAds for ads.
     */
    private class HolderData {
        int viewType;
        Vocabulary vocabData;
        VocabAdv vocabAds;
        String time;
        String tag;
    }

    private boolean isNeedFooter() {
        return mIsNeedFooter;
    }

    /**
     * Calls notifyDataSetChanged because the footer changes the item count the base adapter
     * reports.
     */
    public void setIsNeedFooter(boolean isNeedFooter) {
        mIsNeedFooter = isNeedFooter;
        notifyDataSetChanged();
    }

    /**
     * Also forces the footer on, so a loading state is always visible even after
     * setIsNeedFooter(false).
     */
    public void setIsFooterLoading(boolean isLoading) {
        mIsFooterLoading = isLoading;
        mIsNeedFooter = true;
        notifyDataSetChanged();
    }

    /**
     * Holds the footer's two texts. onBindFooterView toggles which one is visible.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public TextView mLoadingTextView;
        public TextView mNoMoreTextView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            mLoadingTextView = (TextView) itemView.findViewById(R.id.list_footer_loading);
            // Index 0 is the left compound drawable. If it is an animation, it starts once when
            // the holder is created, not on each bind.
            Drawable drawable = mLoadingTextView.getCompoundDrawables()[0];
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable)drawable).start();
            }
            mNoMoreTextView = (TextView) itemView.findViewById(R.id.list_footer_no_more);
            // Hidden at first; onBindFooterView sets both texts each time it runs.
            mNoMoreTextView.setVisibility(View.GONE);
        }
    }
}
