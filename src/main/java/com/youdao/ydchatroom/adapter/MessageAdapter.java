/*
 * Backs a chat-room RecyclerView where each Message's type picks the row layout: 0 for a chat
 * message, 1 for an info line and 2 for an announcement. Live messages and record messages are
 * appended in order. History messages are reversed and prepended, so older history ends up above
 * what is already shown. Conversion from ChatRoomMessage reads the sender's "role" extension, and
 * any exception during conversion silently drops that message. Taps on chat rows report the row's
 * current position through OnMessageClick.
 */
package com.youdao.ydchatroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.youdao.ydchatroom.R;
import com.youdao.ydchatroom.databinding.ViewHolderInfoBinding;
import com.youdao.ydchatroom.databinding.ViewHolderMessageBinding;
import com.youdao.ydchatroom.databinding.ViewHolderTextAnnouncementBinding;
import com.youdao.ydchatroom.model.Announcement;
import com.youdao.ydchatroom.model.Message;
import com.youdao.ydchatroom.model.RecordMessageItem;
import com.youdao.ydchatroom.model.attachment.CustomAttachment;
import com.youdao.ydchatroom.util.SpanUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.json.JSONObject;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May stay null, in which case row taps are ignored.
     */
    private OnMessageClick listener = null;

    private Context mContext;

    private ArrayList<Message> data;

    public interface OnMessageClick {
        void click(int position);
    }

    public MessageAdapter(Context context, OnMessageClick listener) {

        // The application Context is kept rather than the one passed in, so the adapter holds no
        // reference to a shorter-lived caller.
        mContext = context.getApplicationContext();
        this.listener = listener;
        data = new ArrayList<>();
    }

    public MessageAdapter(Context context) {
        this(context, null);
    }

    /**
     * The new item is the last one, so the inserted index is the count minus one.
     */
    public void addSingleData(Message message) {
        data.add(message);
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * position must be a valid index into data. The item is marked as sent and only that row is
     * rebound.
     */
    public void refreshData(int position) {
        data.get(position).setSent(true);
        notifyItemChanged(position);
    }

    /**
     * Unlike addChatMessages, no role is read and no content check is made before appending.
     */
    public void addSingleChatMessage(ChatRoomMessage message) {
        data.add(new Message(message));
        notifyItemInserted(getItemCount() - 1);
    }

    public void addChatMessages(List<ChatRoomMessage> list) {
        addChatMessages(true, list);
    }

    /**
     * start is the count before the loop and size counts the items actually appended, so one range
     * notification covers exactly the new block. With 5 existing rows and 2 valid messages out of
     * 3, this reports notifyItemRangeInserted(5, 2). It is called even when size is 0.
     */
    public void addChatMessages(boolean includeNotice, List<ChatRoomMessage> list) {
        int start = getItemCount();
        int size = 0;
        for (ChatRoomMessage message : list) {
            try {
                // The role is read for every message, so a failure here, such as a value that is
                // not an Integer, drops the message even when it is a notice.
                Integer role = (Integer) message.getChatRoomMessageExtension().getSenderExtension().get("role");
                if (message.getMsgType() == MsgTypeEnum.text) {
                    String content = message.getContent();
                    if (content != null && content.trim().length() > 0) {
                        Message info = new Message(message, true);
                        info.setRole(role);
                        data.add(info);
                        ++size;
                    }
                } else if (includeNotice && message.getMsgType() == MsgTypeEnum.custom) {
                    // type == 10 unboxes the Integer, so a missing "type" throws inside the try
                    // and the message is skipped.
                    Integer type = (Integer) message.getRemoteExtension().get("type");
                    // type 10 is an announcement
                    if (type == 10) {
                        CustomAttachment customAttachment = (CustomAttachment) message.getAttachment();
                        JSONObject value = new JSONObject(customAttachment.getValue());
                        String content = value.getString("value");
                        if (content != null && content.trim().length() > 0) {
                            Message info = new Message(message, true);
                            info.setContent(content.trim());
                            info.setTime(message.getTime());
                            // Type 2 makes this notice render with the announcement layout.
                            info.setType(2);
                            data.add(info);
                            ++size;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        notifyItemRangeInserted(start, size);
    }

    /**
     * Only text messages are kept, and addFirst reverses them. History [A,B,C] with existing rows
     * [X] becomes [C,B,A,X].
     */
    public void addHistoryChatMessages(List<ChatRoomMessage> list) {
        Deque<Message> tmp = new ArrayDeque<>();
        for (ChatRoomMessage message : list) {
            try {
                Integer role = (Integer) message.getChatRoomMessageExtension().getSenderExtension().get("role");
                if (message.getMsgType() == MsgTypeEnum.text) {
                    String content = message.getContent();
                    if (content != null && content.trim().length() > 0) {
                        Message info = new Message(message, true);
                        info.setRole(role);
                        tmp.addFirst(info);
                    }
                }
            } catch (Exception e) {

            }
        }
        if (tmp.size() > 0) {
            data.addAll(0, tmp);
            notifyItemRangeInserted(0, tmp.size());
        }
    }

    /**
     * Records keep their input order and are appended at the end. Chat records get type 0 and
     * notices type 2. A record that is neither keeps whatever type a new Message starts with. The
     * blank check uses trimmed text, but the stored content is untrimmed.
     */
    public void addRecordMessages(List<RecordMessageItem> list) {
        Deque<Message> tmp = new ArrayDeque<>();
        for (RecordMessageItem item : list) {
            try {
                String content = item.getValue();
                if (content != null && content.trim().length() > 0) {
                    Message info = new Message();
                    if (item.isChatMessage()) {
                        info.setType(0);
                    } else if (item.isNotice()) {
                        info.setType(2);
                    }
                    info.setRole(item.getSenderRole());
                    info.setContent(item.getValue());
                    info.setName(item.getSenderNickName());
                    info.setTime(item.getSendTime());
                    info.setSent(true);
                    tmp.addLast(info);
                }
            } catch (Exception e) {

            }
        }
        if (tmp.size() > 0) {
            data.addAll(tmp);
            // The start index is computed after addAll, so it is the old count. With 4 rows and 3
            // records added, this reports rows 4 to 6.
            notifyItemRangeInserted(data.size() - tmp.size(), tmp.size());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // viewType is the value getItemViewType returned, meaning the type stored on the Message.
        switch (viewType) {
            case 0: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_message, parent, false);
                holder = new MessageHolder(view);
                break;
            }
            case 1: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_info, parent, false);
                holder = new InfoHolder(view);
                break;
            }
            case 2: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_text_announcement, parent, false);
                holder = new AnnouncementHolder(view);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case 0: {
                final MessageHolder messageHolder = (MessageHolder) holder;
                Message message = data.get(position);
                messageHolder.viewHolderMessage.setMessage(message);
                messageHolder.viewHolderMessage.tvContent.setText(SpanUtils.createMessage(mContext, message.getRole(), message.getName(), message.getContent()));
                // A new listener is set on every bind, and it reports the holder's current adapter
                // position at click time.
                messageHolder.viewHolderMessage.llContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The holder's position at click time is used instead of the bound
                        // position, because rows prepended later shift the positions of existing
                        // rows.
                        int current = messageHolder.getAdapterPosition();
                        // NO_POSITION means the holder is no longer tied to an adapter item, so
                        // the click is not reported.
                        if (MessageAdapter.this.listener != null && current != RecyclerView.NO_POSITION) {
                            listener.click(current);
                        }
                    }
                });
                break;
            }
            case 1: {
                InfoHolder infoHolder = (InfoHolder) holder;
                infoHolder.viewHolderInfo.setInfo(data.get(position).getContent());
                break;
            }
            case 2: {
                AnnouncementHolder announcementHolder = (AnnouncementHolder) holder;
                // A fresh Announcement is built on every bind from the message's content and time
                // and used only to produce the spanned text.
                Announcement announcement = new Announcement(data.get(position).getContent());
                announcement.setTime(data.get(position).getTime());
                announcementHolder.viewHolderAnnouncement.tvSpan.setText(SpanUtils.createAnnouncement(mContext, announcement.getContent(), announcement.getTime()));
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each stored type must be 0, 1 or 2 to match one of the layouts created in
        // onCreateViewHolder.
        return data.get(position).getType();
    }

    /**
     * The binding is looked up once per inflated view and reused on every rebind.
     */
    public class MessageHolder extends RecyclerView.ViewHolder {

        ViewHolderMessageBinding viewHolderMessage;

        public MessageHolder(View itemView) {
            super(itemView);
            viewHolderMessage = ViewHolderMessageBinding.bind(itemView);
        }
    }

    public class InfoHolder extends RecyclerView.ViewHolder {

        ViewHolderInfoBinding viewHolderInfo;

        public InfoHolder(View itemView) {
            super(itemView);
            viewHolderInfo = ViewHolderInfoBinding.bind(itemView);
        }
    }

    public class AnnouncementHolder extends RecyclerView.ViewHolder {

        ViewHolderTextAnnouncementBinding viewHolderAnnouncement;

        public AnnouncementHolder(View itemView) {
            super(itemView);
            viewHolderAnnouncement = ViewHolderTextAnnouncementBinding.bind(itemView);
        }
    }
}
