/*
 * Shows a hint card whose button logs a "dict_offline" action and opens the offline dictionary
 * download list. Binding ignores the JSON data and position, so every instance looks the same.
 */
package com.youdao.dict.docker.type;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.dict.R;
import com.youdao.dict.activity.OfflineDictDownloadManageListActivity;
import com.youdao.dict.databinding.LayoutDictOfflineHintBinding;
import com.youdao.dict.docker.DockerViewHolder;
import com.youdao.dict.statistics.Stats;

import org.json.JSONObject;

/**
 * @describe 提示用户下载离线词典
 */
public class OfflineHintDocker extends BaseDictDocker<OfflineHintDocker.ViewHolder> {

    @Override
    public int viewType() {
        return 114;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_dict_offline_hint, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull JSONObject data, int position) {
        // The listener is set on each bind and simply replaces the previous one on a recycled
        // holder.
        holder.binding.tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Stats.doActionStatistics("dict_offline");

                OfflineDictDownloadManageListActivity.startActivity(view.getContext());
            }
        });
    }

    static class ViewHolder extends DockerViewHolder {

        LayoutDictOfflineHintBinding binding;

        ViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }
}
