package com.youdao.qanda.widget.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.youdao.qanda.ui.adapter.LoadMoreAdapter;

public class RecyclerViewHelper {
    private RecyclerViewHelper() {

    }

    /**
     * Calls the listener when the list is scrolled down to its last row.
     */
    public static void loadMore(RecyclerView recyclerView, final LoadMoreAdapter.LoadMoreListener listener) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy <= 0 || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                    listener.loadMore();
                }
            }
        });
    }
}
