/*
 * Shows chat-room announcements in a RecyclerView, with the newest batch at the top. Live messages
 * and history items are converted to Announcement objects and added to the front of the
 * adapter-owned list, which only ever grows. Each bind renders the content as HTML and replaces
 * its URL spans with clickable spans. Those spans send link clicks to the OnLinkClickListener
 * instead of the TextView's default link handling.
 */
package com.youdao.ydchatroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.youdao.ydchatroom.R;
import com.youdao.ydchatroom.databinding.ViewHolderAnnouncementBinding;
import com.youdao.ydchatroom.interfaces.OnLinkClickListener;
import com.youdao.ydchatroom.model.Announcement;
import com.youdao.ydchatroom.model.AnnouncementItem;
import com.youdao.ydchatroom.model.attachment.CustomAttachment;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.json.JSONObject;

public class AnnouncementAdapter extends RecyclerView.Adapter<AnnouncementAdapter.AnnouncementHolder> {

    private Context mContext;

    private String packageName;

    private static String PACK_NAME_DICT = "com.youdao.dict";
    private static String PACK_NAME_COURSE = "com.youdao.course";

    /**
     * Index 0 is the top row, and both add methods insert there.
     */
    private List<Announcement> data;
    private OnLinkClickListener mOnLinkClickListener;

    public AnnouncementAdapter(Context context) {
        mContext = context;
        data = new ArrayList<>();
        packageName = mContext.getApplicationInfo().packageName;
    }

    /**
     * Each message's attachment is cast to CustomAttachment and its value is parsed as JSON to
     * read the "value" string. Any exception, such as another attachment type, bad JSON or a
     * missing key, silently drops that message. The batch keeps input order: with data [X] and
     * list [A,B], data becomes [A,B,X] and rows 0 to 1 are reported inserted.
     */
    public void addAnnouncements(List<ChatRoomMessage> list) {
        ArrayList<Announcement> tmp = new ArrayList<>();
        for (ChatRoomMessage message : list) {
            try {
                CustomAttachment customAttachment = (CustomAttachment) message.getAttachment();
                JSONObject value = new JSONObject(customAttachment.getValue());
                String content = value.getString("value");
                if (content != null && content.trim().length() > 0) {
                    Announcement announcement = new Announcement(content.trim());
                    announcement.setTime(message.getTime());
                    tmp.add(announcement);
                }
            } catch (Exception e) {

            }
        }
        // Nothing is reported to the RecyclerView when every message was skipped.
        if (tmp.size() > 0) {
            data.addAll(0, tmp);
            notifyItemRangeInserted(0, tmp.size());
        }
    }

    /**
     * addFirst reverses the batch before it is prepended, so history [A,B,C] with existing data
     * [X] gives [C,B,A,X]. Items with blank values are skipped, and stored content is trimmed.
     */
    public void addHistoryAnnouncements(List<AnnouncementItem> list) {
        Deque<Announcement> tmp = new ArrayDeque<>();
        for (AnnouncementItem item : list) {
            try {
                if (item.getValue() != null && item.getValue().trim().length() > 0) {
                    Announcement announcement = new Announcement(item.getValue().trim());
                    announcement.setTime(item.getSendTime());
                    tmp.addFirst(announcement);
                }
            } catch (Exception e) {
            }
        }
        if (tmp.size() > 0) {
            data.addAll(0, tmp);
            notifyItemRangeInserted(0, tmp.size());
        }
    }


    public void setOnLinkClickListener(OnLinkClickListener listener) {
        this.mOnLinkClickListener = listener;
    }

    @Override
    public AnnouncementHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new AnnouncementHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_announcement, parent, false));
    }

    @Override
    public void onBindViewHolder(AnnouncementHolder holder, int position) {

        Announcement announcement = data.get(position);
        holder.viewHolderAnnouncementBinding.setAnnouncement(announcement);
        String announcementString = announcement.getContent();
        TextView tv = holder.viewHolderAnnouncementBinding.tvContent;
        // Without LinkMovementMethod the TextView would not pass touches to the clickable spans.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = Html.fromHtml(announcementString);
        tv.setText(text);
        // If the HTML has no links, the text set above stays as it is.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) text;
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            if (urlSpans.length == 0) {
                return;
            }
            // replace the URL spans so that link clicks go to the listener
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
            // Start, end and flags are read from the original Spannable. They match the builder
            // because the builder is a copy of the same text. Removing the URLSpan stops the
            // default link action from running alongside the new span.
            for (URLSpan urlSpan : urlSpans) {
                MyClickableSpan clickableSpan = new MyClickableSpan(urlSpan.getURL());
                spannableStringBuilder.setSpan(clickableSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), sp.getSpanFlags(urlSpan));
                spannableStringBuilder.removeSpan(urlSpan);
            }
            // Replaces the text set before the spans were swapped, so the row shows the version
            // with listener-driven links.
            tv.setText(spannableStringBuilder);
        }
    }


    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public class AnnouncementHolder extends RecyclerView.ViewHolder {

        ViewHolderAnnouncementBinding viewHolderAnnouncementBinding;

        public AnnouncementHolder(View itemView) {
            super(itemView);
            viewHolderAnnouncementBinding = ViewHolderAnnouncementBinding.bind(itemView);
        }
    }

    /**
     * Reads the adapter's listener at click time, so a listener set after binding still receives
     * clicks. With no listener the click is ignored.
     */
    private class MyClickableSpan extends ClickableSpan {

        private String mUrl;

        MyClickableSpan(String url) {
            this.mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            if (mOnLinkClickListener != null) {
                mOnLinkClickListener.onLinkClick(mUrl);
            }
        }
    }
}
