/*
 * Custom keyboard view that turns handwritten strokes into character suggestions fetched over the
 * network, and shows them in a horizontal strip and a six-column grid. A finished drawing is
 * encoded into a digit string, querySuggest starts a background WebSuggestTask plus a five-second
 * timeout timer, and the task's result is copied into the one list both adapters share before they
 * are refreshed. Every new query, reset and detach first goes through cancelTask, so at most one
 * request and one timer are live. Chosen text, delete, clear, search and fold changes are reported
 * to the HandwritingListener.
 */
package com.youdao.dict.widget.handwriting;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.PointF;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.youdao.common.network.NetworkTasks;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.databinding.KeyboardHandwritingBinding;
import com.youdao.dict.widget.recyclerview.GridBottomDividerItemDecoration;
import com.youdao.tools.Toaster;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HandwritingKeyboard extends FrameLayout {
    /**
     * Milliseconds after which a still-pending suggestion request is cancelled and a network error
     * is shown.
     */
    private static final int TIMEOUT = 5 * 1000;
    /**
     * Column count passed to both the grid layout manager and its divider decoration.
     */
    private static final int SPAN_COUNT = 6;
    private KeyboardHandwritingBinding mBinding;
    private HandwritingHorizontalAdapter mHorizontalAdapter;
    private HandwritingVerticalAdapter mVerticalAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Single list backing both adapters; it is only cleared and refilled in place, because
     * swapping the reference would leave the adapters showing the old list.
     */
    private List<String> mData;
    private HandwritingListener mWritingListener;
    /**
     * Current request; replaced on every query and cancelled through cancelTask.
     */
    private WebSuggestTask mWebTask;
    /**
     * Timer for the current request's timeout; a new one is created per query and shut down by
     * cancelTask.
     */
    private ScheduledExecutorService mExecutorService;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any in-flight request and timer so neither acts on this view after it leaves the
        // window.
        cancelTask();
    }

    public HandwritingKeyboard(Context context) {
        this(context, null);
    }

    public HandwritingKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandwritingKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.keyboard_handwriting, this, true);
        // In layout-editor preview the binding and listeners are skipped, so mBinding stays null
        // there.
        if (!isInEditMode()) {
            mBinding = DataBindingUtil.bind(view.findViewById(R.id.layout_container));
            initViews();
            setListeners();
        }
    }

    private void initViews() {
        mData = new ArrayList<>();
        mHorizontalAdapter = new HandwritingHorizontalAdapter(mData);
        mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mBinding.recyclerViewHorizontal.setLayoutManager(mLinearLayoutManager);
        mBinding.recyclerViewHorizontal.setAdapter(mHorizontalAdapter);

        mVerticalAdapter = new HandwritingVerticalAdapter(mData);
        mBinding.recyclerViewVertical.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COUNT));
        mBinding.recyclerViewVertical.setAdapter(mVerticalAdapter);
        mBinding.recyclerViewVertical.addItemDecoration(new GridBottomDividerItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.shape_grid_divider), SPAN_COUNT));
        // Runs last because it uses the binding and both adapters created above; it also puts the
        // writing area into its expanded starting state.
        clearHandwritingAndReset();
    }

    private void setListeners() {
        mHorizontalAdapter.setListener(new OnAdapterItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Guards against -1 from getAdapterPosition and against stale positions after the
                // list was cleared.
                if (pos < 0 || pos >= mData.size()) {
                    return;
                }
                if (mWritingListener != null) {
                    mWritingListener.onChoose(mData.get(pos));
                }
                // Choosing a suggestion empties the canvas and the suggestions, ready for the next
                // character.
                clearHandwritingAndReset();
            }
        });
        mVerticalAdapter.setListener(new OnAdapterItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                if (pos < 0 || pos >= mData.size()) {
                    return;
                }
                if (mWritingListener != null) {
                    mWritingListener.onChoose(mData.get(pos));
                }
                clearHandwritingAndReset();
            }
        });
        mBinding.ivFold.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                slideHandwriting();
            }
        });
        mBinding.ivDel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWritingListener != null) {
                    mWritingListener.onDelete();
                }
            }
        });
        mBinding.tvClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHandwritingAndReset();
                if (mWritingListener != null) {
                    mWritingListener.onClear();
                }
            }
        });
        mBinding.tvSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWritingListener != null) {
                    mWritingListener.onQuery();
                }
            }
        });
        mBinding.handwritingView.setOnHandwritingListener(new HandwritingView.OnHandwritingListener() {
            // Upper bound of the request's coordinate range: points are scaled into 0..999 so each
            // value fits in three digits.
            private static final float MAX_POINT_VALUE = 999.00f;

            @Override
            public void onWritingFinished(List<List<PointF>> data) {
                // Nothing is sent for an empty drawing; when the network is down a toast is shown
                // instead of a request.
                if (data.size() > 0) {
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        Toaster.show(getContext(), R.string.network_error);
                    } else {
                        // Per-axis factors mapping view pixels to 0..999; e.g. a width of 333 px
                        // gives 3.0, so x=100 becomes 300 and x=333 becomes 999.
                        float scaleWidth = MAX_POINT_VALUE / mBinding.handwritingView.getWidth();
                        float scaleHeight = MAX_POINT_VALUE / mBinding.handwritingView.getHeight();
                        StringBuilder strokes = new StringBuilder();
                        int pointSize = 0;
                        for (List<PointF> list : data) {
                            StringBuilder builder = new StringBuilder();
                            for (PointF pointF : list) {
                                // Points at or before 0 or beyond the view edge are dropped and
                                // not counted, which keeps every scaled value within three digits.
                                if (pointF.x <= 0 || pointF.x > mBinding.handwritingView.getWidth()
                                        || pointF.y <= 0 || pointF.y > mBinding.handwritingView.getHeight()) {
                                    continue;
                                }
                                int x = (int) (pointF.x * scaleWidth);
                                int y = (int) (pointF.y * scaleHeight);
                                // Each kept point becomes six zero-padded digits, x then y; e.g.
                                // (100, 50) in a 333x333 view yields "300150".
                                builder.append(String.format("%03d", x));
                                builder.append(String.format("%03d", y));
                                pointSize++;
                            }
                            // Every stroke ends with '.', even if all its points were dropped;
                            // strokes of one and two kept points give "xxxyyy.xxxyyyxxxyyy." with
                            // pointSize 3.
                            strokes.append(builder).append('.');
                        }
                        querySuggest(pointSize, strokes.toString());
                    }
                }
            }
        });
    }

    private void querySuggest(int pointSize, String pointString) {
        // Drops the previous request and timer, so a late answer for an older drawing cannot
        // overwrite newer suggestions.
        cancelTask();
        mWebTask = new WebSuggestTask(pointSize, pointString, this);
        mWebTask.execute();

        // A fresh executor per query, because cancelTask shuts the previous one down and a
        // shut-down executor accepts no new work.
        mExecutorService = Executors.newSingleThreadScheduledExecutor();
        mExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                // Fires only when cancelling the request reports success after TIMEOUT; the toast
                // is posted because this runs on the executor thread, not the UI thread.
                if (cancelTask()) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            Toaster.show(getContext(), R.string.network_error);
                        }
                    });
                }
            }
        }, TIMEOUT, TimeUnit.MILLISECONDS);
    }

    private void callbackContent(List<String> chars) {
        // Refilled in place so both adapters, which hold this same list, see the new suggestions.
        mData.clear();
        mData.addAll(chars);
        mHorizontalAdapter.notifyDataSetChanged();
        mVerticalAdapter.notifyDataSetChanged();

        // Posted so the check runs after the strip has laid out the new items; e.g. 10 suggestions
        // with index 5 last fully visible gives 6 < 10, so the fold button appears.
        mBinding.recyclerViewHorizontal.post(new Runnable() {
            @Override
            public void run() {
                showFoldView(mLinearLayoutManager.findLastCompletelyVisibleItemPosition() + 1 < mData.size());
            }
        });
    }

    private void slideHandwriting() {
        // Collapsing hides both the writing area and the horizontal strip and swaps the icon;
        // expanding restores them. The listener then learns whether the writing area is now
        // visible.
        if (mBinding.layoutWriting.getVisibility() == VISIBLE) {
            mBinding.ivFold.setImageResource(R.drawable.ic_keyboard_up);
            mBinding.recyclerViewHorizontal.setVisibility(INVISIBLE);
            mBinding.layoutWriting.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_from_top));
            mBinding.layoutWriting.setVisibility(INVISIBLE);
        } else {
            mBinding.ivFold.setImageResource(R.drawable.ic_keyboard_down);
            mBinding.recyclerViewHorizontal.setVisibility(VISIBLE);
            mBinding.layoutWriting.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom));
            mBinding.layoutWriting.setVisibility(VISIBLE);
        }
        if (mWritingListener != null) {
            mWritingListener.showAllSuggests(mBinding.layoutWriting.getVisibility() == VISIBLE);
        }
    }

    private void showFoldView(boolean isVisible) {
        mBinding.layoutFold.setVisibility(isVisible ? VISIBLE : GONE);
    }

    private boolean cancelTask() {
        // Stopping the executor drops the pending timeout, so it cannot fire for a request
        // cancelled here.
        if (mExecutorService != null) {
            mExecutorService.shutdownNow();
        }
        // Returns the task's own cancel result, and false when no task has been started.
        return mWebTask != null && mWebTask.cancel();
    }

    /**
     * Used on every suggestion choice, clear tap and dialog show: cancels any query, empties
     * canvas and suggestions, and re-expands the writing area, animating only when it was
     * collapsed.
     */
    public void clearHandwritingAndReset() {
        cancelTask();
        mBinding.handwritingView.clear();
        mData.clear();
        mHorizontalAdapter.notifyDataSetChanged();
        mVerticalAdapter.notifyDataSetChanged();
        mBinding.ivFold.setImageResource(R.drawable.ic_keyboard_down);
        if (mBinding.layoutWriting.getVisibility() != View.VISIBLE) {
            mBinding.layoutWriting.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom));
            mBinding.layoutWriting.setVisibility(VISIBLE);
        }
        mBinding.recyclerViewHorizontal.setVisibility(VISIBLE);
        showFoldView(false);
    }

    public void setWritingListener(HandwritingListener writingListener) {
        this.mWritingListener = writingListener;
    }

    public void setSearchViewEnabled(boolean enabled) {
        mBinding.tvSearch.setEnabled(enabled);
    }

    public interface HandwritingListener {
        void onChoose(String content);

        void onDelete();

        void onClear();

        void onQuery();

        void showAllSuggests(boolean isShowAll);
    }

    /**
     * Static and holding only a weak reference to the keyboard, so a slow request does not keep a
     * detached keyboard reachable.
     */
    private static class WebSuggestTask extends UserTask<Void, Void, List<String>> {
        private NetworkTasks.HandwritingSuggestTask task;
        private String curHandwriting;
        private int curPointSize;
        private WeakReference<HandwritingKeyboard> weakReference;

        WebSuggestTask(int curPointSize, String curHandwriting, HandwritingKeyboard keyboard) {
            this.curPointSize = curPointSize;
            this.curHandwriting = curHandwriting;
            weakReference = new WeakReference<>(keyboard);
        }

        @Override
        public List<String> doInBackground(Void... parms) {
            List<String> strings = new ArrayList<>();
            try {
                task = new NetworkTasks.HandwritingSuggestTask(curPointSize, curHandwriting);
                // Each character of the response string becomes one suggestion; an empty response
                // gives an empty list, which onPostExecute ignores.
                char[] results = task.execute().toCharArray();
                for (char result : results) {
                    strings.add(String.valueOf(result));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // null marks a failed request, distinct from an empty result, so onPostExecute can
                // show the network error.
                return null;
            }
            return strings;
        }

        @Override
        public void onPostExecute(List<String> result) {
            // Results are dropped when the keyboard is gone or nothing came back. A failed request
            // shows a network error.
            if (weakReference.get() != null && result == null) {
                Toaster.show(weakReference.get().getContext(), R.string.network_error);
            } else if (weakReference.get() != null && result.size() > 0) {
                weakReference.get().callbackContent(result);
            }
        }

        /**
         * Aborts the network call if doInBackground has already created it, then cancels this task
         * with interruption; the returned flag decides the timeout toast in querySuggest.
         */
        public boolean cancel() {
            if (task != null) {
                task.cancel();
            }
            return this.cancel(true);
        }
    }
}
