/*
 * Renders the synonym card. onBindViewHolder takes the "syno" object from the card JSON and
 * rebinds only when that object's string hash differs from the last bound one. bindViewHolder then
 * parses it into DictSynoModel and builds one row per synonym group. Rows come from a small pool
 * of item bindings, and recycleViews returns the existing rows to the pool before new rows are
 * requested, so a rebind reuses earlier rows. The last-hash and title fields live on the docker,
 * so every holder it binds shares them.
 */
package com.youdao.dict.docker.type;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pools;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrarel.richtext.RichText;
import com.fenrarel.richtext.typeface.ClickSpan;
import com.fenrarel.richtext.typeface.IStyleSpan;
import com.youdao.common.FontUtils;
import com.youdao.dict.R;
import com.youdao.dict.databinding.LayoutDictSynoBinding;
import com.youdao.dict.databinding.LayoutDictSynoItemBinding;
import com.youdao.dict.docker.DictDockerManager;
import com.youdao.dict.docker.DockerViewHolder;
import com.youdao.dict.model.revision.DictSynoModel;
import com.youdao.yjson.YJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * description:Card for displaying synonyms.
 */
public class SynoDictDocker extends BaseDictDocker<SynoDictDocker.ViewHolder> {

    /**
     * Placed between words; setRichText styles the "d" tag with a foreground color.
     */
    private static final String SEPARATOR_SIMILAR_WORD = " <d>/</d> ";
    /**
     * Wraps each word in an "f" tag, which setRichText turns into a clickable span.
     */
    private static final String TAG_FORMAT_SYNO_WORD = "<f>%s</f>";

    private String mDictTitle;
    /**
     * String hash of the last bound "syno" JSON; 0 makes the next non-null data bind whatever its
     * hash.
     */
    private int mPreDataHashCode;
    /**
     * The pool keeps at most 3 released rows; further releases are not retained, and acquire
     * returns null when the pool is empty.
     */
    private final Pools.Pool<LayoutDictSynoItemBinding> mSynoItemPool = new Pools.SimplePool<>(3);

    @Override
    public int viewType() {
        return 107;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_dict_syno, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull JSONObject dataJSON, int position) {
        JSONObject jsonObject = dataJSON.optJSONObject("syno");
        // A missing "syno" hides the card and resets the hash, so the next data with "syno" is
        // bound even if it matches what was shown before.
        if (jsonObject == null) {
            holder.binding.getRoot().setVisibility(View.GONE);
            mPreDataHashCode = 0;
            return;
        }
        String dataStr = jsonObject.toString();
        int hashCode = dataStr.hashCode();
        // An equal hash is taken to mean the same content as the last bind, so the views and the
        // title are left unchanged.
        if (hashCode != mPreDataHashCode) {
            mPreDataHashCode = hashCode;
            mDictTitle = dataJSON.optString("dict_card_title");
            bindViewHolder(holder, dataStr);
        }
    }

    private void bindViewHolder(ViewHolder holder, String dataStr) {
        DictSynoModel dictSynoModel = YJson.getObj(dataStr, DictSynoModel.class);
        // A null model or an empty list hides the card; the hash has already been stored, so the
        // same data is not parsed again on the next bind.
        if (dictSynoModel == null || dictSynoModel.getSynos().size() == 0) {
            holder.binding.getRoot().setVisibility(View.GONE);
            return;
        }
        holder.binding.getRoot().setVisibility(View.VISIBLE);
        holder.binding.layoutCardTitle.tvTitle.setText(mDictTitle);
        // Rows must go back to the pool before the loop so newSynoItemBinding can hand them out
        // again in this same pass.
        recycleViews(holder);
        float headWidth = 0;
        List<LayoutDictSynoItemBinding> synoItemBindings = new ArrayList<>();
        for (DictSynoModel.Syno syno : dictSynoModel.getSynos()) {
            LayoutDictSynoItemBinding itemBinding = newSynoItemBinding(holder);
            // Keeps the width of the widest part-of-speech label across all groups.
            headWidth = Math.max(headWidth, itemBinding.tvHead.getPaint().measureText(syno.getPos()));
            itemBinding.tvHead.setText(syno.getPos());
            itemBinding.tvTrans.setText(syno.getTran());
            if (syno.getWs().size() > 0) {
                itemBinding.tvWords.setVisibility(View.VISIBLE);
                StringBuilder similarWordBuilder = new StringBuilder();
                for (String similarWord : syno.getWs()) {
                    similarWordBuilder.append(String.format(TAG_FORMAT_SYNO_WORD, similarWord));
                    similarWordBuilder.append(SEPARATOR_SIMILAR_WORD);
                }
                // Drops the trailing separator. For words a and b the builder holds "<f>a</f>
                // <d>/</d> <f>b</f> <d>/</d> ", and removing the last 10 characters leaves
                // "<f>a</f> <d>/</d> <f>b</f>".
                similarWordBuilder.delete(similarWordBuilder.length() - SEPARATOR_SIMILAR_WORD.length(), similarWordBuilder.length());
                setRichText(itemBinding.tvWords, similarWordBuilder.toString());
            } else {
                itemBinding.tvWords.setVisibility(View.GONE);
            }
            synoItemBindings.add(itemBinding);
        }
        // A second pass is needed because the widest label is known only after every row is
        // measured; widths of 20.3 and 31.6 give every head a width of 32, so the translations
        // line up.
        for (LayoutDictSynoItemBinding formItem : synoItemBindings) {
            formItem.tvHead.setWidth((int) Math.ceil(headWidth));
            holder.binding.layoutSyno.addView(formItem.getRoot());
        }
    }

    private LayoutDictSynoItemBinding newSynoItemBinding(ViewHolder holder) {
        LayoutDictSynoItemBinding itemBinding = mSynoItemPool.acquire();
        if (itemBinding == null) {
            // The row is inflated without being attached, because bindViewHolder attaches it with
            // addView. The typefaces are set only here, so pooled rows keep them.
            itemBinding = DataBindingUtil.inflate(LayoutInflater.from(holder.itemView.getContext()), R.layout.layout_dict_syno_item, holder.binding.layoutSyno, false);
            itemBinding.tvHead.setTypeface(FontUtils.createGeorgia());
            itemBinding.tvWords.setTypeface(FontUtils.createHelveticaNeueLt());
            // The tag lets recycleViews get the binding back from the child view.
            itemBinding.getRoot().setTag(itemBinding);
        }
        return itemBinding;
    }

    // Recycle views except of layout_card_title.
    private void recycleViews(ViewHolder holder) {
        // Child 0 is the card title, which has no binding tag, so only the synonym rows are
        // released.
        int childCount = holder.binding.layoutSyno.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = holder.binding.layoutSyno.getChildAt(i);
            Object object = childView.getTag();
            if (object instanceof LayoutDictSynoItemBinding) {
                mSynoItemPool.release((LayoutDictSynoItemBinding) object);
            }
        }
        // Avoid recycling of layout_card_title.
        holder.binding.layoutSyno.removeViews(1, childCount - 1);
    }

    private void setRichText(final TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setText("");
            return;
        }
        // The click span gets the view's own default text color plus a pressed background color
        // from resources.
        final int textColor = textView.getTextColors().getDefaultColor();
        int pressedBackgroundColor = ContextCompat.getColor(textView.getContext(), R.color.B1);
        final int wordColor = ContextCompat.getColor(textView.getContext(), R.color.G13);
        RichText richText = new RichText.Builder()
                .addBlockTypeSpan(new ClickSpan(textColor, -1, pressedBackgroundColor, new ClickSpan.OnClickListener() {
                    @Override
                    public void onClick(TextView widget, CharSequence text, float x, float y) {
                        // The text the span reports is passed to the query screen with the source
                        // "syno".
                        DictDockerManager.startQueryActivity(widget.getContext(), text, "syno");
                    }
                }), "f")
                .addBlockTypeSpan(new IStyleSpan() {
                    @Override
                    public CharacterStyle getStyleSpan() {
                        return new ForegroundColorSpan(wordColor);
                    }
                }, "d")
                .build();
        richText.with(textView);
        // Outer whitespace is trimmed before the tags are parsed into styled text.
        textView.setText(richText.parse(text.trim()));
    }

    static class ViewHolder extends DockerViewHolder {

        LayoutDictSynoBinding binding;

        ViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }
}
