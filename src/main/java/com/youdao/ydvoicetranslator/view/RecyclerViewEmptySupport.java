package com.youdao.ydvoicetranslator.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that tells its listener whether its adapter is empty each time the adapter's
 * data change.
 */
public class RecyclerViewEmptySupport extends RecyclerView {

    public interface EmptyListener {
        void onEmpty(boolean isEmpty);
    }

    private EmptyListener mEmptyListener;

    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public RecyclerViewEmptySupport(Context context) {
        super(context);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmptyListener(EmptyListener listener) {
        mEmptyListener = listener;
        checkIfEmpty();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(mObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        if (mEmptyListener != null && getAdapter() != null) {
            mEmptyListener.onEmpty(getAdapter().getItemCount() == 0);
        }
    }
}
