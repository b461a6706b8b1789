/*
 * Renders an encyclopedia card from the result JSON. onBindViewHolder picks the "baike" object, or
 * "wikipedia_digest" when that is absent, and skips rebinding when the object's string hash
 * matches the one last bound. bindViewHolder parses the object into DictBaikeModel and shows only
 * the first summary. It also builds a source line as HTML, styled through RichText in setRichText,
 * and wires a "more" button that opens the entry by its key.
 */
package com.youdao.dict.docker.type;

import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrarel.richtext.RichText;
import com.fenrarel.richtext.typeface.IStyleSpan;
import com.fenrarel.richtext.typeface.LinkClickSpan;
import com.youdao.common.FontUtils;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.databinding.LayoutDictBaikeBinding;
import com.youdao.dict.dictresult.utils.DictResultUrlHandler;
import com.youdao.dict.docker.DictDockerManager;
import com.youdao.dict.docker.DockerViewHolder;
import com.youdao.dict.model.revision.DictBaikeModel;
import com.youdao.dict.statistics.Stats;
import com.youdao.yjson.YJson;

import org.json.JSONObject;

/**
 * @describe 百科词条组件
 */
public class BaikeDictDocker extends BaseDictDocker<BaikeDictDocker.ViewHolder> {

    /**
     * Both formats wrap the attribution prefix in a q tag, which setRichText styles as a citation
     * block; the URL form adds a link, so name "N" with url "u" gives "<q>以上来源于 - </q><a
     * href='u'>N</a>".
     */
    private static final String TAG_FORMAT_SOURCE = "<q>以上来源于 - %s</q>";
    private static final String TAG_FORMAT_SOURCE_URL = "<q>以上来源于 - </q><a href='%s'>%s</a>";
    /**
     * mInput and mDictTitle are refreshed only when the payload hash changes, and bindViewHolder
     * reads them afterwards, so they must be set before it runs.
     */
    private String mInput;

    private String mDictTitle;

    /**
     * String hash of the last bound encyclopedia object, reset to 0 whenever the data holds no
     * such object.
     */
    private int mPreDataHashCode;

    @Override
    public int viewType() {
        // Fixed view type id that tells this card apart from the other dockers.
        return 111;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_dict_baike, parent, false);

        ViewHolder holder = new ViewHolder(itemView);
        // Fonts are applied once per holder at creation rather than on every bind.
        holder.binding.tvWord.setTypeface(FontUtils.createHelveticaNeue(), Typeface.BOLD);
        holder.binding.tvContent.setTypeface(FontUtils.createHelveticaNeueLt());
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @NonNull JSONObject data, int position) {
        JSONObject baikeData = null;
        // "baike" wins when both keys are present; a key whose value is not a JSON object yields
        // null and hides the card.
        if (data.has("baike")) {
            baikeData = data.optJSONObject("baike");
        } else if (data.has("wikipedia_digest")) {
            baikeData = data.optJSONObject("wikipedia_digest");
        }

        if (baikeData == null) {
            holder.binding.getRoot().setVisibility(View.GONE);
            mPreDataHashCode = 0;
        } else {
            String jsonStr = baikeData.toString();

            int dataHashCode = jsonStr.hashCode();
            // Binding the same payload again leaves the views untouched, avoiding another parse
            // and span build.
            if (dataHashCode != mPreDataHashCode) {
                mInput = data.optString("input");
                mDictTitle = data.optString("dict_card_title");
                mPreDataHashCode = dataHashCode;

                bindViewHolder(holder, jsonStr);
            }
        }
    }

    private void bindViewHolder(@NonNull final ViewHolder holder, String jsonStr) {
        final DictBaikeModel baikeModel = YJson.getObj(jsonStr, DictBaikeModel.class);
        // Only the first summary is displayed, so a parse failure or an empty list hides the whole
        // card.
        if (baikeModel == null || baikeModel.getSummarys().size() == 0) {//过滤解析失败、字段缺失的情况
            holder.binding.getRoot().setVisibility(View.GONE);
            return;
        }

        // English input gets 15sp body text; any other input gets 14sp.
        boolean isCNWord = !Util.isEnglishWord(mInput);

        holder.binding.tvContent.setTextSize(isCNWord ? 14 : 15);

        // Visibility is restored because an earlier bind may have hidden the root.
        holder.binding.getRoot().setVisibility(View.VISIBLE);
        holder.binding.layoutCardTitle.tvTitle.setText(mDictTitle);

        final DictBaikeModel.Summary summary = baikeModel.getSummarys().get(0);
        holder.binding.tvWord.setText(summary.getKey());
        holder.binding.tvContent.setText(summary.getSummary());

        final DictBaikeModel.Source source = baikeModel.getSource();
        if (source != null) {
            holder.binding.tvSource.setVisibility(View.VISIBLE);
            // A null or empty URL gives the plain attribution with no link.
            if (TextUtils.isEmpty(source.getUrl())) {
                setRichText(holder.binding.tvSource, String.format(TAG_FORMAT_SOURCE, source.getName()));
            } else {
                setRichText(holder.binding.tvSource, String.format(TAG_FORMAT_SOURCE_URL, source.getUrl(), source.getName()));
            }
        } else {
            holder.binding.tvSource.setVisibility(View.GONE);
        }

        // The listener is replaced on each bind and captures this bind's summary, so a click opens
        // the key currently shown.
        holder.binding.layoutMore.tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Stats.doActionStatistics("dict_card", "baike");

                DictResultUrlHandler.handleWikiEntity(view.getContext(), summary.getKey());
            }
        });
    }

    //设置Html富文本
    private void setRichText(TextView textView, String html) {
        if (TextUtils.isEmpty(html)) {
            textView.setText("");
        } else {
            // The link span gets the view's default text color, white and the B1 color; a tapped
            // link opens in the web view activity.
            int textColor = textView.getTextColors().getDefaultColor();

            int backgroundColor = ContextCompat.getColor(textView.getContext(), R.color.B1);

            LinkClickSpan typeSpan = new LinkClickSpan(textColor, Color.WHITE,
                    backgroundColor, new LinkClickSpan.OnLinkClickListener() {
                @Override
                public void onClick(TextView textView, String url) {
                    DictDockerManager.startWebViewActivity(textView.getContext(), url);
                }
            });

            IStyleSpan styleSpan = new IStyleSpan() {
                @Override
                public CharacterStyle getStyleSpan() {
                    // Each call creates a new TextAppearanceSpan, so every q block gets its own
                    // span instance.
                    return new TextAppearanceSpan(textView.getContext(), R.style.TextAppearanceDictCite);
                }
            };

            RichText richText = new RichText.Builder()
                    .addLinkTypeSpan(typeSpan)
                    .addBlockTypeSpan(styleSpan, "q")
                    .build();

            //绑定到TextView
            richText.with(textView);

            //返回解析后的结果，设置
            textView.setText(richText.parse(html));
        }
    }

    static class ViewHolder extends DockerViewHolder {

        /**
         * Created from the item view in the constructor; every docker field access goes through
         * it.
         */
        LayoutDictBaikeBinding binding;

        ViewHolder(View itemView) {
            super(itemView);

            binding = DataBindingUtil.bind(itemView);
        }
    }

}
