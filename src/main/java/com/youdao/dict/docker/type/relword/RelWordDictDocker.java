/*
 * A dictionary card that shows related words grouped by part of speech. onCreateViewHolder must
 * run first because it creates mAdapter around mRelWordsData, the list shared with RelWordAdapter.
 * onBindViewHolder picks the "rel_word" object, or the whole JSON when position is -1. It skips
 * rebinding when the JSON string's hash is unchanged; otherwise bindViewHolder parses it with
 * YJson and flattens it into rows, keeping at most mPosCount words per part of speech. If any
 * group was cut, a more link opens DictMoreActivity with the same JSON and view type.
 */
package com.youdao.dict.docker.type.relword;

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
import com.youdao.dict.model.revision.DictRelWordModel;
import com.youdao.dict.statistics.Stats;
import com.youdao.yjson.YJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RelWordDictDocker extends BaseDictDocker<RelWordDictDocker.ViewHolder> {

    /**
     * Word cap per part of speech: 2 by default, and Integer.MAX_VALUE once a bind with position
     * -1 happens; nothing sets it back.
     */
    private int mPosCount = 2;
    private String mDictTitle;

    /**
     * Hash of the last bound JSON string, used to skip redundant rebinds; it is reset to 0 when
     * the section is missing.
     */
    private int mPreDataHashCode;
    private RelWordAdapter mAdapter;
    /**
     * The same list instance the adapter reads; bindViewHolder clears and refills it in place.
     */
    private List<RelWordAdapter.DataModel> mRelWordsData;

    public RelWordDictDocker() {
        super();
        mRelWordsData = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_dict_card_common, parent, false));
        createRecyclerView(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull JSONObject data, int position) {
        JSONObject dockerJson = data;
        // Position -1 treats the given object itself as the related-word data, hides the card
        // title and lifts the per-group cap.
        if (position == -1) {
            holder.binding.layoutCardTitle.getRoot().setVisibility(View.GONE);
            mPosCount = Integer.MAX_VALUE;
        } else {
            dockerJson = data.optJSONObject("rel_word");
        }
        if (dockerJson == null) {
            // Hiding the card and resetting the hash makes sure the next non-null data is bound
            // again.
            holder.binding.getRoot().setVisibility(View.GONE);
            mPreDataHashCode = 0;
            return;
        }
        final String json = dockerJson.toString();
        final int curDataHashCode = json.hashCode();
        // We modify binding status when and only when data has change
        if (curDataHashCode != mPreDataHashCode) {
            mPreDataHashCode = curDataHashCode;
            // The title comes from the outer data, not from the "rel_word" object.
            mDictTitle = data.optString("dict_card_title");
            bindViewHolder(holder, json);
        }
    }

    @Override
    public int viewType() {
        // This value is also passed to DictMoreActivity so the next screen knows the card type.
        return 108;
    }

    @Override
    public void onDestroy() {
        // Drops the adapter's parsed-text cache.
        mAdapter.clearCachedSpanned();
    }

    private void createRecyclerView(ViewHolder holder) {
        holder.binding.recyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
        mAdapter = new RelWordAdapter(mRelWordsData);
        holder.binding.recyclerView.setAdapter(mAdapter);
    }

    private void bindViewHolder(ViewHolder holder, final String json) {
        // Cleared before parsing, so the empty branch still notifies the adapter with no rows.
        mRelWordsData.clear();

        DictRelWordModel model = YJson.getObj(json, DictRelWordModel.class);
        if (model == null || model.getRels().size() == 0) {
            holder.binding.getRoot().setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        } else {
            holder.binding.getRoot().setVisibility(View.VISIBLE);
            holder.binding.layoutCardTitle.tvTitle.setText(mDictTitle);
            // Becomes true once any group has more words than mPosCount, and stays true for later
            // groups.
            boolean more = false;
            for (DictRelWordModel.Rel r : model.getRels()) {
                DictRelWordModel.Rel_ content = r.getRel();
                if (content != null) {
                    // The first word of a group goes into this model, which carries pos; later
                    // words get fresh models without pos. For example, pos "n." with words a, b, c
                    // and a cap of 2 gives rows (n., a) and (no pos, b), and more becomes true
                    // because 3 > 2. A group with no words adds no row.
                    RelWordAdapter.DataModel data = new RelWordAdapter.DataModel();
                    data.setPos(content.getPos());

                    final int size = content.getWords().size();
                    if (!more) {
                        more = size > mPosCount;
                    }
                    for (int i = 0; i < size; i++) {
                        if (i >= mPosCount) {
                            break;
                        }
                        DictRelWordModel.Word word = content.getWords().get(i);
                        if (i > 0) {
                            data = new RelWordAdapter.DataModel();
                        }
                        data.setWord(word.getWord());
                        data.setTran(word.getTran());
                        mRelWordsData.add(data);
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
            holder.binding.layoutMore.getRoot().setVisibility(more ? View.VISIBLE : View.GONE);
            if (more) {
                // The listener keeps this bind's json, so the more screen receives exactly the
                // data shown here.
                holder.binding.layoutMore.tvMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Stats.doActionStatistics("dict_card", "rel_word");
                        DictMoreActivity.startActivity(v.getContext(), mDictTitle, viewType(), json);
                    }
                });
            }
            // The bottom gap is 8dp when the more link follows the list, and 24dp otherwise.
            if (holder.binding.recyclerView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) holder.binding.recyclerView.getLayoutParams()).bottomMargin =
                        more ? DeviceUtils.dp2px(holder.itemView.getContext(), 8) : DeviceUtils.dp2px(holder.itemView.getContext(), 24);
            }
        }
    }

    static class ViewHolder extends DockerViewHolder {
        LayoutDictCardCommonBinding binding;

        ViewHolder(View itemView) {
            super(itemView);
            // Binds the inflated common card layout to its generated binding.
            binding = DataBindingUtil.bind(itemView);
        }
    }
}
