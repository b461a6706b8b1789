/*
 * Shows the encyclopedia query history, or a single placeholder row when there is none, and lets
 * callers delete entries from both the list and the stored history. The history list comes from
 * BaseHistoryAdapter. getCount reports a placeholder slot, getItem answers it with the EMPTY
 * sentinel, getView draws it with the no-history layout, and isEnabled keeps it from being
 * clicked.
 */
package com.youdao.dict.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.history.BaikeQueryHistory;
import com.youdao.dict.model.HistoryElement;
import com.youdao.dict.model.WordHistory;

import java.util.HashSet;

public class BaikeQueryHistoryAdapter extends BaseHistoryAdapter {
    /**
     * When false, the list reports no rows at all, not even the placeholder.
     */
    boolean isVisible = true;
    /**
     * Identity marker for the placeholder item and for the tag on its view, compared by reference.
     */
    Object EMPTY = new Object();

    public BaikeQueryHistoryAdapter(Context context) {
        super(context);
    }

    public void setVisible(boolean isVisible){
        this.isVisible = isVisible;
    }
    


    @Override
    public int getCount() {
        if (!isVisible) {
            return 0;
        } else {
            // An empty or null history still yields one row so that the placeholder shows.
            return (historyArray != null && !historyArray.isEmpty()) ? historyArray.size() : 1;
        }
    }


    @Override
    public Object getItem(int position) {
        // With an empty history, position 0 is past the end and yields EMPTY.
        if (position < historyArray.size()) {
            return historyArray.get(position);
        } else {
            return EMPTY;
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object itemObject = getItem(position);
        View view = null;
        if (itemObject instanceof WordHistory) {
            WordHistory history = (WordHistory) itemObject;
            // A recycled view is reused only if it is a RelativeLayout, the root type of the word
            // row.
            if (convertView instanceof RelativeLayout) {
                view = (RelativeLayout) convertView;
            }

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = (RelativeLayout) inflater.inflate(R.layout.dict_suggest_view,
                        parent, false);
            }

            TextView word = ((TextView) view.findViewById(R.id.word));
            TextView defination = ((TextView) view.findViewById(R.id.defination));
            View highLight = view.findViewById(R.id.highlight);
            highLight.setVisibility(View.INVISIBLE);
            word.setText(history.word);
            word.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            if (TextUtils.isEmpty(history.definition)) {
                defination.setVisibility(View.GONE);
            } else {
                defination.setVisibility(View.VISIBLE);
                defination.setText(history.definition);
            }

            // Checked entries get a distinct background from unchecked ones.
            if (history.isChecked) {
                view.setBackgroundResource(R.drawable.abc_list_selector_background_transition_holo_light);
            } else {
                view.setBackgroundResource(R.drawable.suggest_view_bg_selector);
            }

        } else {
            // Any item that is not a WordHistory, including EMPTY, gets the placeholder layout.
            view = getEmptyView(parent, convertView);
        }

        return view;
    }

    protected View getEmptyView(ViewGroup parent, View convertView) {
        // A recycled view is kept only if it is tagged EMPTY, so a word row is never reused as the
        // placeholder.
        if (convertView == null || convertView.getTag() != EMPTY) {
            convertView = null;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.dict_no_history, parent, false);
            convertView.setTag(EMPTY);
        }
        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row, which is what keeps the
        // placeholder from being tapped.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only real history positions are clickable; the placeholder sits at index size and is
        // not.
        return position < historyArray.size();
    }


    public void removeAll(HashSet<HistoryElement> elements) {
        // Removes the entries from the stored history first, then from the shown list, then
        // refreshes.
        BaikeQueryHistory.getInstance().removeHistory(elements);
        historyArray.removeAll(elements);
        notifyDataSetChanged();
    }


    public void remove(int position) {
        // The element is read before removal so that the same one can be deleted from storage;
        // position must be in range.
        HistoryElement element = historyArray.get(position);
        BaikeQueryHistory.getInstance().removeHistory(element);
        historyArray.remove(position);
        notifyDataSetChanged();
    }
}
