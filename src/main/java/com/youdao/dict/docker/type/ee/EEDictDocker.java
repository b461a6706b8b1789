/*
 * Renders the English-English definition card. It reads the ee JSON from the bound object, parses
 * it into DictEEModel, and flattens each part of speech into a heading row plus a capped number of
 * sense rows, placed in the list it shares with EEAdapter. Rebinding is skipped while the hash of
 * the JSON string stays the same. When senses are cut off, a more link opens DictMoreActivity with
 * the same JSON; a bind at position -1 shows every sense and hides the card title.
 */
package com.youdao.dict.docker.type.ee;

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
import com.youdao.dict.model.revision.DictEEModel;
import com.youdao.dict.statistics.Stats;
import com.youdao.yjson.YJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 英英词典，折叠时：
 * 词性超过两个，每个词性显示一个释义
 * 否则每个词性显示两个释义
 */
public class EEDictDocker extends BaseDictDocker<EEDictDocker.ViewHolder> {

    private static final int POS_MIN_COUNT = 2;
    private static final int POS_TRANS_MAX_COUNT = 2;
    private static final int POS_TRANS_MIN_COUNT = 1;

    private String mDictTitle;
    /**
     * Hash of the last bound ee JSON string, with 0 meaning nothing is bound; an equal hash skips
     * bindViewHolder.
     */
    private int mPreDataHashCode;
    private EEAdapter mAdapter;
    /**
     * The same list instance the adapter reads; only bindViewHolder changes it.
     */
    private List<EEAdapter.DataModel> mData;
    /**
     * Once a position -1 bind sets it, nothing resets it, so this docker stays unfolded from then
     * on.
     */
    private boolean mShowAll = false;

    public EEDictDocker() {
        mData = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_dict_card_common, parent, false);
        ViewHolder holder = new ViewHolder(view);
        createRecyclerView(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull JSONObject data, int position) {
        JSONObject item = data;
        // Position -1 means data is itself the ee object, shown unfolded without the card title;
        // otherwise the ee object sits under the "ee" key.
        if (position == -1) {
            holder.binding.layoutCardTitle.getRoot().setVisibility(View.GONE);
            mShowAll = true;
        } else {
            item = data.optJSONObject("ee");
        }
        if (item == null) {
            holder.itemView.setVisibility(View.GONE);
            // Reset so that data arriving after an empty bind is rebound, even if it matches the
            // earlier data.
            mPreDataHashCode = 0;
        } else {
            String jsonStr = item.toString();
            int hashCode = jsonStr.hashCode();
            if (hashCode != mPreDataHashCode) {
                mPreDataHashCode = hashCode;
                // The title is read from the outer data, which at position -1 is the ee object
                // itself.
                mDictTitle = data.optString("dict_card_title");
                bindViewHolder(holder, jsonStr);
            }
        }
    }

    @Override
    public int viewType() {
        return 106;
    }

    @Override
    public void onDestroy() {
        // Frees the adapter's parsed-span caches; mAdapter exists only after onCreateViewHolder
        // has run.
        mAdapter.clearCachedSpanned();
    }

    private void createRecyclerView(ViewHolder holder) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(holder.itemView.getContext());
        holder.binding.recyclerView.setLayoutManager(layoutManager);

        // The adapter receives mData itself, so the clear and add calls in bindViewHolder are what
        // it shows after notifyDataSetChanged.
        mAdapter = new EEAdapter(mData);
        holder.binding.recyclerView.setAdapter(mAdapter);
    }

    private void bindViewHolder(ViewHolder holder, final String json) {
        // Cleared first so that a failed parse also leaves the list empty before the notify below.
        mData.clear();

        DictEEModel ee = YJson.getObj(json, DictEEModel.class);
        if (ee == null || ee.getWord() == null) {
            holder.itemView.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        } else {
            holder.itemView.setVisibility(View.VISIBLE);

            // title
            holder.binding.layoutCardTitle.tvTitle.setText(mDictTitle);

            // With three parts of speech, each shows 1 sense; with two, each shows 2. In unfolded
            // mode the cap is Integer.MAX_VALUE, so no size exceeds it and canMore stays false.
            boolean canMore = false;
            // translations per pos, Integer.MAX_VALUE : unlimited
            int posTransCount = mShowAll ? Integer.MAX_VALUE : ee.getWord().getTrs().size() > POS_MIN_COUNT ?
                    POS_TRANS_MIN_COUNT : POS_TRANS_MAX_COUNT;
            for (DictEEModel.Tr pos : ee.getWord().getTrs()) {
                EEAdapter.DataModel dataModel1 = new EEAdapter.DataModel();
                dataModel1.setViewType(EEAdapter.VIEW_TYPE_TITLE);
                dataModel1.setTitle(pos.getPos());
                mData.add(dataModel1);

                int size = pos.getTr().size();
                // Once any part of speech has more senses than the cap, canMore stays true: with a
                // cap of 2 and sizes 1 then 3, it turns true on the second.
                if (!canMore) {
                    // can more, any pos has more, not only one pos
                    canMore = size > posTransCount;
                }
                for (int i = 0; i < size && i < posTransCount; i++) {
                    EEAdapter.DataModel dataModel2 = new EEAdapter.DataModel();
                    dataModel2.setViewType(EEAdapter.VIEW_TYPE_CONTENT);
                    dataModel2.setContent(pos.getTr().get(i));
                    // Numbering restarts at 1 under each heading.
                    dataModel2.setContentOrder(i + 1);
                    mData.add(dataModel2);
                }
            }
            mAdapter.notifyDataSetChanged();

            // The recycler's bottom margin set below is 8dp when this more row shows and 24dp when
            // it is hidden.
            holder.binding.layoutMore.getRoot().setVisibility(canMore ? View.VISIBLE : View.GONE);
            if (canMore) {
                // The listener captures this bind's json, so the more page receives the whole ee
                // JSON rather than the capped rows, together with the title and viewType().
                holder.binding.layoutMore.tvMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Stats.doActionStatistics("dict_card", "ee");
                        DictMoreActivity.startActivity(v.getContext(), mDictTitle, viewType(), json);
                    }
                });
            }

            // margin
            if (holder.binding.recyclerView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) holder.binding.recyclerView.getLayoutParams()).bottomMargin = canMore ?
                        DeviceUtils.dp2px(holder.itemView.getContext(), 8) : DeviceUtils.dp2px(holder.itemView.getContext(), 24);
            }
        }
    }

    static class ViewHolder extends DockerViewHolder {
        LayoutDictCardCommonBinding binding;

        ViewHolder(View itemView) {
            super(itemView);
            // Binds the common card layout once per inflated view; the binding gives access to the
            // title, list and more sub-layouts.
            binding = DataBindingUtil.bind(itemView);
        }
    }

}
