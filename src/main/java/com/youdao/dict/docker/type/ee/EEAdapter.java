/*
 * Feeds a RecyclerView with a flat list of rows for English-English definitions. Each row is
 * either a part-of-speech heading or one numbered sense with its examples and synonyms. The owner
 * fills the shared DataModel list and notifies the adapter; getItemViewType reads each row's type,
 * onCreateViewHolder inflates the matching data-binding layout, and onBindViewHolder fills it.
 * Sense, example and synonym text goes through setRichText, which builds tagged markup, parses it
 * with RichText into styled, clickable spans, and caches the result by source text until
 * clearCachedSpanned is called.
 */
package com.youdao.dict.docker.type.ee;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrarel.richtext.LinkTouchMovementMethod;
import com.fenrarel.richtext.RichText;
import com.fenrarel.richtext.typeface.ClickSpan;
import com.fenrarel.richtext.typeface.FontTypefaceSpan;
import com.fenrarel.richtext.typeface.IStyleSpan;
import com.youdao.common.DeviceUtils;
import com.youdao.common.FontUtils;
import com.youdao.dict.R;
import com.youdao.dict.databinding.LayoutDictEeTrBinding;
import com.youdao.dict.databinding.LayoutDictEeTrTitleBinding;
import com.youdao.dict.docker.DictDockerManager;
import com.youdao.dict.model.revision.DictEEModel;

import java.util.List;

public class EEAdapter extends RecyclerView.Adapter<EEAdapter.ViewHolder> {

    private static final String NUM_FORMAT = "%d.";
    /**
     * Formats and separators for the tagged markup that setRichText parses. The f tag marks a
     * clickable word in the light typeface, t marks the synonym label, and d marks the slash
     * between synonyms, drawn in R.color.G13.
     */
    private static final String TAG_FORMAT_SIMILAR_WORD_DES = "<t>同义词：</t>";
    private static final String TAG_FORMAT_SIMILAR_WORD = "<f>%s</f>";
    private static final String SEPARATOR_EXAMPLE = "; ";
    private static final String SEPARATOR_SIMILAR_WORD = " <d>/</d> ";

    /**
     * Row types stored in DataModel.viewType; the docker assigns only these two, and
     * onCreateViewHolder inflates a layout only for these two.
     */
    static final int VIEW_TYPE_TITLE = 100;
    static final int VIEW_TYPE_CONTENT = 101;

    /**
     * Held by reference, not copied: the docker clears and refills this same list and then calls
     * notifyDataSetChanged.
     */
    private List<DataModel> mData;
    /**
     * Parsed text is cached under the String hashCode of its source, with the source kept in
     * mCachedSource so that different texts sharing a hash are told apart. The key ignores which
     * view asked and the needTagClick value, so the first parse of a given text is reused
     * everywhere until clearCachedSpanned.
     */
    private SparseArray<Spanned> mCachedSpanned = new SparseArray<>();
    private SparseArray<String> mCachedSource = new SparseArray<>();

    public EEAdapter(@NonNull List<DataModel> data) {
        mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two constants, since the switch has no
        // default branch.
        ViewHolder viewHolder = null;
        Context context = parent.getContext();

        switch (viewType) {
            case VIEW_TYPE_TITLE:
                LayoutDictEeTrTitleBinding binding1 = DataBindingUtil.inflate(LayoutInflater.from(context),
                        R.layout.layout_dict_ee_tr_title, parent, false);
                // Typefaces are set once per inflated view rather than on each bind, because
                // recycled holders keep them.
                binding1.tvTitle.setTypeface(FontUtils.createGeorgia());
                viewHolder = new ViewHolder(binding1);
                break;

            case VIEW_TYPE_CONTENT:
                LayoutDictEeTrBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context),
                        R.layout.layout_dict_ee_tr, parent, false);
                binding.tvTrans.setTypeface(FontUtils.createHelveticaNeueLt());
                binding.tvExample.setTypeface(FontUtils.createHelveticaNeueLt());
                viewHolder = new ViewHolder(binding);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DataModel dataModel = mData.get(position);

        // Dispatches on the binding class created in onCreateViewHolder, which matches the row's
        // view type.
        if (holder.binding instanceof LayoutDictEeTrTitleBinding) {
            ((LayoutDictEeTrTitleBinding) holder.binding).tvTitle.setText(dataModel.getTitle());

        } else if (holder.binding instanceof LayoutDictEeTrBinding) {
            LayoutDictEeTrBinding binding = (LayoutDictEeTrBinding) holder.binding;

            // contentOrder is 1-based within each heading, so the third sense is shown as "3.".
            binding.tvNum.setText(String.format(NUM_FORMAT, dataModel.getContentOrder()));

            DictEEModel.Tr_ tr = dataModel.getContent();
            // Sense text is passed with needTagClick true, so setRichText runs it through
            // createClickTagString before parsing.
            setRichText(binding.tvTrans, tr.getTran(), true);

            // example
            if (tr.getExamples().size() > 0) {
                binding.tvExample.setVisibility(View.VISIBLE);

                StringBuilder exampleBuilder = new StringBuilder();
                for (String example : tr.getExamples()) {
                    exampleBuilder.append(example).append(SEPARATOR_EXAMPLE);
                }
                // Cuts the trailing separator: ["a", "b"] builds "a; b; " and becomes "a; b". This
                // line is reached only for a non-empty list, so the builder is always long enough
                // for the cut.
                exampleBuilder.delete(exampleBuilder.length() - SEPARATOR_EXAMPLE.length(), exampleBuilder.length());
                setRichText(binding.tvExample, exampleBuilder.toString(), true);

            } else {
                binding.tvExample.setVisibility(View.GONE);
            }

            // similar word
            if (tr.getSimilarWords().size() > 0) {
                binding.tvSimilarWords.setVisibility(View.VISIBLE);

                // For ["big", "large"] this builds the t-tagged label followed by <f>big</f>
                // <d>/</d> <f>large</f> once the trailing separator is deleted below.
                StringBuilder similarWordBuilder = new StringBuilder(TAG_FORMAT_SIMILAR_WORD_DES);
                for (String similarWord : tr.getSimilarWords()) {
                    similarWordBuilder.append(String.format(TAG_FORMAT_SIMILAR_WORD, similarWord)).append(SEPARATOR_SIMILAR_WORD);
                }
                similarWordBuilder.delete(similarWordBuilder.length() - SEPARATOR_SIMILAR_WORD.length(), similarWordBuilder.length());
                // needTagClick is false because each synonym is already wrapped in f tags, which
                // make it clickable.
                setRichText(binding.tvSimilarWords, similarWordBuilder.toString(), false);

            } else {
                binding.tvSimilarWords.setVisibility(View.GONE);
            }

            // set top margin
            if (position > 0 && binding.getRoot().getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                DataModel preDataModel = mData.get(position - 1);
                ((ViewGroup.MarginLayoutParams) binding.getRoot().getLayoutParams()).topMargin =
                        preDataModel.getViewType() == VIEW_TYPE_TITLE ? 0 :
                                DeviceUtils.dp2px(holder.itemView.getContext(), 20);
            }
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

    /**
     * Called from the docker's onDestroy; it clears both arrays together so hash keys and source
     * strings stay paired.
     */
    void clearCachedSpanned() {
        mCachedSpanned.clear();
        mCachedSource.clear();
    }

    private void setRichText(final TextView textView, String text, boolean needTagClick) {
        // Null or empty text clears the view and is never cached.
        if (TextUtils.isEmpty(text)) {
            textView.setText("");
            return;
        }

        int hashCode = text.hashCode();
        // A cache hit needs both the hash key and an equal source string; on a hash collision, the
        // new parse overwrites both entries for that hash.
        Spanned spannedText = text.equals(mCachedSource.get(hashCode)) ? mCachedSpanned.get(hashCode) : null;
        if (spannedText == null) {
            int textColor = textView.getTextColors().getDefaultColor();
            int linkBgColor = ContextCompat.getColor(textView.getContext(), R.color.B1);
            final int simWordDesColor = ContextCompat.getColor(textView.getContext(), R.color.G13);

            // The f tag gets both the light typeface and a ClickSpan; tapping it opens a new query
            // for the tapped text with the source "ee". The t tag styles the synonym label with a
            // text appearance, and the d tag colours the slash separator.
            RichText richText = DictDockerManager.commonRichTextBuilder(textView)
                    .addBlockTypeSpan(new FontTypefaceSpan(FontUtils.createHelveticaNeueLt()), "f")
                    .addBlockTypeSpan(new ClickSpan(textColor, Color.WHITE, linkBgColor, new ClickSpan.OnClickListener() {
                        @Override
                        public void onClick(TextView textView, CharSequence content, float x, float y) {
                            DictDockerManager.startQueryActivity(textView.getContext(), content, "ee");
                        }
                    }), "f")
                    .addBlockTypeSpan(new IStyleSpan() {
                        // Returns a new span on each call, so each tagged range gets its own span
                        // object; one span instance can mark only one range of a Spannable.
                        @Override
                        public CharacterStyle getStyleSpan() {
                            return new TextAppearanceSpan(textView.getContext(), R.style.TextAppearanceSimilarWordDes);
                        }
                    }, "t")
                    .addBlockTypeSpan(new IStyleSpan() {
                        @Override
                        public CharacterStyle getStyleSpan() {
                            return new ForegroundColorSpan(simWordDesColor);
                        }
                    }, "d").build();

            spannedText = richText.parse(needTagClick ? DictDockerManager.createClickTagString(text) : text);

            mCachedSpanned.put(hashCode, spannedText);
            mCachedSource.put(hashCode, text);
        }

        // Set on every call, whether or not the cache was hit, so any view showing click spans
        // dispatches taps to them.
        textView.setMovementMethod(LinkTouchMovementMethod.getInstance());
        textView.setText(spannedText);
    }

    /**
     * One adapter row. Title rows read only title; content rows read content and its 1-based
     * contentOrder. viewType decides which fields onBindViewHolder reads.
     */
    static class DataModel {
        private int viewType;
        private String title;
        private DictEEModel.Tr_ content;
        private int contentOrder;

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

        public DictEEModel.Tr_ getContent() {
            return content;
        }

        public void setContent(DictEEModel.Tr_ content) {
            this.content = content;
        }

        public int getContentOrder() {
            return contentOrder;
        }

        public void setContentOrder(int contentOrder) {
            this.contentOrder = contentOrder;
        }
    }

    /**
     * Holds the generic binding; onBindViewHolder casts it to the concrete layout binding.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewDataBinding binding;

        ViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
