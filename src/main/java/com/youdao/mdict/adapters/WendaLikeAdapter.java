/*
 * Binds a list of WendaLikeInfo entries into list rows, each showing a username plus the question
 * title, the answer content and the like count of the entry's first answer. getView inflates a row
 * or reuses one, fills it from the item at that position, and attaches a fresh click listener to
 * four of its views. The listener routes by view id to a profile URI, the answer screen or the
 * question screen. The list reference is shared with the caller, and setData swaps it and asks the
 * list view to rebind. Every item must carry at least one answer, since index 0 is read without a
 * check.
 */
package com.youdao.mdict.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.mdict.answerinfo.Answer;
import com.youdao.mdict.answerinfo.AnswerActivity;
import com.youdao.mdict.answerinfo.AnswerInfoActivity;
import com.youdao.mdict.answerinfo.UserInfo;
import com.youdao.mdict.models.WendaAnswerInfo;
import com.youdao.mdict.models.WendaLikeInfo;
import com.youdao.mdict.opener.UriIntent;
import com.youdao.mdict.opener.UriOpener;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答：喜欢Adapter
 */
public class WendaLikeAdapter extends BaseAdapter {

    /**
     * Context used to inflate rows and to start the screens opened by clicks.
     */
    private Context mContext;
    /**
     * Backing list held by reference, not copied; getCount and getItem read it directly, so it
     * must be non-null whenever the list view asks for them.
     */
    private List<WendaLikeInfo> mWendaLikeInfoList;
    /**
     * Holder of the row bound most recently; getView overwrites it on every call, so it describes
     * the current row only during that call.
     */
    private ViewHoder mViewHoder;

    public WendaLikeAdapter(Context context,
                            List<WendaLikeInfo> wendaLikeInfoList) {
        mContext = context;
        mWendaLikeInfoList = wendaLikeInfoList;
    }

    @Override
    public int getCount() {
        return mWendaLikeInfoList.size();
    }

    public List<WendaLikeInfo> getData() {
        return mWendaLikeInfoList;
    }

    /**
     * Returns null for a missing or empty list, else index 0; the null check comes first, so
     * getCount is never reached on a null list.
     */
    public WendaLikeInfo getFirstItem() {
        if (mWendaLikeInfoList == null
                || mWendaLikeInfoList != null && getCount() == 0) {
            return null;
        }
        return mWendaLikeInfoList.get(0);
    }

    @Override
    public Object getItem(int position) {
        return mWendaLikeInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setData.
        return position;
    }

    /**
     * Uses the same guard as getFirstItem; for a list of size 3 it returns index 2.
     */
    public WendaLikeInfo getLastItem() {
        if (mWendaLikeInfoList == null
                || mWendaLikeInfoList != null && getCount() == 0) {
            return null;
        }
        return mWendaLikeInfoList.get(mWendaLikeInfoList.size() - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row is available, so a row is inflated, its child
        // views are looked up once, and they are stored in a holder tagged on the row; a recycled
        // row gets its holder back from the tag.
        if (convertView == null) {
            mViewHoder = new ViewHoder();
            // Inflated without a parent, so the list does not supply layout params for the
            // layout's root.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adapter_wenda_like_item, null, false);
            mViewHoder.layout = convertView
                    .findViewById(R.id.wenda_like_item_answer_layout);
            mViewHoder.liker = (TextView) convertView
                    .findViewById(R.id.wenda_like_item_liker);
            mViewHoder.title = (TextView) convertView
                    .findViewById(R.id.wenda_like_item_title);
            mViewHoder.content = (TextView) convertView
                    .findViewById(R.id.wenda_like_item_content);
            mViewHoder.like = (TextView) convertView
                    .findViewById(R.id.wenda_like_item_like);
            convertView.setTag(mViewHoder);
        } else {
            mViewHoder = (ViewHoder) convertView.getTag();
        }
        // Each field is refilled on every bind because a recycled row still shows the previous
        // item's text.
        mViewHoder.liker.setText(mWendaLikeInfoList.get(position).getUsername());
        mViewHoder.title.setText(mWendaLikeInfoList.get(position)
                .getWendaAnswerInfo().getTitle());
        mViewHoder.content.setText(mWendaLikeInfoList.get(position)
                .getWendaAnswerInfo().getAnswers().get(0).getContent());
        // The like count is turned into text by string concatenation, so setText receives a
        // CharSequence rather than an int resource id.
        mViewHoder.like.setText(mWendaLikeInfoList.get(position)
                .getWendaAnswerInfo().getAnswers().get(0).getLike()
                + "");
        // A new listener is attached on every bind because it captures the position; keeping the
        // old one on a recycled row would open the wrong item.
        mViewHoder.title.setOnClickListener(new WendaLikeOnClickListener(
                position));
        mViewHoder.content.setOnClickListener(new WendaLikeOnClickListener(
                position));
        mViewHoder.layout.setOnClickListener(new WendaLikeOnClickListener(
                position));
        mViewHoder.liker.setOnClickListener(new WendaLikeOnClickListener(
                position));
        return convertView;
    }

    /**
     * Replaces the list reference and triggers a rebind of visible rows; the passed list is not
     * copied.
     */
    public void setData(ArrayList<WendaLikeInfo> info) {
        mWendaLikeInfoList = info;
        notifyDataSetChanged();
    }

    static class ViewHoder {
        TextView title;
        TextView content;
        TextView liker;
        TextView like;
        View layout;
    }

    /**
     * Handles clicks for one row, reading the item at the captured position from the current list
     * at click time.
     */
    private class WendaLikeOnClickListener implements View.OnClickListener {

        private int mPosition;

        WendaLikeOnClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // Dispatch is by the clicked view's id, so one listener class serves all four views
            // wired in getView.
            switch (v.getId()) {
                case R.id.wenda_like_item_liker:
                    // 点赞人昵称
                    // 跳转到个人首页
                    UriIntent intent = new UriIntent();
                    // The uid of the first answer's author is passed as the "uid" parameter of the
                    // profile URI, which is opened through UriOpener.
                    intent.setUri("yddict://question/profile");
                    intent.setParam(
                            "uid",
                            mWendaLikeInfoList.get(mPosition)
                                    .getWendaAnswerInfo().getAnswers().get(0)
                                    .getUser().getUid());
                    UriOpener.open(mContext, intent);
                    break;
                // Clicks on the content and on the row layout share this branch, and both open
                // AnswerActivity.
                case R.id.wenda_like_item_content:
                case R.id.wenda_like_item_answer_layout:
                    // 回答内容
                    Intent answerIntent = new Intent(mContext,
                            AnswerActivity.class);
                    // Copies the first answer's fields and its author into a Serializable Answer,
                    // which AnswerActivity receives under the key "answer".
                    Answer answer = new Answer();
                    // The id is stringified by concatenation, so 42 becomes "42".
                    answer.id = mWendaLikeInfoList.get(mPosition)
                            .getWendaAnswerInfo().getAnswers().get(0).getId()
                            + "";
                    answer.like = (int) mWendaLikeInfoList.get(mPosition)
                            .getWendaAnswerInfo().getAnswers().get(0).getLike();
                    answer.content = mWendaLikeInfoList.get(mPosition)
                            .getWendaAnswerInfo().getAnswers().get(0)
                            .getContent();
                    answer.updatetime = mWendaLikeInfoList.get(mPosition)
                            .getWendaAnswerInfo().getAnswers().get(0)
                            .getUpdatetime();
                    answer.createtime = mWendaLikeInfoList.get(mPosition)
                            .getWendaAnswerInfo().getAnswers().get(0)
                            .getCreatetime();
                    UserInfo user = new UserInfo();
                    user.username = mWendaLikeInfoList.get(mPosition)
                            .getWendaAnswerInfo().getAnswers().get(0).getUser()
                            .getUsername();
                    user.uid = mWendaLikeInfoList.get(mPosition)
                            .getWendaAnswerInfo().getAnswers().get(0).getUser()
                            .getUid();
                    user.sex = mWendaLikeInfoList.get(mPosition)
                            .getWendaAnswerInfo().getAnswers().get(0).getUser()
                            .getSex();
                    user.avatar = mWendaLikeInfoList.get(mPosition)
                            .getWendaAnswerInfo().getAnswers().get(0).getUser()
                            .getAvatar();
                    answer.user = user;
                    Bundle answerBundle = new Bundle();
                    answerBundle.putSerializable("answer", answer);
                    answerIntent.putExtras(answerBundle);
                    mContext.startActivity(answerIntent);
                    break;
                case R.id.wenda_like_item_title:
                    // 问题标题
                    Intent intent2 = new Intent(mContext,
                            AnswerInfoActivity.class);
                    Bundle bundle2 = new Bundle();
                    // The question id from WendaAnswerInfo goes under "qid" as a long.
                    bundle2.putLong("qid", mWendaLikeInfoList.get(
                            mPosition).getWendaAnswerInfo().getId());
                    intent2.putExtras(bundle2);
                    mContext.startActivity(intent2);
                    break;
            }
        }
    }
}
