/*
 * Binds WendaQuestionStateInfo entries into rows showing the first answer's author avatar and
 * name, a relative time, the question title, the answer content and its like count, with a
 * background tint for read versus unread. getView fills a row and stores its holder in the shared
 * mViewHoder field, which setReadBackground then paints. The click listeners capture that holder,
 * so a later click can point the field back at its own row before repainting. Clicks route by view
 * id to a profile URI, the answer screen or the question screen, and clicks on the title or the
 * content also mark the item read. Every item needs at least one answer, since index 0 is read
 * unchecked.
 */
package com.youdao.mdict.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.youdao.dict.R;
import com.youdao.mdict.answerinfo.Answer;
import com.youdao.mdict.answerinfo.AnswerActivity;
import com.youdao.mdict.answerinfo.AnswerInfoActivity;
import com.youdao.mdict.answerinfo.UserInfo;
import com.youdao.mdict.models.WendaAnswerInfo;
import com.youdao.mdict.models.WendaQuestionStateInfo;
import com.youdao.mdict.opener.UriIntent;
import com.youdao.mdict.opener.UriOpener;
import com.youdao.mdict.widgets.YDNetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答：提问状态Adapter
 */
public class WendaQuestionStateAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Volley loader handed to the avatar view; it is supplied by the caller and used only when an
     * avatar URL is present.
     */
    private ImageLoader mImageLoader = null;
    private List<WendaQuestionStateInfo> mWendaQuestionStateInfoList;
    /**
     * Holder of the row being worked on; getView sets it on each bind, click handlers reset it,
     * and setReadBackground paints whichever holder it points to.
     */
    private ViewHoder mViewHoder;

    public WendaQuestionStateAdapter(Context context,
                                     List<WendaQuestionStateInfo> wendaQuestionStateInfoList,
                                     ImageLoader imageLoader) {
        mContext = context;
        mWendaQuestionStateInfoList = wendaQuestionStateInfoList;
        mImageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return mWendaQuestionStateInfoList.size();
    }

    public List<WendaQuestionStateInfo> getData() {
        return mWendaQuestionStateInfoList;
    }

    // 转换时间格式为几分钟前或几小时前或几天前
    public String getDate(long startTime) {
        // startTime must be in epoch milliseconds, like System.currentTimeMillis. The unit is
        // chosen by thresholds, and integer division truncates: a gap of 5,400,000 ms (90 minutes)
        // is not under 3,600,000 but is under 86,400,000, so it gives 5,400,000 / 3,600,000 = 1
        // and "1小时前".
        String dateString;
        long temp;
        long endTime = System.currentTimeMillis();// 获取系统当前时间戳
        long time = endTime - startTime;// 获取时间戳差
        Log.e("startTime", "" + startTime);
        Log.e("endTime", "" + endTime);
        // A gap under an hour is reported in whole minutes, so gaps below 60,000 ms show "0分钟前"; a
        // startTime later than now also lands here, with a negative count.
        if (time < 60 * 60 * 1000) {
            temp = time / 1000 / 60;
            dateString = temp + "分钟前";
        } else if (time < 24 * 60 * 60 * 1000) {
            temp = time / 60 / 60 / 1000;
            dateString = temp + "小时前";
        } else {
            // A gap of a day or more is reported in whole days with no larger unit, so 40 days
            // shows "40天前".
            temp = time / 1000 / 60 / 60 / 24;
            dateString = temp + "天前";
        }
        return dateString;
    }

    /**
     * Returns null for a null or empty list, else the first item; the null check runs before
     * getCount.
     */
    public WendaQuestionStateInfo getFirstItem() {
        if (mWendaQuestionStateInfoList == null
                || mWendaQuestionStateInfoList != null && getCount() == 0) {
            return null;
        }
        return mWendaQuestionStateInfoList.get(0);
    }

    @Override
    public Object getItem(int position) {
        return mWendaQuestionStateInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Uses the same guard as getFirstItem and returns the item at size - 1.
     */
    public WendaQuestionStateInfo getLastItem() {
        if (mWendaQuestionStateInfoList == null
                || mWendaQuestionStateInfoList != null && getCount() == 0) {
            return null;
        }
        return mWendaQuestionStateInfoList.get(mWendaQuestionStateInfoList
                .size() - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row and caches its seven child views in a holder tagged on the row, or
        // recovers the holder from a recycled row's tag.
        if (convertView == null) {
            mViewHoder = new ViewHoder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adapter_wenda_question_state_item, null, false);
            mViewHoder.layout = convertView
                    .findViewById(R.id.wenda_question_state_item_answer_layout);
            mViewHoder.icon = (YDNetworkImageView) convertView
                    .findViewById(R.id.wenda_question_state_item_icon);
            mViewHoder.title = (TextView) convertView
                    .findViewById(R.id.wenda_question_state_item_title);
            mViewHoder.content = (TextView) convertView
                    .findViewById(R.id.wenda_question_state_item_content);
            mViewHoder.username = (TextView) convertView
                    .findViewById(R.id.wenda_question_state_item_username);
            mViewHoder.time = (TextView) convertView
                    .findViewById(R.id.wenda_question_state_item_time);
            mViewHoder.like = (TextView) convertView
                    .findViewById(R.id.wenda_question_state_item_like);
            convertView.setTag(mViewHoder);
        } else {
            mViewHoder = (ViewHoder) convertView.getTag();
        }
        // The default and error images are set on every bind; the default is used when there is no
        // avatar URL, and the error image is used if loading fails.
        mViewHoder.icon.setDefaultImageResId(R.drawable.icon_unlogin);
        mViewHoder.icon.setErrorImageResId(R.drawable.huge_fail);
        String avatarStr = mWendaQuestionStateInfoList.get(position)
                .getWendaAnswerInfo().getAnswers().get(0).getUser().getAvatar();
        String nicknameStr = mWendaQuestionStateInfoList.get(position)
                .getWendaAnswerInfo().getAnswers().get(0).getUser()
                .getUsername();
        // A null or empty avatar string calls showDefaultImage instead of starting a load through
        // the image loader.
        if (TextUtils.isEmpty(avatarStr)) {
            mViewHoder.icon.showDefaultImage();
        } else {
            mViewHoder.icon.setImageUrl(avatarStr, mImageLoader);
        }
        // A null or empty name is written as "", which clears the text left by a previously bound
        // item.
        if (TextUtils.isEmpty(nicknameStr)) {
            mViewHoder.username.setText("");
        } else {
            mViewHoder.username.setText(nicknameStr);
        }
        // The item's time goes through getDate, so the label is computed against the clock at bind
        // time and changes only when the row is rebound.
        mViewHoder.time.setText(getDate(mWendaQuestionStateInfoList
                .get(position).getTime()));
        mViewHoder.title.setText(mWendaQuestionStateInfoList.get(position)
                .getWendaAnswerInfo().getTitle());
        mViewHoder.content.setText(mWendaQuestionStateInfoList.get(position)
                .getWendaAnswerInfo().getAnswers().get(0).getContent());
        mViewHoder.like.setText(mWendaQuestionStateInfoList.get(position)
                .getWendaAnswerInfo().getAnswers().get(0).getLike()
                + "");
        // 未读背景浅绿色 已读背景浅灰色
        setReadBackground(mWendaQuestionStateInfoList.get(position).isRead());
        // The listeners are created after mViewHoder is set for this row, so each one captures
        // this row's holder along with the position.
        mViewHoder.title.setOnClickListener(new WendaQuestionStateOnClickListener(position));
        mViewHoder.content.setOnClickListener(new WendaQuestionStateOnClickListener(position));
        mViewHoder.layout.setOnClickListener(new WendaQuestionStateOnClickListener(position));
        mViewHoder.icon.setOnClickListener(new WendaQuestionStateOnClickListener(position));
        return convertView;
    }

    /**
     * Replaces the list reference and rebinds; the list is not copied.
     */
    public void setData(ArrayList<WendaQuestionStateInfo> info) {
        mWendaQuestionStateInfoList = info;
        notifyDataSetChanged();
    }

    /**
     * Paints the layout of the holder in mViewHoder, not a row passed in, so callers must set that
     * field to the target row first; read rows are light gray and unread rows are green.
     */
    public void setReadBackground(boolean isRead) {
        if (isRead) {
            mViewHoder.layout.setBackgroundColor(mContext.getResources()
                    .getColor(R.color.wenda_bg_light_gray));
        } else {
            mViewHoder.layout.setBackgroundColor(mContext.getResources()
                    .getColor(R.color.wenda_bg_green));
        }
    }

    static class ViewHoder {
        View layout;
        YDNetworkImageView icon;
        TextView title;
        TextView like;
        TextView content;
        TextView username;
        TextView time;
    }

    private class WendaQuestionStateOnClickListener implements
            View.OnClickListener {

        /**
         * Position of the row at bind time; the item is looked up from the current list when the
         * click happens.
         */
        private int mPosition;
        // 创建时所属行的ViewHoder
        private ViewHoder mHolder;

        WendaQuestionStateOnClickListener(int position) {
            mPosition = position;
            // Snapshot of the shared holder taken at construction, which in getView is the row
            // being bound.
            mHolder = mViewHoder;
        }

        @Override
        public void onClick(View v) {
            // Ids with no case here, including the row layout's id, leave the click without
            // effect.
            switch (v.getId()) {
                case R.id.wenda_question_state_item_icon:
                    // 回答者头像
                    // 跳转到个人首页
                    UriIntent intent = new UriIntent();
                    // The first answer's author uid is the "uid" parameter of the profile URI;
                    // this branch leaves the read state unchanged.
                    intent.setUri("yddict://question/profile");
                    intent.setParam(
                            "uid",
                            mWendaQuestionStateInfoList.get(mPosition)
                                    .getWendaAnswerInfo().getAnswers().get(0)
                                    .getUser().getUid());
                    UriOpener.open(mContext, intent);
                    break;
                case R.id.wenda_question_state_item_content:
                    // 回答内容
                    mViewHoder = mHolder;
                    // The model is marked read as well as the view, so the next bind of this item
                    // keeps the gray background.
                    mWendaQuestionStateInfoList.get(mPosition).setRead(true);
                    setReadBackground(true);
                    Intent answerIntent = new Intent(mContext,
                            AnswerActivity.class);
                    // Copies the first answer and its author into a Serializable Answer, which is
                    // passed to AnswerActivity under "answer"; the id is stringified, so 42
                    // becomes "42".
                    Answer answer = new Answer();
                    answer.id = mWendaQuestionStateInfoList.get(mPosition)
                            .getWendaAnswerInfo().getAnswers().get(0).getId()
                            + "";
                    answer.like = (int) mWendaQuestionStateInfoList.get(mPosition)
                            .getWendaAnswerInfo().getAnswers().get(0).getLike();
                    answer.content = mWendaQuestionStateInfoList.get(mPosition)
                            .getWendaAnswerInfo().getAnswers().get(0)
                            .getContent();
                    answer.updatetime = mWendaQuestionStateInfoList.get(
                            mPosition).getWendaAnswerInfo().getAnswers().get(0)
                            .getUpdatetime();
                    answer.createtime = mWendaQuestionStateInfoList.get(
                            mPosition).getWendaAnswerInfo().getAnswers().get(0)
                            .getCreatetime();
                    UserInfo user = new UserInfo();
                    user.username = mWendaQuestionStateInfoList.get(mPosition)
                            .getWendaAnswerInfo().getAnswers().get(0).getUser()
                            .getUsername();
                    user.uid = mWendaQuestionStateInfoList.get(mPosition)
                            .getWendaAnswerInfo().getAnswers().get(0).getUser()
                            .getUid();
                    user.sex = mWendaQuestionStateInfoList.get(mPosition)
                            .getWendaAnswerInfo().getAnswers().get(0).getUser()
                            .getSex();
                    user.avatar = mWendaQuestionStateInfoList.get(mPosition)
                            .getWendaAnswerInfo().getAnswers().get(0).getUser()
                            .getAvatar();
                    answer.user = user;
                    Bundle answerBundle = new Bundle();
                    answerBundle.putSerializable("answer", answer);
                    answerIntent.putExtras(answerBundle);
                    mContext.startActivity(answerIntent);
                    break;
                case R.id.wenda_question_state_item_title:
                    // 问题标题
                    mViewHoder = mHolder;
                    mWendaQuestionStateInfoList.get(mPosition).setRead(true);
                    setReadBackground(true);
                    Intent intent2 = new Intent(mContext,
                            AnswerInfoActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putLong("qid", mWendaQuestionStateInfoList.get(
                            mPosition).getWendaAnswerInfo().getId());
                    intent2.putExtras(bundle2);
                    mContext.startActivity(intent2);
                    break;
            }
        }
    }
}
