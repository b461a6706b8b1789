/*
 * Binds comment items to list rows: the content with an @name prefix for replies, an author name
 * styled apart when it is the owner account, a date and a rating bar. setOwnerAccount supplies the
 * id and name that checkPublicAccount compares against, and setOnActionButtonClickListener
 * supplies the reply handler. newView reads the listener only when a row is created, so it has to
 * be set before rows are inflated.
 */
package com.youdao.bisheng.view.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.youdao.bisheng.database.CommentItem;
import com.youdao.bisheng.utils.StringUtils;
import com.youdao.dict.R;
import com.youdao.mdict.activities.base.Injector;
import com.youdao.mdict.annotation.ViewId;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class OnlineCommentAdapter extends BaseListAdapter<CommentItem> {

    private View.OnClickListener onActionButtonClickListener;

    public OnlineCommentAdapter(Context context) {
        super(context);
    }

    public void setOnActionButtonClickListener(View.OnClickListener onActionButtonClickListener) {
        this.onActionButtonClickListener = onActionButtonClickListener;
    }

    private String ownerId = null;
    private String ownerName = null;

    /**
     * Both values must be non-null for any id to count as the owner.
     */
    public void setOwnerAccount(String id, String name) {
        ownerId = id;
        ownerName = name;
    }

    private static class ViewHolder {
        @ViewId(R.id.tv_reply)
        public TextView replyTextView;

        @ViewId(R.id.tv_time)
        public TextView timeTextView;

        @ViewId(R.id.tv_name)
        public TextView nameTextView;

        @ViewId(R.id.tv_content)
        public TextView contentTextView;

        @ViewId(R.id.app_ratingbar)
        public RatingBar ratingBar;
    }

    @Override
    protected int getReusableViewId() {
        return R.id.adapter_online_comment;
    }

    @Override
    protected View newView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.adapter_online_comment, null);
        ViewHolder holder = new ViewHolder();
        Injector.inject(holder, view);
        view.setTag(holder);

        if (this.onActionButtonClickListener != null) {
            holder.replyTextView.setOnClickListener(this.onActionButtonClickListener);
        }

        return view;
    }

    @Override
    protected View bindView(int position, View view) {
        CommentItem item = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();

        String content = item.getContent();
        // 公众号昵称单独处理
        if (!StringUtils.isEmpty(item.getToName())) {
            if (checkPublicAccount(item.getToId())) {
                content = "@" + ownerName + " " + item.getContent();
            } else {
                content = "@" + item.getToName() + " " + item.getContent();
            }
        }
        holder.contentTextView.setText(content);

        if (checkPublicAccount(item.getFromId())) {
            // Names go through Html.fromHtml, so markup in them is rendered rather than shown as
            // text.
            holder.nameTextView.setText(Html.fromHtml(ownerName));
            holder.nameTextView.setTextAppearance(context,
                    R.style.AccountReplyTextStyle);
            holder.nameTextView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.icon_v, 0, 0, 0);
        } else {
            holder.nameTextView.setText(Html.fromHtml(item.getFromName()));
            holder.nameTextView.setTextAppearance(context,
                    R.style.AccountReplyNormalTextStyle);
            holder.nameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // A new formatter is built on every bind, giving the year, month and day joined by dots.
        holder.timeTextView.setText(new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
                .format(item.getTime()));

        // The reply handler reads the comment from this tag.
        holder.replyTextView.setTag(item);

        // A score of 0 or below hides the rating bar, which a recycled row may have shown.
        if (item.getScore() > 0) {
            holder.ratingBar.setVisibility(View.VISIBLE);
            holder.ratingBar.setRating(item.getScore());
        } else {
            holder.ratingBar.setVisibility(View.GONE);
        }

        return view;
    }

    private boolean checkPublicAccount(String id) {
        // Matches the owner id itself or the owner id with the mail suffix appended.
        return ownerId != null && ownerName!= null && (ownerId.equals(id) || (ownerId + "@163.com").equals(id));
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    protected CommentItem getListItemWithRealPosition(int realPosition) {
        return super.getListItemWithRealPosition(realPosition);
    }

    /**
     * Linear search by id; returns null when no item matches.
     */
    public CommentItem getItemById(String id) {
        for (CommentItem item : getItems()) {
            if (item.getId().equals(id)) return item;
        }
        return null;
    }

    @Override
    protected View getEmptyView() {
        // Inflated on first use and reused after that.
        if (emptyView == null)
            emptyView = inflater.inflate(R.layout.adapter_detail_empty, null);
        return emptyView;
    }

}
