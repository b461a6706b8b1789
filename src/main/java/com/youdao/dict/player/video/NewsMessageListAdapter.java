/*
 * Same list-and-notify scheme as MessageListAdapter, but for MessageItem.Message entries shown in
 * the portrait row layout. There is no view-type split: every row uses the one holder and the one
 * layout.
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
import com.youdao.dict.player.model.MessageItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NewsMessageListAdapter extends RecyclerView.Adapter<MessageListViewHolder> {

    private ArrayList<MessageItem.Message> mMessages = new ArrayList<>();

    private static final int TYPE_MYSELF = 0x0000;// 发送方是当前用户
    private static final int TYPE_OTHER = 0x2711;// 发送方是其他人

    private static final int TYPE_TECH = 2;
    /**
     * Unlike the landscape adapter, the colon and space sit inside the font tag, so they take the
     * nickname's color.
     */
    private String mFormatSource = "<font color=%s>%s: </font>%s";
    private String[] Colors = new String[]{
            "#ae9077", "#a5a373", "#93a87f", "#79a394",
            "#849fba", "#9087ac", "#b990af", "#bd898c"
    };

    private Context mContext;

    public NewsMessageListAdapter(Context context) {
        this.mContext = context;
    }

    public ArrayList<MessageItem.Message> getMessages() {
        return mMessages;
    }

    public void addItem(MessageItem.Message message) {
        mMessages.add(message);
        notifyDataSetChanged();
    }

    public void addItems(List<MessageItem.Message> Messages) {
        mMessages.addAll(Messages);
        notifyDataSetChanged();
    }

    public void fillItem(MessageItem.Message message) {
        mMessages.clear();
        addItem(message);
    }

    /**
     * Clears first, so the list ends up holding exactly the given messages; the single notify
     * comes from addItems.
     */
    public void fillItems(List<MessageItem.Message> Messages) {
        mMessages.clear();
        addItems(Messages);
    }

    @Override
    public MessageListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.message_list_portrait_item, null);
        return setupViewHolder(view, viewType);
    }

    private MessageListViewHolder setupViewHolder(View view, int viewType) {
        MessageListViewHolder holder = new MessageListViewHolder(mContext, view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MessageListViewHolder holder, int position) {
        MessageItem.Message message = mMessages.get(position);
        // The + "" concatenation turns a null field into the text null before escaping, so a
        // missing nickname or message shows as null. The color index uses the same sign-bit mask
        // and modulo 8 as the other adapter.
        holder.mChatContentView.setText(Html.fromHtml(String.format(mFormatSource, Colors[((message.nick_name + "").hashCode() & 0x7fffffff) % Colors.length],
                TextUtils.htmlEncode(message.nick_name + ""),
                TextUtils.htmlEncode(message.msg + ""))));
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }
}
