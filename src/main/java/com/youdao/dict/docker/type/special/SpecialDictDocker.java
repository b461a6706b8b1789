/*
 * Builds a dictionary card from a JSON section and shows it as rows in a RecyclerView.
 * onCreateViewHolder inflates the card and attaches a SpecialAdapter backed by the shared mData
 * list. onBindViewHolder picks the section JSON and rebuilds only when that JSON's string hash
 * changes. bindViewHolder parses the JSON into DictSpecialModel and flattens it into a title row
 * per entry, up to mMajorContentCount content rows under each entry, and a final source row. When
 * the limits cut anything off, a "more" button opens DictMoreActivity with the full JSON. mAdapter
 * is created only in onCreateViewHolder, so it must run before binding or onDestroy.
 */
package com.youdao.dict.docker.type.special;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.common.DeviceUtils;
import com.youdao.dict.R;
import com.youdao.dict.activity.revision.DictMoreActivity;
import com.youdao.dict.databinding.LayoutDictCardCommonBinding;
import com.youdao.dict.docker.DockerViewHolder;
import com.youdao.dict.docker.type.BaseDictDocker;
import com.youdao.dict.model.revision.DictSpecialModel;
import com.youdao.dict.statistics.Stats;
import com.youdao.yjson.YJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SpecialDictDocker extends BaseDictDocker<SpecialDictDocker.ViewHolder> {
    /**
     * Filled with the summary text, source URL and site name, giving "text: <a
     * href='url'>site</a>".
     */
    private static final String TAG_FORMAT_SOURCE = "%s: <a href='%s'>%s</a>";
    private SpecialAdapter mAdapter;

    private String mDictTitle;
    /**
     * Hash of the last JSON string that was bound. 0 means nothing is bound, so the next bind
     * always rebuilds.
     */
    private int mPreDataHashCode;
    // 最多展示的词条数
    private int mMajorCount = 3;
    // 每个词条下最多展示的释义数
    private int mMajorContentCount = 1;
    /**
     * The adapter holds this same list instance, so every rebuild clears and refills it in place
     * and then calls notifyDataSetChanged.
     */
    private List<SpecialAdapter.DataModel> mData = new ArrayList<>();

    @NonNull
    @Override
    public SpecialDictDocker.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        SpecialDictDocker.ViewHolder holder = new SpecialDictDocker.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_dict_card_common, parent, false));
        createRecyclerView(holder);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SpecialDictDocker.ViewHolder holder, @NonNull JSONObject data, int position) {
        JSONObject specialJsonObj;
        // Position -1 hides the title, treats data itself as the section, and lifts both limits so
        // every entry and every content row shows. The limits are not set back, so later binds on
        // this instance also show everything.
        if (position == -1) {
            holder.binding.layoutCardTitle.getRoot().setVisibility(View.GONE);
            mMajorCount = mMajorContentCount = Integer.MAX_VALUE;
            specialJsonObj = data;
        } else {
            specialJsonObj = data.optJSONObject("special");
        }
        // Resetting the hash makes the same data rebuild if it arrives again after a missing
        // section.
        if (specialJsonObj == null) {
            holder.binding.getRoot().setVisibility(View.GONE);
            mPreDataHashCode = 0;
            return;
        }
        String jsonString = specialJsonObj.toString();
        int hashCode = jsonString.hashCode();
        // The title is read only on a change, together with the rebuild.
        if (hashCode != mPreDataHashCode) {
            mPreDataHashCode = hashCode;
            mDictTitle = data.optString("dict_card_title");
            bindViewHolder(holder, jsonString);
        }
    }

    @Override
    public int viewType() {
        return 104;
    }

    @Override
    public void onDestroy() {
        // Needs mAdapter, which exists only after onCreateViewHolder.
        mAdapter.clearCachedSpanned();
    }

    static class ViewHolder extends DockerViewHolder {
        LayoutDictCardCommonBinding binding;

        ViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

    private void createRecyclerView(SpecialDictDocker.ViewHolder holder) {
        holder.binding.recyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
        // The adapter shares mData, so refills show up after a notify.
        mAdapter = new SpecialAdapter(mData);
        holder.binding.recyclerView.setAdapter(mAdapter);
    }

    private void bindViewHolder(SpecialDictDocker.ViewHolder holder, String jsonString) {
        mData.clear();
        DictSpecialModel model = YJson.getObj(jsonString, DictSpecialModel.class);
        // Rows are cleared and notified before hiding, so no old rows remain.
        if (model == null || model.getEntries().size() == 0) {
            holder.binding.getRoot().setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
            return;
        }

        holder.binding.getRoot().setVisibility(View.VISIBLE);
        holder.binding.layoutCardTitle.tvTitle.setText(mDictTitle);
        // 表示展示条数是否大于默认值，如果大于则限制展示条数，并且显示"查看全部"按钮
        int majorCount = model.getEntries().size();
        // 大于默认展示条数的话，显示查看更多按钮
        boolean showMoreBtn = majorCount > mMajorCount;
        // 用于展示结果条目计数
        int majorEntryCount = 0;
        // Example: with 5 entries and a limit of 3, i runs 0 to 2, and showMoreBtn is already
        // true. A null entry still uses up a slot, so fewer than 3 title rows can appear.
        for (int i = 0; i < majorCount && i < mMajorCount; i++) {
            DictSpecialModel.Entry_ entry = model.getEntries().get(i).getEntry();
            if (null == entry) {
                continue;
            }
            // 记录有效结果条数
            ++majorEntryCount;
            // 添加主词条
            SpecialAdapter.DataModel majorData = new SpecialAdapter.DataModel();
            majorData.setViewType(100);
            majorData.setTitle(entry.getMajor());
            // The order is the 1-based count of non-null entries shown, and that entry's content
            // rows reuse it.
            majorData.setOrder(majorEntryCount);
            mData.add(majorData);

            // majorContentCount表示词条下释义总数
            int majorContentCount = entry.getTrs().size();
            // Once true it stays true. Example: an entry with 2 content items against a limit of 1
            // sets it.
            if (!showMoreBtn) {
                showMoreBtn = majorContentCount > mMajorContentCount;
            }
            // 添加词条下的释义文字
            for (int j = 0; j < majorContentCount && j < mMajorContentCount; j++) {
                SpecialAdapter.DataModel majorContentData = new SpecialAdapter.DataModel();
                majorContentData.setViewType(101);
                majorContentData.setContent(entry.getTrs().get(j).getTr());
                majorContentData.setOrder(majorEntryCount);
                mData.add(majorContentData);
            }
        }
        // 添加词条来源信息
        SpecialAdapter.DataModel majorSource = new SpecialAdapter.DataModel();
        majorSource.setViewType(102);
        // The source row is always added last, after all entry rows.
        majorSource.setSource(String.format(TAG_FORMAT_SOURCE,
                model.getSummary().getText(),
                model.getSummary().getSources().getSource().getUrl(),
                model.getSummary().getSources().getSource().getSite()));
        mData.add(majorSource);

        mAdapter.notifyDataSetChanged();
        // 显示查看更多按钮
        holder.binding.layoutMore.getRoot().setVisibility(showMoreBtn ? View.VISIBLE : View.GONE);
        if (showMoreBtn) {
            holder.binding.layoutMore.tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Stats.doActionStatistics("dict_card", "special");
                    // Passes the full section JSON so the next screen can show what was cut off
                    // here.
                    DictMoreActivity.startActivity(v.getContext(), mDictTitle, viewType(), jsonString);
                }
            });
        }
        // The bottom margin is 8dp above the "more" button and 24dp without it.
        if (holder.binding.recyclerView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) holder.binding.recyclerView.getLayoutParams()).bottomMargin =
                    showMoreBtn ? DeviceUtils.dp2px(holder.itemView.getContext(), 8) : DeviceUtils.dp2px(holder.itemView.getContext(), 24);
        }
    }
}
