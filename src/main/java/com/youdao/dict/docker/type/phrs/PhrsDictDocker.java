/*
 * Shows the phrase card of a dictionary result. It takes the phrs object from the card JSON,
 * parses it into a model and copies up to three phrases into a list that PhrsAdapter renders in a
 * vertical RecyclerView. onCreateViewHolder must come first, because it creates the adapter over
 * that list. When phrases are left out, a more row opens DictMoreActivity with the full JSON.
 * Binding with position -1 treats the given JSON as the phrs object and removes the limit, while
 * JSON whose string hash matches the last bound one is skipped.
 */
package com.youdao.dict.docker.type.phrs;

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
import com.youdao.dict.model.revision.DictPhrsModel;
import com.youdao.dict.statistics.Stats;
import com.youdao.yjson.YJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PhrsDictDocker extends BaseDictDocker<PhrsDictDocker.ViewHolder> {

    /**
     * Read from the outer data on each rebind, then shown in the header and passed to the more
     * page.
     */
    private String mDictTitle;
    /**
     * Hash of the last bound phrs JSON, set back to 0 when the key is missing so later data
     * rebinds.
     */
    private int mPreDataHashCode;
    /**
     * The card shows up to three phrases. Position -1 sets this to Integer.MAX_VALUE, and it stays
     * there for this docker.
     */
    private int mPhrsCount = 3;

    private List<DictPhrsModel.Phrase> mData = new ArrayList<>();
    private PhrsAdapter mAdapter;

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
        // Position -1 marks the full listing: the payload is already the phrs object and the card
        // header is hidden.
        if (position == -1) {
            holder.binding.layoutCardTitle.getRoot().setVisibility(View.GONE);
            mPhrsCount = Integer.MAX_VALUE;
            jsonObject = data;
        } else {
            jsonObject = data.optJSONObject("phrs");
        }
        if (jsonObject == null) {
            holder.binding.getRoot().setVisibility(View.GONE);
            mPreDataHashCode = 0;
        } else {
            String json = jsonObject.toString();
            // Rebind only when the data has changed
            int hashCode = json.hashCode();
            if (hashCode == mPreDataHashCode) return;
            mPreDataHashCode = hashCode;
            mDictTitle = data.optString("dict_card_title");
            bindViewHolder(holder, json);
        }
    }

    @Override
    public int viewType() {
        // Also handed to DictMoreActivity from the more row.
        return 109;
    }

    @Override
    public void onDestroy() {
        // mAdapter exists only after onCreateViewHolder has run.
        mAdapter.clearCachedSpanned();
    }

    private void createRecyclerView(ViewHolder holder) {
        holder.binding.recyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
        mAdapter = new PhrsAdapter(mData);
        holder.binding.recyclerView.setAdapter(mAdapter);
    }

    private void bindViewHolder(@NonNull ViewHolder holder, final String jsonString) {
        mData.clear();

        final DictPhrsModel model = YJson.getObj(jsonString, DictPhrsModel.class);
        // An empty phrase list hides the card, and notifying first drops any rows left from the
        // previous word.
        if (model == null || model.getPhrases().size() == 0) {
            mAdapter.notifyDataSetChanged();
            holder.binding.getRoot().setVisibility(View.GONE);
            return;
        }
        holder.binding.getRoot().setVisibility(View.VISIBLE);
        holder.binding.layoutCardTitle.tvTitle.setText(mDictTitle);

        // With the default limit of 3, five phrases add the first three and show the more row
        // because 5 > 3. Exactly three phrases are all added and the row stays hidden.
        int size = model.getPhrases().size();
        for (int i = 0; i < size && i < mPhrsCount; i++) {
            mData.add(model.getPhrases().get(i));
        }

        mAdapter.notifyDataSetChanged();
        boolean visible = size > mPhrsCount;
        holder.binding.layoutMore.getRoot().setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            holder.binding.layoutMore.tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the tap, then opens the full list using the unfiltered JSON string.
                    Stats.doActionStatistics("dict_card", "phrs");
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
