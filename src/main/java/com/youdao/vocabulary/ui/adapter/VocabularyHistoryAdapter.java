/*
 * Lists at most the first two saved vocabulary-name history entries, each with a delete button.
 * Deleting removes entries from the persisted QueryVocabularyHistory and from the inherited
 * historyArray, then tells the registered RemoveItemListener so its owner can refresh.
 */
package com.youdao.vocabulary.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.adapter.BaseHistoryAdapter;
import com.youdao.dict.history.QueryVocabularyHistory;
import com.youdao.dict.model.HistoryElement;
import com.youdao.dict.model.VocabularyHistoryElement;

import java.util.HashSet;

/**
 * Vocabulary history data adapter
 */
public class VocabularyHistoryAdapter extends BaseHistoryAdapter {
    
    private LayoutInflater mInflater;
    
    public interface RemoveItemListener {
        void onRemoveItem();
    }
    
    private RemoveItemListener mListener;

    public VocabularyHistoryAdapter(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Caps the list at two rows: 0 or 1 entries are shown as they are, and 5 entries show only
        // 2.
        return historyArray.size() < 2 ? historyArray.size() : 2;
    }

    @Override
    public VocabularyHistoryElement getItem(int position) {
        VocabularyHistoryElement item = null;
        // Positions out of range return null; entries are cast to VocabularyHistoryElement.
        if (position >= 0 && position < historyArray.size()) {
            item = (VocabularyHistoryElement) historyArray.get(position);
        }
        return item;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VocabularyHistoryElement item = getItem(position);
        VocabularyNameHolder holder;
        View view;
        // A recycled view is reused only if its tag is this holder type; otherwise a new row is
        // inflated and its holder stored as tag.
        if (convertView != null && convertView.getTag() instanceof VocabularyNameHolder) {
            view = convertView;
            holder = (VocabularyNameHolder) convertView.getTag();
        } else {
            view = mInflater.inflate(R.layout.view_query_suggest_vocabulary, parent, false);
            holder = new VocabularyNameHolder();
            holder.vocabularyName = (TextView) view.findViewById(R.id.vocabulary);
            holder.delete = (ImageView) view.findViewById(R.id.deleteVocabularyName);
            view.setTag(holder);
        }
        holder.vocabularyName.setText(item.name);
        // A new listener is set on every bind, so the captured position matches the row's current
        // position.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                remove(position);
            }
        });
        return view;
    }
    
    private static class VocabularyNameHolder {
        public TextView vocabularyName;
        public ImageView delete;
    }
    
    /**
     * Removes the given set from the history store and from the in-memory list; nothing happens
     * when the list is already empty.
     */
    public void removeAll(HashSet<HistoryElement> items) {
        if (historyArray.size() > 0) {
            QueryVocabularyHistory.getInstance().removeHistory(items);
            historyArray.removeAll(items);
            notifyRemoveItem();
        }
    }
    
    private void notifyRemoveItem() {
        if (mListener != null) {
            mListener.onRemoveItem();
        }
    }

    public void remove(int position) {
        // Positions out of range are ignored.
        if (position >= 0 && position < historyArray.size()) {
            QueryVocabularyHistory.getInstance().removeHistory(historyArray.get(position));
            historyArray.remove(position);
            notifyRemoveItem();
        }
    }
    
    public void setOnRemoveItemListener(RemoveItemListener l) {
        mListener = l;
    }
}
