/*
 * Binds a list of Answer objects to rows showing avatar, name, like count and text. The row views
 * are cached in a ViewHolder stored as each row's tag. Taps on a row or on its like count are
 * forwarded to an OnAnswerItemClickListener, which AnswerInfoActivity implements. Taps on an
 * avatar open the author's personal page directly. The list is held by reference: callers replace
 * it with setData, or append through getData, and must then call notifyDataSetChanged.
 */
package com.youdao.mdict.answerinfo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.youdao.dict.R;
import com.youdao.mdict.activities.WendaPersonalCenterActivity;
import com.youdao.mdict.widgets.YDNetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class AnswerListAdapter extends BaseAdapter {
    /**
     * Captures the Answer bound at bind time, so a recycled row reports the answer it currently
     * shows.
     */
    private class AnswerClickListener implements View.OnClickListener {
        private Answer mAnswer;

        public AnswerClickListener(Answer answer) {
            this.mAnswer = answer;
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps are ignored.
            if (mOnItemClickListener != null)
                mOnItemClickListener.onAnswerClick(mAnswer);
        }

    }

    private class OnIconClickListener implements View.OnClickListener {
        private String mUid;

        OnIconClickListener(String uid) {
            this.mUid = uid;
        }

        @Override
        public void onClick(View v) {
            WendaPersonalCenterActivity.startActivity(mContext, mUid);
        }

    }

    private class OnLikeClickListener implements View.OnClickListener {
        private Answer mAnswer;

        OnLikeClickListener(Answer answer) {
            this.mAnswer = answer;
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null)
                mOnItemClickListener.onLikeClick(mAnswer);
        }

    }

    /**
     * Row taps go to onAnswerClick; taps on the like count go to onLikeClick.
     */
    public interface OnAnswerItemClickListener {
        void onAnswerClick(Answer answer);

        void onLikeClick(Answer answer);
    }

    static final class ViewHolder {
        TextView likeNum;
        TextView content;
        YDNetworkImageView icon;
        TextView name;
        View layout;
    }

    /**
     * Starts empty, so getCount is 0 until data arrives.
     */
    private ArrayList<Answer> mAnswers;
    private Context mContext;

    // 使用listview缓存View的时候使用
    private ViewHolder mViewHolder;

    private ImageLoader mImageLoader;

    private OnAnswerItemClickListener mOnItemClickListener;

    public AnswerListAdapter(Context context, ImageLoader imageLoader) {
        mContext = context;
        mAnswers = new ArrayList<Answer>();
        mImageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return mAnswers.size();
    }

    /**
     * Returns the live list, not a copy; appending to it changes what the adapter shows after the
     * next notifyDataSetChanged.
     */
    public List<Answer> getData() {
        return mAnswers;
    }

    @Override
    public Object getItem(int position) {
        return mAnswers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the id, so ids are not stable across refreshes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its views looked up once; a recycled row brings its holder
        // back through the tag.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_answer_item, parent, false);
            mViewHolder.icon = (YDNetworkImageView) convertView.findViewById(R.id.answer_item_icon);
            mViewHolder.name = (TextView) convertView.findViewById(R.id.answer_item_name);
            mViewHolder.likeNum = (TextView) convertView.findViewById(R.id.answer_like);
            mViewHolder.content = (TextView) convertView.findViewById(R.id.answer_content);
            mViewHolder.layout = convertView.findViewById(R.id.answer_item_layout);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        Answer item = mAnswers.get(position);
        // A null entry leaves the recycled row showing its previous contents.
        if (item != null) {
            // The avatar is loaded only for a non-empty URL; otherwise it is cleared.
            if (!TextUtils.isEmpty(item.user.avatar)) {
                if (mViewHolder.icon.getUrl() != item.user.avatar)
                    mViewHolder.icon.setImageUrl(item.user.avatar, mImageLoader);
            } else {
                // Passing null clears the avatar, so a recycled row does not keep the previous
                // author's picture.
                mViewHolder.icon.setImageUrl(null, mImageLoader);
            }
            // Blank strings replace missing values so recycled rows do not keep old text.
            if (item.user.username != null)
                mViewHolder.name.setText(item.user.username);
            else
                mViewHolder.name.setText("");
            mViewHolder.likeNum.setText(String.valueOf(item.like));
            if (item.content != null)
                mViewHolder.content.setText(item.content);
            else
                mViewHolder.content.setText("");
            // A liked value of 1 shows the pressed icon; any other value shows the selector.
            if (item.liked == 1)
                mViewHolder.likeNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_agree_pressed, 0, 0, 0);
            else
                mViewHolder.likeNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.answer_agree_seletor, 0, 0, 0);
            // New listeners are attached on every bind so they point at this position's answer.
            mViewHolder.likeNum.setOnClickListener(new OnLikeClickListener(item));
            mViewHolder.layout.setOnClickListener(new AnswerClickListener(item));
            mViewHolder.icon.setOnClickListener(new OnIconClickListener(item.user.uid));
        }
        return convertView;
    }

    public void setData(List<Answer> list) {
        // The list is kept by reference and must be an ArrayList, or the cast throws
        // ClassCastException.
        mAnswers = (ArrayList<Answer>) list;
    }

    public void setOnAnswerItemClickListener(OnAnswerItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
