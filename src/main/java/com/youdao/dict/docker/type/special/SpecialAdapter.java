/*
 * A RecyclerView adapter for a flat list of three row kinds: title, content and source.
 * getItemViewType reads each row's kind from DataModel.viewType, and onBindViewHolder then
 * dispatches on the binding's class. In a content row, the translation, English sentence, Chinese
 * sentence and reference are each shown only when their text is non-empty. They are built into
 * markup with f, q and a tags and parsed by setRichText, which caches results by the source
 * string's hash until clearCachedSpanned. Margins depend on the previous row's kind and on which
 * fields are visible.
 */
package com.youdao.dict.docker.type.special;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.TextAppearanceSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrarel.richtext.LinkTouchMovementMethod;
import com.fenrarel.richtext.RichText;
import com.fenrarel.richtext.typeface.FontTypefaceSpan;
import com.fenrarel.richtext.typeface.IStyleSpan;
import com.fenrarel.richtext.typeface.LinkClickSpan;
import com.youdao.common.DeviceUtils;
import com.youdao.common.FontUtils;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.databinding.LayoutDictSpecialSourceBinding;
import com.youdao.dict.databinding.LayoutDictSpecialTrBinding;
import com.youdao.dict.databinding.LayoutDictSpecialTrTitleBinding;
import com.youdao.dict.docker.DictDockerManager;
import com.youdao.dict.model.revision.DictSpecialModel;

import java.util.List;

public class SpecialAdapter extends RecyclerView.Adapter<SpecialAdapter.ViewHolder> {

    /**
     * Renders the order as a number with a dot, e.g. 3 becomes "3.".
     */
    private static final String NUM_FORMAT = "%d.";

    /**
     * Parsed text keyed by the hash of the string passed to setRichText, before
     * createClickTagString is applied.
     */
    private SparseArray<Spanned> mCachedSpanned;
    /**
     * The q part is styled with TextAppearanceDictCite; the English form also wraps the
     * translation in f for the Helvetica span.
     */
    private static final String TAG_FORMAT_CITE = "%s <q>-引用次数: %s</q>";
    private static final String TAG_FORMAT_ENGLISH_CITE = "<f>%s</f> <q>-引用次数: %s</q>";
    /**
     * Builds a q label followed by an a link whose text is the document title; tapping it opens
     * the url in a web view.
     */
    private static final String TAG_FORMAT_SOURCE = "<q>参考来源 - </q><a href='%s'>%s</a>";
    private static final String TAG_FORMAT_NO_CITE = "<f>%s</f>";
    private static final String TAG_FORMAT_ENGLISH_NO_CITE = "<f>%s</f>";

    /**
     * These values must match the viewType stored in each DataModel, since getItemViewType returns
     * it directly.
     */
    static final int VIEW_TYPE_TITLE = 100;
    static final int VIEW_TYPE_CONTENT = 101;
    static final int VIEW_TYPE_SOURCE = 102;

    private List<DataModel> mData;

    public SpecialAdapter(@NonNull List<DataModel> data) {
        mCachedSpanned = new SparseArray<>();
        mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        Context context = parent.getContext();
        switch (viewType) {
            case VIEW_TYPE_TITLE:
                LayoutDictSpecialTrTitleBinding trTitleBinding = DataBindingUtil.inflate(
                        LayoutInflater.from(context), R.layout.layout_dict_special_tr_title, parent, false);
                holder = new ViewHolder(trTitleBinding);
                break;
            case VIEW_TYPE_CONTENT:
                LayoutDictSpecialTrBinding trBinding = DataBindingUtil.inflate(
                        LayoutInflater.from(context), R.layout.layout_dict_special_tr, parent, false);
                // The sentence typeface is set once per created holder.
                trBinding.tvSents.setTypeface(FontUtils.createHelveticaNeueLt());
                holder = new ViewHolder(trBinding);
                break;
            case VIEW_TYPE_SOURCE:
                LayoutDictSpecialSourceBinding sourceBinding = DataBindingUtil.inflate(
                        LayoutInflater.from(context), R.layout.layout_dict_special_source, parent, false);
                holder = new ViewHolder(sourceBinding);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DataModel dataModel = mData.get(position);
        // Dispatches on the binding class that onCreateViewHolder chose for the view type.
        if (holder.binding instanceof LayoutDictSpecialTrTitleBinding) {
            ((LayoutDictSpecialTrTitleBinding) holder.binding).tvNum.setText(String.format(NUM_FORMAT, dataModel.getOrder()));
            ((LayoutDictSpecialTrTitleBinding) holder.binding).tvMajor.setText(dataModel.getTitle());
        } else if (holder.binding instanceof LayoutDictSpecialTrBinding) {
            LayoutDictSpecialTrBinding binding = (LayoutDictSpecialTrBinding) holder.binding;
            binding.tvNum.setText(String.format(NUM_FORMAT, dataModel.getOrder()));

            DictSpecialModel.Tr_ content = dataModel.getContent();
            if (!TextUtils.isEmpty(content.getNat())) {
                binding.tvTrans.setVisibility(View.VISIBLE);
                // isWord picks text size 15 vs 14 and line spacing 1.5dp vs 1dp; with a citation
                // it also decides whether the translation is wrapped in f.
                final boolean isWord = Util.isEnglishWord(content.getNat());

                binding.tvTrans.setTextSize(isWord ? 15 : 14);
                binding.tvTrans.setLineSpacing(isWord ? DeviceUtils.dp2px(holder.itemView.getContext(), 1.5F) :
                        DeviceUtils.dp2px(holder.itemView.getContext(), 1), 1);
                // The cite string is parsed as a decimal integer; a string that is not one throws
                // NumberFormatException here. For example, cite "12" with an English word gives
                // "<f>word</f>" followed by the q-styled count 12.
                final int cite = Integer.valueOf(content.getCite());
                if (cite > 0) {
                    setRichText(binding.tvTrans, isWord ? String.format(TAG_FORMAT_ENGLISH_CITE, content.getNat(), content.getCite()) :
                            String.format(TAG_FORMAT_CITE, content.getNat(), content.getCite()), true);
                } else {
                    // A count of 0 or less drops the citation and always wraps the translation in
                    // f, whether or not it is a word.
                    setRichText(binding.tvTrans, String.format(TAG_FORMAT_ENGLISH_NO_CITE, content.getNat()), true);
                }
            } else {
                binding.tvTrans.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(content.getEngSent())) {
                binding.tvSents.setVisibility(View.VISIBLE);
                // The English sentence gets click tags added, so its words can be tapped; the
                // Chinese sentence below is parsed as is.
                setRichText(binding.tvSents, content.getEngSent(), true);
            } else {
                binding.tvSents.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(content.getChnSent())) {
                binding.tvSentsTrans.setVisibility(View.VISIBLE);
                setRichText(binding.tvSentsTrans, content.getChnSent(), false);
            } else {
                binding.tvSentsTrans.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(content.getDocTitle())) {
                binding.tvSource.setVisibility(View.VISIBLE);
                setRichText(binding.tvSource, String.format(TAG_FORMAT_SOURCE, content.getUrl(), content.getDocTitle()), false);
            } else {
                binding.tvSource.setVisibility(View.GONE);
            }

            // The first row is left alone. Otherwise the gap is 12dp right after a title row and
            // 16dp after any other row.
            if (position > 0 && binding.getRoot().getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) binding.getRoot().getLayoutParams()).topMargin =
                        mData.get(position - 1).viewType == VIEW_TYPE_TITLE ? DeviceUtils.dp2px(holder.itemView.getContext(), 12) :
                                DeviceUtils.dp2px(holder.itemView.getContext(), 16);
            }
            // This relies on tvSentsTrans visibility having been set above in this bind: 8dp under
            // a visible Chinese sentence, 4dp otherwise.
            if (binding.tvSource.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) binding.tvSource.getLayoutParams()).topMargin =
                        binding.tvSentsTrans.getVisibility() == View.VISIBLE ?
                                DeviceUtils.dp2px(holder.itemView.getContext(), 8) :
                                DeviceUtils.dp2px(holder.itemView.getContext(), 4);
            }
        } else if (holder.binding instanceof LayoutDictSpecialSourceBinding) {
            // Source rows parse their raw string without click tags.
            setRichText(((LayoutDictSpecialSourceBinding) holder.binding).tvSource, dataModel.getSource(), false);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    void clearCachedSpanned() {
        mCachedSpanned.clear();
    }

    /**
     * On a cache miss a new RichText is built for this view, with f for the typeface, a for links
     * that open a web view, and q for the citation style. When containType is true,
     * createClickTagString runs before parsing.
     */
    private void setRichText(TextView textView, String origin, boolean containType) {
        if (TextUtils.isEmpty(origin)) {
            textView.setText("");
        } else {
            int cacheKey = origin.hashCode();
            Spanned spanned = mCachedSpanned.get(cacheKey);
            if (spanned == null) {

                final int textColor = textView.getTextColors().getDefaultColor();
                final int pressedBgColor = ContextCompat.getColor(textView.getContext(), R.color.B1);
                RichText richText = DictDockerManager.commonRichTextBuilder(textView)
                        .addBlockTypeSpan(new FontTypefaceSpan(FontUtils.createHelveticaNeueLt()), "f")
                        .addLinkTypeSpan(new LinkClickSpan(textColor, -1, pressedBgColor, new LinkClickSpan.OnLinkClickListener() {
                            @Override
                            public void onClick(TextView widget, String url) {
                                DictDockerManager.startWebViewActivity(widget.getContext(), url);
                            }
                        }))
                        .addBlockTypeSpan(new IStyleSpan() {
                            @Override
                            public CharacterStyle getStyleSpan() {
                                // A new span is created each time it is requested, using the bound
                                // view's context for the style.
                                return new TextAppearanceSpan(textView.getContext(), R.style.TextAppearanceDictCite);
                            }
                        }, "q")
                        .build();
                spanned = richText.parse(containType ? DictDockerManager.createClickTagString(origin) : origin);
                mCachedSpanned.put(cacheKey, spanned);
            }
            // Set on every bind so links and click tags receive touches on recycled views.
            textView.setMovementMethod(LinkTouchMovementMethod.getInstance());
            textView.setText(spanned);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The generic binding; onBindViewHolder casts it by its concrete class.
         */
        ViewDataBinding binding;

        ViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * One row: order and viewType apply to all rows, title is used by title rows, content by
     * content rows and source by source rows.
     */
    static class DataModel {
        private int order;
        private int viewType;
        private String title;
        private String source;
        private DictSpecialModel.Tr_ content;

        public int getViewType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public DictSpecialModel.Tr_ getContent() {
            return content;
        }

        public void setContent(DictSpecialModel.Tr_ content) {
            this.content = content;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }
    }
}
