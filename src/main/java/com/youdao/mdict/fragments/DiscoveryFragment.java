package com.youdao.mdict.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.youdao.mdict.db.DiscoveryDataStore;
import com.youdao.mdict.models.DiscoveryData;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.widgets.DiscoveryItemView;

/**
 * The discovery tab of the main screen: one entry a service (forum, questions, courses, library,
 * ...), each with the counts and messages of the last refresh; an entry opens its URL.
 */
public class DiscoveryFragment extends Fragment implements DiscoveryDataStore.RefreshDataListener {
    private static final String[] TYPES = {
            DiscoveryDataStore.TYPE_FORUM, DiscoveryDataStore.TYPE_WENDA,
            DiscoveryDataStore.TYPE_XUETANG, DiscoveryDataStore.TYPE_LIBRARY,
            DiscoveryDataStore.TYPE_KOUYU, DiscoveryDataStore.TYPE_ACTIVITY,
            DiscoveryDataStore.TYPE_VOCABULARY, DiscoveryDataStore.TYPE_CREDIT,
            DiscoveryDataStore.TYPE_WORDBOOK};

    private final DiscoveryItemView[] mItems = new DiscoveryItemView[TYPES.length];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        ScrollView scrollView = new ScrollView(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);
        for (int i = 0; i < TYPES.length; i++) {
            final String type = TYPES[i];
            mItems[i] = new DiscoveryItemView(context, null);
            mItems[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscoveryData data = DiscoveryDataStore.getInstance().getItem(type);
                    if (data != null && !TextUtils.isEmpty(data.getUrl())) {
                        UrlUtils.openUrl(v.getContext(), data.getUrl(), "from_explore");
                    }
                }
            });
            list.addView(mItems[i]);
        }
        updateItems();
        return scrollView;
    }

    @Override
    public void onResume() {
        super.onResume();
        DiscoveryDataStore.getInstance().refreshData(this);
    }

    @Override
    public void onSuccess() {
        updateItems();
    }

    @Override
    public void onFailed() {
    }

    private void updateItems() {
        for (int i = 0; i < TYPES.length; i++) {
            DiscoveryData data = DiscoveryDataStore.getInstance().getItem(TYPES[i]);
            if (mItems[i] == null) {
                continue;
            }
            mItems[i].setVisibility(data == null ? View.GONE : View.VISIBLE);
            if (data != null) {
                mItems[i].setTitle(data.getName());
                mItems[i].updateView(data);
            }
        }
    }
}
