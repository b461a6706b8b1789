/*
 * Renders the user-contributed definition card from the "ugc" object of the card JSON, rebinding
 * only when that object's string hash changes. When the parsed DictUGCModel reports success and
 * has data, its content is shown with a "more" link. Otherwise a fixed placeholder text is shown
 * with contribute and help links. Each link opens a web page built by formatting the current input
 * into one of the URL templates.
 */
package com.youdao.dict.docker.type;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.common.FontUtils;
import com.youdao.dict.R;
import com.youdao.dict.databinding.LayoutDictUgcBinding;
import com.youdao.dict.docker.DictDockerManager;
import com.youdao.dict.docker.DockerViewHolder;
import com.youdao.dict.model.revision.DictUGCModel;
import com.youdao.dict.statistics.Stats;
import com.youdao.yjson.YJson;

import org.json.JSONObject;

/**
 * description:Card for displaying UGC interpretation.
 */
public class UGCDictDocker extends BaseDictDocker<UGCDictDocker.ViewHolder> {

    /**
     * Each template takes the input word at %s: the word page, the help page and the add page.
     */
    public static final String URL_UGC_WORD = "http://app.example/dict/ugc/ugc-activity.html#/word/%s";
    public static final String URL_UGC_WORD_HELP = "http://app.example/dict/ugc/ugc-activity.html#/help/%s";
    public static final String URL_UGC_WORD_ADD = "http://app.example/dict/ugc/ugc-activity.html?vendor=ydresult#/add/word/%s";

    private String mDictTitle;
    /**
     * String hash of the last bound "ugc" JSON; 0 makes the next non-null data bind.
     */
    private int mPreDataHashCode;
    private String mInput;

    @Override
    public int viewType() {
        return 105;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_dict_ugc, parent, false));
        // The typeface is set once per holder rather than on every bind.
        viewHolder.binding.tvContent.setTypeface(FontUtils.createHelveticaNeueLt());
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull JSONObject dataJSON, int position) {
        JSONObject jsonObject = dataJSON.optJSONObject("ugc");
        // Missing "ugc" hides the card and resets the hash so the next data with it is always
        // bound.
        if (jsonObject == null) {
            holder.itemView.setVisibility(View.GONE);
            mPreDataHashCode = 0;
            return;
        }
        // Read before the hash check, because the click listeners read mInput when clicked, so
        // they use the latest input even when the views are not rebuilt.
        mInput = dataJSON.optString("input");
        String dataStr = jsonObject.toString();
        int hashCode = dataStr.hashCode();
        if (hashCode != mPreDataHashCode) {
            mPreDataHashCode = hashCode;
            mDictTitle = dataJSON.optString("dict_card_title");
            bindViewHolder(holder, dataStr);
        }
    }

    private void bindViewHolder(ViewHolder holder, String dataStr) {
        // The card and title are shown before parsing, so a null model, a failure flag or missing
        // data still shows the card through the else branch.
        holder.itemView.setVisibility(View.VISIBLE);
        holder.binding.layoutCardTitle.tvTitle.setText(mDictTitle);
        DictUGCModel dictUGCModel = YJson.getObj(dataStr, DictUGCModel.class);
        if (dictUGCModel != null && dictUGCModel.getSuccess() && dictUGCModel.getData() != null) {
            // Each branch hides the other branch's views, since the holder may still show them
            // from an earlier bind.
            holder.binding.tvContribution.setVisibility(View.GONE);
            holder.binding.tvHelp.setVisibility(View.GONE);
            holder.binding.layoutMore.getRoot().setVisibility(View.VISIBLE);
            holder.binding.tvContent.setText(dictUGCModel.getData().getContent());
            holder.binding.layoutMore.tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the "more" link records a statistic; the other two links do not.
                    Stats.doActionStatistics("dict_card", "ugc");
                    DictDockerManager.startWebViewActivity(v.getContext(), String.format(URL_UGC_WORD, mInput));
                }
            });
        } else {
            holder.binding.tvContribution.setVisibility(View.VISIBLE);
            holder.binding.tvHelp.setVisibility(View.VISIBLE);
            holder.binding.layoutMore.getRoot().setVisibility(View.GONE);
            // Fixed placeholder text shown when no definition is available.
            holder.binding.tvContent.setText("暂无用户贡献释义");
            holder.binding.tvContribution.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DictDockerManager.startWebViewActivity(v.getContext(), String.format(URL_UGC_WORD_ADD, mInput));
                }
            });
            holder.binding.tvHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DictDockerManager.startWebViewActivity(v.getContext(), String.format(URL_UGC_WORD_HELP, mInput));
                }
            });
        }
    }

    static class ViewHolder extends DockerViewHolder {

        LayoutDictUgcBinding binding;

        ViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }
}
