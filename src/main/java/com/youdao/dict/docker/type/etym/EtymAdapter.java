/*
 * Renders each etymology entry as a list row with a bold title, a body text styled by language,
 * and a source line that links out when a URL is present. The owning docker passes in its own
 * list, which the adapter reads directly, so changes to that list show once the docker calls
 * notifyDataSetChanged. Text is parsed through a RichText builder from DictDockerManager, whose
 * link spans start the web view activity for the tapped URL. Each parsed result is cached by the
 * hash of its input until clearCachedSpanned is called. showAll decides whether the body line
 * limit applies to rows bound afterward.
 */
package com.youdao.dict.docker.type.etym;

import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrarel.richtext.LinkTouchMovementMethod;
import com.fenrarel.richtext.RichText;
import com.fenrarel.richtext.typeface.LinkClickSpan;
import com.youdao.common.DeviceUtils;
import com.youdao.common.FontUtils;
import com.youdao.dict.R;
import com.youdao.dict.databinding.LayoutDictEtymItemBinding;
import com.youdao.dict.docker.DictDockerManager;
import com.youdao.dict.model.revision.DictEtymModel;

import java.util.List;

public class EtymAdapter extends RecyclerView.Adapter<EtymAdapter.ViewHolder> {

    /**
     * Title format when a description exists: the word in bold, a colon, then the description, so
     * word "bio" and desc "life" give "<b>bio</b>:life".
     */
    private static final String TAG_FORMAT_ETYM = "<b>%s</b>:%s";
    private static final String TAG_FORMAT_ETYM_EMPTY = "<b>%s</b>";
    /**
     * The source line is an anchor so the link span turns it into a clickable URL. The empty
     * variant is plain text and is set without parsing.
     */
    private static final String TAG_FORMAT_FROM = "<a href='%s'>FROM: %s</a>";
    private static final String TAG_FORMAT_FROM_EMPTY = "FROM: %s";

    /**
     * Captured from a freshly inflated content view, so Chinese rows can get the layout's own font
     * back after a recycled row carried the English one.
     */
    private Typeface mDefaultTypeface;
    /**
     * Parsed text keyed by String.hashCode of the unparsed input, shared by all rows and by the
     * title, content and source views.
     */
    private SparseArray<Spanned> mCachedSpanned = new SparseArray<>();
    /**
     * When true, rows are bound with the body's max-lines limit disabled.
     */
    private boolean mShowAll;
    private List<DataModel> mData;

    /**
     * Pairs an etymology with whether it came from the Chinese list, which drives typeface, size
     * and spacing in onBindViewHolder.
     */
    static class DataModel {
        private DictEtymModel.Etym etym;
        private boolean zh;

        public DictEtymModel.Etym getEtym() {
            return etym;
        }

        public void setEtym(DictEtymModel.Etym etym) {
            this.etym = etym;
        }

        public boolean isZh() {
            return zh;
        }

        public void setZh(boolean zh) {
            this.zh = zh;
        }
    }

    /**
     * Stores the caller's list reference, so the caller's clear and add calls decide what the
     * adapter shows.
     */
    public EtymAdapter(@NonNull List<DataModel> data) {
        mData = data;
    }

    @Override
    public EtymAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutDictEtymItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.layout_dict_etym_item,
                parent,
                false);
        // Read before any typeface is applied, so this holds the layout default. Each new holder
        // overwrites it with the same layout's value.
        mDefaultTypeface = binding.tvContent.getTypeface();
        binding.tvFrom.setTypeface(FontUtils.createHelveticaNeueLt());
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DictEtymModel.Etym etym = mData.get(position).getEtym();
        // An empty or null description drops the colon, leaving only the bold word.
        if (TextUtils.isEmpty(etym.getDesc())) {
            setRichText(holder.binding.tvTitle, String.format(TAG_FORMAT_ETYM_EMPTY, etym.getWord()), true);
        } else {
            setRichText(holder.binding.tvTitle, String.format(TAG_FORMAT_ETYM, etym.getWord(), etym.getDesc()), true);
        }
        boolean isZh = mData.get(position).isZh();
        // Set on every bind because a recycled holder keeps its previous setting.
        holder.binding.tvContent.setMaxLinesEnable(!mShowAll);
        // Each style property is set in both branches so a recycled row never keeps the other
        // language's look. Chinese gets the default typeface, 14 sp and 4.5 dp extra spacing;
        // English gets Helvetica Neue, 15 sp and 5 dp.
        holder.binding.tvContent.setTypeface(isZh ? mDefaultTypeface : FontUtils.createHelveticaNeueLt());
        holder.binding.tvContent.setTextSize(isZh ? 14 : 15);
        holder.binding.tvContent.setLineSpacing(
                isZh ? DeviceUtils.dp2px(holder.itemView.getContext(), 4.5f) :
                DeviceUtils.dp2px(holder.itemView.getContext(), 5),
                1.0f);
        setRichText(holder.binding.tvContent, etym.getValue(), true);
        // With a URL, the source becomes a blue link parsed without click tags. Without one it is
        // gray plain text, and setText replaces any spans left by an earlier bind.
        if (!TextUtils.isEmpty(etym.getUrl())) {
            holder.binding.tvFrom.setTextColor(Color.parseColor("#FF497DB8"));
            setRichText(holder.binding.tvFrom,
                    String.format(TAG_FORMAT_FROM, etym.getUrl(), etym.getSource()),
                    false);
        } else {
            holder.binding.tvFrom.setTextColor(Color.parseColor("#FF999999"));
            holder.binding.tvFrom.setText(String.format(TAG_FORMAT_FROM_EMPTY, etym.getSource()));
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Affects only rows bound after the call.
     */
    void showAll(boolean showAll) {
        this.mShowAll = showAll;
    }

    /**
     * Drops all parsed text, so the next bind parses again.
     */
    void clearCachedSpanned() {
        mCachedSpanned.clear();
    }

    /**
     * The cache key is the hash of the raw input alone; takeWord only decides whether
     * createClickTagString wraps the input before parsing. Null or empty input clears the view and
     * caches nothing.
     */
    private void setRichText(final TextView textView, String origin, boolean takeWord) {
        if (TextUtils.isEmpty(origin)) {
            textView.setText("");
            return;
        }
        int hashCode = origin.hashCode();
        Spanned spanned = mCachedSpanned.get(hashCode);

        if (spanned == null) {
            // Read from the view's current default color, so the blue set on the source line just
            // before this call becomes the link span's normal color.
            int normalTextColor = textView.getTextColors().getDefaultColor();
            RichText richText = DictDockerManager.commonRichTextBuilder(textView)
                    .addLinkTypeSpan(
                            new LinkClickSpan(normalTextColor, -1, ContextCompat.getColor(textView.getContext(), R.color.B1), new LinkClickSpan.OnLinkClickListener() {
                                @Override
                                public void onClick(TextView tv, String url) {
                                    DictDockerManager.startWebViewActivity(tv.getContext(), url);
                                }
                            })
                    ).build();
            spanned = richText.parse(takeWord ? DictDockerManager.createClickTagString(origin) : origin);
            mCachedSpanned.put(hashCode, spanned);
        }
        // Needed for link spans to receive taps. It is set on every call because text views are
        // reused.
        textView.setMovementMethod(LinkTouchMovementMethod.getInstance());
        textView.setText(spanned);
    }

    /**
     * Keeps the item binding so onBindViewHolder can reach the title, content and source views.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        LayoutDictEtymItemBinding binding;

        ViewHolder(LayoutDictEtymItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
