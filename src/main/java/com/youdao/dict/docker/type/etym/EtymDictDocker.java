/*
 * Shows the etymology card of a dictionary result. It takes the etym object from the card JSON,
 * parses it into a model and fills a list that EtymAdapter renders in a vertical RecyclerView.
 * onCreateViewHolder must run before binding, because it creates the adapter over that list. The
 * card lists at most one Chinese and one English entry, and a more row opens DictMoreActivity with
 * the full JSON. Binding with position -1 instead treats the given JSON as the etym object, lifts
 * both limits and the line limit, and skips JSON whose string hash matches the last bound one.
 */
package com.youdao.dict.docker.type.etym;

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
import com.youdao.dict.model.revision.DictEtymModel;
import com.youdao.dict.statistics.Stats;
import com.youdao.yjson.YJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EtymDictDocker extends BaseDictDocker<EtymDictDocker.ViewHolder> {

    /**
     * Read from the outer data on each rebind, then shown in the header and passed to the more
     * page.
     */
    private String mDictTitle;
    /**
     * Hash of the last bound etym JSON. It is reset to 0 when no etym object is present, so the
     * next real data rebinds.
     */
    private int mPreDataHashCode;

    /**
     * Per-language limits for the card. Position -1 raises both to Integer.MAX_VALUE, and nothing
     * here lowers them again.
     */
    private int mEtymZHCount = 1;
    private int mEtymENCount = 1;

    /**
     * Shared with the adapter by reference and refilled in bindViewHolder.
     */
    private List<EtymAdapter.DataModel> mData = new ArrayList<>();
    private EtymAdapter mAdapter;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_dict_card_common, parent, false));
        createRecyclerView(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull JSONObject data, int position) {
        JSONObject jsonObject;
        // Position -1 marks the full listing: the payload is already the etym object, the card
        // header is hidden, and every entry is shown with no line limit.
        if (position == -1) {
            mAdapter.showAll(true);
            holder.binding.layoutCardTitle.getRoot().setVisibility(View.GONE);
            mEtymZHCount = Integer.MAX_VALUE;
            mEtymENCount = Integer.MAX_VALUE;
            jsonObject = data;
        } else {
            mAdapter.showAll(false);
            jsonObject = data.optJSONObject("etym");
        }
        // A missing etym key hides the whole card.
        if (jsonObject == null) {
            holder.binding.getRoot().setVisibility(View.GONE);
            mPreDataHashCode = 0;
        } else {
            String json = jsonObject.toString();
            // Rebind only when the data has changed
            int hashCode = json.hashCode();
            if (hashCode == mPreDataHashCode) return;
            mPreDataHashCode = hashCode;
            // On the position -1 path, data is the etym object itself, so the title is read from
            // there.
            mDictTitle = data.optString("dict_card_title");
            bindViewHolder(holder, json);
        }
    }

    @Override
    public int viewType() {
        return 110;
    }

    @Override
    public void onDestroy() {
        // mAdapter exists only after onCreateViewHolder has run.
        mAdapter.clearCachedSpanned();
    }

    private void createRecyclerView(ViewHolder holder) {
        holder.binding.recyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
        mAdapter = new EtymAdapter(mData);
        holder.binding.recyclerView.setAdapter(mAdapter);
    }

    /**
     * Rebuilds mData from the JSON, Chinese entries first, then English, each cut at its limit,
     * while visible records whether either list was cut. With limits of 1 and 1, three Chinese and
     * one English entry give two rows, and the more row shows because 3 > 1.
     */
    private void bindViewHolder(@NonNull ViewHolder holder, final String jsonString) {
        mData.clear();
        final DictEtymModel model = YJson.getObj(jsonString, DictEtymModel.class);
        // mData is cleared before this check, and notifying here keeps the adapter from showing
        // the previous word's entries.
        if (model == null || model.getEtyms() == null) {
            holder.binding.getRoot().setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
            return;
        }
        holder.binding.getRoot().setVisibility(View.VISIBLE);
        holder.binding.layoutCardTitle.tvTitle.setText(mDictTitle);

        boolean visible = false;

        int size = model.getEtyms().getZh().size();
        if (size > mEtymZHCount) {
            visible = true;
        }

        for (int i = 0; i < size && i < mEtymZHCount; i++) {
            EtymAdapter.DataModel dm = new EtymAdapter.DataModel();
            dm.setEtym(model.getEtyms().getZh().get(i));
            dm.setZh(true);
            mData.add(dm);
        }

        size = model.getEtyms().getEn().size();
        // Once the Chinese list has set visible, it stays true.
        if (!visible && size > mEtymENCount) {
            visible = true;
        }

        for (int i = 0; i < size && i < mEtymENCount; i++) {
            EtymAdapter.DataModel dm = new EtymAdapter.DataModel();
            dm.setEtym(model.getEtyms().getEn().get(i));
            dm.setZh(false);
            mData.add(dm);
        }
        mAdapter.notifyDataSetChanged();

        // The more row appears only when an entry was left out. It passes the complete JSON string
        // so the next page can list everything.
        holder.binding.layoutMore.getRoot().setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            holder.binding.layoutMore.tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Stats.doActionStatistics("dict_card", "etym");
                    DictMoreActivity.startActivity(v.getContext(), mDictTitle, viewType(), jsonString);
                }
            });
        }

        // Leaves less space under the list when the more row sits below it: 8 dp instead of 24 dp.
        if (holder.binding.recyclerView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) holder.binding.recyclerView.getLayoutParams()).bottomMargin = visible ?
                    DeviceUtils.dp2px(holder.itemView.getContext(), 8) :
                    DeviceUtils.dp2px(holder.itemView.getContext(), 24);
        }
    }

    /**
     * Binds the common card layout, which holds the header, the recycler and the more row.
     */
    static class ViewHolder extends DockerViewHolder {

        LayoutDictCardCommonBinding binding;

        ViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }
}
