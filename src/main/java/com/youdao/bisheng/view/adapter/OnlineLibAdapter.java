/*
 * Binds catalog entries to rows with cover, title, description, category, author, struck-through
 * original price and a status button. bindView fills the text fields from the entry's library
 * metadata, or just the name for DOMAIN entries, then hands off to initButton. initButton looks up
 * the local database record and whether the book file exists, and picks one of the show* helpers
 * to set the button text, colour and tag. Along the way it records holders, library infos and
 * local BookItems in maps keyed by book id.
 */
package com.youdao.bisheng.view.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.bisheng.database.BookItem;
import com.youdao.bisheng.database.DataProvider;
import com.youdao.bisheng.protobuf.Protos;
import com.youdao.bisheng.utils.FileUtils;
import com.youdao.bisheng.utils.StringUtils;
import com.youdao.bisheng.web.download.DownloadInfo;
import com.youdao.dict.R;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.mdict.widgets.YDNetworkImageView;
import com.youdao.ydvolley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class OnlineLibAdapter extends BaseListAdapter<Protos.MsgEntry> {

    private ImageLoader imageLoader;
    /**
     * Keyed by book id and filled on every initButton call, so an id maps to the holder that most
     * recently drew that book.
     */
    private Map<String, ViewHolder> holderMap= new HashMap<String, com.youdao.bisheng.view.adapter.OnlineLibAdapter.ViewHolder>();
    private Map<String, Integer> positionMap = new HashMap<String, Integer>();
    /**
     * Holds library info only for books with no database record whose button shows the free or
     * subscribe state.
     */
    private Map<String, Protos.MsgLibInfo> libInfoMap = new HashMap<String, Protos.MsgLibInfo>();
    /**
     * Holds database records for books that show the free or subscribe state with the file
     * missing, or the update state.
     */
    private Map<String, BookItem> bookItemMap = new HashMap<String, BookItem>();
    private Map<String, Object> synchMap = new HashMap<String, Object>();
    private String bookId;

    private static class ViewHolder {
        @ViewId(R.id.web_image_view_cover)      public YDNetworkImageView cover;
        @ViewId(R.id.text_view_title)           public TextView title;
        @ViewId(R.id.image_view_button)         public TextView button;
        @ViewId(R.id.descr)         public TextView descr;
        @ViewId(R.id.text_view_category)         public TextView category;
        @ViewId(R.id.text_view_author)           public TextView author;
        @ViewId(R.id.dataTextView)              public TextView dataTextView;
        @ViewId(R.id.image_icon_v)              public ImageView image_icon_v;
        @ViewId(R.id.bisheng_price_value)              public TextView bisheng_price_value;
    }

    public OnlineLibAdapter(Context context, ImageLoader imageLoader) {
        super(context);
        this.imageLoader  = imageLoader;
    }

    @Override
    protected int getReusableViewId() {
        return R.id.adapter_online_lib;
    }

    @Override
    protected View newView(ViewGroup parent) {
        // Inflated against the parent without attaching, so the row layout's own layout parameters
        // apply.
        View view = inflater.inflate(R.layout.adapter_online_lib, parent, false);
        ViewHolder holder = new ViewHolder();
        Injector.inject(holder, view);
        view.setTag(holder);
        return view;
    }

    @Override
    protected View bindView(int position, View view) {
        Protos.MsgEntry entry = getItem(position);
        ViewHolder holder = (ViewHolder)view.getTag();
        Protos.MsgLibInfo lib = entry.getLibInfo();
        /**
         * 根据entry的不同设置不同的数据。domain时，与其它设置的数据有所不同。
         */
        if(Protos.MsgEntry.Type.DOMAIN == entry.getType()){
            Protos.MsgDomain domain = entry.getDomain();
            holder.title.setText(domain.getName());
            holder.descr.setText("");
            holder.category.setText("");
            holder.author.setText("");
            holder.cover.setImageUrl(null, imageLoader);
        } else {
            holder.title.setText(lib.getMeta().getTitle());
            // Each metadata string is checked for null and replaced with an empty text, so
            // recycled rows never keep stale values.
            if(lib.getMeta().getAbstractOneLine()!=null) {
                holder.descr.setText(lib.getMeta().getAbstractOneLine());
            } else {
                holder.descr.setText("");
            }
            if(lib.getMeta().getTypeName()!=null) {
                holder.category.setText("["+lib.getMeta().getTypeName()+"]");
            } else {
                holder.category.setText("");
            }
            if(lib.getMeta().getAuthor()!=null) {
                holder.author.setText(lib.getMeta().getAuthor());
            } else {
                holder.author.setText("");
            }
            // The original price is shown struck through only when it parses above 0.01. A value
            // that fails to parse throws NumberFormatException, which is caught and logged here.
            // Note that setFlags replaces all paint flags with just strike-through and anti-alias.
            String originAmount = lib.getMeta().getOriginAmount();
            try {
                if (!StringUtils.isEmpty(originAmount) && Double.parseDouble(originAmount) > 0.01) {
                    holder.bisheng_price_value.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    holder.bisheng_price_value.setText(originAmount+"元");
                } else {
                    holder.bisheng_price_value.setText("");
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            // The app-specific cover URL is preferred whenever it is non-empty; otherwise the
            // generic cover URL is used.
            if(lib.getMeta().getCoverHrefAsapp() != null && lib.getMeta().getCoverHrefAsapp().length()>0){
                holder.cover.setImageUrl(lib.getMeta().getCoverHrefAsapp(), imageLoader);
            } else {
                holder.cover.setImageUrl(lib.getMeta().getCoverHref(), imageLoader);
            }
        }
        // Type 32 shows the image_icon_v indicator. Every other type hides it, which resets
        // recycled rows.
        if(lib.getMeta().getType() == 32){
            holder.image_icon_v.setVisibility(View.VISIBLE);
        } else {
            holder.image_icon_v.setVisibility(View.GONE);
        }

        /**
         * 设置图书按钮的状态，比如价格、免费、订阅、已下载、有更新等。
         */

        initButton(lib, holder);


        return view;
    }

    /**
     * Decision tree keyed on three facts: whether the database has a record, whether the book file
     * exists locally, and whether the stored version is lower than the online one. Series or
     * serial books always go through showDetail. The button and dataTextView are tagged with the
     * book id for click handling.
     */
    private void initButton(Protos.MsgLibInfo lib, ViewHolder holder) {
        if(lib!=null){
            String bookId = lib.getId();
            holderMap.put(bookId, holder);
            holder.dataTextView.setTag(bookId);
            BookItem existBook = DataProvider.getBook(bookId);
            String price = lib.getMeta().getAmount();
            String typeName = lib.getMeta().getTypeName();

            //如果在数据库中不存在记录
            if(existBook==null) {
                // With no local record, a serial book shows "subscribe", a free price shows free
                // or subscribe, and any other price shows that price.
                if(lib.getMeta().getIsSerial()){
                    showDetail(holder, bookId, price,"订阅");
                } else if(price != null && price.length()>0){
                    if(isFreePrice(price)) {
                        libInfoMap.put(bookId, lib);
                        //播音书籍显示为"订阅"
                        if(lib != null && lib.getMeta().getType() == 32){
                            showPodcast(holder, bookId);
                        } else{
                            showDownload(holder, bookId);
                        }
                    } else {
                        showDetail(holder, bookId, lib.getMeta().getAmount(), null);
                    }
                } else {
                    libInfoMap.put(bookId, lib);
                    if(lib != null && lib.getMeta().getType() == 32){
                        showPodcast(holder, bookId);
                    } else{
                        showDownload(holder, bookId);
                    }
                }
            } else {
                String key = existBook.getKey();
                //文件不存在
                if(!FileUtils.isBookExist(lib.getId())){
                    if(existBook.hasSeries()){
                        showDetail(holder, bookId, price,"订阅");
                    } else if(price != null && price.length()>0) {
                        if(isFreePrice(price)) {
                            bookItemMap.put(bookId, existBook);
                            if(lib != null && lib.getMeta().getType() == 32){
                                showPodcast(holder, bookId);
                            } else {
                                showDownload(holder, bookId);
                            }
                        } else {
                            showDetail(holder, bookId, price, null);
                        }
                    } else {
                        showDetail(holder, bookId, price, null);
                    }
                } else {
                    //已下载的版本低于线上版本
                    if(existBook.getDownload().getVersion() < lib.getStatistic().getVersion()){
                        if(existBook.hasSeries()) {
                            showDetail(holder, bookId, price, "打开");
                        } else if(existBook.getDownload().getDownloadStatus() == DownloadInfo.DownStatus.SUCCEED){
                            bookItemMap.put(bookId, existBook);
                            showUpdate(holder, bookId);
                        } else {
                            showDetail(holder, bookId, price,"打开");
                        }
                    } else {
                        if(existBook.hasSeries()){
                            String str = "打开";
                            showDetail(holder, bookId, price, str);
                        } else if(existBook.getDownload().getDownloadStatus() == DownloadInfo.DownStatus.SUCCEED) {
                            // Up to date and completely downloaded shows "downloaded". A series
                            // book or a download that has not completed shows "open".
                            showReader(holder, bookId, key);
                        } else {
                            showDetail(holder, bookId, price, "打开");
                        }
                    }
                }
            }
        }
    }

    /**
     * Free means the price parses below 0.01. For example "0" and "0.00" are free, "0.01" is not,
     * and text that is not a number is not free.
     */
    private boolean isFreePrice(String price) {
        try {
            return Double.parseDouble(price) - 0 < 0.01;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * A price that parses to 0.01 or more replaces buttonTitle with "<price> 元", for example "3.00
     * 元". A free, empty or unparsable price keeps the given title, which may be null.
     */
    private void showDetail(ViewHolder holder, String bookId, String price, String buttonTitle) {
        try {
            if (price != null && price.length() > 0) {
                if (Double.parseDouble(price) - 0 < 0.01) {
                    holder.button.setText(buttonTitle);
                } else {
                    buttonTitle = price + " 元";
                    holder.button.setText(buttonTitle);
                }
            } else {
                holder.button.setText(buttonTitle);
            }
        } catch (Exception e){
            holder.button.setText(buttonTitle);
        }
        // The final title decides the styling. A title containing 元 gets the price colour and
        // makes the original-price view visible; any other title gets the accent colour and hides
        // that view.
        if(buttonTitle != null && buttonTitle.indexOf("元")!=-1) {
            holder.button.setTextColor(Color.parseColor("#99CC00"));
            holder.bisheng_price_value.setVisibility(View.VISIBLE);
        } else {
            holder.bisheng_price_value.setVisibility(View.GONE);
            holder.button.setTextColor(Color.parseColor("#00A5FF"));
        }
        holder.button.setTag(bookId);
    }

    /**
     * Shows "free" in the accent colour and hides the original price.
     */
    private void showDownload(ViewHolder holder, String bookId) {
        holder.button.setText("免费");
        holder.button.setTag(bookId);
        holder.bisheng_price_value.setVisibility(View.GONE);
        holder.button.setTextColor(Color.parseColor("#00A5FF"));
    }

    /**
     * Shows "subscribe" in the accent colour and hides the original price.
     */
    private void showPodcast(ViewHolder holder, String bookId) {
        holder.button.setText("订阅");
        holder.button.setTag(bookId);
        holder.bisheng_price_value.setVisibility(View.GONE);
        holder.button.setTextColor(Color.parseColor("#00A5FF"));
    }

    /**
     * Shows "downloaded" in the accent colour and hides the original price.
     */
    private void showReader(ViewHolder holder, String bookId, String key) {
        holder.button.setText("已下载");
        holder.button.setTag(bookId);
        holder.bisheng_price_value.setVisibility(View.GONE);
        holder.button.setTextColor(Color.parseColor("#00A5FF"));
    }

    /**
     * Shows "has update" in the accent colour and hides the original price.
     */
    private void showUpdate(ViewHolder holder, String bookId) {
        holder.bisheng_price_value.setVisibility(View.GONE);
        holder.button.setText("有更新");
        holder.button.setTag(bookId);
        holder.button.setTextColor(Color.parseColor("#00A5FF"));
    }


    @TargetApi(11)
    private void putPosition(String id, View lineView) {
        positionMap.put(bookId, lineView.getVerticalScrollbarPosition());
    }

    private Context getContext() {
        return context;
    }

}
