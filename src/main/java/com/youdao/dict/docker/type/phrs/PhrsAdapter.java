/*
 * Renders phrase rows, each with a running number, a tappable headword and its translation. The
 * headword is wrapped in an f tag and parsed by a RichText whose click span starts a query for the
 * tapped text, labelled phrs. That parser is built once on first use, and parsed results are
 * cached by input hash until clearCachedSpanned is called. The list belongs to PhrsDictDocker,
 * which changes it and then notifies the adapter.
 */
package com.youdao.dict.docker.type.phrs;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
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
import com.youdao.dict.databinding.LayoutDictPhrsItemBinding;
import com.youdao.dict.docker.DictDockerManager;
import com.youdao.dict.model.revision.DictPhrsModel;

import java.util.List;

public class PhrsAdapter extends RecyclerView.Adapter<PhrsAdapter.ViewHolder> {

    /**
     * The f tag matches the block span registered in setRichText, which makes the whole headword
     * clickable.
     */
    private static final String TAG_FORMAT_PHRS_WORD = "<f>%s</f>";
    /**
     * Position 0 shows as "1." and position 4 as "5.".
     */
    private static final String NUM_FORMAT = "%d.";

    /**
     * Built lazily on the first parse, so its normal text color comes from the first headword view
     * that parsed text and is reused after that.
     */
    private RichText mRichText;
    private SparseArray<Spanned> mCachedSpanned = new SparseArray<>();

    private List<DictPhrsModel.Phrase> mData;

    public PhrsAdapter(@NonNull List<DictPhrsModel.Phrase> data) {
        mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_dict_phrs_item, parent, false));
        holder.binding.tvWord.setTypeface(FontUtils.createHelveticaNeueLt());
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DictPhrsModel.Phrase phrase = mData.get(position);
        holder.binding.tvNum.setText(String.format(NUM_FORMAT, position + 1));
        setRichText(holder.binding.tvWord, String.format(TAG_FORMAT_PHRS_WORD, phrase.getHeadword()));
        holder.binding.tvTrans.setText(phrase.getTranslation());

        // Set on every bind because rows are recycled across positions: 20 dp above the first row,
        // 24 dp above later ones.
        if (holder.binding.getRoot().getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams)holder.binding.getRoot().getLayoutParams()).topMargin = position > 0 ?
                    DeviceUtils.dp2px(holder.itemView.getContext(), 24) :
                    DeviceUtils.dp2px(holder.itemView.getContext(), 20);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Drops all parsed headwords; the parser itself is kept.
     */
    void clearCachedSpanned() {
        mCachedSpanned.clear();
    }

    /**
     * Null or empty text clears the view without caching. Otherwise a headword seen before reuses
     * its cached parse.
     */
    private void setRichText(final TextView textView, String origin) {
        if (TextUtils.isEmpty(origin)) {
            textView.setText("");
            return;
        }
        int hashCode = origin.hashCode();
        Spanned spanned = mCachedSpanned.get(hashCode);
        if (spanned == null) {
            if (mRichText == null) {
                int normalTextColor = textView.getTextColors().getDefaultColor();
                mRichText = new RichText.Builder()
                        .addBlockTypeSpan(
                                new ClickSpan(normalTextColor, -1, ContextCompat.getColor(textView.getContext(), R.color.B1), new ClickSpan.OnClickListener() {
                                    @Override
                                    public void onClick(TextView clickTextView, CharSequence text, float x, float y) {
                                        DictDockerManager.startQueryActivity(clickTextView.getContext(), text, "phrs");
                                    }
                                }), "f").build();
            }
            spanned = mRichText.parse(origin);
            mCachedSpanned.put(hashCode, spanned);
        }
        // Lets the click span receive touches.
        textView.setMovementMethod(LinkTouchMovementMethod.getInstance());
        textView.setText(spanned);
    }

    /**
     * Binds the phrase item layout, which holds the number, headword and translation views.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        LayoutDictPhrsItemBinding binding;

        ViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }
}
