/*
 * Shows a tab model's detail entries in a list and sends a show statistic for each card as it
 * scrolls into view. updateData stores the model and refreshes the adapter once the view exists.
 * initViews runs the same refresh, so a model given before the view was created is applied then.
 * Two sets of visible positions are compared on each scroll callback, so a card is reported only
 * when it newly appears.
 */
package com.youdao.dict.fragment.revision;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;

import com.youdao.common.DeviceUtils;
import com.youdao.dict.R;
import com.youdao.dict.databinding.FragmentDictDetailBinding;
import com.youdao.dict.docker.RecyclerViewDictAdapter;
import com.youdao.dict.model.revision.DictTabModel;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.revision.LinearSpaceItemDecoration;
import com.youdao.dict.widget.revision.SmoothToStartLinearLayoutManager;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DictDetailFragment extends BaseDictFragment<FragmentDictDetailBinding, DictTabModel> {

    private LinearLayoutManager mLayoutManager;
    private RecyclerViewDictAdapter mDictAdapter;
    private DictTabModel mDictTabModel;

    /**
     * Holds the positions visible at the previous logShowCards pass. A position is reported only
     * when it is in the current range and not in this set.
     */
    private Set<Integer> mPreLogItems = new HashSet<>();
    /**
     * Working set for the current pass, copied into mPreLogItems when the pass ends.
     */
    private Set<Integer> mCurrentLogItems = new HashSet<>();

    public static DictDetailFragment newInstance() {
        return new DictDetailFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dict_detail;
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        initViews();
    }

    @Override
    protected void setListeners() {
        mBinding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                logShowCards();
            }
        });
    }

    @Override
    public void updateData(DictTabModel tabModel) {
        mDictTabModel = tabModel;
        updateViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mDictAdapter is created in initViews, which initControls calls, so it exists whenever
        // the view was built.
        mDictAdapter.onDestroy();
    }

    private void initViews() {
        int itemSpace = DeviceUtils.dp2px(getContext(), 8.0F);
        int edgePadding = DeviceUtils.dp2px(getContext(), 12.0F);
        mBinding.recyclerView.addItemDecoration(new LinearSpaceItemDecoration(itemSpace, edgePadding));

        mLayoutManager = new SmoothToStartLinearLayoutManager(getContext());
        mBinding.recyclerView.setLayoutManager(mLayoutManager);
        // Keeps up to five off-screen item views ready for reuse without rebinding.
        mBinding.recyclerView.setItemViewCacheSize(5);
        mBinding.recyclerView.setDrawingCacheEnabled(true);
        mBinding.recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        mDictAdapter = new RecyclerViewDictAdapter();
        mBinding.recyclerView.setAdapter(mDictAdapter);
        // Applies a model that reached updateData before the view existed.
        updateViews();
    }

    private void updateViews() {
        // Both sets are emptied on every refresh, so after new data each visible card is reported
        // again.
        mPreLogItems.clear();
        mCurrentLogItems.clear();
        if (!mViewCreated || mDictTabModel == null) {
            return;
        }

        mDictAdapter.setData(mDictTabModel.getDetailDict());
        logShowCards();
    }

    private void logShowCards() {
        mCurrentLogItems.clear();
        // Walks the inclusive range of visible adapter positions. For example, if the previous set
        // is {2,3,4} and 3..6 is now visible, only 5 and 6 are reported.
        for (int index = mLayoutManager.findFirstVisibleItemPosition(); index <= mLayoutManager.findLastVisibleItemPosition(); index++) {
            mCurrentLogItems.add(index);
            if (!mPreLogItems.contains(index)) {
                logShowCards(index);
            }
        }
        // Replacing the previous set with the current one means a card that scrolls away and back
        // is reported again.
        mPreLogItems.clear();
        mPreLogItems.addAll(mCurrentLogItems);
    }

    /**
     * Each detail entry is a Pair whose second value is the card's JSON, and only the first id in
     * dict_card_ids is reported. Any exception, such as a wrong type or a missing entry, is
     * swallowed, so logging adds no error path to scrolling.
     */
    private void logShowCards(int itemPosition) {
        try {
            JSONObject itemJson = (JSONObject) ((Pair) mDictTabModel.getDetailDict().get(itemPosition)).second;
            JSONArray cardArray = itemJson.optJSONArray("dict_card_ids");
            if (cardArray == null || cardArray.length() <= 0) {
                return;
            }
            String cardId = cardArray.optString(0);
            // All sentence cards are reported as the classic sentence card
            if (cardId.equals("blng_sents_part") || cardId.equals("auth_sents_part") || cardId.equals("media_sents_part")) {
                cardId = "classic_sents_part";
            }
            Stats.doShowStatistics("dict_card", null, cardId);
        } catch (Exception ignore) {
        }
    }
}
