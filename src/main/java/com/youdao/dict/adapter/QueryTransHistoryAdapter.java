/*
 * Lists translation history entries, each showing the sentence and its translation. Removals
 * update both the QueryTransHistory store and the adapter's historyArray before the list is
 * refreshed.
 */
package com.youdao.dict.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.history.QueryTransHistory;
import com.youdao.dict.model.HistoryElement;
import com.youdao.dict.model.TranslationHistory;

import java.util.HashSet;

public class QueryTransHistoryAdapter extends BaseHistoryAdapter {

  public QueryTransHistoryAdapter(Context context) {
    super(context);
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup group) {
    View text = null;
    // A position at or past the end of historyArray yields null; otherwise a new row is inflated
    // on every call.
    if (position < this.historyArray.size()) {
      LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      text = inflater.inflate(R.layout.trans_history_view, group, false);
      TextView wordText = (TextView) text.findViewById(R.id.sentence);
      TextView defination = (TextView) text.findViewById(R.id.translation);
      // Entries are cast to TranslationHistory, so historyArray must hold only that type here.
      TranslationHistory tr  = (TranslationHistory) this.historyArray.get(position);
      wordText.setText(tr.sentence);
      defination.setText(tr.translation);
      if (tr.isChecked) {
        text.setBackgroundResource(R.drawable.abc_list_selector_background_transition_holo_light);
      } else {
        text.setBackgroundResource(0);
      }
    }

    return text;
  }

  public void clear() {
    // The store is updated first and the in-memory list second, then the list view is told to
    // redraw.
    QueryTransHistory.getInstance().clearHistory(true);
    this.historyArray.clear();
    this.notifyDataSetChanged();
  }

  public void removeAll(HashSet<HistoryElement> set) {
    QueryTransHistory.getInstance().removeHistory(set);
    this.historyArray.removeAll(set);
    this.notifyDataSetChanged();
  }

  public void remove(int position) {
    QueryTransHistory.getInstance().removeHistory(this.historyArray.get(position));
    this.historyArray.remove(position);
    this.notifyDataSetChanged();
  }
}
