/*
 * List adapter for the search suggestion dropdown. Its rows come from local suggestions or from a
 * web suggestion payload, and each append call replaces the list; setWendaData then merges in the
 * separately stored WENDA-type suggestions. getView binds each row through a view holder and picks
 * backgrounds and colors by row position and by which of two layouts setTransparency chose. On
 * systems older than Android M it also swaps in a bundled Tibetan font. setFragment must be called
 * before any WENDA suggestions are merged, since the merge asks the fragment where to place them.
 */
package com.youdao.dict.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.youdao.common.DictTypes;
import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.env.Env;
import com.youdao.dict.fragment.revision.DictResultFragment;
import com.youdao.dict.model.LocalDictSuggest;
import com.youdao.dict.model.WebDictSuggest;
import com.youdao.dict.queryserver.localtemp.LanUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class DictSuggestAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<LocalDictSuggest> suggestArray;

    private String lastLongmanWord = "";
    private String mLanguage;

    /**
     * WENDA suggestions are kept apart from suggestArray so each append call can merge them back
     * after replacing the list; null means none.
     */
    private LocalDictSuggest[] mWendaSuggests;
    private DictResultFragment mFragment;
    /**
     * Layout used for newly inflated rows; getView compares against it to pick the matching
     * colors.
     */
    private int suggest_view_res_id = R.layout.dict_suggest_view_new;
    private Typeface fontTibet;

    public DictSuggestAdapter(Context context) {
        this.context = context;
        suggestArray = new ArrayList<LocalDictSuggest>();

        // The font is only loaded, and only used in getView, below Android M; on newer systems it
        // stays null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            fontTibet = Typeface.createFromAsset(Env.context().getAssets(), "updatable/webfront/icon/NotoSansTibetan-Regular.ttf");
        }
    }

    public void setFragment(DictResultFragment fragment) {
        mFragment = fragment;
    }

    /**
     * Only rows inflated after this call get the new layout, since recycled rows are reused as
     * they are; their colors and backgrounds are reapplied on the next getView.
     */
    public void setTransparency(boolean needTransparency) {
        if (needTransparency)
            suggest_view_res_id = R.layout.dict_suggest_view_transparent_new;
        else
            suggest_view_res_id = R.layout.dict_suggest_view_new;
    }

    public void clear() {
        suggestArray.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Only forgets the stored array; WENDA rows already in suggestArray stay until the next append
     * call rebuilds the list.
     */
    public void clearWendaSuggests() {
        mWendaSuggests = null;
    }

    public void appendWendaData(LocalDictSuggest[] suggests) {
        mWendaSuggests = suggests;

        setWendaData();

        this.notifyDataSetChanged();
    }

    public void setWendaData() {
        //设置问答数据
        if (mWendaSuggests != null) {
            ArrayList<LocalDictSuggest> datas = new ArrayList<LocalDictSuggest>();
            LocalDictSuggest creDictSuggest = null;
            // The first WENDA suggestion is kept aside for placement at the fragment's chosen
            // position, and the rest are appended at the end. Each one takes its title as the
            // displayed word, and items of other types are ignored.
            for (LocalDictSuggest suggest : mWendaSuggests) {
                if (DictTypes.WENDA.typeName().equals(suggest.type)) {
                    if (creDictSuggest == null) {
                        suggest.word = suggest.title;
                        creDictSuggest = suggest;
                    }
                    else {
                        suggest.word = suggest.title;
                        datas.add(suggest);
                    }
                }
            }

            //先删除问答项。
            if (suggestArray != null && suggestArray.size() > 0) {
                // Removing WENDA rows left from an earlier merge lets this method run again on the
                // same list without listing them twice.
                Iterator<LocalDictSuggest> iterator = suggestArray.iterator();
                while (iterator.hasNext()) {
                    LocalDictSuggest suggest = iterator.next();
                    if (DictTypes.WENDA.typeName().equals(suggest.type)) {
                        iterator.remove();
                    }
                }
            }

            int pos = mFragment.findWendaPosition();

            if (creDictSuggest != null) {
                // A negative position appends the item. A position past the end is clamped, so
                // with 3 rows and pos 5 the item goes to index 3, the end, instead of add
                // throwing.
                if (pos >= 0) {
                    if (suggestArray.size() < pos)
                        pos = suggestArray.size();
                    suggestArray.add(pos, creDictSuggest);
                }
                else
                    suggestArray.add(creDictSuggest);
            }

            if (datas.size() > 0) {
                suggestArray.addAll(datas);
            }
        }
    }

    public void appendLocalData(String lan, LocalDictSuggest[] suggests) {
        mLanguage = lan;
        // Each append replaces the whole list. Null arrays and null entries are skipped, leaving
        // only the merged WENDA rows if any are stored.
        suggestArray.clear();
        if (suggests != null) {
            for (int i = 0; i < suggests.length; i++) {
                if (suggests[i] != null)
                    suggestArray.add(suggests[i]);
            }
        }

        setWendaData();

        DictSuggestAdapter.this.notifyDataSetChanged();
    }

    public void appendWebData(WebDictSuggest.WebDictData suggests) {

        // The language label shown on every non-WENDA row is looked up from the payload's language
        // code.
        mLanguage = DictApplication.getInstance().getLanguageText(suggests.language);
        suggestArray.clear();

        for (WebDictSuggest.WebDictEntry entry : suggests.entries) {
            suggestArray.add(new LocalDictSuggest(entry.entry, entry.explain));
        }

        setWendaData();

        DictSuggestAdapter.this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return suggestArray != null ? suggestArray.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return position < suggestArray.size() ? suggestArray.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        SuggestViewHolder holder = null;
        // Views are looked up once at inflation and cached in the row's tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            // inflate the layout
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(suggest_view_res_id, parent, false);

            // well set up the ViewHolder
            holder = new SuggestViewHolder();
            holder.viewContainer = view.findViewById(R.id.layout_container);
            holder.viewNote = view.findViewById(R.id.iv_highlight);
            holder.viewLongman = view.findViewById(R.id.tv_longman);
            holder.viewWenda = view.findViewById(R.id.tv_wenda);
            holder.tvWord = (TextView) view.findViewById(R.id.tv_word);
            holder.tvDefinition = (TextView) view.findViewById(R.id.tv_definition);
            YLog.d("tibet", "suggest support tibet font ");
            holder.tvLanguage = (TextView) view.findViewById(R.id.tv_language);
            holder.divider = view.findViewById(R.id.divider);

            // store the holder with the view
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SuggestViewHolder) convertView.getTag();
        }

        if (position < suggestArray.size()) {

            LocalDictSuggest data = suggestArray.get(position);
            // Below Android M a row uses the Tibetan font when the app language id is 8 or the
            // word contains Tibetan text. Other rows are reset to the default font, because a
            // recycled row may still carry the Tibetan one.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                //6.0系统以下的藏语支持
                if (DictApplication.getInstance().getLanguageId() == 8 || LanUtils.getInstance().hasTIBETAN(data.word)) {
                    holder.tvWord.setTypeface(fontTibet);
                    holder.tvDefinition.setTypeface(fontTibet);
                } else {
                    holder.tvWord.setTypeface(Typeface.DEFAULT);
                    holder.tvDefinition.setTypeface(Typeface.DEFAULT);
                }
            }
            holder.tvWord.setText(data.word);
            // Definitions are parsed as HTML; an empty or null one hides the line entirely.
            if (TextUtils.isEmpty(data.definition)) {
                holder.tvDefinition.setVisibility(View.GONE);
            } else {
                holder.tvDefinition.setVisibility(View.VISIBLE);
                holder.tvDefinition.setText(Html.fromHtml(data.definition));
            }

            // INVISIBLE keeps each hidden badge's space in the layout. Ordinary rows show the
            // language label and WENDA rows show the WENDA badge; the Longman badge is hidden on
            // both.
            if (!DictTypes.WENDA.typeName().equals(data.type)) {
                holder.viewLongman.setVisibility(View.INVISIBLE);
                holder.viewWenda.setVisibility(View.INVISIBLE);
                holder.tvLanguage.setVisibility(View.VISIBLE);
                holder.tvLanguage.setText(mLanguage);
            } else {
                holder.viewLongman.setVisibility(View.INVISIBLE);
                holder.viewWenda.setVisibility(View.VISIBLE);
                holder.tvLanguage.setVisibility(View.INVISIBLE);
            }

            if (suggest_view_res_id == R.layout.dict_suggest_view_new) {
                // The single-row case is tested first because with one row, position 0 is both top
                // and bottom. For example, with 4 rows, row 0 gets the top drawable, row 3 the
                // bottom, and rows 1 and 2 the middle.
                if (getCount() == 1)
                    holder.viewContainer.setBackgroundResource(R.drawable.layer_list_background_shadow);
                else if (position == 0)
                    holder.viewContainer.setBackgroundResource(R.drawable.layer_list_top_background_shadow);
                else if (position == getCount() - 1)
                    holder.viewContainer.setBackgroundResource(R.drawable.layer_list_bottom_background_shadow);
                else
                    holder.viewContainer.setBackgroundResource(R.drawable.layer_list_middle_background_shadow);
                holder.divider.setBackgroundColor(ContextCompat.getColor(context, R.color.G8));
                holder.tvWord.setTextColor(ContextCompat.getColor(context, R.color.G20));
                holder.tvDefinition.setTextColor(ContextCompat.getColor(context, R.color.G5));
            } else if (suggest_view_res_id == R.layout.dict_suggest_view_transparent_new) {
                if (getCount() == 1)
                    holder.viewContainer.setBackgroundResource(R.drawable.layer_list_semi_black_background);
                else if (position == 0)
                    holder.viewContainer.setBackgroundResource(R.drawable.layer_list_semi_black_top_background);
                else if (position == getCount() - 1)
                    holder.viewContainer.setBackgroundResource(R.drawable.layer_list_semi_black_bottom_background);
                else
                    holder.viewContainer.setBackgroundResource(R.drawable.layer_list_semi_black_middle_background);
                holder.divider.setBackgroundColor(ContextCompat.getColor(context, R.color.white_20_trans));
                holder.tvWord.setTextColor(ContextCompat.getColor(context, R.color.white));
                holder.tvDefinition.setTextColor(ContextCompat.getColor(context, R.color.white_60_trans));
            }

            // The last row has no divider below it.
            holder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        }

        return view;
    }

    /**
     * Cached child views of one row, stored in the row's tag.
     */
    private static class SuggestViewHolder {
        private View viewContainer;
        private View viewNote;
        private View viewLongman;
        private View viewWenda;
        private TextView tvWord;
        private TextView tvDefinition;
        private TextView tvLanguage;
        private View divider;
    }

}
