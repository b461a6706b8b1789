/*
 * Drives a RecyclerView list of vocabulary words with expandable definitions, pronunciation, mark
 * toggling and reordering, and leaves the reaction to a mark tap to subclasses. Two lists are
 * kept: mOriginData in the given order, and mData, a copy that setOrder shuffles or sorts in
 * place. Binding reads mOriginData under ORDER_DEFAULT and mData otherwise, so the same index can
 * mean different words depending on the order. Each clickable view in a row carries its ItemHolder
 * as tag, and onClick dispatches by view id to expand/collapse, dictionary query, pronunciation or
 * the mark handler. When not all definitions are shown, mExpandedPosition (-1 for none) picks the
 * single row whose definition is visible, and a mark tap while logged out opens a lazily built
 * login dialog whose confirm button forwards to LoginClickListener.
 */
package com.youdao.vocabulary.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.activity.DictQueryActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.pronoucer.Pronouncer;
import com.youdao.vocabulary.model.VocabularyData;
import com.youdao.vocabulary.widget.VocabBaseDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 公用的Adapter类，
 * 子类需要实现onFlagChanged方法
 */
public abstract class VocabViewBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, Pronouncer.PronounceCompleteListener, VocabBaseDialog.VocabLoginDialogListener {

    /**
     * View types returned by getItemViewType; onCreateViewHolder builds a holder only for
     * TYPE_ITEM.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * 默认顺序
     */
    public static final int ORDER_DEFAULT = 2;
    /**
     * 随机
     */
    public static final int ORDER_RANDOM = 1;
    /**
     * 字母排序
     */
    public static final int ORDER_LETTER = 3;

    /**
     * List in display order; sortList shuffles or sorts it in place, and getItemCount takes the
     * row count from it.
     */
    List<VocabularyData> mData = new ArrayList<VocabularyData>();
    public Context mContext;
    /**
     * Current ORDER_* value; it decides whether binding and mark handling read mOriginData
     * (ORDER_DEFAULT) or mData.
     */
    private int mOrder = ORDER_DEFAULT;
    //为了使得当dataset改变时，也能拿到“默认方式”的原始List
    List<VocabularyData> mOriginData = new ArrayList<VocabularyData>();
    private String mVocabId;
    private boolean mIsShowAllDefinition = true; // 是否显示所有的释义
    private int mExpandedPosition = -1; // 用于展开收起的释义的位置指示
    private LoginClickListener mLoginClickListener;
    private VocabBaseDialog mLoginDialog;

    public boolean isShowAllDefinition() {
        return mIsShowAllDefinition;
    }

    /**
     * Switching the definition mode collapses any single expanded row and rebinds every row.
     */
    public void setShowAllDefinition(boolean showAllDefinition) {
        this.mIsShowAllDefinition = showAllDefinition;
        mExpandedPosition = -1;
        notifyDataSetChanged();
    }

    public VocabViewBaseAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the caller's list itself as mOriginData and copies its entries into mData, then
     * setOrder reorders mData and clears the expanded row; the final notify repeats the one
     * setOrder already makes.
     */
    public void setData(List<VocabularyData> data, String vocabId,
                        boolean isShowAllDefinition, int order) {
        mIsShowAllDefinition = isShowAllDefinition;
        mVocabId = vocabId;
        mOriginData = data;
        this.mData.clear();
        this.mData.addAll(mOriginData);
        setOrder(order);

        notifyDataSetChanged();
    }

    /**
     * Restores a full saved state: both lists are refilled from the given ones, the expanded row
     * is set directly, and mOrder is assigned without sorting, so data must already be in the
     * order that order describes.
     */
    public void setData(List<VocabularyData> data,
                        List<VocabularyData> originData, int position, boolean isShowAllDefinition,
                        int order, String vocabId) {
        this.mExpandedPosition = position;
        mIsShowAllDefinition = isShowAllDefinition;
        mVocabId = vocabId;
        mOrder = order;

        mOriginData.clear();
        this.mData.clear();

        mOriginData.addAll(originData);
        this.mData.addAll(data);

        notifyDataSetChanged();
    }

    /**
     * Returns the expanded row index, or -1 when no row is expanded.
     */
    public int getCheckedPosition() {
        return mExpandedPosition;
    }

    public List<VocabularyData> getOriginData() {
        return mOriginData;
    }

    public List<VocabularyData> getData() {
        return mData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_ITEM:
                ViewGroup itemView = (ViewGroup) mInflater
                        .inflate(R.layout.vocabulary_list_item, parent, false);
                // Each clickable child gets this adapter as listener and the holder as tag, so
                // onClick can recover the row from any of them without setting listeners on every
                // bind.
                ItemHolder itemHolder = new ItemHolder(itemView);
                itemHolder.title.setOnClickListener(this);
                itemHolder.voiceView.setOnClickListener(this);
                itemHolder.voiceView.setTag(itemHolder);
                itemHolder.title.setTag(itemHolder);
                itemHolder.titileParent.setOnClickListener(this);
                itemHolder.titileParent.setTag(itemHolder);
                // 设置Tag，让标记有意义
                itemHolder.flagView.setTag(itemHolder);
                // 设置标记监听事件
                itemHolder.flagView.setOnClickListener(this);
                holder = itemHolder;
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holders, int position) {
        final int type = holders.getItemViewType();
        switch (type) {
            case TYPE_ITEM:
                ItemHolder holder = (ItemHolder) holders;
                bindingNormalView(holder, position);
                break;
            default:
                break;
        }
    }

    /**
     * A row's detail is visible and its title colored B1 when all definitions are shown or the row
     * is the expanded one; otherwise the detail is gone and the title uses G2. The index is
     * checked against mOriginData.
     */
    private void bindingNormalView(ItemHolder holder, int index) {
        final TextView title = holder.title;
        final TextView detail = holder.detail;
        if (isPositionValid(index)) {
            if (mIsShowAllDefinition || index == mExpandedPosition) {
                detail.setVisibility(View.VISIBLE);
                title.setTextColor(mContext.getResources().getColor(R.color.B1));
            } else {
                detail.setVisibility(View.GONE);
                title.setTextColor(mContext.getResources().getColor(R.color.G2));
            }

            // Under ORDER_DEFAULT, sortList leaves mData untouched, but the text comes from
            // mOriginData, so the original order is shown even if mData was shuffled by an earlier
            // order.
            if (getOrder() == ORDER_DEFAULT) {
                title.setText(Html.fromHtml(mOriginData.get(index).word));
                setText(detail, mOriginData.get(index).definition);
                // A flag of 1 draws the marked icon; any other value draws the unmarked one.
                showView(holder.flagView, mOriginData.get(index).getFlag() == 1);
            } else {
                title.setText(Html.fromHtml(mData.get(index).word));
                setText(detail, mData.get(index).definition);
                showView(holder.flagView, mData.get(index).getFlag() == 1);
            }
        }
    }

    /**
     * Null or empty definitions show a fixed placeholder text; any other text is parsed as HTML.
     */
    void setText(TextView textView, String sentence){
        if (TextUtils.isEmpty(sentence)){
            textView.setText("没有本地释义");
        }else {
            textView.setText(Html.fromHtml(sentence));
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vocabulary_title_parent:
                isShowDetail(v);
                break;
            case R.id.vocabulary_title:
                clickTitle(v);
                break;
            case R.id.vocab_voice:
                pronounce(v);
                break;
            // Mark taps need a logged-in user; otherwise only the login dialog opens and the
            // subclass is not called.
            case R.id.vocab_flag:
                final ItemHolder holder = (ItemHolder) v.getTag();
                if (holder != null) {
                    if (!User.getInstance().isLogin()) {
                        showLoginDialog();
                    } else {
                        // getLayoutPosition is passed, and subclasses read this index from the
                        // list that matches the current order.
                        onFlagChanged(v.getContext(), holder.getLayoutPosition());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Tapping the title row records it as expanded, and rows are refreshed only when not all
     * definitions are shown. Example: with row 3 expanded, tapping row 3 again calls
     * showOrHide(3), which collapses it; tapping row 6 instead rebinds rows 3 and 6.
     */
    private void isShowDetail(View v) {
        final ItemHolder holder = (ItemHolder) v.getTag();
        final int old = mExpandedPosition;
        mExpandedPosition = holder.getAdapterPosition();
        if (!isShowAllDefinition()) {//判断释义显示模式
            showOrHide(old);
        }
    }

    /**
     * Passes the word under the "query" extra; does nothing when the word is empty or no context
     * is held.
     */
    private void startQueryActivity(View v){
        final String word = getWord(v);
        if (!TextUtils.isEmpty(word) && mContext != null) {
            //开启词典查询
            Intent intent = new Intent(mContext, DictQueryActivity.class);
            intent.putExtra("query", word);
            mContext.startActivity(intent);
        }
    }
    /**
     * 控制展开/收起，或开启查询
     * @param v ~
     */
    private void clickTitle(View v) {
        // In single-expand mode, tapping another row's title moves the expansion there instead of
        // querying. Tapping the already expanded row, or any title while all definitions show,
        // opens the dictionary query. Example: with row 2 expanded, a tap on row 4's title expands
        // row 4, and a second tap on it queries the word.
        final ItemHolder holder = (ItemHolder) v.getTag();
        final int old = mExpandedPosition;
        mExpandedPosition = holder.getAdapterPosition();
        if (!isShowAllDefinition() &&
                mExpandedPosition != old) {//判断释义显示模式，展开态的区分
            showOrHide(old);
        } else {
           startQueryActivity(v);
        }
    }

    /**
     * Returns the title's displayed text, which is the word after HTML parsing, or null when the
     * holder's adapter position lies outside mData, such as -1 for a row being removed.
     */
    private String getWord(View v) {
        final ItemHolder holder = (ItemHolder) v.getTag();
        int position = holder.getAdapterPosition();
        String word = null;
        if (position >= 0 && position < mData.size()) {
            word = holder.title.getText().toString();
        }
        return word;
    }
    /**
     * 点击喇叭时的发音操作
     * @param v ~
     */
    private void pronounce(View v) {
        // Speaks the title text asynchronously and registers this adapter as completion listener;
        // onCompletion takes no action.
        final ItemHolder itemHolder = (ItemHolder) v.getTag();
        TextView titleView = itemHolder.title;
        String word = titleView.getText().toString();
        if (!TextUtils.isEmpty(word)) {
            //单词发音
            Pronouncer.getInstance().asyncPronounceWord(word);
            Pronouncer.getInstance().setPronounceCompleteListener(this);
        }
    }

    /**
     * 展开/收起操作
     * @param index ~
     */
    private void showOrHide(int index) {
        // Called with the previously expanded index after mExpandedPosition already holds the new
        // one. The same index means a second tap on the open row, so that row collapses; otherwise
        // the old row, if any, and the new row are both rebound.
        if (index >= 0 && mExpandedPosition == index) {
            mExpandedPosition = -1;
            notifyItemChanged(index);
        } else {
            if (index >= 0) {
                // 关闭之前展开的view
                notifyItemChanged(index);
            }
            if (mExpandedPosition >= 0) {
                notifyItemChanged(mExpandedPosition);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type = -1;
        if (position >= 0 && position < mData.size()) {
            type = TYPE_ITEM;
        } else {
            type = TYPE_FOOTER;
        }
        return type;
    }

    public int getOrder() {
        return mOrder;
    }

    /**
     * 设定词汇的排列顺序
     * @param order ~
     */
    public void setOrder(int order) {
        this.mOrder = order;
        //重新设置顺序时，展开/收起应该全是收起的。
        mExpandedPosition = -1;
        sortList(order);
        notifyDataSetChanged();
    }

    /**
     * 根据排列方式排列List
     * @param order
     */
    private void sortList(int order) {
        // Nothing is reordered when there are fewer than two items, and unknown order values leave
        // mData unchanged.
        if (mData == null || mData.size() < 2) {
            return;
        }
        switch (order) {
            case ORDER_RANDOM:
                Collections.shuffle(mData);
                break;
            case ORDER_DEFAULT:
                //不需要操作
                break;
            // Alphabetical by word, ignoring case; for example "apple" sorts before "Banana".
            case ORDER_LETTER:
                Collections.sort(mData, new Comparator<VocabularyData>() {
                    @Override
                    public int compare(VocabularyData lhs, VocabularyData rhs) {
                        return lhs.word.compareToIgnoreCase(rhs.word);
                    }
                });
                break;
        }
    }

    /**
     * Looks up each row view once by id; the adapter reads these fields directly when binding and
     * on clicks.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        RelativeLayout titileParent;
        TextView title;
        TextView detail;
        ImageView voiceView;
        ImageView flagView;

        public ItemHolder(View view) {
            super(view);
            titileParent = (RelativeLayout) view.findViewById(R.id.vocabulary_title_parent);
            title = (TextView) view.findViewById(R.id.vocabulary_title);
            detail = (TextView) view.findViewById(R.id.vocabulary_detail);
            voiceView = (ImageView) view.findViewById(R.id.vocab_voice);
            flagView = (ImageView) view.findViewById(R.id.vocab_flag);
        }
    }

    /**
     * Required by Pronouncer.PronounceCompleteListener; nothing is done after playback ends.
     */
    @Override
    public void onCompletion() {

    }

    public String getVocabId() {
        return mVocabId;
    }

    public void setVocabId(String vocabId) {
        this.mVocabId = vocabId;
    }

    //回调接口
    public interface LoginClickListener {
        void login();
    }

    /**
     * 设置回调接口
     * @param loginClickListener ~
     */
    public void setLoginClickListener(LoginClickListener loginClickListener) {
        this.mLoginClickListener = loginClickListener;
    }

    /**
     * 点击标记后的操作，这里仅做抽象方法，交给子类实现。
     * PS：这个方法正是子类需要实现的方法。
     * @param context ~
     * @param index ~
     */
    public abstract void onFlagChanged(final Context context, final int index);

    /**
     * 标记view的显示
     * @param imageView ~
     * @param isMarked 是否被标记
     */
    public void showView(final ImageView imageView, boolean isMarked) {
        if (isMarked) {
            imageView.setImageDrawable(imageView.getContext().getResources()
                    .getDrawable(R.drawable.ic_marked));
        } else {
            imageView.setImageDrawable(imageView.getContext().getResources()
                    .getDrawable(R.drawable.ic_mark));
        }
    }

    /**
     * Bounds come from mOriginData, not mData.
     */
    public boolean isPositionValid(int index) {
        return index >= 0 && index < mOriginData.size();
    }

    //----------------登录对话框相关-----------------
    /**
     * 显示登录的对话框
     */
    public void showLoginDialog() {
        // The dialog is built once and reused while it exists; dissmissDialog drops it after
        // closing, so the next call builds a fresh one. The listener is set again on every show.
        if (mLoginDialog == null) {
            mLoginDialog = new VocabBaseDialog.DialogInfo(mContext, "two_view")
                    .setContentText("单词标记信息将保存至你的登录账号").setLeftButtonText("取消").setRightButtonText("登录")
                    .setTitle("登录以对单词添加标记").creat();
        }
        mLoginDialog.setVocabLoginDialogListener(this);
        mLoginDialog.showDialog();
    }

    //是否正在显示
    public boolean isLoginDialogShowing() {
        return mLoginDialog != null && mLoginDialog.isDialogShowing();
    }

    //销毁
    public void dissmissDialog() {
        // Only a dialog that is showing is dismissed and released; a hidden one is kept for reuse.
        if (isLoginDialogShowing()) {
            mLoginDialog.dismissDialog();
            mLoginDialog = null;
        }
    }

    @Override
    public void onNegativeBtnClick() {
        //取消按钮没做处理
    }

    //点击登录
    @Override
    public void onPositiveBtnClick() {
        // The dialog closes before the login callback runs.
        dissmissDialog();
        if (mLoginClickListener != null) {
            mLoginClickListener.login();
        }
    }
}
