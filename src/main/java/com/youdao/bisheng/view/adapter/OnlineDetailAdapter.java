/*
 * Renders the books of one online library as list rows with title, item count, size and either
 * download progress or an action icon, depending on each book's DownloadInfo status. A Mode field
 * drives both drawing and counting: in IN_EDIT and DOWNLOAD_ONLY the adapter counts and indexes
 * only books whose download status is SUCCEED, and IN_EDIT swaps the per-row controls for a delete
 * button. Click listeners are stored by the setters and wired once per row in newView. bindView
 * tags every clickable child with the row's BookItem so those shared listeners can tell which book
 * was touched.
 */
package com.youdao.bisheng.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.bisheng.database.BookItem;
import com.youdao.bisheng.protobuf.Protos;
import com.youdao.bisheng.utils.StringUtils;
import com.youdao.bisheng.view.DownloadView;
import com.youdao.bisheng.web.download.DownloadInfo;
import com.youdao.dict.R;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.annotation.ViewId;

import java.util.Iterator;

public class OnlineDetailAdapter extends BaseListAdapter<BookItem> {

    /**
     * Passed unchanged to DownloadView.updateProgress in every in-progress state: paused,
     * interrupted, waiting, loading and finished.
     */
    private static final float MAX_DOWNLOAD_PROGRESS_PERCENT = 0.95f;

    /**
     * NORMAL shows every book with its download controls. IN_EDIT and DOWNLOAD_ONLY both limit
     * getItemCount and position lookup to fully downloaded books, and only IN_EDIT changes how
     * rows are drawn.
     */
    public enum Mode {
        NORMAL,
        IN_EDIT,
        DOWNLOAD_ONLY,
    }
    private Mode mode = Mode.NORMAL;

    /**
     * Only stores the mode; counts and row layouts change the next time getItemCount and bindView
     * run.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public boolean isInEdit() {
        return mode == Mode.IN_EDIT;
    }

    public OnlineDetailAdapter(Context context) {
        super(context);
    }

    /**
     * Listeners are attached to row children in newView, so the setters must run before rows are
     * created; rows that already exist keep whatever listener they got when they were built.
     */
    public void setOnDownloadIconClickListener(
            DownloadView.DownloadControl onDownloadIconClickListener) {
        this.onDownloadIconClickListener = onDownloadIconClickListener;
    }

    public void setOnActionButtonClickListener(
            View.OnClickListener onActionButtonClickListener) {
        this.onActionButtonClickListener = onActionButtonClickListener;
    }

    public void setOnOpenBookClickListener(View.OnClickListener onOpenBookClickListener){
        this.onOpenBookClickListener = onOpenBookClickListener;
    }

    private DownloadView.DownloadControl onDownloadIconClickListener;
    private View.OnClickListener onActionButtonClickListener;
    private View.OnClickListener onOpenBookClickListener;

    private static class ViewHolder {
        @ViewId(R.id.text_view_title)           public TextView title;
        @ViewId(R.id.linear_layout_info)        public View infoLayout;
        @ViewId(R.id.text_view_count_label)     public TextView countLabel;
        @ViewId(R.id.text_view_count)           public TextView count;
        @ViewId(R.id.text_view_size)            public TextView size;
        @ViewId(R.id.download_view)             public DownloadView downloadView;
        @ViewId(R.id.image_view_action)         public ImageView actionButton;
        @ViewId(R.id.image_view_delete)         public ImageView deleteButton;
        @ViewId(R.id.text_view_update_mark)     public View updateMark;
    }

    @Override
    protected int getReusableViewId() {
        return R.id.adapter_online_detail;
    }

    @Override
    protected View newView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.adapter_online_detail, null);
        ViewHolder holder = new ViewHolder();
        Injector.inject(holder, view);
        view.setTag(holder);
        // Each listener is attached only if it is set; a null listener leaves the matching
        // children with no click handler at all.
        if (onDownloadIconClickListener != null) {
            holder.downloadView.setOnIconClickListener(onDownloadIconClickListener);
        }
        if (onActionButtonClickListener != null) {
            // The action and delete buttons share one listener, so the handler must tell them
            // apart from the clicked view itself.
            holder.actionButton.setOnClickListener(onActionButtonClickListener);
            holder.deleteButton.setOnClickListener(onActionButtonClickListener);
        }
        if(onOpenBookClickListener != null){
            holder.title.setOnClickListener(onOpenBookClickListener);
            holder.infoLayout.setOnClickListener(onOpenBookClickListener);
        }
        return view;
    }

    @Override
    protected View bindView(int position, View view) {
        BookItem bookItem = getItem(position);
        Protos.MsgLibInfo libItem = bookItem.getLibInfo();
        ViewHolder holder = (ViewHolder)view.getTag();
        holder.title.setText(libItem.getMeta().getTitle());
        // A non-empty size name becomes a label ending in a full-width colon. An empty name clears
        // the label so a recycled row does not show the previous book's text.
        if (!StringUtils.isEmpty(libItem.getMeta().getSizeName())){
            holder.countLabel.setText(libItem.getMeta().getSizeName() + "：");
        } else {
            holder.countLabel.setText("");
        }
        holder.count.setText(libItem.getMeta().getSizeContent());
        holder.size.setText(StringUtils.formatSize(libItem.getStatistic().getSize()));
        // Every clickable child carries the BookItem, which is how the shared listeners from
        // newView find the book for this row.
        holder.downloadView.setTag(bookItem);
        holder.actionButton.setTag(bookItem);
        holder.deleteButton.setTag(bookItem);
        holder.title.setTag(bookItem);
        holder.infoLayout.setTag(bookItem);

        // Hidden first on every bind because the view may be recycled; only the SUCCEED branch
        // with a newer online version shows it again.
        holder.updateMark.setVisibility(View.GONE);
        // Edit mode shows only the info block and a delete button, regardless of download state.
        if(mode == Mode.IN_EDIT) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.infoLayout.setVisibility(View.VISIBLE);
            holder.actionButton.setVisibility(View.GONE);
            holder.downloadView.setVisibility(View.GONE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
            DownloadInfo downloadInfo = bookItem.getDownload();
            holder.downloadView.setMax(downloadInfo.getSize());
            long internalPosition = downloadInfo.getDownloadPosition();
            // A FINISH download reports its progress as the full size, so the bar is drawn
            // complete while the label says unpacking.
            if(downloadInfo.getDownloadStatus() == DownloadInfo.DownStatus.FINISH) {
                internalPosition = downloadInfo.getSize();
            }
            // Paused, interrupted, waiting, loading and finished states hide the info block and
            // action icon and show the progress view. Only paused and interrupted turn the loading
            // indicator off.
            switch (downloadInfo.getDownloadStatus()) {
                case INTERRUPTED:
                case PAUSED:
                    holder.infoLayout.setVisibility(View.GONE);
                    holder.actionButton.setVisibility(View.GONE);
                    holder.downloadView.setVisibility(View.VISIBLE);
                    holder.downloadView.updateProgress(internalPosition, MAX_DOWNLOAD_PROGRESS_PERCENT);
                    holder.downloadView.setMax(downloadInfo.getSize());
                    // Shows "paused" for PAUSED and "interrupted" otherwise, which covers
                    // INTERRUPTED.
                    holder.downloadView.setLabelText(downloadInfo.getDownloadStatus() == DownloadInfo.DownStatus.PAUSED ? "已暂停" : "已中断");
                    holder.downloadView.setIsLoading(false);
                    break;
                case WAITING:
                    holder.infoLayout.setVisibility(View.GONE);
                    holder.actionButton.setVisibility(View.GONE);
                    holder.downloadView.setVisibility(View.VISIBLE);
                    holder.downloadView.updateProgress(internalPosition, MAX_DOWNLOAD_PROGRESS_PERCENT);
                    holder.downloadView.setMax(downloadInfo.getSize());
                    holder.downloadView.setLabelText("等待下载");
                    holder.downloadView.setIsLoading(true);
                    break;
                case LOADING:
                    holder.infoLayout.setVisibility(View.GONE);
                    holder.actionButton.setVisibility(View.GONE);
                    holder.downloadView.setVisibility(View.VISIBLE);
                    holder.downloadView.updateProgress(internalPosition, MAX_DOWNLOAD_PROGRESS_PERCENT);
                    holder.downloadView.setMax(downloadInfo.getSize());
                    holder.downloadView.setLabelText("下载中...");
                    holder.downloadView.setIsLoading(true);
                    break;
                case FINISH:
                    holder.infoLayout.setVisibility(View.GONE);
                    holder.actionButton.setVisibility(View.GONE);
                    holder.downloadView.setVisibility(View.VISIBLE);
                    holder.downloadView.updateProgress(internalPosition, MAX_DOWNLOAD_PROGRESS_PERCENT);
                    holder.downloadView.setMax(downloadInfo.getSize());
                    holder.downloadView.setLabelText("解压中...");
                    holder.downloadView.setIsLoading(true);
                    break;
                // A completed book whose stored version is lower than the library's version gets
                // the update icon and the update mark. For example, local version 3 against online
                // version 4 shows the update icon, while 4 against 4 shows the open arrow.
                case SUCCEED:
                    holder.infoLayout.setVisibility(View.VISIBLE);
                    holder.actionButton.setVisibility(View.VISIBLE);
                    if(downloadInfo.getVersion()<libItem.getStatistic().getVersion()) {
                        holder.actionButton.setImageResource(R.drawable.selector_bs_icon_update);
                        holder.updateMark.setVisibility(View.VISIBLE);
                    } else {
                        holder.actionButton.setImageResource(R.drawable.selector_bs_icon_right_blue);
                    }
                    holder.downloadView.setVisibility(View.GONE);
                    holder.downloadView.setIsLoading(false);
                    break;
                // A book that was never downloaded and a failed download both show the download
                // icon with the normal info block.
                case NONE:
                case ERROR:
                    holder.infoLayout.setVisibility(View.VISIBLE);
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setImageResource(R.drawable.selector_bs_icon_download);
                    holder.downloadView.setVisibility(View.GONE);
                    holder.downloadView.setIsLoading(false);
                    break;
                default:
                    break;
            }
        }
        return view;
    }

    /**
     *
     * @return 编辑和仅下载模式下为已下载的数量，否则为全部数量
     */
    @Override
    public int getItemCount() {
        // In the filtered modes the count is recomputed by scanning all items on every call. For
        // example, statuses SUCCEED, LOADING, SUCCEED give 2 instead of 3.
        switch (mode) {

            case IN_EDIT:
            case DOWNLOAD_ONLY:
                int total = 0;
                for(BookItem book : items) {
                    DownloadInfo downFile = book.getDownload();
                    if(downFile.getDownloadStatus() == DownloadInfo.DownStatus.SUCCEED) {
                        ++total;
                    }
                }
                return total;

            case NORMAL:
            default:
                return super.getItemCount();
        }
    }

    /**
     *
     * @param position 编辑和仅下载模式下为已下载的数列里第几个
     */
    @Override
    protected BookItem getListItemWithRealPosition(int position) {
        // Maps a position in the filtered list to the underlying item by counting only SUCCEED
        // books. With statuses SUCCEED, LOADING, SUCCEED, position 1 returns the third item.
        switch (mode) {

            case IN_EDIT:
            case DOWNLOAD_ONLY:
                int curPosition = 0;
                for(BookItem book : items) {
                    DownloadInfo downFile = book.getDownload();
                    if(downFile.getDownloadStatus() == DownloadInfo.DownStatus.SUCCEED) {
                        if(curPosition==position) {
                            return book;
                        }
                        curPosition++;
                    }
                }
                // Reached when position is negative or not below the filtered count.
                return null;

            case NORMAL:
            default:
                return super.getListItemWithRealPosition(position);
        }
    }

    /**
     * Linear scan returning the first item whose id equals the argument, or null when none
     * matches.
     */
    public BookItem getItemById(String id){
        for(BookItem item : getItems()){
            if(item.getId().equals(id)){
                return item;
            }
        }
        return null;
    }

    @Override
    protected View getEmptyView() {
        // Inflated once on first use and then reused on every later call.
        if (emptyView == null) {
            emptyView = inflater.inflate(R.layout.adapter_detail_empty, null);
        }
        return emptyView;
    }

}
