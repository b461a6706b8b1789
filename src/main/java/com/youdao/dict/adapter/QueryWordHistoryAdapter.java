/*
 * Shows the word lookup history from BaseHistoryAdapter's historyArray in a list adapter, with a
 * single placeholder row when the history is empty and no rows at all while setVisible(false) is
 * in effect. Each history row shows the word, an HTML definition and a language label. In action
 * mode the row shows a check state in place of the label. Row backgrounds are picked by position
 * so the rows join into one shadowed block. remove and removeAll delete entries from the
 * QueryWordsHistory store and from the local array, then refresh. Below Android M a bundled
 * Tibetan font is loaded and applied to Tibetan entries.
 */
package com.youdao.dict.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.env.Env;
import com.youdao.dict.history.QueryWordsHistory;
import com.youdao.dict.model.HistoryElement;
import com.youdao.dict.model.WordHistory;
import com.youdao.dict.queryserver.localtemp.LanUtils;
import com.youdao.dict.statistics.Stats;

import java.util.HashSet;

public class QueryWordHistoryAdapter extends BaseHistoryAdapter {
    /**
     * Sentinel returned by getItem past the end of the list and set as the tag of the placeholder
     * view, so that view can be recognised when recycled.
     */
    private final Object EMPTY = new Object();
    /**
     * While false, getCount returns 0 and the list shows nothing.
     */
    private boolean isVisible = true;
    /**
     * Loaded only below Android M. Every use of it is gated by the same version check, so it is
     * never applied while null.
     */
    private Typeface fontTibet;
    private boolean mActionMode = false;
    private final int VIEW_TYPE_EMPTY = 0;
    private final int VIEW_TYPE_HISTORY = 1;

    public QueryWordHistoryAdapter(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            fontTibet = Typeface.createFromAsset(Env.context().getAssets(),
                    "updatable/webfront/icon/NotoSansTibetan-Regular.ttf");
        }
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }
    @Override
    public int getCount() {
        if (!isVisible) {
            return 0;
        }
        // For example, 5 entries give 5 rows, and an empty list gives 1 row, which getItem turns
        // into EMPTY.
        if (historyArray != null && !historyArray.isEmpty())  {
            return historyArray.size();
        } else {
            return 1;
        }
    }

    @Override
    public Object getItem(int position) {
       // Any position at or past the end maps to EMPTY; with an empty list, position 0 returns
       // EMPTY.
       return position < historyArray.size() ? historyArray.get(position): EMPTY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object obj = getItem(position);
        // Anything that is not a WordHistory, in practice EMPTY, is drawn by getEmptyView instead.
        if (obj instanceof WordHistory) {
            WordHistory data = (WordHistory) obj;
            HistoryViewHolder holder = null;
            // Views are looked up once per inflated row and kept in the tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.dict_history_view, parent, false);
                holder = new HistoryViewHolder();
                holder.viewContainer = convertView.findViewById(R.id.layout_container);
                holder.viewNote = convertView.findViewById(R.id.iv_highlight);
                holder.tvChecked = (CheckedTextView) convertView.findViewById(R.id.tv_check);
                holder.tvWord = (CheckedTextView) convertView.findViewById(R.id.tv_word);
                holder.tvDefinition = (CheckedTextView) convertView.findViewById(R.id.tv_definition);
                holder.tvLanguage = (TextView) convertView.findViewById(R.id.tv_language);
                holder.divider = convertView.findViewById(R.id.divider);
                holder.wendaLanguage = (TextView) convertView.findViewById(R.id.wenda_language);
                convertView.setTag(holder);
            }
            else {
                holder = (HistoryViewHolder) convertView.getTag();
            }
            // The default typeface is set explicitly in the else branch because a recycled row may
            // still carry the Tibetan font.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                //当前为藏文（根据语种或根据字符串为藏文），展示藏文专用字体
                if (data.language == 8 || LanUtils.getInstance().hasTIBETAN(data.word)) {
                    holder.tvWord.setTypeface(fontTibet);
                    holder.tvDefinition.setTypeface(fontTibet);
                } else {
                    holder.tvWord.setTypeface(Typeface.DEFAULT);
                    holder.tvDefinition.setTypeface(Typeface.DEFAULT);
                }
            }
            holder.tvWord.setText(data.word);
            // A null or empty definition hides the line; otherwise it is parsed as HTML.
            if (TextUtils.isEmpty(data.definition)) {
                holder.tvDefinition.setVisibility(View.GONE);
            } else {
                holder.tvDefinition.setVisibility(View.VISIBLE);
                holder.tvDefinition.setText(Html.fromHtml(data.definition));
            }
            // INVISIBLE rather than GONE keeps the label space, so the layout does not shift when
            // the mode toggles.
            if(mActionMode) {
                holder.tvWord.setChecked(data.isChecked);
                holder.tvDefinition.setChecked(data.isChecked);
                holder.tvLanguage.setVisibility(View.INVISIBLE);
                holder.tvChecked.setVisibility(View.VISIBLE);
                holder.tvChecked.setChecked(data.isChecked);
                holder.wendaLanguage.setVisibility(View.INVISIBLE);
            } else {
                // Checks are cleared explicitly because a recycled row may still be checked from
                // action mode.
                holder.tvWord.setChecked(false);
                holder.tvDefinition.setChecked(false);
                holder.tvLanguage.setVisibility(View.VISIBLE);
                holder.tvLanguage.setText(DictApplication.getInstance().getLanguageText(data.language));
                holder.tvChecked.setVisibility(View.INVISIBLE);

                //添加问答类查词历史展示
                if(data.isWenda) {
                    holder.wendaLanguage.setVisibility(View.VISIBLE);
                } else {
                    holder.wendaLanguage.setVisibility(View.INVISIBLE);
                }
            }
            // With one row it gets the full shadow. Otherwise the first row gets the top shadow,
            // the last gets the bottom one and the rest get the middle one; with 3 rows, 0 is top,
            // 1 is middle and 2 is bottom.
            if (getCount() == 1) {
                holder.viewContainer.setBackgroundResource(R.drawable.layer_list_background_shadow);
            } else if (position == 0){
                holder.viewContainer.setBackgroundResource(R.drawable.layer_list_top_background_shadow);
            }else if (position == getCount() -1){
                holder.viewContainer.setBackgroundResource(R.drawable.layer_list_bottom_background_shadow);
            } else {
                holder.viewContainer.setBackgroundResource(R.drawable.layer_list_middle_background_shadow);
            }
            // No divider under the last row, since it closes the block.
            holder.divider.setVisibility(position != getCount() - 1 ? View.VISIBLE : View.GONE);
        } else {
            convertView = getEmptyView(parent, convertView);
        }
        return convertView;
    }

    protected View getEmptyView(ViewGroup parent, View convertView) {
        // A convertView is reused only when tagged EMPTY; a history row carries a
        // HistoryViewHolder tag and is inflated fresh here.
        View v = convertView != null && convertView.getTag() == EMPTY ? convertView : null;
        if (v == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dict_no_history, parent, false);
            v.setTag(EMPTY);
        }
        return v;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only real history positions are enabled, so the placeholder row cannot be clicked.
        return position < historyArray.size();
    }

    /**
     * removeHistory all the elements of the Set
     *
     * @param checkedSet
     */
    public void removeAll(HashSet<HistoryElement> checkedSet) {
        Stats.doEventStatistics("dict","dict_history_clear", null);
        // The store is updated first, then the same elements are removed from the local array,
        // matched by equals, before the list refreshes.
        QueryWordsHistory.getInstance().removeHistory(checkedSet);
        //removeElement of the checkedSet
        historyArray.removeAll(checkedSet);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // The element is read before removal because historyArray.remove shifts the later entries
        // down.
        QueryWordsHistory.getInstance().removeHistory(historyArray.get(position));
        historyArray.remove(position);
        notifyDataSetChanged();
    }

    public void setActionMode(boolean mode) {
        // Refreshes so every visible row is rebound with or without check boxes.
        mActionMode = mode;
        notifyDataSetChanged();
    }

    public boolean isActionMode() {
        return mActionMode;
    }

    @Override
    public int getItemViewType(int position) {
        // The two types match getViewTypeCount, so the list recycles placeholder and history rows
        // separately.
        return getItem(position) == EMPTY? VIEW_TYPE_EMPTY : VIEW_TYPE_HISTORY;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private static class HistoryViewHolder {
        private View viewNote;
        private CheckedTextView tvWord;
        private TextView tvLanguage;
        private CheckedTextView tvDefinition;
        private CheckedTextView tvChecked;
        private View viewContainer;
        private View divider;
        private TextView wendaLanguage;
    }
}
