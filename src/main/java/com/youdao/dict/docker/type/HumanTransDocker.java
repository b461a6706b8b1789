/*
 * Shows an entry card for human translation. Each bind records a show statistic and wires the
 * button to log a click and open the professional translation page with source
 * "query_result_card", the AUTO type name and an empty final argument.
 */
package com.youdao.dict.docker.type;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.dict.R;
import com.youdao.dict.activity.ProTranslateActivity;
import com.youdao.dict.databinding.LayoutDictHumanTransBinding;
import com.youdao.dict.docker.DockerViewHolder;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.webapp.WebFactory;

import org.json.JSONObject;

/**
 * @describe 人工翻译入口组件
 */
public class HumanTransDocker extends BaseDictDocker<HumanTransDocker.ViewHolder> {

    @Override
    public int viewType() {
        return 112;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_dict_human_trans, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull JSONObject data, int position) {

        // The show event fires on every bind, so rebinding the same holder counts it again.
        Stats.doShowStatistics("fanyiIndicator");

        holder.binding.tvHumanTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Stats.doActionStatistics("fanyiIndicator");

                WebFactory.startProTranslate(view.getContext(),
                        "query_result_card",
                        ProTranslateActivity.TranslateType.AUTO.typeName(), "");
            }
        });
    }

    static class ViewHolder extends DockerViewHolder {

        LayoutDictHumanTransBinding binding;

        ViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

}
