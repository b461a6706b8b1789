/*
 * Feeds a ListView with a flat list of word entries, some of which are group titles, and draws
 * each as a title row, a plain word row or a word row with a checkbox when multi-select mode is
 * on. Selection is kept as a list of row positions: the checkbox listeners set in bindEditView
 * update it, getCheckList and getCheckedCount read it, and each change is reported as a count to
 * an optional OnSelectedListener. setData replaces the list and resets both mode and selection,
 * because stored positions only point into the list they were taken from.
 */
package com.youdao.wordbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.wordbook.model.WordListData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WordListAdapter extends BaseAdapter {
    /**
     * View type values returned by getItemViewType; ListView uses them as indices into its view
     * recycler, so they must stay within 0 to getViewTypeCount() - 1.
     */
    private static final int VIEW_MODE_CONTENT_NORMAL = 0;

    private static final int VIEW_MODE_CONTENT_EDIT = 1;

    private static final int VIEW_MODE_TITLE = 2;

    /**
     * ListView中表示选中的字的position的List
     */
    private List<Integer> mSelectedWords = new LinkedList<Integer>();

    private List<WordListData> mData;

    private LayoutInflater mInflater;

    /**
     * When false, bindNormalView hides the translation TextView with GONE.
     */
    private boolean mShowDes = true;

    /**
     * Chooses between the edit layout with a checkbox and the plain layout for every non-title
     * row.
     */
    private boolean mCheckMode = false;

    private OnSelectedListener mOnSelectedListener;

    public WordListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /*
     * 获取一个选中的列表
     */
    public ArrayList<WordListData> getCheckList() {
        // Items come out in selection order, not list order: checking position 5 and then position
        // 2 returns item 5 first.
        ArrayList<WordListData> mCheckedWordsList = new ArrayList<WordListData>(mSelectedWords.size());
        for (Integer item : mSelectedWords) {
            mCheckedWordsList.add(getItem(item));
        }
        return mCheckedWordsList;
    }

    /**
     * 获取选择个数
     * 
     * @return
     */
    public int getCheckedCount() {
        return mSelectedWords.size();
    }

    /**
     * 全选
     */
    public void checkAll() {
        mSelectedWords.clear();
        // Title rows are skipped, so data [title, word, word, title, word] gives the selection [1,
        // 2, 4] and a count of 3.
        for (int ii = 0; ii < mData.size(); ii++) {
            WordListData item = getItem(ii);
            if (item.isTitle()) {
                continue;
            }
            mSelectedWords.add(ii);
        }
        // Reports the new count, then redraws so each visible checkbox is re-bound through
        // isCheck.
        notifySelectedCountChanged();
        notifyDataSetChanged();
    }

    /**
     * 全不选
     */
    public void unCheckALL() {
        mSelectedWords.clear();
        notifySelectedCountChanged();
        notifyDataSetChanged();
    }

    public List<WordListData> getData() {
        return mData;
    }

    /**
     * Old positions would point at the wrong words in the new list, so check mode and selection
     * are reset and the listener is told the count is 0.
     */
    public void setData(List<WordListData> wordList) {
        mData = wordList;
        // 重置
        mCheckMode = false;
        mSelectedWords.clear();
        notifySelectedCountChanged();
        notifyDataSetChanged();
    }

    public void setmShowDes(boolean mIsShowDes) {
        // Only redraws when the flag actually changes.
        if (mShowDes != mIsShowDes) {
            mShowDes = mIsShowDes;
            notifyDataSetChanged();
        }
    }

    /**
     * 设置是否多选
     * 
     * @param enabled
     */
    public void setMode(boolean enabled) {
        mCheckMode = enabled;
        mSelectedWords.clear();
        // Switching mode changes getItemViewType for every non-title row, so the redraw makes
        // ListView rebuild those rows with the other layout.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public WordListData getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only plain word rows take ListView item clicks. Title rows are inert, and edit rows
        // handle taps through their own click listener in bindEditView.
        return getItemViewType(position) == VIEW_MODE_CONTENT_NORMAL;
    }

    @Override
    public int getItemViewType(int position) {
        WordListData item = getItem(position);
        // A title entry is always drawn as a title, whatever the mode.
        return item.isTitle() ? VIEW_MODE_TITLE : (mCheckMode ? VIEW_MODE_CONTENT_EDIT : VIEW_MODE_CONTENT_NORMAL);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType can return (0, 1 and 2).
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final WordListData item = getItem(position);
        View view;
        switch (getItemViewType(position)) {
        case VIEW_MODE_CONTENT_EDIT: {
            WordViewEditHolder holder = null;
            // Checking the tag type means a convertView built for another layout is never reused
            // here; a fresh view is inflated instead.
            if (convertView != null && convertView.getTag() instanceof WordViewEditHolder) {
                view = convertView;
                holder = (WordViewEditHolder) convertView.getTag();
            } else {
                view = mInflater.inflate(R.layout.view_word_list_edit_item, parent, false);
                holder = new WordViewEditHolder();
                holder.wordView = (TextView) view.findViewById(R.id.word);
                holder.des = (TextView) view.findViewById(R.id.translate);
                holder.wordSelector = (CheckBox) view.findViewById(R.id.selector);
                holder.reviewPlanStatus = (ImageView) view.findViewById(R.id.review_plan_status);
                view.setTag(holder);
            }
            // WordViewEditHolder extends WordViewHolder, so bindNormalView fills the shared word,
            // translation and icon fields and bindEditView adds the checkbox behaviour.
            bindNormalView(holder, position);
            bindEditView(view, holder, position);
            break;
        }
        case VIEW_MODE_TITLE:
            SeperatorViewHolder holder = null;
            if (convertView != null && convertView.getTag() instanceof SeperatorViewHolder) {
                view = convertView;
                holder = (SeperatorViewHolder) convertView.getTag();
            } else {
                view = mInflater.inflate(R.layout.view_word_list_group, parent, false);
                holder = new SeperatorViewHolder();
                holder.word = (TextView) view.findViewById(R.id.group_title);
                view.setTag(holder);
            }
            view.setOnClickListener(null);
            holder.word.setText(item.getWord());
            break;
        case VIEW_MODE_CONTENT_NORMAL:
        default:
            WordViewHolder holder2 = null;
            if (convertView != null && convertView.getTag() instanceof WordViewHolder) {
                view = convertView;
                holder2 = (WordViewHolder) convertView.getTag();
            } else {
                view = mInflater.inflate(R.layout.view_word_list_item, parent, false);
                holder2 = new WordViewHolder();
                holder2.reviewPlanStatus = (ImageView) view.findViewById(R.id.review_plan_status);
                holder2.wordView = (TextView) view.findViewById(R.id.word);
                holder2.des = (TextView) view.findViewById(R.id.translate);
                view.setTag(holder2);
            }
            bindNormalView(holder2, position);
            break;
        }
        return view;
    }

    private void bindNormalView(WordViewHolder holder, int position) {
        holder.position = position;
        WordListData item = getItem(position);
        if (item != null) {
            holder.wordView.setText(item.getWord());
            // INVISIBLE keeps the icon's space, so word text does not shift between rows; the
            // translation below uses GONE, so its space collapses.
            holder.reviewPlanStatus.setVisibility(item.isInReviewPlan() ? View.VISIBLE : View.INVISIBLE);
            if (mShowDes) {
                holder.des.setText(item.getDetail());
                holder.des.setVisibility(View.VISIBLE);
            } else {
                holder.des.setVisibility(View.GONE);
            }
        }
    }

    private void bindEditView(View view, final WordViewEditHolder holder, final int position) {
        // Tapping anywhere on the row toggles the checkbox, which fires the checked listener
        // below, so row taps and direct checks update the selection the same way.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.wordSelector.setChecked(!holder.wordSelector.isChecked());
            }
        });
        // The listener is detached before restoring the state of a recycled row; otherwise
        // setChecked would fire the previous row's listener and add or remove that row's position.
        holder.wordSelector.setOnCheckedChangeListener(null);
        holder.wordSelector.setChecked(isCheck(position));
        holder.wordSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mSelectedWords.add(position);
                } else {
                    // indexOf finds the entry holding the Integer value, and remove(int) then
                    // removes by index; passing position straight to remove would drop whatever
                    // element sits at that index.
                    int index = mSelectedWords.indexOf(position);
                    if (index != -1) {
                        // 已存在
                        try {
                            mSelectedWords.remove(index);
                        } catch (IndexOutOfBoundsException e) {
                        }
                    }
                }
                notifySelectedCountChanged();
            }
        });

    }

    private boolean isCheck(int position) {
        return mSelectedWords.contains(position);
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        mOnSelectedListener = onSelectedListener;
    }

    private void notifySelectedCountChanged() {
        if (mOnSelectedListener != null) {
            // Reports only the new count, not which rows changed.
            mOnSelectedListener.onSelected(mSelectedWords.size());
        }
    }

    public interface OnSelectedListener {
        void onSelected(int count);
    }

    private static class WordViewHolder {
        int position;

        TextView wordView;

        TextView des;

        ImageView reviewPlanStatus;
    }

    private static class WordViewEditHolder extends WordViewHolder {
        CheckBox wordSelector;
    }

    class SeperatorViewHolder {
        TextView word;
    }

    /**
     * Matches entries with List.indexOf, which uses WordListData.equals, and updates only the
     * first match. It does not call notifyDataSetChanged, so callers must redraw to show the
     * icons.
     */
    public void addReviewStatus(List<WordListData> words, boolean status) {
        if (mData != null) {
            for (WordListData word : words) {
                int idx = mData.indexOf(word);
                if (idx != -1) {
                    mData.get(idx).setReviewPlanStatus(status);
                }
            }
        }
    }

    /**
     * Counts rows minus title and null entries: 5 rows with 2 titles gives 3. The result is
     * clamped so it is never below 0.
     */
    public int getWordCount() {
        int result = getCount();
        for (int i = 0; i < getCount(); i++) {
            WordListData item = getItem(i);
            if (item == null || item.isTitle()) {
                --result;
            }
        }
        return result < 0 ? 0 : result;
    }
}
