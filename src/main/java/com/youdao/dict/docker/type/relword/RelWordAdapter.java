/*
 * A RecyclerView adapter that lists related words, one row each, with a part-of-speech head, a
 * tappable word and its translation. It reads rows from the list passed to the constructor, which
 * it keeps by reference, so the caller refills that list and calls notifyDataSetChanged. Each word
 * is wrapped in an f tag and parsed by a lazily built RichText whose click span starts a query for
 * the tapped text. Parsed results stay cached by string hash until clearCachedSpanned. On every
 * bind the head column is set to the width of the widest part of speech in the whole list, so all
 * words line up.
 */
package com.youdao.dict.docker.type.relword;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrarel.richtext.LinkTouchMovementMethod;
import com.fenrarel.richtext.RichText;
import com.fenrarel.richtext.typeface.ClickSpan;
import com.youdao.common.DeviceUtils;
import com.youdao.common.FontUtils;
import com.youdao.dict.R;
import com.youdao.dict.databinding.LayoutDictRelWordItemBinding;
import com.youdao.dict.docker.DictDockerManager;

import java.util.List;

public class RelWordAdapter extends RecyclerView.Adapter<RelWordAdapter.ViewHolder> {

    /**
     * Parsed word text, keyed by the hashCode of the tagged string; entries live until
     * clearCachedSpanned is called.
     */
    private SparseArray<Spanned> mCachedSpanned;
    /**
     * The f tag is the one the ClickSpan is registered for in setRichText, so the whole word
     * becomes tappable.
     */
    private static final String TAG_FORMAT_REL_WORD = "<f>%s</f>";

    private List<DataModel> mData;
    /**
     * Built on the first cache miss and reused afterwards, so its text and pressed colours come
     * from the first TextView it is built for.
     */
    private RichText mRichText;

    public RelWordAdapter(@NonNull List<DataModel> data) {
        mCachedSpanned = new SparseArray<>();
        mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_dict_rel_word_item, parent, false));
        // Typefaces are set once per created holder, not on each bind.
        holder.binding.tvHead.setTypeface(FontUtils.createGeorgia());
        holder.binding.tvWord.setTypeface(FontUtils.createHelveticaNeueLt());
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DataModel dataModel = mData.get(position);
        holder.binding.tvHead.setText(dataModel.getPos());
        setRichText(holder.binding.tvWord, String.format(TAG_FORMAT_REL_WORD, dataModel.getWord()));
        holder.binding.tvTrans.setText(dataModel.getTran());

        // Measures every row, not just this one, so each head gets the same width. For example,
        // with heads "n." and "adj." every head is as wide as "adj.".
        int pos = widestPos(holder);
        holder.binding.tvHead.setWidth(pos);

        // A row without a part of speech continues the group above it, so it gets a tighter 16dp
        // top gap; a row that starts a group gets 24dp.
        if (holder.binding.getRoot().getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) holder.binding.getRoot().getLayoutParams()).topMargin =
                    TextUtils.isEmpty(dataModel.getPos()) ? DeviceUtils.dp2px(holder.itemView.getContext(), 16) : DeviceUtils.dp2px(holder.itemView.getContext(), 24);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    void clearCachedSpanned() {
        mCachedSpanned.clear();
    }

    /**
     * Measures with tvHead's own paint so the result matches the rendered font; rows with a null
     * or empty pos are skipped, and if every pos is empty the width is 0.
     */
    private int widestPos(ViewHolder holder) {
        float width = 0;
        final TextPaint paint = holder.binding.tvHead.getPaint();
        for (DataModel wordModel : mData) {
            if (!TextUtils.isEmpty(wordModel.getPos())) {
                width = Math.max(width, paint.measureText(wordModel.getPos()));
            }
        }
        // Rounds up so the text is never clipped, e.g. 31.2px becomes 32.
        return (int) (Math.ceil(width));
    }

    private void setRichText(TextView textView, String origin) {
        // Empty or null input clears the view without touching the cache.
        if (TextUtils.isEmpty(origin)) {
            textView.setText("");
        } else {
            int cacheKey = origin.hashCode();
            Spanned spanned = mCachedSpanned.get(cacheKey);
            if (spanned == null) {
                if (mRichText == null) {
                    // Captured once for the shared RichText, so later views reuse these colours.
                    final int textColor = textView.getTextColors().getDefaultColor();
                    final int pressedBgColor = ContextCompat.getColor(textView.getContext(), R.color.B1);
                    mRichText = new RichText.Builder()
                            .addBlockTypeSpan(new ClickSpan(textColor, -1, pressedBgColor, new ClickSpan.OnClickListener() {
                                @Override
                                public void onClick(TextView widget, CharSequence selected, float touchX, float touchY) {
                                    // Opens a query for the tapped text, tagging its source as
                                    // "rel_word".
                                    DictDockerManager.startQueryActivity(widget.getContext(), selected, "rel_word");
                                }
                            }), "f")
                            .build();
                }
                spanned = mRichText.parse(origin);
                mCachedSpanned.put(cacheKey, spanned);
            }
            // Set on every bind so the span receives touches on recycled views too.
            textView.setMovementMethod(LinkTouchMovementMethod.getInstance());
            textView.setText(spanned);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        LayoutDictRelWordItemBinding binding;

        ViewHolder(View itemView) {
            super(itemView);
            // Binds the already inflated row view to its generated binding.
            binding = DataBindingUtil.bind(itemView);
        }
    }

    /**
     * One row; in rows built by the docker, only the first word of a part-of-speech group carries
     * pos.
     */
    static class DataModel {
        private String pos;
        private String word;
        private String tran;

        public String getPos() {
            return pos;
        }

        public void setPos(String pos) {
            this.pos = pos;
        }

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public String getTran() {
            return tran;
        }

        public void setTran(String tran) {
            this.tran = tran;
        }
    }
}
