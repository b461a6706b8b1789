/*
 * A feed card that shows a title, an icon and a horizontal strip of banner items, which are
 * columns or courses, plus an optional trailing tail entry that links out. setData stores the
 * element's shape before passing the data to the base class, and setupImage and setupList read
 * that shape. setupList parses the raw JSON items into mData.parsedItems once and caches them on
 * the element, and on later binds only drops courses that have since expired. The nested
 * GalleryAdapter picks a layout per position from the item class and the element's shape. Its
 * holders attach a listener that logs a shown statistic when a freshly bound item reaches the
 * window. The whole card is hidden when no items remain.
 */
package com.youdao.mdict.infoline.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonElement;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.model.EntranceEntity;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.infoline.InfolineDataFactory;
import com.youdao.mdict.infoline.InfolineShape;
import com.youdao.mdict.infoline.InfolineUtil;
import com.youdao.mdict.models.BannerCourseItem;
import com.youdao.mdict.models.BannerNormalItem;
import com.youdao.mdict.models.BannerTailItem;
import com.youdao.mdict.models.InfolineElement;
import com.youdao.mdict.opener.InfolineOpener;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.webapp.intercept.DictIntercepters;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BannerGalleryCard extends NormalCard {

    protected TextView mTitle;
    protected RecyclerView mRecyclerView;

    protected GalleryAdapter mColumnGalleryAdapter;

    /**
     * Used for the divider colour when the XML attribute is absent.
     */
    private int dividerColor = -1;
    /**
     * With no attribute the divider has zero size.
     */
    private float dividerSize = 0;

    private InfolineShape mShape;

    public BannerGalleryCard(Context context) {
        super(context);
        init(null, 0);
    }

    public BannerGalleryCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public BannerGalleryCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * The views are looked up before the base class finishes inflating, so they are set for
     * whatever it does next. The RecyclerView is set up last, because it needs mRecyclerView and
     * the divider values that init loaded in the constructor.
     */
    @Override
    protected void onFinishInflate() {
        mTitle = (TextView) findViewById(R.id.title);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        super.onFinishInflate();
        initRecyclerView();
    }

    /**
     * Falls back to the field defaults for any attribute that isn't set. The TypedArray must be
     * recycled once it has been read.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, R.styleable.BannerGalleryCard, defStyle, 0);
        dividerColor = typedArray.getColor(R.styleable.BannerGalleryCard_dividerColor,
                dividerColor);
        dividerSize = typedArray.getDimension(R.styleable.BannerGalleryCard_dividerSize,
                dividerSize);
        typedArray.recycle();
    }

    /**
     * Runs once per inflated card. The one adapter it builds is reused for every later setData,
     * and the divider is fixed by the attributes read at construction.
     */
    private void initRecyclerView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new VerticalDividerItemDecoration.Builder(getContext())
                .color(dividerColor).size((int) dividerSize).build());
        mColumnGalleryAdapter = new GalleryAdapter(getContext());
        mRecyclerView.setAdapter(mColumnGalleryAdapter);
    }

    @Override
    protected void setupTypeface() {
        setTypeface(mTitle);
    }

    @Override
    public void setData(InfolineElement data, int position) {
        // The shape decides course mode versus column mode for both the icon and the item parsing.
        mShape = InfolineShape.getShape(data);
        super.setData(data, position);
    }

    /**
     * 判断课程是否可以显示，课程已过期或班课不在有效期内的不显示，其他类型都显示
     *
     * @param courseItem
     * @return true可以显示
     */
    private boolean isCourseValid(BannerCourseItem courseItem) {
        // Times are in epoch milliseconds and both bounds are inclusive. For example, a course
        // whose end is 1000 is still valid when the time is exactly 1000, but not at 1001. A class
        // also needs the time to be at or after its start, and any other type is always shown.
        boolean isValid;
        String type = courseItem.getType();
        long currentTime = System.currentTimeMillis();
        if (BannerCourseItem.TYPE_COURSE.equals(type)) {
            isValid = currentTime <= courseItem.getEnd();
        } else if (BannerCourseItem.TYPE_CLASS.equals(type)) {
            isValid = currentTime <= courseItem.getEnd()
                    && currentTime >= courseItem.getStart();
        } else {
            isValid = true;
        }
        return isValid;
    }

    @Override
    protected void setupUI() {
        // Without data nothing is touched, and the card keeps its previous look.
        if (mData != null) {
            setupImage();
            setupTitle();
            setupList();
        }
    }

    @Override
    protected void setupImage() {
        // Some layouts for this card have no image view.
        if (mImage == null)
            return;

        String iconUrl = mData.icon;
        int pd = R.drawable.ic_course_column;
        boolean isCourseMode = isCourseMode();

        // With no icon URL, course mode falls back to the built-in course icon, while other shapes
        // hide the image completely.
        if (TextUtils.isEmpty(iconUrl)) {
            if (isCourseMode) {
                mImage.setImageResource(R.drawable.ic_course_column);
                mImage.setVisibility(View.VISIBLE);
            } else {
                mImage.setVisibility(View.GONE);
            }
        } else {
            mImage.setVisibility(View.VISIBLE);
            // The icon is requested at its display width, 95dp converted to pixels by dip2px,
            // which is appended to the URL by addParamW. Course mode uses the course icon as the
            // placeholder.
            String url = UrlUtils.addParamW(iconUrl, Util.dip2px(getContext(), 95));
            // Any exception from starting the load is only printed, so the rest of the card still
            // renders.
            try {
                Glide.with(getContext())
                        .load(Uri.parse(url))
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(isCourseMode ? pd : R.drawable.ic_small_card_default)
                        .into(mImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isCourseMode() {
        return InfolineShape.COURSE_GALLERY.equals(mShape);
    }

    private void setupList() {
        if (mData == null) {
            return;
        }
        // The first bind parses the JSON and caches the result on the element, so rebinding the
        // same element skips parsing. Items that fail to parse come back null and are dropped, and
        // in course mode expired courses are dropped as well.
        if (mData.parsedItems == null) {
            mData.parsedItems = new ArrayList<>();
            if (mData.items != null) {
                if (InfolineShape.COURSE_GALLERY.equals(mShape)) {
                    for (JsonElement jsonObject : mData.items) {
                        BannerCourseItem item = InfolineDataFactory.getBannerCourseItem(jsonObject);
                        if (null != item && isCourseValid(item)) {
                            mData.parsedItems.add(InfolineDataFactory.getBannerCourseItem(jsonObject));
                        }
                    }
                } else {
                    for (JsonElement jsonObject : mData.items) {
                        BannerNormalItem item = InfolineDataFactory.getBannerColumnItem(jsonObject);
                        if (item != null) {
                            mData.parsedItems.add(item);
                        }
                    }
                }
            }
        } else {
            // Cached courses are checked again because time has passed since they were parsed. The
            // loop walks backwards so that removing index i does not shift any entry not yet
            // visited. For example, with three items, removing index 2 and then index 0 is safe.
            if (InfolineShape.COURSE_GALLERY.equals(mShape)) {
                for (int i = mData.parsedItems.size() - 1; i >= 0; i--) {
                    // 已解析过的数据在更新时再过滤一次失效的课程
                    if (!isCourseValid((BannerCourseItem) mData.parsedItems.get(i))) {
                        mData.parsedItems.remove(i);
                    }
                }
            }
        }
        // tail的文字或链接为空时不显示tail
        BannerTailItem tailItem = null;
        // A tail is built only when both its text and its URL are non-empty. Otherwise the adapter
        // shows no extra slot.
        if (!TextUtils.isEmpty(mData.tailText) && !TextUtils.isEmpty(mData.tailUrl))
            tailItem = new BannerTailItem(mData.tailUrl, mData.tailText);
        // With no items the card is hidden even if a tail exists, since a tail on its own is never
        // shown.
        if (mData.parsedItems.size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // Sets the stats type and entrance on the adapter before the items are handed over, so
            // the holders bound after notifyDataSetChanged use the current values.
            updateStatsType();
            mColumnGalleryAdapter.setItems(mData, mPosition, mData.parsedItems, tailItem);
            mColumnGalleryAdapter.notifyDataSetChanged();
        }
    }

    private void updateStatsType() {
        // Uses the column source taken from the entrance entity, falling back to the opener's type
        // when that source is null.
        String type = InfolineUtil.getColumnStatsFrom(mEntranceEntity);
        if (type == null) {
            type = InfolineOpener.getType(getContext(), false);
        }
        mColumnGalleryAdapter.setStatsType(type);
        mColumnGalleryAdapter.setEntranceEntity(mEntranceEntity);
    }

    //---------------------------------------------------
    // adapter
    //---------------------------------------------------
    private static class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int VIEW_TYPE_COLUMN = 0;
        private final int VIEW_TYPE_COURSE = 1;
        private final int VIEW_TYPE_TAIL = 2;
        //大专栏
        private final int VIEW_TYPE_BIG_COLUMN = 3;

        private LayoutInflater mLayoutInflater;
        /**
         * The adapter's own list, whose contents are replaced on each setItems, so later changes
         * to parsedItems do not reach it until the next call.
         */
        private List<BannerNormalItem> mItems = new ArrayList<>();
        private BannerTailItem mTailItem;
        private InfolineElement mInfolineData;
        private int mInfolinePos;
        private String mStatsType;

        private EntranceEntity mEntranceEntity;

        public GalleryAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        public void setStatsType(String statsType) {
            this.mStatsType = statsType;
        }

        public void setEntranceEntity(EntranceEntity entranceEntity) {
            this.mEntranceEntity = entranceEntity;
        }

        @Override
        public int getItemCount() {
            // The tail takes one extra slot after the items. For example, three items plus a tail
            // give a count of 4, and position 3 is the tail.
            return mTailItem != null ? mItems.size() + 1 : mItems.size();
        }

        /**
         * Only stores the new state. The caller has to notify the adapter afterwards, as setupList
         * does.
         */
        public void setItems(InfolineElement infolineData, int infolinePos
                , List<BannerNormalItem> items, BannerTailItem tailItem) {
            mInfolineData = infolineData;
            mInfolinePos = infolinePos;
            mItems.clear();
            if (mItems != null) {
                mItems.addAll(items);
            }
            mTailItem = tailItem;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the slot just past the last item, which exists only when there is a tail, is
            // the tail. Course items are recognised by their class, and any other item becomes a
            // big column when the element's shape is BIG_COLUMN, or a normal column otherwise.
            return position == mItems.size() ? VIEW_TYPE_TAIL
                    : (mItems.get(position) instanceof BannerCourseItem ? VIEW_TYPE_COURSE
                    : (InfolineShape.BIG_COLUMN.getValue().equals(mInfolineData.shape) ? VIEW_TYPE_BIG_COLUMN : VIEW_TYPE_COLUMN));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // All four view types are handled, so a null holder could only come from an unknown
            // type.
            RecyclerView.ViewHolder viewHolder = null;
            View itemView;
            switch (viewType) {
                // Both column types share ColumnViewHolder and differ only in the layout they
                // inflate.
                case VIEW_TYPE_BIG_COLUMN:
                    itemView = mLayoutInflater.inflate(R.layout.infoline_banner_gallery_column_new, parent, false);
                    viewHolder = new ColumnViewHolder(itemView);
                    break;
                case VIEW_TYPE_COLUMN:
                    itemView = mLayoutInflater.inflate(R.layout.infoline_banner_gallery_column, parent, false);
                    viewHolder = new ColumnViewHolder(itemView);
                    break;
                case VIEW_TYPE_COURSE:
                    itemView = mLayoutInflater.inflate(R.layout.infoline_banner_gallery_course, parent, false);
                    viewHolder = new CourseViewHolder(itemView);
                    break;
                case VIEW_TYPE_TAIL:
                    itemView = mLayoutInflater.inflate(R.layout.infoline_banner_gallery_card_tail, parent, false);
                    viewHolder = new TailHolder(itemView);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The type is recomputed from the position to choose the branch and the holder cast.
            int itemViewType = getItemViewType(position);
            if (itemViewType == VIEW_TYPE_COLUMN || VIEW_TYPE_BIG_COLUMN == itemViewType) {
                BannerNormalItem item = mItems.get(position);
                ColumnViewHolder columnViewHolder = (ColumnViewHolder) holder;
                columnViewHolder.render(mInfolineData, mInfolinePos, item, position, mStatsType, mEntranceEntity);
            } else if (VIEW_TYPE_COURSE == itemViewType) {
                BannerNormalItem item = mItems.get(position);
                CourseViewHolder courseViewHolder = (CourseViewHolder) holder;
                courseViewHolder.render(mInfolineData, mInfolinePos,
                        (BannerCourseItem) item, position, mStatsType);
            } else {
                TailHolder tailHolder = (TailHolder) holder;
                tailHolder.render(mInfolineData, mInfolinePos,
                        mTailItem, position, mStatsType);
            }
        }

        private static class ColumnViewHolder extends RecyclerView.ViewHolder {

            private BannerGalleryColumnCard cardItem;
            private MyOnAttachStateChangeListener attachListener;

            public ColumnViewHolder(View itemView) {
                super(itemView);
                // The inflated root must itself be the card view, because the holder casts it
                // directly.
                cardItem = (BannerGalleryColumnCard) itemView;
            }

            public void render(InfolineElement infolineData, int infolinePos,
                               BannerNormalItem bannerData, int bannerPos, String statsType, EntranceEntity entranceEntity) {
                cardItem.setData(infolineData, infolinePos, bannerData, bannerPos, statsType, entranceEntity);
                // The same listener object is removed before it is added again, so each render
                // leaves it registered exactly once.
                if (attachListener != null) {
                    cardItem.removeOnAttachStateChangeListener(attachListener);
                }
                if (attachListener == null) {
                    attachListener = new MyOnAttachStateChangeListener("slidecard_shown");
                }
                cardItem.addOnAttachStateChangeListener(attachListener);
                // setData clears hasShown, so the next attach reports this newly bound item.
                attachListener.setData(infolineData, infolinePos, bannerData, bannerPos, statsType);
            }
        }

        private static class CourseViewHolder extends RecyclerView.ViewHolder {

            private BannerGalleryCourseCard cardItem;
            private MyOnAttachStateChangeListener attachListener;

            public CourseViewHolder(View itemView) {
                super(itemView);
                cardItem = (BannerGalleryCourseCard) itemView;
            }

            public void render(InfolineElement infolineData, int infolinePos,
                               BannerCourseItem bannerData, int bannerPos, String statsType) {
                cardItem.setData(infolineData, infolinePos, bannerData, bannerPos, statsType);
                // The listener is created and registered only once per holder, and later renders
                // just swap in the new data.
                if (attachListener == null) {
                    attachListener = new MyOnAttachStateChangeListener("slidecard_shown");
                    cardItem.addOnAttachStateChangeListener(attachListener);
                }
                attachListener.setData(infolineData, infolinePos, bannerData, bannerPos, statsType);
            }
        }

        private static class TailHolder extends RecyclerView.ViewHolder {

            private TextView mTitle;
            private MyOnAttachStateChangeListener attachListener;

            public TailHolder(View itemView) {
                super(itemView);
                this.mTitle = (TextView) itemView.findViewById(R.id.title);
            }

            public void render(final InfolineElement infolineData, final int infolinePos,
                               final BannerTailItem tailData, final int bannerPos, final String statsType) {
                mTitle.setText(tailData.getTailText());
                if (attachListener == null) {
                    attachListener = new MyOnAttachStateChangeListener("slidecard_end_shown");
                    itemView.addOnAttachStateChangeListener(attachListener);
                }
                attachListener.setData(infolineData, infolinePos,
                        tailData, bannerPos, statsType);
                // A new click listener on each bind captures the tail data and positions of this
                // binding through the final parameters.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = tailData.getTailUrl();
                        // The tail URL is routed through the FULL interceptor and tagged with the
                        // feed as its source.
                        DictIntercepters.get(DictIntercepters.TYPE.FULL).intercept(v.getContext(), url, "from_infoline");
                        //统计点击事件
                        Stats.doBannerEventStatistics("index_detail",
                                "slidecard",
                                String.valueOf(infolineData.id), infolineData.style,
                                url, infolineData.media,
                                infolineData.getKeywordsStatsString(), infolineData.channelId,
                                "" + infolinePos, infolineData.shape, "" + bannerPos, null,
                                null);
                        // The same click is logged a second time through the online statistics
                        // call, with identical arguments.
                        Stats.doOnlineBannerEventStatistics("online_index_detail",
                                "slidecard",
                                String.valueOf(infolineData.id), infolineData.style,
                                url, infolineData.media,
                                infolineData.getKeywordsStatsString(), infolineData.channelId,
                                "" + infolinePos, infolineData.shape, "" + bannerPos, null,
                                null);
                    }
                });
            }
        }

        private static class MyOnAttachStateChangeListener implements View.OnAttachStateChangeListener {
            private String show;
            /**
             * Starts as true, so an attach before any setData reports nothing.
             */
            private boolean hasShown = true;
            private InfolineElement infolineData;
            private int infolinePos;
            private int bannerPos;
            private String statsType;
            private Object bannerData;

            public MyOnAttachStateChangeListener(String show) {
                this.show = show;
            }

            public void setData(InfolineElement infolineData, int infolinePos, Object bannerData, int bannerPos, String statsType) {
                hasShown = false;
                this.infolineData = infolineData;
                this.infolinePos = infolinePos;
                this.bannerPos = bannerPos;
                this.bannerData = bannerData;
                this.statsType = statsType;
            }

            @Override
            public void onViewAttachedToWindow(View v) {
                // Reports once per binding. hasShown becomes false again only through setData, or
                // through a detach while the parent is still visible.
                if (!hasShown) {
                    hasShown = true;
                    Stats.infolineBannerShownStats(show,
                            String.valueOf(infolinePos), String.valueOf(infolineData.id), infolineData.style,
                            null, null, getUrl(), statsType,
                            infolineData.media, infolineData.getKeywordsStatsString(), infolineData.channelId, infolineData.shape, String.valueOf(bannerPos),
                            getLogExtras());
                }
            }

            /**
             * Only course items carry extra log fields, so other items send null.
             */
            private Map<String, String> getLogExtras() {
                if (bannerData instanceof BannerCourseItem) {
                    return ((BannerCourseItem) bannerData).getExtrasMap();
                }
                return null;
            }

            /**
             * Course items are also BannerNormalItem instances, so they report their URL through
             * the first branch.
             */
            private String getUrl() {
                if (bannerData instanceof BannerNormalItem) {
                    return ((BannerNormalItem) bannerData).getUrl();
                } else if (bannerData instanceof BannerTailItem) {
                    return ((BannerTailItem) bannerData).getTailUrl();
                }
                return null;
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // A detach while the parent is still shown means the item scrolled out of the
                // strip, so scrolling it back in counts as a new show. A detach caused by the
                // whole list being hidden leaves hasShown set, so returning to the page does not
                // log the item again.
                ViewParent parent = v.getParent();
                if (parent instanceof ViewGroup && ((ViewGroup) parent).isShown()) {
                    hasShown = false;
                }
            }
        }
    }
}
