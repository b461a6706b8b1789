/*
 * Shows the stored browse history in a full-screen dialog anchored to the top, and lets the user
 * open an entry or delete every entry. onCreateView takes the SearchDb from the hosting
 * QandaActivity and observes the browse table's LiveData. Each emission replaces the adapter's
 * items and switches between the empty view and the list plus delete button. The delete button
 * asks for confirmation, empties the list on screen at once, and deletes the rows on a background
 * AsyncTask. Tapping a card opens an answer or question detail screen, chosen by the item's type.
 */
package com.youdao.qanda.ui.fragment;

import android.app.Dialog;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LifecycleRegistryOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.youdao.qanda.R;
import com.youdao.qanda.databinding.FragmentBrowseSearchBinding;
import com.youdao.qanda.db.SearchDb;
import com.youdao.qanda.entity.SearchBrowseItem;
import com.youdao.qanda.ui.activity.AnswerDetailActivity;
import com.youdao.qanda.ui.activity.QandaActivity;
import com.youdao.qanda.ui.activity.QuestionDetailActivity;
import com.youdao.qanda.ui.adapter.SearchBrowserAdapter;
import com.youdao.qanda.utils.QandaUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * A DialogFragment for search browse
 */
public class SearchBrowseFragment extends DialogFragment implements LifecycleRegistryOwner {
    /**
     * Inflated in onCreateView and read by every listener below, so none of them may run before
     * the view exists.
     */
    protected FragmentBrowseSearchBinding mBinding;
    private SearchDb mSearchDb;
    private Subscription mSearchSubscription;
    private SearchBrowserAdapter<?, SearchBrowseItem> mSearchBrowserAdapter;
    private LiveData<List<SearchBrowseItem>> mSearchHistoryItemLiveData;
    /**
     * Kept so onDestroyView can dismiss a confirmation dialog that is still showing when the view
     * is torn down; otherwise its window would outlive the fragment's view.
     */
    private Dialog mDeleteDialog;

    /**
     * Returned from getLifecycle, so the LiveData observer registered with this fragment as owner
     * follows this registry.
     */
    LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);

    /**
     * newInstance for fragment
     *
     * @return SearchBrowseFragment
     */
    public static SearchBrowseFragment newInstance() {
        // An empty argument Bundle is attached; no values are put in it.
        Bundle bundle = new Bundle();
        SearchBrowseFragment searchFragment = new SearchBrowseFragment();
        searchFragment.setArguments(bundle);
        return searchFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run in onCreate, before the dialog is built; STYLE_NO_FRAME removes the
        // default frame and DialogStyle supplies the look.
        setStyle(STYLE_NO_FRAME, R.style.DialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_browse_search, container, false);

        // The cast means this fragment only works inside a QandaActivity; any other host throws
        // ClassCastException here.
        mSearchDb = ((QandaActivity) getActivity()).getSearchDb();
        mSearchHistoryItemLiveData = mSearchDb.searchBrowseDao().getAll();

        mBinding.toolbarNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mBinding.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // isFastClick filters rapid repeat taps so that a double tap does not stack two
                // confirmation dialogs.
                if (!QandaUtil.isFastClick()) {
                    mDeleteDialog = new AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_Light_Dialog)
                            .setTitle("提示")
                            .setMessage("确认删除所有浏览记录？")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The adapter is emptied first so the screen updates without
                                    // waiting for the background delete.
                                    mSearchBrowserAdapter.setItems(new ArrayList(0));
                                    mSearchBrowserAdapter.notifyDataSetChanged();
                                    new AsyncTask() {
                                        @Override
                                        protected Object doInBackground(Object[] params) {
                                            // The delete runs in doInBackground, so the dialog
                                            // click returns without blocking the main thread on
                                            // the database.
                                            mSearchDb.searchBrowseDao().deleteAll();
                                            return null;
                                        }
                                    }.execute();
                                    // v is the delete button itself; it is hidden at once because
                                    // nothing is left to delete.
                                    v.setVisibility(View.GONE);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling only closes the dialog and leaves the history
                                    // untouched.
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    mDeleteDialog.show();
                }
            }
        });

        //setup the browse history recyclerView
        mBinding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is created and attached before the observer is registered, because onChanged
        // writes into it.
        mSearchBrowserAdapter = new SearchBrowserAdapter<>();
        mBinding.recyclerView.setAdapter(mSearchBrowserAdapter);

        //observe browse history
        mSearchHistoryItemLiveData.observe(this, new Observer<List<SearchBrowseItem>>() {
            @Override
            public void onChanged(@Nullable List<SearchBrowseItem> searchHistoryItems) {
                // A null or empty list shows the empty view and hides the list and delete button;
                // any other list does the reverse. In both cases the list, null included, is still
                // handed to the adapter.
                if (searchHistoryItems == null || searchHistoryItems.size() < 1) {
                    mBinding.empty.setVisibility(View.VISIBLE);
                    mBinding.recyclerView.setVisibility(View.GONE);
                    mBinding.delete.setVisibility(View.GONE);
                } else {
                    mBinding.delete.setVisibility(View.VISIBLE);
                    mBinding.empty.setVisibility(View.GONE);
                    mBinding.recyclerView.setVisibility(View.VISIBLE);
                }
                mSearchBrowserAdapter.setItems(searchHistoryItems);
                mSearchBrowserAdapter.notifyDataSetChanged();
            }
        });

        // Each card's tag carries its SearchBrowseItem. Type "ANSWER" opens the answer screen,
        // "QUESTION" opens the question screen, and any other type or tag does nothing.
        mSearchBrowserAdapter.setCardListerner(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object tag = view.getTag();
                if (tag instanceof SearchBrowseItem) {
                    SearchBrowseItem answer = (SearchBrowseItem) tag;
                    if ("ANSWER".equals(answer.getType())) {
                        AnswerDetailActivity.nav2(getActivity(), answer.getItemId(), false);
                    } else if ("QUESTION".equals(answer.getType())) {
                        QuestionDetailActivity.nav2(getActivity(), answer.getItemId(), false);
                    }
                }
            }
        });

        return mBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field is cleared after dismissing so a later call does not dismiss the same dialog
        // twice.
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
            mDeleteDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        setupDialog();
    }

    /**
     * Called from onStart, by which point the dialog and its window exist. The window is stretched
     * to the full screen, pinned to the top, and given the DialogAnimation style.
     */
    private void setupDialog() {
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.TOP);
        window.setWindowAnimations(R.style.DialogAnimation);
    }

    @Override
    public LifecycleRegistry getLifecycle() {
        return mLifecycleRegistry;
    }
}
