/*
 * Shows the voice-supported languages from LanguageData as a list with pinned section headers and
 * lets the user choose the source or target language. SimpleAdapter builds header and language
 * items when it is created. A tap on a language first asks the optional listener, then
 * setTransLang stores the choice unless it equals the opposite side, saves it and leaves the
 * screen. setLangTo must be called before the user taps, because it decides which side a tap
 * changes. onResume refreshes the list so the highlighted languages follow the current selection.
 */
package com.youdao.ydvoicetranslator.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.ydvoicetranslator.R;
import com.youdao.ydvoicetranslator.constant.LanguageData;
import com.youdao.ydvoicetranslator.fragment.base.VoiceBaseFragment;
import com.youdao.ydvoicetranslator.utils.Toaster;
import com.youdao.ydvoicetranslator.utils.Utils;
import com.youdao.ydvoicetranslator.view.VoiceSectionListView;

public class VoiceLanguageFragment extends VoiceBaseFragment implements AdapterView.OnItemClickListener {

    private VoiceSectionListView langListView;    //语言列表
    /**
     * True makes a tap set the target language, false the source language.
     */
    private boolean isLangTo = true;    //要选择的语言是否是目标语言

    /**
     * Optional; when set, returning false from its callback stops the selection.
     */
    private YDVoiceListener voiceListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_language;
    }


    @Override
    protected void readIntent() {
    }

    @Override
    protected void initViews(Bundle saveInstanceState, View mView) {
        langListView = (VoiceSectionListView) mView.findViewById(R.id.list_language);

        initializeAdapter();
    }

    @Override
    protected void setListeners() {
    }

    public void setVoiceListener(YDVoiceListener voiceListener) {
        this.voiceListener = voiceListener;
    }

    public void setLangTo(boolean langTo) {
        isLangTo = langTo;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Item item = (Item) langListView.getAdapter().getItem(position);

        // Section headers and missing items are ignored, so only language rows are selectable.
        if (item == null || item.type != Item.ITEM) {
            return;
        }

        //通知选择的语言
        if (voiceListener == null
                || (voiceListener != null && voiceListener.onLanguageSelected(item.text))) {
            setTransLang(item.text);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //更新语言列表
        ((SimpleAdapter) langListView.getAdapter()).notifyDataSetChanged();
    }

    @SuppressLint("NewApi")
    private void initializeAdapter() {
        // The adapter fills its data in its own constructor, so the list is populated as soon as
        // this runs.
        langListView.setAdapter(new SimpleAdapter(getActivity(),
                R.layout.adapter_language_item, R.id.tv_language));
        langListView.setShadowVisible(false);

        langListView.setOnItemClickListener(this);
    }

    /**
     * 设置当前的语言
     */
    private void setTransLang(String voiceLang) {
        if (isLangTo) {
            // A target equal to the current source is rejected with a toast; for example, with
            // Chinese as source, choosing Chinese as target shows the toast and stays on this
            // screen.
            if (voiceLang.equals(LanguageData.getInstance().getTransLangFrom())) {
                Toaster.show(getActivity(), String.format(getString(R.string.lang_choice), voiceLang));
                return;
            }

            LanguageData.getInstance().setTransLangTo(voiceLang);
        } else {
            if (voiceLang.equals(LanguageData.getInstance().getTransLangTo())) {
                Toaster.show(getActivity(), String.format(getString(R.string.lang_choice), voiceLang));
                return;
            }

            LanguageData.getInstance().setTransLangFrom(voiceLang);
        }

        // The choice is saved before leaving, so the previous screen sees the new language.
        LanguageData.getInstance().saveVoiceLangs(getActivity());

        getActivity().onBackPressed();
    }

    /**
     * 列表项，可能是语言，也可能是分组标题
     */
    static class Item {

        public static final int ITEM = 0;

        public static final int SECTION = 1;

        public final int type;

        public final String text;

        /**
         * Index of the group this item belongs to.
         */
        public int sectionPosition;

        /**
         * Flat position of this item in the adapter, counting headers.
         */
        public int listPosition;

        public Item(int type, String text) {
            this.type = type;
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * 列表适配器，用于显示语言列表Item
     */
    private class SimpleAdapter extends ArrayAdapter<Item> implements VoiceSectionListView.PinnedSectionListAdapter {

        public SimpleAdapter(Context context, int resource, int textViewResourceId) {
            super(context, resource, textViewResourceId);
            generateDataSet(false);
        }

        /**
         * For each section it adds a header and then that section's languages, stopping at the
         * first empty entry; two sections of 3 and 2 languages give a header at 0, languages at 1
         * to 3, a header at 4 and languages at 5 and 6. clean clears old items first; the
         * constructor passes false because the adapter starts empty.
         */
        public void generateDataSet(boolean clean) {
            final int sectionsNumber = LanguageData.getInstance().getLangSectionsLength();

            prepareSections(sectionsNumber);

            int sectionPosition = 0, listPosition = 0;

            if (clean) {
                clear();
            }

            for (char i = 0; i < sectionsNumber; i++) {
                Item section = new Item(Item.SECTION, LanguageData.getInstance().getSectionByIndex(i));
                section.sectionPosition = sectionPosition;
                section.listPosition = listPosition++;
                onSectionAdded(section, sectionPosition);
                add(section);

                final int itemsNumber = LanguageData.getInstance().getVoiceSupportLangs()[i].length;

                for (int j = 0; j < itemsNumber; j++) {
                    String itemValue = LanguageData.getInstance().getVoiceSupportLangs()[i][j];

                    if (TextUtils.isEmpty(itemValue)) {
                        // Entries after the first null or empty one in a section are never shown.
                        break;
                    }

                    Item item = new Item(Item.ITEM, itemValue);
                    item.sectionPosition = sectionPosition;
                    item.listPosition = listPosition++;
                    add(item);
                }

                sectionPosition++;
            }
        }

        /**
         * Hook called with the section count before building; empty here.
         */
        protected void prepareSections(int sectionsNumber) {
        }

        /**
         * Hook called for each header as it is added; empty here.
         */
        protected void onSectionAdded(Item section, int sectionPosition) {
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout view = (RelativeLayout) super.getView(position, convertView, parent);
            // The tag is the position as a string.
            view.setTag(position + "");

            Item item = getItem(position);
            TextView langTxt = ((TextView) view.findViewById(R.id.tv_language));

            // Language rows are green when they are the current source or target and gray
            // otherwise.
            if (item.type == Item.ITEM) {
                //语言，字体大小16
                String transLangFrom = LanguageData.getInstance().getTransLangFrom();
                String transLangTo = LanguageData.getInstance().getTransLangTo();

                if (item.text.equals(transLangFrom) || item.text.equals(transLangTo)) {
                    langTxt.setTextColor(getResources().getColor(R.color.voice_lang_title_green));
                } else {
                    langTxt.setTextColor(getResources().getColor(R.color.voice_lang_title_gray));
                }

                langTxt.setTextSize(16);
                view.setBackgroundResource(R.drawable.item_bg_selector);
            } else {
                //分组标题，字体大小14， View背景灰色
                langTxt.setHeight(Utils.dip2px(getContext(), 46));
                langTxt.requestLayout();
                langTxt.setTextColor(getResources().getColor(R.color.voice_text_gray));
                langTxt.setTextSize(14);
                view.setBackgroundColor(getResources().getColor(R.color.voice_text_light_gray));
            }

            return view;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, because getItemViewType returns Item.type, which is 0 for languages
            // and 1 for headers.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).type;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Only header rows are pinned at the top while scrolling.
            return viewType == Item.SECTION;
        }
    }

    /**
     * YD语言选择回调
     */
    public interface YDVoiceListener {
        /**
         * Return true to let the fragment apply and save the language, or false to ignore the tap.
         */
        boolean onLanguageSelected(String language);
    }
}
