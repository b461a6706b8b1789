/*
 * Runs the search dialog, in which one RecyclerView shows either the stored query history or the
 * search results; setSearchAdapter swaps between the two adapters. Editing or clearing the text
 * box shows the history again. A non-blank query, from the IME search action or from a history
 * entry, is logged and saved to the history table in the background. It then switches the list to
 * the result adapter and calls QandaRepository.search(keyword, 0, 20), which runs on an io thread
 * and delivers on the main thread. The number of returned cards decides the layout, and a failure
 * shows a no-network view whose reload reruns the same query. The history comes from a LiveData on
 * the SearchDb owned by the hosting QandaActivity, and the browse-history dialog opens from the
 * history list.
 */
package com.youdao.qanda.ui.fragment;

import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LifecycleRegistryOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.qanda.Qanda;
import com.youdao.qanda.QandaInterface;
import com.youdao.qanda.R;
import com.youdao.qanda.databinding.FragmentSearchBinding;
import com.youdao.qanda.db.SearchDb;
import com.youdao.qanda.entity.Answer;
import com.youdao.qanda.entity.SearchHistoryItem;
import com.youdao.qanda.entity.SearchResult;
import com.youdao.qanda.entity.User;
import com.youdao.qanda.repository.QandaRepository;
import com.youdao.qanda.ui.activity.AnswerDetailActivity;
import com.youdao.qanda.ui.activity.AskQuestionActivity;
import com.youdao.qanda.ui.activity.QandaActivity;
import com.youdao.qanda.ui.activity.QuestionDetailActivity;
import com.youdao.qanda.ui.adapter.SearchHistoryAdapter;
import com.youdao.qanda.ui.adapter.SearchResultAdapter;
import com.youdao.qanda.utils.KeyBoardUtils;
import com.youdao.qanda.utils.MapBuilder;
import com.youdao.qanda.utils.QandaUtil;
import com.youdao.qanda.widget.NoNetworkTouchView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A DialogFragment for search
 */
public class SearchFragment extends DialogFragment implements LifecycleRegistryOwner {
    protected FragmentSearchBinding mBinding;
    private SearchDb mSearchDb;
    /**
     * Holds the request in flight. A new search unsubscribes the previous one so a slower earlier
     * response cannot overwrite newer results. onDestroyView also unsubscribes so no callback
     * touches the binding after the view is gone.
     */
    private Subscription mSearchSubscription;
    /**
     * The clear-all entry most recently appended by the history observer. The history click
     * listener compares tags against it by reference, not by value.
     */
    private SearchHistoryItem mClearItem;
    /**
     * Holds the result cards; it stays alive while the history adapter is shown and is refilled on
     * each search.
     */
    private SearchResultAdapter<?, Answer> mSearchResultAdapter;
    /**
     * History adapter, shown whenever the user is typing or has cleared the box.
     */
    private SearchHistoryAdapter<?, SearchHistoryItem> mSearchAdapter;
    private LiveData<List<SearchHistoryItem>> mSearchHistoryItemLiveData;
    /**
     * Created once in onCreate, so every tap on the browse entry shows the same instance.
     */
    private SearchBrowseFragment mSearchBrowseFragment;

    private LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);

    /**
     * newInstance for fragment
     *
     * @return SearchFragment
     */
    public static SearchFragment newInstance() {
        Bundle bundle = new Bundle();
        SearchFragment searchFragment = new SearchFragment();
        searchFragment.setArguments(bundle);
        return searchFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.DialogStyle);
        mSearchBrowseFragment = SearchBrowseFragment.newInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_search, container, false);

        // The cast ties this fragment to a QandaActivity host; any other activity throws
        // ClassCastException.
        mSearchDb = ((QandaActivity) getActivity()).getSearchDb();
        mSearchHistoryItemLiveData = mSearchDb.searchHistoryDao().getAll();

        // The keyboard opens as soon as the view is built, so the user can type straight away.
        KeyBoardUtils.openKeyboard(getContext(), mBinding.searchEditText);

        mBinding.toolbarNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyBoardUtils.closeKeyboard(getContext(), mBinding.searchEditText);
                dismiss();
            }
        });

        //setup the search result recyclerView
        mBinding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mSearchResultAdapter = new SearchResultAdapter<>();

        //setup search history
        mSearchAdapter = new SearchHistoryAdapter<>();
        // The history adapter is given an empty SearchHistoryItem as its header.
        mSearchAdapter.setHeader(new SearchHistoryItem());
        // History is the first list shown. setSearchAdapter also sets the padding and the
        // visibility of the surrounding views.
        setSearchAdapter(mSearchAdapter);
        mBinding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the start of a finger drag closes the keyboard; flings and settling do not.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    KeyBoardUtils.closeKeyboard(getContext(), mBinding.searchEditText);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mSearchHistoryItemLiveData.observe(this, new Observer<List<SearchHistoryItem>>() {
            @Override
            public void onChanged(@Nullable List<SearchHistoryItem> searchHistoryItems) {
                // While history exists, a sentinel item with id 1024 is appended to the list. The
                // history click listener treats that appended item as the clear-all entry.
                if (searchHistoryItems.size() > 0) {
                    SearchHistoryItem clear = new SearchHistoryItem();
                    clear.setId(1024);
                    searchHistoryItems.add(clear);
                    mClearItem = clear;
                }
                // The list passed to the adapter is the observed list itself, including any
                // appended clear entry.
                mSearchAdapter.setItems(searchHistoryItems);
                mSearchAdapter.notifyDataSetChanged();
            }
        });

        mBinding.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the IME search action starts a search. Returning true consumes every editor
                // action, including the others.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(textView.getText().toString());
                }
                return true;
            }
        });

        mBinding.searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear-text button is visible only while the box holds at least one
                // character.
                if (!TextUtils.isEmpty(charSequence)) {
                    mBinding.del.setVisibility(View.VISIBLE);
                } else {
                    mBinding.del.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit made while results are shown switches back to the history list. The old
                // results remain in mSearchResultAdapter until the next search replaces them.
                if (!(mBinding.recyclerView.getAdapter() instanceof SearchHistoryAdapter)) {
                    setSearchAdapter(mSearchAdapter);
                }
            }
        });

        mSearchResultAdapter.setCardListerner(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object tag = view.getTag();
                // The card's tag carries its Answer, and R.id.holder carries its position for the
                // log. "ANSWER" cards open by reply id, while "QUESTION" cards open by post id.
                // Both are logged with the id used.
                if (tag instanceof Answer) {
                    KeyBoardUtils.closeKeyboard(getContext(), mBinding.searchEditText);
                    Answer answer = (Answer) tag;
                    if ("ANSWER".equals(answer.getType())) {
                        AnswerDetailActivity.nav2(getActivity(), answer.getReplyId(), false);
                        Qanda.getInstance().sendLog(new MapBuilder()
                                .put("action", "card_click")
                                .put("from", "wenda_search_consequence")
                                .put("position", (Integer) view.getTag(R.id.holder))
                                .put("questionId", answer.getReplyId())
                                .build());
                    } else if ("QUESTION".equals(answer.getType())) {
                        QuestionDetailActivity.nav2(getActivity(), answer.getPostId(), false);
                        Qanda.getInstance().sendLog(new MapBuilder()
                                .put("action", "ques_click")
                                .put("from", "wenda_search_consequence")
                                .put("position", (Integer) view.getTag(R.id.holder))
                                .put("questionId", answer.getPostId())
                                .build());
                    }
                }
            }
        });

        mSearchAdapter.setHistoryItemListenr(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object tag = view.getTag();
                // SearchHistoryItem tags are history rows or the clear entry, and String tags open
                // the browse dialog. Other tags are ignored.
                if (tag instanceof SearchHistoryItem) {
                    // mClearItem is the clear entry appended by the history observer. The
                    // on-screen list is emptied at once and the table is deleted in the
                    // background. The observer then delivers an empty list, so no clear entry is
                    // added again.
                    if (tag == mClearItem) {
                        mSearchAdapter.setItems(new ArrayList(0));
                        mSearchAdapter.notifyDataSetChanged();
                        new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] params) {
                                mSearchDb.searchHistoryDao().deleteAll();
                                return null;
                            }
                        }.execute();
                        Qanda.getInstance().sendLog(new MapBuilder()
                                .put("action", "wenda_search_clear_click")
                                .build());
                    } else {
                        String search = ((SearchHistoryItem) tag).getTitle();
                        // setText fires the text watcher first, which installs the history
                        // adapter. search then runs afterwards and installs the result adapter, so
                        // this order leaves the results on screen.
                        mBinding.searchEditText.setText(search);
                        // Places the cursor after the last character of the restored query.
                        mBinding.searchEditText.setSelection(search.length());
                        search(search);
                    }
                } else if (tag instanceof String) {
                    // The browse dialog is shown as a child of this fragment, and the keyboard is
                    // closed so it does not cover the dialog.
                    mSearchBrowseFragment.show(getChildFragmentManager(), "search_browser_fragment");
                    KeyBoardUtils.closeKeyboard(getContext(), mBinding.searchEditText);
                    Qanda.getInstance().sendLog(new MapBuilder()
                            .put("action", "wenda_search_recently_click")
                            .build());
                }
            }
        });

        mBinding.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing reopens the keyboard and resets the surrounding views through
                // showRecyclerView before the text is emptied. setText("") also triggers the
                // watcher, which hides this button and restores the history adapter as well.
                KeyBoardUtils.openKeyboard(getContext(), mBinding.searchEditText);
                showRecyclerView();
                mBinding.searchEditText.setText("");
                mBinding.del.setVisibility(View.GONE);
                if (!(mBinding.recyclerView.getAdapter() instanceof SearchHistoryAdapter)) {
                    setSearchAdapter(mSearchAdapter);
                }
            }
        });

        mBinding.askButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-in user goes straight to asking. Otherwise login runs first and asking
                // opens only if it returns a non-null user.
                if (Qanda.getInstance().isLogin()) {
                    AskQuestionActivity.nav2(getActivity());
                } else {
                    Qanda.getInstance().login(getActivity(), new QandaInterface.LoginListener() {
                        @Override
                        public void onResult(User userInfo) {
                            if (userInfo != null) {
                                AskQuestionActivity.nav2(getActivity());
                            }
                        }
                    });
                }
            }
        });

        return mBinding.getRoot();
    }

    /**
     * A null, empty or whitespace-only keyword (for example "   ", which trims to "") only shows a
     * toast, with no log, history write or request.
     */
    private void search(final String keyword) {
        if (keyword != null && !TextUtils.isEmpty(keyword.trim())) {
            Qanda.getInstance().sendLog(new MapBuilder()
                    .put("action", "do_wenda_search")
                    .put("q", keyword)
                    .build());
            // The steps before the request run in order. They show the spinner, close the
            // keyboard, save history, then empty and install the result adapter, so stale cards
            // never appear while loading.
            mBinding.loading.show();
            KeyBoardUtils.closeKeyboard(getContext(), mBinding.searchEditText);
            saveSearchHistory(keyword);
            mSearchResultAdapter.setItems(new ArrayList(0));
            setSearchAdapter(mSearchResultAdapter);
            // Drops any earlier request so only the latest keyword's response reaches the adapter.
            if (mSearchSubscription != null) {
                mSearchSubscription.unsubscribe();
            }
            mSearchSubscription = QandaRepository.getInstance()
                    .search(keyword, 0, 20)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new rx.Observer<SearchResult>() {
                        @Override
                        public void onCompleted() {
                            // Both completion and error hide the spinner, so it never stays
                            // visible after the stream ends.
                            mBinding.loading.hide();
                        }

                        @Override
                        public void onError(Throwable e) {
                            mBinding.loading.hide();
                            showError(keyword);
                        }

                        @Override
                        public void onNext(SearchResult searchResult) {
                            // The card count picks the layout. With 0 cards, showCenterAsk hides
                            // the list. With 1 or 2 cards, an extra Answer with id "ASK-ITEM" is
                            // appended, so 2 cards become 3 items and the views keep the state set
                            // by setSearchAdapter. With 3 or more cards, showBottomAsk shows the
                            // bottom bar.
                            List<Answer> answers = searchResult.getSearchData().getCards();
                            int size = answers.size();
                            switch (size) {
                                case 0:
                                    showCenterAsk(keyword);
                                    break;
                                case 1:
                                case 2:
                                    Answer other = new Answer();
                                    other.setId("ASK-ITEM");
                                    answers.add(other);
                                    break;
                                default:
                                    showBottomAsk();
                                    break;

                            }
                            // Items are set after the switch so the appended entry is included.
                            // The adapter also receives the keyword returned by the server.
                            mSearchResultAdapter.setItems(answers);
                            mSearchResultAdapter.setKeyWords(searchResult.getSearchData().getKeyword());
                            mSearchResultAdapter.notifyDataSetChanged();
                        }
                    });
        } else {
            Toast.makeText(getContext(), "请搜索有意义的内容", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The bottom ask bar shows only when the result adapter is installed and holds more than two
     * items. For example, 3 items show it, while 2 items or the history adapter hide it. The list
     * is made visible and the centred ask view and no-network view are hidden either way.
     */
    private void showRecyclerView() {
        if (mBinding.recyclerView.getAdapter() instanceof SearchResultAdapter && mSearchResultAdapter.getItemCount() > 2) {
            mBinding.askBottomBar.setVisibility(View.VISIBLE);
        } else {
            mBinding.askBottomBar.setVisibility(View.GONE);
        }
        mBinding.recyclerView.setVisibility(View.VISIBLE);
        mBinding.ask.setVisibility(View.GONE);
        mBinding.noNetworkView.hide();
    }

    /**
     * Used when a search returns three or more cards: the list stays visible with the bottom ask
     * bar and its shadow shown.
     */
    private void showBottomAsk() {
        mBinding.askBottomBar.setVisibility(View.VISIBLE);
        mBinding.recyclerView.setVisibility(View.VISIBLE);
        mBinding.viewShadow.setVisibility(View.VISIBLE);
        mBinding.ask.setVisibility(View.GONE);
        mBinding.noNetworkView.hide();
    }

    /**
     * Used when a search returns no cards: the list, bar and shadow are hidden and the centred ask
     * view shows the keyword.
     */
    private void showCenterAsk(String keywork) {
        mBinding.askBottomBar.setVisibility(View.GONE);
        mBinding.ask.setNoResultText(keywork);
        mBinding.ask.setVisibility(View.VISIBLE);
        mBinding.viewShadow.setVisibility(View.GONE);
        mBinding.recyclerView.setVisibility(View.GONE);
        mBinding.noNetworkView.hide();
    }

    /**
     * All content views are hidden and the no-network view is reset and shown. Its reload callback
     * hides the view and reruns search with the same keyword, which logs and saves history again.
     */
    private void showError(final String keyword) {
        mBinding.askBottomBar.setVisibility(View.GONE);
        mBinding.recyclerView.setVisibility(View.GONE);
        mBinding.ask.setVisibility(View.GONE);
        mBinding.viewShadow.setVisibility(View.GONE);
        mBinding.noNetworkView.resetData();
        mBinding.noNetworkView.setReloadCallback(new NoNetworkTouchView.ReloadCallback() {
            @Override
            public void onReloadClick() {
                mBinding.noNetworkView.hide();
                search(keyword);
            }
        });
        mBinding.noNetworkView.setText(R.string.search_get_error);
        mBinding.noNetworkView.show();
    }

    /**
     * Runs in the background. check(keyword) finds existing rows, and each match gets the current
     * time as updateTime and is updated. If nothing matches, a new item holding only the title is
     * inserted. With no SearchDb nothing is written.
     */
    private void saveSearchHistory(final String keyword) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                if (mSearchDb != null) {
                    List<SearchHistoryItem> searchHistoryItems = mSearchDb.searchHistoryDao().check(keyword);
                    if (searchHistoryItems != null && searchHistoryItems.size() > 0) {
                        for (SearchHistoryItem searchHistoryItem : searchHistoryItems) {
                            searchHistoryItem.setUpdateTime(System.currentTimeMillis());
                            mSearchDb.searchHistoryDao().updateAll(searchHistoryItem);
                        }
                    } else {
                        SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
                        searchHistoryItem.setTitle(keyword);
                        mSearchDb.searchHistoryDao().insertAll(searchHistoryItem);
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * The result adapter gets zero padding, while the history adapter gets 8dp converted to pixels
     * on every side. showRecyclerView then recomputes visibility from the newly installed adapter.
     */
    private void setSearchAdapter(RecyclerView.Adapter adapter) {
        mBinding.recyclerView.setAdapter(adapter);
        if (adapter instanceof SearchResultAdapter) {
            mBinding.recyclerView.setPadding(0, 0, 0, 0);
        } else if (adapter instanceof SearchHistoryAdapter) {
            mBinding.recyclerView.setPadding(
                    (int) QandaUtil.convertDpToPixel(getContext(), 8),
                    (int) QandaUtil.convertDpToPixel(getContext(), 8),
                    (int) QandaUtil.convertDpToPixel(getContext(), 8),
                    (int) QandaUtil.convertDpToPixel(getContext(), 8)
            );
        }
        showRecyclerView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Unsubscribes before the view is destroyed so no late search callback writes into the
        // binding.
        if (mSearchSubscription != null) {
            mSearchSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        setupDialog();
    }

    /**
     * Called from onStart, once the dialog's window exists. The window is made full screen,
     * top-aligned and given the DialogAnimation style.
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
