/*
 * Shows each category as a list row holding a horizontal strip of book covers, and loads more
 * books as the user scrolls right. bindView puts a per-category LinearLayout into the row's scroll
 * view and loadScrollView fills it from itemMap. When itemMap lacks the category, fetchData
 * requests six entries from an offset, and the shared callback appends them to itemMap and calls
 * notifyDataSetChanged, so the next bind adds the new views. The scroll listener asks for the next
 * page near the right edge and frees or reloads cover bitmaps far from the visible range.
 * imageLoader, mainContext, webManager, netstate and abTestSign are public and are read here but
 * set only by callers.
 */
package com.youdao.bisheng.view.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.bisheng.database.BookItem;
import com.youdao.bisheng.protobuf.Protos;
import com.youdao.bisheng.service.StatisticAgent;
import com.youdao.bisheng.utils.ActivityUtils;
import com.youdao.bisheng.utils.StringUtils;
import com.youdao.bisheng.view.BiShengHorizontalScrollView;
import com.youdao.bisheng.web.WebApiResult;
import com.youdao.bisheng.web.WebRequest;
import com.youdao.bisheng.web.WebRequestManager;
import com.youdao.bisheng.web.WebRequestResult;
import com.youdao.bisheng.web.callback.WebApiCallback;
import com.youdao.bisheng.web.callback.WebApiDefaultCallback;
import com.youdao.bisheng.web.callback.WebRequestDefaultCallback;
import com.youdao.dict.R;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.widgets.YDNetworkImageView;
import com.youdao.ydvolley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 分类下面的小说adapter
 */
public class OnlineCategoryAdapter extends BaseListAdapter<Protos.MsgCategory> {

    /**
     * Outer adapter reference used by the web callback, where this names the callback, to call
     * notifyDataSetChanged.
     */
    public final OnlineCategoryAdapter self = this;
    
    public ImageLoader imageLoader;
    
    public Context mainContext;

    public WebRequestManager webManager;
    
    public String netstate;
    public String abTestSign;

   
    
    /**
     * Maps each content strip to its book views in child order; the scroll listener derives each
     * view's left edge from its index in this list.
     */
    private HashMap<View, ArrayList<View> > viewsMap = null;
    /**
     * Scroll offset at the last bitmap pass; one value shared by every row's scroll view.
     */
    private int lastX = 0;
    
    /**
     * Shared by every row and set on a row only once its category has items, so paging by scroll
     * never starts before the first page arrives.
     */
    public BiShengHorizontalScrollView.OnScrollListener scrollListener = new BiShengHorizontalScrollView.OnScrollListener() {

        @Override
        public void onScroll(BiShengHorizontalScrollView self) {
            
            if( self.getChildCount() == 0 )
                return;
            LinearLayout contentLayout = (LinearLayout)self.getChildAt(0);
            if( contentLayout == null )
                return;
            ScrollViewStatus status = (ScrollViewStatus)contentLayout.getTag();
            if( status == null )
                return;
            
            int x = self.getScrollX();
            int scrollW = contentLayout.getWidth();
            
            int selfW = self.getWidth();
            
            // Within 50 px of the right end, with the waiting view still shown, ask for the next
            // page. Children are the books plus the trailing waiting view, so 6 books and the
            // waiter give 7 children and an offset of 6; fetchData drops an offset already
            // requested.
            if( x > scrollW - selfW - 50 && status.hasWaitingView && status.id != null) {
                int nextPage = contentLayout.getChildCount() - 1;
                fetchData(status.id, nextPage );
                
                //push click event
                StatisticAgent.addAction( "scroll_category", status.id, null);
            }
            
            
            int itemW = contentLayout.getChildAt(0).getWidth();
            // The bitmap pass runs only after moving more than one item width since the last pass,
            // and only when the strip is over twice the view's width; it assumes every item has
            // the first child's width. With itemW 100, selfW 400 and x 1000, item 5 (500 px
            // behind) is released, item 6 (400 behind) is kept, and items from left edge 1900 on
            // (over 800 ahead) are released.
            if( Math.abs(lastX - x) > itemW && scrollW > 2 * selfW ) {
                if( viewsMap.containsKey(contentLayout) ) {
                    ArrayList<View> positions = viewsMap.get(contentLayout);
                    for( int idx = 0; idx < positions.size(); ++idx ) {
                        View v = positions.get(idx);
                        BookViewHolder holder = (BookViewHolder)v.getTag();
                        int viewLeft = idx * itemW;
                        if( x - viewLeft > selfW || viewLeft - x > 2 * selfW ) {
                            holder.imageView.releaseBitmap();                      
                        } else {
                            holder.imageView.reloadBitmapIfNecessary(imageLoader);
                        }
                    }
                    // Updated only when a pass ran, so small scrolls add up until they pass one
                    // item width.
                    lastX = x;
                }
            }
        }
    };
    
    private static class ViewHolder {
        
        @ViewId(R.id.text_view_cateName)
        public TextView name;
        
        @ViewId(R.id.text_view_cateName)
        public TextView cate;
        
        @ViewId(R.id.bisheng_price_name)
        public TextView price;
        
        @ViewId(R.id.category_scroll_view)
        public BiShengHorizontalScrollView scroll;
        
        @ViewId(R.id.text_arrow)
        public TextView arrow;
        
        //查看更多
        @ViewId(R.id.text_more)
        public TextView more;
    }
    
    /**
     * Tag on each content strip. id is the category the strip was first bound to; hasWaitingView
     * says whether the last child is the waiting view, which is created once per strip and reused.
     */
    private static class  ScrollViewStatus {
        public String id;
        public boolean hasWaitingView;
        public View waitingView;
        public String magic;
    }
    
    public OnlineCategoryAdapter(Context context) {
        super(context);
        viewsMap = new HashMap<View, ArrayList<View> >();
    }

    @Override
    protected int getReusableViewId() {
        return R.id.adapter_bisheng_category;
    }

    @Override
    protected View newView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.adapter_bisheng_category, parent, false);
        ViewHolder holder = new ViewHolder();
        Injector.inject(holder, view);
        view.setTag(holder);
        return view;
    }
    
    /**
     * Builds an empty horizontal strip filling its parent, tagged with a fresh status whose id
     * stays null until bindView assigns one; needs mainContext to be set.
     */
    private LinearLayout newContentLayout() {
        LinearLayout view = new LinearLayout(mainContext); 
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(-1, -1);
        view.setLayoutParams(param);
        
        view.setOrientation(LinearLayout.HORIZONTAL);
        ScrollViewStatus status = new ScrollViewStatus();
        status.id = null;
        status.waitingView = null;
        status.hasWaitingView = false;
        long magicNum = Math.round(Math.random() * 1000 * 1000);
        status.magic = "" + magicNum;
        view.setTag(status);
        return view;
    }
    
    /**
     * Horizontal offset last seen for each category id, restored when that category is bound
     * again.
     */
    public HashMap<String, Integer> scrollCache = new HashMap<String, Integer>();
    /**
     * View.setScrollX needs API 14, so bindView calls this only on that level or later. An id with
     * no saved offset starts at 0.
     */
    @TargetApi(14)
    private void setScrollX(ViewHolder holder, String id ) {
        if( scrollCache.containsKey(id)){
            int x = scrollCache.get(id);
            
            holder.scroll.setScrollX(x);
        } else {
            holder.scroll.setScrollX(0);
        }
    }
    
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * Rows 0, 1 and 2 each get their own type and every later row shares type 3, matching the
     * count of 4 above.
     */
    @Override
    public int getItemViewType(int position) {
        return position >= 3 ? 3 : position;
    }

    @Override
    protected View bindView(int position, View view) {
        final Protos.MsgCategory entry = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.name.setText(entry.getCate());
        holder.name.setTag(entry);
        holder.name.setOnClickListener(cateOnClickListener);
        
        holder.more.setTag(entry);
        holder.more.setOnClickListener(cateOnClickListener);
        
        holder.arrow.setTag(entry);
        holder.arrow.setOnClickListener(cateOnClickListener);
        
        String id = entry.getId();
        
        // Id of the strip this recycled row showed before; its offset is saved further down.
        String currentId = null;
        if( holder.scroll.getChildCount() > 0 ) {
            ScrollViewStatus status = (ScrollViewStatus)holder.scroll.getChildAt(0).getTag();
            if( status != null ) {
                currentId = status.id;
            }
        }
       
        LinearLayout firstScrollView = listViews.get(id);
        LinearLayout secondScrollView = secondListViews.get(id);
        
        // A View may have only one parent, so the first cached strip is used only if it is free.
        // Otherwise the row keeps its current strip when that strip shows this id, then tries the
        // second cached strip, and last builds an uncached strip that lives only in this row.
        if( firstScrollView == null ) {
            firstScrollView = newContentLayout(); 
            listViews.put(id, firstScrollView);
        }
        
        LinearLayout scrollView = firstScrollView;
        LinearLayout tmpScrollView = null;
        BiShengHorizontalScrollView parent = (BiShengHorizontalScrollView) scrollView.getParent();
        if( parent == null ) {
            try{
            holder.scroll.removeAllViews();
            holder.scroll.addView(scrollView);
            }catch( Exception e) {
                
            }
        } else {
            boolean needNew = true;
            if( holder.scroll.getChildCount() > 0 ) {
                needNew = false;
                LinearLayout oldScrollView = (LinearLayout )holder.scroll.getChildAt(0);
                ScrollViewStatus old = (ScrollViewStatus)oldScrollView.getTag();
                ScrollViewStatus now = (ScrollViewStatus)scrollView.getTag();
                
                // now is the first strip's status, so a different id means the row holds another
                // category's strip and must switch.
                if( old != null && now != null && !old.id.equals(now.id) ) {
                    //不是同一个id
                    needNew = true;
                }
            }
            if( needNew ) {
                if( secondScrollView == null ) {
                    secondScrollView = newContentLayout(); 
                    secondListViews.put(id, secondScrollView);
                }
                BiShengHorizontalScrollView temp2 = (BiShengHorizontalScrollView) secondScrollView.getParent();
                if( temp2 == null ) {
                    try{
                    holder.scroll.removeAllViews();
                    scrollView = secondScrollView;
                    holder.scroll.addView(scrollView);
                    }catch( Exception e) {
                        
                    }
                } else {
                    try{
                    holder.scroll.removeAllViews();
                    scrollView = newContentLayout();
                    tmpScrollView = scrollView;
                    
                    holder.scroll.addView(scrollView);
                    
                    }catch( Exception e) {
                    }
                    
                }
            }
        }
        
        ScrollViewStatus status = (ScrollViewStatus)scrollView.getTag();
        // Only a fresh strip takes the id, so a cached strip keeps the category it was created
        // for.
        if( status.id == null ) status.id = id;
        scrollView.setTag(status);
                
        // Save the previous category's offset before setScrollX puts this id's offset on the same
        // scroll view.
        if( currentId != null ){
            Integer x = holder.scroll.getScrollX();
            scrollCache.put(currentId, x);
        }
        

        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
            
            setScrollX(holder, id);
        }
        
            
        // Both cached strips and any throwaway one are refilled, so strips shown in other rows
        // also gain newly loaded items; loadScrollView skips a null strip.
        loadScrollView( firstScrollView, holder, id);
        loadScrollView( secondScrollView, holder, id);
        if( tmpScrollView != null ) {
            loadScrollView( tmpScrollView, holder, id);
        }
        
        
        return view;
    }
    
    /**
     * Loaded entries per category id, grown page by page by the web callback.
     */
    public HashMap<String, List<Protos.MsgEntry>> itemMap = new HashMap<String, List<Protos.MsgEntry>>();
    //避免同时多次发起某个分类请求
    
    public HashMap<String, Integer> fetchingId = new HashMap<String, Integer>();
    
    
    
    /**
     * Ids whose last page held fewer than 6 entries; their strips get no waiting view, which stops
     * paging.
     */
    public HashSet<String> noMoreId = new HashSet<String>();
    
    /**
     * Two cached strips per id, so one category can be shown in two rows at once without
     * reparenting a strip.
     */
    public HashMap<String, LinearLayout> listViews = new HashMap<String, LinearLayout>();
    public HashMap<String, LinearLayout> secondListViews = new HashMap<String, LinearLayout>();

   

    /**
     * Existing book views are never rebound. The trailing waiting view is dropped, views are
     * appended for entries past the current child count, extra views are cut, and the waiting view
     * is added back unless the id is done. With 6 views and 12 entries, 6 views are appended.
     */
    private void loadScrollView(LinearLayout scrollView, ViewHolder holder, String id ) {
        if( scrollView == null )
            return;
        
        
        ScrollViewStatus status = (ScrollViewStatus)scrollView.getTag();
        int viewCount = scrollView.getChildCount();
        if( viewCount > 0 && status.hasWaitingView ) {
            scrollView.removeViewAt(viewCount - 1);
            viewCount = scrollView.getChildCount();
            status.hasWaitingView = false;
        }
        List<Protos.MsgEntry> itemList = itemMap.get(id);
        if( itemList != null && itemList.size() > 0) {
            // item列表已经存在， 需要填充数据
            int count = itemList.size();
            for( int idx = 0; idx < count; ++idx) {
                if( idx >= viewCount ) {
                    //添加新的item
                    View subView = newBookView(itemList.get(idx));
                    scrollView.addView(subView);
                    viewCount ++;
                    
                    // Views are recorded in child order so that index times item width gives their
                    // left edge in the scroll listener.
                    if( viewsMap.containsKey(scrollView) ) {
                        ArrayList<View> positions = viewsMap.get(scrollView);
                        positions.add(subView);
                    } else {
                        ArrayList<View> positions = new ArrayList<View> ();
                        positions.add(subView);
                        viewsMap.put(scrollView, positions);
                    }
                }
                
            }
            //多余的view干掉
            if( count < viewCount ) {
                scrollView.removeViews(count, viewCount - count );
            }
            //支持左滑加载更多
            holder.scroll.setOnScrollListener(scrollListener);
            
            
        } else {
            //需要重新获取item列表
            fetchData(id, 0);
            // No items yet, so paging by scroll is off and the strip shows only the waiting view.
            holder.scroll.setOnScrollListener(null);
        }
        
     
        if( noMoreId.contains(id) ) {
            status.waitingView = null;
            status.hasWaitingView = false;
        } else {
            // The waiting view always goes last, which the scroll listener's child-count offset
            // relies on.
            scrollView.addView(getWaitingView(status));
            status.hasWaitingView = true;
        }             
        scrollView.setTag(status);
        
    }
    
    /**
     * 使用同一个waiting view，节省内存
     */
    private View  getWaitingView(ScrollViewStatus status) {
        // One waiting view per strip, since a View can sit in only one parent.
        if( status.waitingView == null ) {
            status.waitingView = inflater.inflate(R.layout.adapter_cate_waiting_item, null);
        } 
        return status.waitingView;
    }
    
    
    /**
     * Child views of one book cell, stored as the cell's tag and read again by the scroll listener
     * to release or reload the cover.
     */
    private class BookViewHolder {
        YDNetworkImageView imageView;
        ImageView vIconView;
        TextView freeView;
        TextView priceView;
        TextView oriPriceView;
        ImageView moneyView;
        TextView title;
        TextView type;
    }
    
    /**
     * Each call inflates a fresh cell, so updateBookView starts from the layout's default
     * visibility.
     */
    private View  newBookView( final Protos.MsgEntry entry ) {
        View view = inflater.inflate(R.layout.adapter_cate_item, null);
        BookViewHolder holder = new BookViewHolder();
        
        holder.imageView = (YDNetworkImageView) view
                .findViewById(R.id.image_cover);
        holder.vIconView = (ImageView) view.findViewById(R.id.image_icon_v);
        holder.priceView = (TextView) view
                .findViewById(R.id.bisheng_price_name);
        holder.oriPriceView = (TextView) view
                .findViewById(R.id.bisheng_ori_price_name);
        holder.moneyView = (ImageView) view
                .findViewById(R.id.bisheng_money_icon);
        holder.freeView = (TextView) view
                .findViewById(R.id.bisheng_free);

        holder.title = (TextView) view.findViewById(R.id.text_view_title);
        holder.type = (TextView) view.findViewById(R.id.type_name);
    
        view.setTag(holder);
        return updateBookView(entry, view);
    }
    
    private View updateBookView(final Protos.MsgEntry entry, View view) {
        BookViewHolder holder = (BookViewHolder)view.getTag();
        
        // Uses the app cover link when it is non-empty, else the plain cover link.
        if(
                entry
                        .getLibInfo()
                        .getMeta()
                        .getCoverHrefAsapp() != null
                        && entry
                                .getLibInfo()
                                .getMeta()
                                .getCoverHrefAsapp().length() > 0) {
            holder.imageView.setImageUrl(
                    entry.getLibInfo().getMeta()
                            .getCoverHrefAsapp(), imageLoader);
        } else {
            holder.imageView.setImageUrl(
                    entry.getLibInfo().getMeta()
                            .getCoverHref(), imageLoader);
        }
        // The entry stored on the cover lets clickListener find which book was tapped.
        holder.imageView.setTag(entry);
        holder.imageView.setOnClickListener(clickListener);
        if(entry != null
                && entry.getLibInfo() != null
                && entry.getLibInfo().getMeta() != null
                && entry.getLibInfo().getMeta()
                        .getType() == 32) {
            holder.freeView.setText("订阅");
        } 
        String price = entry.getLibInfo().getMeta().getAmount();
        String org_price = entry.getLibInfo().getMeta().getOriginAmount();
        // Only amounts above 0.01 show the price views, with the original price struck through;
        // otherwise the layout's default visibility stays. Double.parseDouble throws on a
        // non-numeric amount.
        if( !StringUtils.isEmpty(price) && Double.parseDouble(price) > 0.01) {
            // 不是免费， 显示价格
            holder.oriPriceView.setVisibility(View.VISIBLE);
            holder.priceView.setVisibility(View.VISIBLE);
            holder.moneyView.setVisibility(View.VISIBLE);
            holder.freeView.setVisibility(View.GONE);
          
            holder.priceView.setText(price);
            holder.oriPriceView.setText(org_price);
            // setFlags replaces all of the paint's flags with these two.
            holder.oriPriceView.getPaint().setFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } 
        
        if (Protos.MsgEntry.Type.PODCAST == entry
                .getType()) {
            // V icon
            holder.vIconView.setVisibility(View.VISIBLE);
         
        } 
        holder.title.setText(entry.getLibInfo()
                .getMeta().getTitle());
        holder.type.setText(entry.getLibInfo()
                .getMeta().getTypeName());
        
        return view;
    }

    /**
     * Set on each row's name, more and arrow views; the tapped view's text picks which statistic
     * is sent before the category list opens.
     */
    private View.OnClickListener cateOnClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Protos.MsgCategory entry = (Protos.MsgCategory)v.getTag();
            
            if( entry != null ) {
                String text = "" + ((TextView)v).getText();
                if( text.equals("更多") || text.equals(">") ) {
                    StatisticAgent.addAction( "view_category_by_more", entry.getId(), null);
                } else {
                    StatisticAgent.addAction( "view_category_by_name", entry.getId(), null);
                }
                ActivityUtils.viewList(mainContext, entry.getId(), entry.getCate(), entry.getDescription());
            }
        }
        
    };
    
    /**
     * Set on book covers. The PODCAST check runs first, so it wins over any meta type; meta types
     * 34 and 37 open their own screens and every other entry opens the detail page.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() { 
        @Override
        public void onClick(final View v) {
            Protos.MsgEntry entry = (Protos.MsgEntry) v.getTag();
          
            
            if (entry != null) {
                //公众号直接查看
                if (Protos.MsgEntry.Type.PODCAST == entry
                        .getType()) {
                    ActivityUtils.viewPublicAccount(context,
                            BookItem.buildBookItem(entry.getLibInfo()));
                    StatisticAgent.addAction("openpublic_shop", "", null);
                } else if (entry.getLibInfo().getMeta().getType() == 34) {
                    //APP 单独查看
                    StatisticAgent.addAction("openapp_in_list" ,"" ,null);
                    ActivityUtils.viewAppDetail(context, entry.getLibInfo());
                } else if( entry.getLibInfo().getMeta().getType() == 37) {
                    ActivityUtils.viewList(context,  entry.getLibInfo());
                    StatisticAgent.addAction( "view_online_lib", "", null);
                } else {
                    viewDetail(entry.getLibInfo());
                }
            }
        }
    };
    
    /**
     * 详情查看
     */
    private void viewDetail(Protos.MsgLibInfo msgLibInfo) {
        StatisticAgent.addAction( "view_detail_from_category", msgLibInfo.getId(), null);
        
        ActivityUtils.viewDetailForCommonLibInfo(context, msgLibInfo, "from_category");
    }

    
    /**
     * Shared by every fetchData request; the response id says which category the result fills.
     */
    private WebApiCallback callback = new WebApiDefaultCallback(context) {
        public void onSuccess(WebRequest webRequest, WebApiResult result) {
            super.onSuccess(webRequest, result);
            Protos.MsgDomain response = (Protos.MsgDomain) result.getResponseData();
            if (response != null) {
                String id = response.getId(); 
                if( itemMap.containsKey(id)) {
                    List<Protos.MsgEntry> addList = response.getChildrenList();
                    // Fewer than 6 results, the page size used in fetchData, marks the category as
                    // done.
                    if( addList.size() < 6 ) {
                        noMoreId.add(id);
                    }
                    List<Protos.MsgEntry> list = itemMap.get(id);
                    // Builds a new list instead of appending in place, since the stored list may
                    // be the response's own children list.
                    ArrayList<Protos.MsgEntry> tmp = new ArrayList<Protos.MsgEntry>();
                    for( int j = 0; j < list.size(); ++j ) {
                        tmp.add(list.get(j));
                    }
                    for( int j = 0; j < addList.size(); ++j ) {
                        tmp.add(addList.get(j));
                    }
                    itemMap.put(id, tmp);
                } else {
                    if( response.getChildrenCount() < 6 ) {
                        noMoreId.add(id);
                    }
                    itemMap.put(id, response.getChildrenList());
                }
                // Rebinding rows runs loadScrollView, which appends views for the new entries.
                self.notifyDataSetChanged();
            }
        }
        
    };
    
    /**
     * Requests 6 entries of category id starting at offset currentNum and returns whether a
     * request was sent.
     */
    public boolean fetchData( final String id, int currentNum) {
        
        // Skips the call and returns false when this id was already requested from the same or a
        // later offset. A failed request clears the id's value, so its page is asked again on the
        // next bind or scroll; otherwise each offset is requested at most once.
        if( fetchingId.containsKey(id) &&  fetchingId.get(id) >= currentNum  ) 
        {
            return false;

        }
        // Recorded before the request goes out, so scroll events during the call cannot send it
        // again.
        fetchingId.put(id, currentNum);
        
        WebRequest webRequest = new WebRequest(new WebRequestDefaultCallback(mainContext) {
            @Override
            public void onFail(WebRequest webRequest, WebRequestResult webApiResult) {
                super.onFail(webRequest, webApiResult);
                fetchingId.remove(id);
            }
        });
        // Page size 6 here matches the fewer-than-6 end test in the callback.
        webRequest.addWebApi(callback, "listlibs", id, null, currentNum, 6, abTestSign, netstate); 
        webManager.invokeWebRequest(WebRequest.OnRequestExecuteOption.NONE, webRequest);  

       return true;
    }
}
