/*
 * Feeds a RecyclerView of chat lines from an in-memory list of ChatItem, each shown as a colored
 * nickname, a colon and the message text, rendered from HTML. The add methods append and the fill
 * methods clear then append. Each change calls notifyDataSetChanged, so the whole list rebinds.
 * View types split senders into the current user, role-2 teachers and others, though every type
 * inflates the same row layout.
 */
package com.youdao.dict.player.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.dict.R;
import com.youdao.dict.common.User;
import com.youdao.dict.player.model.ChatItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListViewHolder> {

    /**
     * Backing list. getMessageItems returns this same list, so changes made through it show only
     * after a notify call.
     */
    private ArrayList<ChatItem> mMessageItems = new ArrayList<>();

    private static final int TYPE_MYSELF = 0x0000;// 发送方是当前用户
    private static final int TYPE_OTHER = 0x2711;// 发送方是其他人

    private static final int TYPE_TECH = 2;
    /**
     * Filled with color, nickname and message in that order; only the nickname sits inside the
     * font tag.
     */
    private String mFormatSource = "<font color=%s>%s</font>: %s";
    private String[] Colors = new String[]{
            "#ae9077", "#a5a373", "#93a87f", "#79a394",
            "#849fba", "#9087ac", "#b990af", "#bd898c"
    };

    private Context mContext;



    /**
     * True only when senderId is non-empty and equals the logged-in user's id; null or empty ids
     * count as someone else.
     */
    public boolean isMyself(String senderId) {
        return TextUtils.isEmpty(senderId) ? false : senderId.equals(User.getInstance().getUserid());
    }

    public MessageListAdapter(Context context) {
        this.mContext = context;
    }

    public ArrayList<ChatItem> getMessageItems() {
        return mMessageItems;
    }

    public void addItem(ChatItem messageItem) {
        mMessageItems.add(messageItem);
        notifyDataSetChanged();
    }

    public void addItems(List<ChatItem> messageItems) {
        mMessageItems.addAll(messageItems);
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents with a single item, with one notify coming from addItem.
     */
    public void fillItem(ChatItem messageItem) {
        mMessageItems.clear();
        addItem(messageItem);
    }

    public void fillItems(List<ChatItem> messageItems) {
        mMessageItems.clear();
        addItems(messageItems);
    }


    /**
     * The current user takes priority over role, so a teacher whose id matches the user gets
     * TYPE_MYSELF. A sender role equal to TYPE_TECH (2) is returned as its own view type.
     */
    @Override
    public int getItemViewType(int position) {
        ChatItem item = mMessageItems.get(position);
        return isMyself(item.getSenderId()) ? TYPE_MYSELF : item.getSenderRole() == TYPE_TECH ? TYPE_TECH : TYPE_OTHER;
    }

    @Override
    public MessageListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root's layout_ attributes from the XML are not
        // applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.message_list_item, null);
        return setupViewHolder(view, viewType);
    }

    /**
     * viewType is ignored, and every type gets the same holder.
     */
    private MessageListViewHolder setupViewHolder(View view, int viewType) {
        MessageListViewHolder holder = new MessageListViewHolder(mContext, view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MessageListViewHolder holder, int position) {
        // The mask & 0x7fffffff clears the sign bit, so the modulo gives an index from 0 to 7 even
        // for a negative hash code. A null nickname is hashed as the text null, so all guests
        // share one color.
        ChatItem chatItem = mMessageItems.get(position);
        // Nickname and message are HTML-escaped before Html.fromHtml, so tags in chat text show as
        // literal text. A null nickname shows as 游客. The color is picked from the sender's
        // nickname, so it stays the same on every rebind.
        holder.mChatContentView.setText(Html.fromHtml(String.format(mFormatSource, Colors[((chatItem.getSenderNickName() + "").hashCode() & 0x7fffffff) % Colors.length],
                chatItem.getSenderNickName() == null ? "游客" : TextUtils.htmlEncode(chatItem.getSenderNickName()),
                chatItem.getValue() == null ? "" : TextUtils.htmlEncode(chatItem.getValue()))));
    }

    @Override
    public int getItemCount() {
        return mMessageItems.size();
    }
}
