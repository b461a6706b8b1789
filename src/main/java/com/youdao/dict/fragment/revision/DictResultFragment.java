/*
 * Runs a dictionary query screen that moves between a history list, a suggestion list and a tabbed
 * result pager, and between the system keyboard, a speech dialog and a handwriting dialog. The
 * host toolbar reports typing, clearing and search presses through the IQueryToolBarListener
 * callbacks. These put either the history adapter or the suggestion adapter on one shared list
 * view, or start query(). query() cancels pending Rx subscriptions, shows the result views and
 * picks a local, web or combined lookup from the language and network state. Every lookup ends in
 * renderResult, which fills the typo, header and pager views from one JSONObject; a Japanese
 * branch caches both translation directions behind a toggle. A decor-view layout listener,
 * debounced through a weakly referencing Handler, keeps the keyboard-switch bar matched to the
 * soft keyboard height, and the chosen language tab writes back into the app-wide language
 * setting.
 */
package com.youdao.dict.fragment.revision;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.youdao.common.DeviceUtils;
import com.youdao.common.DictTypes;
import com.youdao.dict.DictApplication;
import com.youdao.dict.LanguageBean;
import com.youdao.dict.R;
import com.youdao.dict.activity.DictQueryActivity;
import com.youdao.dict.activity.IQueryToolBarSupporter;
import com.youdao.dict.activity.MainActivity;
import com.youdao.dict.activity.MoreLanguageActivity;
import com.youdao.dict.activity.OfflineDictDownloadManageListActivity;
import com.youdao.dict.activity.QuickDictQueryActivity;
import com.youdao.dict.activity.StudyDictSelectActivity;
import com.youdao.dict.adapter.DictSuggestAdapter;
import com.youdao.dict.adapter.QueryWordHistoryAdapter;
import com.youdao.dict.common.ScreenshotObserver;
import com.youdao.dict.common.pronoucer.Pronouncer;
import com.youdao.dict.common.utils.DialogUtils;
import com.youdao.tools.KeyboardUtils;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.common.utils.ViewUtils;
import com.youdao.dict.databinding.FragmentDictResultBinding;
import com.youdao.dict.databinding.LayoutDictTabItemBinding;
import com.youdao.dict.databinding.LayoutListDeleteHeaderBinding;
import com.youdao.dict.databinding.LayoutNetworkErrorDialogBinding;
import com.youdao.dict.databinding.LayoutScreenshotDialogBinding;
import com.youdao.dict.dictresult.utils.DictResultUtils;
import com.youdao.dict.docker.DictDockerManager;
import com.youdao.dict.docker.DictFragmentAdapter;
import com.youdao.dict.docker.DictResultParser;
import com.youdao.dict.docker.DockerSpeedUp;
import com.youdao.dict.docker.type.BasicDictDocker;
import com.youdao.dict.env.Env;
import com.youdao.dict.fragment.BaseBindingFragment;
import com.youdao.dict.history.QueryWordsHistory;
import com.youdao.dict.model.HistoryElement;
import com.youdao.dict.model.LocalDictSuggest;
import com.youdao.dict.model.WordHistory;
import com.youdao.dict.model.revision.DictTabModel;
import com.youdao.dict.queryserver.offline.OfflineDictManager;
import com.youdao.dict.rx.RxBus;
import com.youdao.dict.rx.RxDict;
import com.youdao.dict.rx.event.ADRefreshEvent;
import com.youdao.dict.rx.event.ExamDictAddEvent;
import com.youdao.dict.rx.event.ExamDictChooseEvent;
import com.youdao.dict.rx.exception.NullDataException;
import com.youdao.dict.speech.KeyboardConfig;
import com.youdao.dict.speech.SpeechView;
import com.youdao.dict.speech.SpeechViewDialog;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictQueryInputView;
import com.youdao.dict.widget.DictTyposView;
import com.youdao.dict.widget.handwriting.HandwritingKeyboard;
import com.youdao.dict.widget.handwriting.HandwritingKeyboardDialog;
import com.youdao.dict.widget.revision.HeaderViewPager;
import com.youdao.dict.widget.revision.QuickPositioningDialog;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.ydmaterial.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.subscriptions.CompositeSubscription;

/**
 * Registers itself as the toolbar listener in onAttach when the host implements
 * IQueryToolBarSupporter, and serves as the click listener for the more-languages button.
 */
public class DictResultFragment extends BaseBindingFragment<FragmentDictResultBinding>
        implements IQueryToolBarSupporter.IQueryToolBarListener, View.OnClickListener {

    /**
     * Holds only the RxBus subscription made in onViewCreated and is cleared in onDestroyView.
     * Because it is kept apart from mSubscriptions, cancelPendingRequest never drops the event
     * subscription.
     */
    protected CompositeSubscription mRxBusSubscriptions = new CompositeSubscription();

    /**
     * Passed as both of the first two arguments to the homophone web view's setData in
     * showJapanHomophoneView.
     */
    public static final String JAPAN_HOMONYM = "jc_homonym";

    /**
     * Serialized copy of a result that held both the newjc and newcj sections, taken before one of
     * them is removed. The direction toggle re-parses it. hideNewChineseJapanView sets it to null,
     * and while it is empty the toggle only changes its label.
     */
    private String mCacheChineseJapanResultJson;

    /**
     * Request codes that onActivityResult tells apart: a language reorder, an offline dictionary
     * download and an exam dictionary choice.
     */
    private static final int REQUEST_CODE_LANGUAGE = 1001;
    private static final int REQUEST_CODE_OFFLINE = 1002;
    private static final int REQUEST_CODE_ADD_EXAM = 1003;

    /**
     * Fallback keyboard height used when no measured height has been stored under
     * "pref_key_height".
     */
    private int mDefaultKeyboardHeight;
    /**
     * 50dp converted to pixels in initKeyboardViews. It is subtracted from keyboard heights and
     * added to visible heights when the host is MainActivity.
     */
    private int mBottomTabHeight;
    /**
     * Both dialogs are created in initKeyboardViews during onActivityCreated, so they stay null
     * until then; the hide methods check for null for this reason.
     */
    private SpeechViewDialog mSpeechViewDialog;
    private HandwritingKeyboardDialog mWritingDialog;
    /**
     * Taken from the host activity by ensureInputView rather than from this fragment's layout.
     */
    private DictQueryInputView mInputView;

    /**
     * Built over the same mDictTabModels list that renderDictViews fills, so the list must be
     * updated before notifyDataSetChanged is called.
     */
    private DictFragmentAdapter mDictFragmentAdapter;

    private DictSuggestAdapter mSuggestAdapter;
    private QueryWordHistoryAdapter mHistoryAdapter;

    /**
     * Mirrors setUserVisibleHint. onResume work and handleSwitchKeyboardView only run while it is
     * true.
     */
    private boolean isVisibleToUser = false;
    /**
     * Assigned in onAttach when the host implements the interface; every use checks it for null
     * first.
     */
    private OnQueryKeyboardChangedListener mKeyboardChangedListener;

    /**
     * Built from the stored language order in initLanguageTabLayout. Index i always matches
     * language tab i. The list is sent to MoreLanguageActivity and replaced by its result.
     */
    private ArrayList<LanguageBean> mLanguages = new ArrayList<>();
    /**
     * Index 0 is always the "detail" tab holding the parsed card list; the tabs after it follow
     * the dictionary bar order from DictDockerManager.
     */
    private List<DictTabModel> mDictTabModels = new ArrayList<>();

    /**
     * Created on the first render, so the scroll-bar click handler has to check it for null.
     */
    private QuickPositioningDialog mQuickPositioningDialog;
    /**
     * Collects every cancellable load: result queries, suggestion queries and the history load.
     * cancelPendingRequest clears it before each new query or suggestion request.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();
    /**
     * Created once and reused, so removeCallbacks can cancel the pending auto-hide before the next
     * one is scheduled.
     */
    private Runnable mQuickPositioningHideRunnable;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dict_result;
    }

    /**
     * Order matters here. initSuggestAndHistoryListView creates the two adapters that
     * updateBgInQuickQueryActivity uses on the last line, and ensureInputView must run first
     * because later setup reads mInputView.
     */
    @Override
    protected void initControls(Bundle savedInstanceState) {
        ensureInputView();
        initDictResultViews();
        initSuggestAndHistoryListView();
        initLanguageTabLayout();
        initNewJapanViews();

        updateBgInQuickQueryActivity(R.color.black_60_trans);
    }

    /**
     * initKeyboardViews needs the activity window's decor view, so it runs here rather than in
     * initControls. ensureInputView is repeated because mInputView comes from the activity.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureInputView();
        initKeyboardViews();
        loadWordsHistory();
    }

    /**
     * Subscribes to ExamDictAddEvent here; onDestroyView clears that subscription again.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Pronouncer.getInstance().initTTS();
        DockerSpeedUp.speedUp(mBinding.viewPager);
        subscribeRxBus();
    }

    /**
     * Does nothing unless the fragment is the visible page. Once the user has dismissed the
     * network error dialog (sShownNetworkError true), any copy still showing is closed on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isVisibleToUser) {
            updateLanguageTab();
            RxBus.send(new ADRefreshEvent());
            if (sShownNetworkError) {
                hideNetworkErrorDialog();
            }
        }
    }

    /**
     * Removes the decor-view layout listener added in initKeyboardViews and sets the field to
     * null. Without this, the listener would keep posting keyboard checks to a fragment whose view
     * is gone.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DockerSpeedUp.release();
        mRxBusSubscriptions.clear();
        if (mKeyboardLayoutListener != null && getActivity() != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver()
                    .removeGlobalOnLayoutListener(mKeyboardLayoutListener);
            mKeyboardLayoutListener = null;
        }
    }

    @Override
    protected void setListeners() {
        mBinding.layoutLanguageTab.ivMore.setOnClickListener(this);

        // A finger-driven scroll of the list hides the keyboard. The shadow shows once content has
        // moved: for example, a first child with top -10, or any first visible position above 0.
        mBinding.listViewSuggestHistory.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    hideSoftKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (view.getChildAt(0) != null) {
                    boolean isScrolled = view.getChildAt(0).getTop() < 0 || firstVisibleItem > 0;
                    mBinding.viewSuggestShadow.setVisibility(isScrolled ? View.VISIBLE : View.GONE);
                }
            }
        });

        // Returning true consumes the long press, so no item click follows it.
        mBinding.listViewSuggestHistory
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onSuggestOrHistoryItemLongClick(position);
                return true;
            }
        });

        mBinding.listViewSuggestHistory
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the delete action mode is active, a tap toggles the row's selection
                // instead of querying the word.
                if (mHistoryAdapter.isActionMode()) {
                    onSelectHistoryItem(position);
                } else {
                    onSuggestOrHistoryItemClick(parent, position);
                }
            }
        });
        mBinding.layoutTypos.typo.setOnTypoClickedListener(new DictTyposView.OnTypoClickListener() {
            @Override
            public void queryWord(String word) {
                Stats.doTyposStatistics(mInputView.getQuery(), word);
                query(word);
            }
        });
        // Jumps the result pager back to the top and clears the fast-scroll thumb, since the
        // thumb's position no longer applies.
        mBinding.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBinding.headerViewPager.scrollToTop();
                hideScrollBar();
                ViewUtils.zoomOutView(mBinding.fab);
            }
        });
        mBinding.ivScrollBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Stats.doActionStatistics("slide_sheet");
                ViewUtils.zoomOutView(mBinding.fab);

                // Builds screen coordinates for the quick-positioning dialog: the centre of the
                // thumb is the pager's screen top plus the thumb translation plus half its height.
                // For example, 200 + 300 + 40/2 = 520. The scroll-bar start and end bounds are
                // shifted by the same pager top.
                int[] location = new int[2];
                mBinding.headerViewPager.getLocationOnScreen(location);
                if (mQuickPositioningDialog != null) {
                    mQuickPositioningDialog.show(
                            Math.round(location[1] + mBinding.ivScrollBar.getTranslationY()
                                    + mBinding.ivScrollBar.getHeight() / 2),
                            location[1] + mBinding.headerViewPager.getScrollBarStart(),
                            location[1] + mBinding.headerViewPager.getScrollBarEnd());
                }
            }
        });
    }

    /**
     * The header binding and dialog are built once, on the first long press, and reused.
     * mHistorySelectedItems tracks the rows checked for deletion.
     */
    private LayoutListDeleteHeaderBinding mHistoryDelBinding;
    private Dialog mHistoryDelDialog;
    private HashSet<HistoryElement> mHistorySelectedItems = new HashSet<>();

    /**
     * Starts delete mode only when the history adapter is on the list and delete mode is not
     * already active. Every way out (the back button, delete, or dismissal from
     * setUserVisibleHint) goes through the dialog's dismiss listener, which clears the selection
     * and turns action mode off.
     */
    private void onSuggestOrHistoryItemLongClick(final int position) {
        if (mBinding.listViewSuggestHistory.getAdapter() == mHistoryAdapter
                && !mHistoryAdapter.isActionMode()) {
            mHistoryAdapter.setActionMode(true);
            mHistorySelectedItems.clear();
            if (mHistoryDelBinding == null) {
                mHistoryDelBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()),
                        R.layout.layout_list_delete_header, null, false);
                mHistoryDelDialog = DialogUtils.createActionModeDialog(getContext(),
                        mHistoryDelBinding.getRoot());
                mHistoryDelBinding.ivBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideHistoryDelDialog();
                    }
                });
                mHistoryDelBinding.ivSelectAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Select-all works as a toggle. If every row is already selected it
                        // unchecks all; otherwise it checks all and fills the set from the
                        // adapter. For example, 3 of 5 selected leads to all 5 being selected.
                        boolean isChecked = mHistorySelectedItems.size() == mHistoryAdapter.getCount();
                        mHistorySelectedItems.clear();
                        if (isChecked) {
                            mHistoryAdapter.uncheckAll();
                        } else {
                            mHistoryAdapter.checkAll();
                            mHistorySelectedItems.addAll(mHistoryAdapter.getAllItems());
                        }
                        updateHistorySelectedItems();
                    }
                });
                mHistoryDelBinding.ivDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removal must happen before the dismiss, because the dismiss listener
                        // clears mHistorySelectedItems.
                        mHistoryAdapter.removeAll(mHistorySelectedItems);
                        hideHistoryDelDialog();
                    }
                });
                mHistoryDelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mHistorySelectedItems.clear();
                        mHistoryAdapter.uncheckAll();
                        mHistoryAdapter.setActionMode(false);
                    }
                });
            }
            // The long-pressed row becomes the first selected item before the dialog appears.
            onSelectHistoryItem(position);
            mHistoryDelDialog.show();
        }
    }

    private void hideHistoryDelDialog() {
        if (mHistoryDelDialog != null && mHistoryDelDialog.isShowing()) {
            mHistoryDelDialog.dismiss();
        }
    }

    /**
     * Toggles the row by whether the set already holds it, and mirrors the result into
     * element.isChecked so the adapter can draw the checkbox. Lookups rely on HistoryElement's
     * equals and hashCode.
     */
    private void onSelectHistoryItem(int position) {
        HistoryElement element = (HistoryElement) mHistoryAdapter.getItem(position);
        element.isChecked = !mHistorySelectedItems.contains(element);
        if (element.isChecked) {
            mHistorySelectedItems.add(element);
        } else {
            mHistorySelectedItems.remove(element);
        }
        updateHistorySelectedItems();
        mHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * The select-all icon shows the selected state only when the count equals the adapter's row
     * count. The title joins a fixed prefix, the count and a fixed suffix.
     */
    private void updateHistorySelectedItems() {
        if (mHistoryDelBinding != null) {
            int checkedCount = mHistorySelectedItems.size();
            mHistoryDelBinding.ivSelectAll.setImageResource(checkedCount == mHistoryAdapter.getCount()
                    ? R.drawable.ic_checkbox_red_selected : R.drawable.ic_checkbox_white_unselected);
            mHistoryDelBinding.tvTitle.setText("\u5df2\u9009\u62e9" + checkedCount + "\u9879");
        }
    }

    /**
     * First tells the host that the keyboard is closing. A history row of the question-and-answer
     * kind with a URL opens that URL and logs it without querying. Any other history row switches
     * the app language to the row's own language and then queries its word.
     */
    private void onSuggestOrHistoryItemClick(AdapterView<?> parent, int position) {
        if (mKeyboardChangedListener != null) {
            mKeyboardChangedListener.onQueryKeyboardChanged(false, false);
        }
        String word = "";
        if (parent.getAdapter() == mHistoryAdapter) {
            Stats.doEventStatistics("dict", "dict_history_click", "dict");

            final Object item = parent.getItemAtPosition(position);
            if (item instanceof WordHistory) {
                final WordHistory wordHistory = (WordHistory) item;
                final String url = wordHistory.url;
                if (wordHistory.isWenda && !TextUtils.isEmpty(url)) {
                    UrlUtils.openUrl(getContext(), url);

                    // Takes the "id" query parameter as an answer id or a question id, depending
                    // on which path segment name the URL contains. Any parse failure is ignored,
                    // and both ids stay null in the statistics.
                    String answerId = null;
                    String questionId = null;
                    try {
                        if (url.contains("answer_detail")) {
                            answerId = Uri.parse(url).getQueryParameter("id");
                        } else if (url.contains("question_detail")) {
                            questionId = Uri.parse(url).getQueryParameter("id");
                        }
                    } catch (Throwable e) {
                    }
                    Stats.doStatistics(new Stats.Builder()
                            .put("action", "card_click")
                            .put("url", url)
                            .put("answerId", answerId)
                            .put("questionId", questionId)
                            .put("from", "suggest_history")
                            .build());
                    return;
                } else {
                    DictApplication.getInstance().updateLanguage(wordHistory.language);
                    word = wordHistory.word.trim();
                }
            } else {
                // List items that are not WordHistory are ignored.
                return;
            }
        } else if (parent.getAdapter() == mSuggestAdapter) {
            // Suggestion rows of the WENDA type that carry a URL open the URL, are added to the
            // history and hide the keyboard, and then return without running a query.
            Stats.doSuggestStatistics(mInputView.getQuery(), word, position, "dict",
                    DictApplication.getInstance().getLanguage());
            LocalDictSuggest suggest = (LocalDictSuggest) parent.getItemAtPosition(position);
            if (DictTypes.WENDA.typeName().equals(suggest.type) && !TextUtils.isEmpty(suggest.url)) {
                UrlUtils.openUrl(getContext(), suggest.url);
                addWendaHistory(suggest.word, suggest.url);
                hideSoftKeyboard();

                String answerId = null;
                String questionId = null;
                try {
                    if (suggest.url.contains("answer_detail")) {
                        answerId = Uri.parse(suggest.url).getQueryParameter("id");
                    } else if (suggest.url.contains("question_detail")) {
                        questionId = Uri.parse(suggest.url).getQueryParameter("id");
                    }
                } catch (Throwable e) {
                }
                Stats.doStatistics(new Stats.Builder()
                        .put("action", "card_click")
                        .put("url", suggest.url)
                        .put("answerId", answerId)
                        .put("questionId", questionId)
                        .put("from", "suggest")
                        .build());
                return;
            }

            word = suggest.word.trim();
        }

        // A word that is empty after trim does nothing. The language tab is refreshed after the
        // query because a history row may have changed the app language.
        if (!TextUtils.isEmpty(word)) {
            query(word);
            updateLanguageTab();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBinding.layoutLanguageTab.ivMore) {
            Stats.doEventStatistics("dict", "query_language_switch_more", null);
            Intent i = new Intent(getContext(), MoreLanguageActivity.class);
            i.putParcelableArrayListExtra("bundle_key_language", mLanguages);
            startActivityForResult(i, REQUEST_CODE_LANGUAGE);
        }
    }

    /**
     * Cancels any in-flight lookup or audio and reopens whichever keyboard type is saved.
     */
    @Override
    public void onClearAllBtClick() {
        Stats.doStatistics(new Stats.Builder()
                .put("action", "dict_clear")
                .put("source", "searchbar")
                .build());
        cancelPendingRequest();
        showKeyboard();
    }

    /**
     * An empty field brings back the history list. Any text switches to suggestions and starts a
     * suggestion request for it.
     */
    @Override
    public void onQueryInputTextChanged(CharSequence query) {
        boolean empty = TextUtils.isEmpty(query);
        if (empty) {
            showHistoryListView();
        } else {
            showSuggestListView();
            querySuggest(query.toString());
        }
    }

    /**
     * clickType 0 is logged as a search-button press and 1 as a keyboard search; any other value
     * is not logged. With an empty query the keyboard opens instead, unless the speech or
     * handwriting dialog is already showing.
     */
    @Override
    public void onQueryBtClick(int clickType) {
        switch (clickType) {
            case 0:
                Stats.doEventStatistics("dict", "dict_search_click", null);
                break;
            case 1:
                Stats.doEventStatistics("dict", "dict_keyboard_search", null);
                break;
        }
        if (TextUtils.isEmpty(mInputView.getQuery())) {
            if ((mWritingDialog == null || !mWritingDialog.isShowing())
                    && (mSpeechViewDialog == null || !mSpeechViewDialog.isShowing())) {
                showKeyboard();
            }
        } else {
            query(mInputView.getQuery());
        }
    }

    @Override
    public void onBackArrowBtClick() {
        hideResultViews();
        hideSoftKeyboard();
        hideNetworkErrorDialog();
    }

    @Override
    public void onStop() {
        super.onStop();
        hideSoftKeyboard();
    }

    /**
     * Hooks this fragment up to whichever of the two host interfaces the context implements; each
     * check is independent.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IQueryToolBarSupporter) {
            IQueryToolBarSupporter supporter = (IQueryToolBarSupporter) context;
            supporter.setQueryToolBarListener(this);
        }
        if (context instanceof OnQueryKeyboardChangedListener) {
            setOnQueryKeyboardChangedListener((OnQueryKeyboardChangedListener) context);
        }
    }

    /**
     * Called by a pager when this page comes into or leaves view. Becoming visible re-syncs the
     * language tab. Leaving dismisses the history delete dialog, and its dismiss listener turns
     * action mode off.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            updateLanguageTab();
        } else {
            hideHistoryDelDialog();
        }
    }

    /**
     * Acts only on RESULT_OK. A language result reorders the tabs. An offline result re-runs the
     * current query now that the dictionary may be present. An exam result is broadcast as an
     * ExamDictChooseEvent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_LANGUAGE:
                    updateLanguageTabLayout(
                            data.<LanguageBean>getParcelableArrayListExtra("bundle_key_language")
                    );
                    break;
                case REQUEST_CODE_OFFLINE:
                    query(mInputView.getQuery());
                    break;
                case REQUEST_CODE_ADD_EXAM:
                    RxBus.send(new ExamDictChooseEvent());
                    break;
            }
        }
    }

    /**
     * Returns null until the view binding exists.
     */
    public View getRootView() {
        return mBinding != null ? mBinding.getRoot() : null;
    }

    //=====start===========处理截屏相关“

    private ScreenshotObserver mScreenshotObserver;

    /**
     * Creates the observer once and starts watching on every call. The callback posts to the root
     * view's queue before showing the dialog.
     */
    private void startWatchingScreenshot() {
        if (mScreenshotObserver == null) {
            mScreenshotObserver = new ScreenshotObserver(new ScreenshotObserver.OnScreenshotListener() {
                @Override
                public void onScreenshotTaken(final Uri uri) {
                    mBinding.getRoot().post(new Runnable() {
                        @Override
                        public void run() {
                            showScreenshotDialog(getContext(), uri);
                        }
                    });
                }
            });
        }
        mScreenshotObserver.startWatching();
    }

    private void stopWatchingScreenshot() {
        if (mScreenshotObserver != null) {
            mScreenshotObserver.stopWatching();
        }
    }

    /**
     * Does nothing without both a context and a URI. The dialog sits at the top of the window,
     * wraps its content and does not dim what lies behind it. Its share view only dismisses it.
     */
    private void showScreenshotDialog(Context context, Uri uri) {
        if (context != null && uri != null) {
            LayoutScreenshotDialogBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context),
                    R.layout.layout_screenshot_dialog, null, false);
            final Dialog dialog = new AlertDialog.Builder(context, R.style.Dialog_NoTitleAndTransparent_NotFullScreen)
                    .setView(binding.getRoot())
                    .create();
            binding.tvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            if (dialog.getWindow() != null) {
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
                wl.gravity = Gravity.TOP;
                wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
                wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(wl);
            }
            dialog.show();
        }
    }

    //========================end处理截屏相关”


    //===========start============== 方法区
    private void subscribeRxBus() {
        // Reacts only to events whose context equals this fragment's context, so fragments in
        // other hosts ignore them. The chosen result comes back through REQUEST_CODE_ADD_EXAM.
        mRxBusSubscriptions.add(RxBus.filter(ExamDictAddEvent.class)
                .subscribe(new Action1<ExamDictAddEvent>() {
                    @Override
                    public void call(ExamDictAddEvent event) {
                        if (event.getContext().equals(getContext())) {
                            Intent intent = new Intent(getContext(), StudyDictSelectActivity.class);
                            intent.putExtra("allStudyDictTypes", event.getExamTypes());
                            startActivityForResult(intent, REQUEST_CODE_ADD_EXAM);
                        }
                    }
                })
        );
    }

    /**
     * CompositeSubscription.clear unsubscribes every pending result, suggestion and history load
     * and keeps the composite usable. Any pronunciation that is playing is stopped as well.
     */
    private void cancelPendingRequest() {
        mSubscriptions.clear();
        Pronouncer.getInstance().stopPlayAudio();
    }

    /**
     * The cast assumes the host activity implements IQueryToolBarSupporter; any other host makes
     * it throw.
     */
    private void ensureInputView() {
        if (mInputView == null) {
            mInputView = ((IQueryToolBarSupporter) getActivity()).getQueryInputView();
        }
    }

    /**
     * Cancels older requests first, so a late result from a previous word cannot render over this
     * one. The cleaned text is written back to the input with the cursor at its end, and the
     * header is drawn at once with no data while the lookup runs. The recorded dict-sort logs are
     * reset so this query logs its first view again.
     */
    public void query(String query) {
        showScoreHintDialog();
        cancelPendingRequest();
        ensureInputView();
        hideSoftKeyboard();
        query = Util.deleteRedundantSpace(query);
        mInputView.setTextAlone(query);
        mInputView.setSelection(query.length());
        showResultViews(query);

        final String language = DictApplication.getInstance().getLanguage();
        renderHeaderView(query, language, null, false);
        mRecordedDictSortLogs.clear();
        Stats.doActionStatistics("query_local_dict_use", query, language);
        // Chooses the lookup source. "tib" needs offline dictionary 33 and otherwise shows the
        // download view. Other non-English languages go to the web only. English with no network
        // goes local only, and English online goes through the combined local-and-web stream.
        if ("tib".equals(language)) {
            if (!OfflineDictManager.getInstance().queryOfflineDictDownloaded(33)) {
                showMulteOfflineView();
            } else {
                queryLocal(query, language);
            }
        } else if (!DictApplication.getInstance().isEnglish()) {
            queryWeb(query, language);
        } else if (!NetworkUtils.isNetworkAvailable(getContext())) {
            queryLocal(query, language);
        } else {
            queryLocalAndWeb(query, language);
        }
    }

    /**
     * In English mode with no network, an "offline_hint" key is added; showNullDataView later
     * reserves space for that hint. For "jap", handleNewJapan changes the JSON in place before any
     * view reads it. The null-data view appears only when DictDockerManager finds no valid data.
     */
    private void renderResult(String query, String language, @NonNull JSONObject jsonObject) {
        if (DictApplication.getInstance().isEnglish()
                && !NetworkUtils.isNetworkAvailable(getContext())) {
            try {
                jsonObject.put("offline_hint", "");
            } catch (JSONException e) {
            }
        } else if ("jap".equals(language)) {
            handleNewJapan(jsonObject);
        }
        renderTyposView(jsonObject);
        renderHeaderView(query, language, jsonObject, true);
        renderDictViews(query, jsonObject);
        // 首词需要判定上屏
        if (DictDockerManager.hasValidData(jsonObject)) {
            logShowBasicDict(0);
            mBinding.layoutNullData.setVisibility(View.GONE);
        } else {
            showNullDataView(jsonObject.has("offline_hint"));
        }
    }

    /**
     * setData reports whether any typo suggestions were shown. The typo row is visible only then,
     * and the number of typo chips is logged.
     */
    private void renderTyposView(JSONObject jsonObject) {
        if (mBinding.layoutTypos.typo.setData(jsonObject.optJSONObject("typos"))) {
            Stats.doTypoShowStatistics(mInputView.getQuery(), mBinding.layoutTypos.typo.getTypoView().getChildCount());
            mBinding.layoutTypos.getRoot().setVisibility(View.VISIBLE);
        } else {
            mBinding.layoutTypos.getRoot().setVisibility(View.GONE);
        }
    }

    /**
     * query() calls this with a null result and false, and renderResult calls it with the full
     * JSON and true. Bottom padding is reset here; renderDictViews adds it back when the tab strip
     * shows.
     */
    private void renderHeaderView(String query, String language,
                                  @Nullable JSONObject result, boolean hasValidData) {
        mBinding.dictHeaderView.setData(query, language, result, hasValidData);
        mBinding.dictHeaderView.setPaddingBottom(false);
    }

    /**
     * Rebuilds the tab models from scratch. The detail tab comes first and holds the parsed card
     * list; then comes one tab per dictDictBarSort entry whose key is in the JSON, in that map's
     * order. Any exception is swallowed and leaves a partial list, and the adapter is still
     * notified so the pager matches whatever was built.
     */
    private void renderDictViews(String query, JSONObject jsonObject) {
        mDictTabModels.clear();
        try {
            // Adds the query as "input" only when the result lacks it, so the parsers below always
            // see the input word.
            if (!jsonObject.has("input")) {
                jsonObject.put("input", query);
            }
            List<Pair<Integer, JSONObject>> card_name_objs = DictDockerManager.parseData(jsonObject);
            renderQuickPositioningView(card_name_objs);

            DictTabModel detailTab = new DictTabModel();
            detailTab.setDictId("detail");
            detailTab.setDictName("\u7b80\u660e");
            detailTab.setDetailDict(card_name_objs);
            mDictTabModels.add(detailTab);

            for (Map.Entry<String, String> entry : DictDockerManager.dictBarSort().entrySet()) {
                if (jsonObject.has(entry.getKey())) {
                    DictTabModel dictTabModel = new DictTabModel();
                    dictTabModel.setDictId(entry.getKey());
                    dictTabModel.setDictName(entry.getValue());
                    dictTabModel.setDictJsonObject(jsonObject.optJSONObject(entry.getKey()));
                    mDictTabModels.add(dictTabModel);
                }
            }
        } catch (Exception e) {
        }
        mDictFragmentAdapter.notifyDataSetChanged();
        mBinding.viewPager.setVisibility(View.VISIBLE);
        // Custom tab views are inflated only when there is more than one tab. The tab count comes
        // from the TabLayout, which setupWithViewPager keeps in step with the adapter after
        // notifyDataSetChanged.
        if (mDictTabModels.size() > 1) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (int i = 0; i < mBinding.layoutDictTab.tabLayout.getTabCount(); i++) {
                LayoutDictTabItemBinding dictTabBinding = DataBindingUtil.inflate(inflater,
                        R.layout.layout_dict_tab_item, mBinding.layoutDictTab.tabLayout, false);
                dictTabBinding.tvDict.setText(mDictTabModels.get(i).getDictName());
                TabLayout.Tab dictTab = mBinding.layoutDictTab.tabLayout.getTabAt(i);
                if (dictTab != null) {
                    dictTab.setCustomView(dictTabBinding.getRoot());
                }
            }
            mBinding.layoutDictTab.getRoot().setVisibility(View.VISIBLE);
            mBinding.dictHeaderView.setPaddingBottom(true);
        } else {
            mBinding.layoutDictTab.getRoot().setVisibility(View.GONE);
        }

        showSavedDict();
    }

    /**
     * The dialog is created on the first render, and its click scrolls the header pager to the
     * chosen card index.
     */
    private void renderQuickPositioningView(List<Pair<Integer, JSONObject>> dicts) {
        if (mQuickPositioningDialog == null) {
            mQuickPositioningDialog = new QuickPositioningDialog(getContext());
            mQuickPositioningDialog.setOnQuickClickListener(new QuickPositioningDialog.OnQuickClickListener() {
                @Override
                public void onClick(int index) {
                    mBinding.headerViewPager.scrollToPosition(index);
                }
            });
        }
        mQuickPositioningDialog.renderData(dicts);
    }

    /**
     * Always returns to the first page. It also calls the dict tab listener directly, so the first
     * tab's text gets the selected style even when the page does not change.
     */
    private void showSavedDict() {
        int lastPosition = 0;
        mBinding.viewPager.setCurrentItem(lastPosition);
        mTabDictListener.onTabSelected(mBinding.layoutDictTab.tabLayout.getTabAt(lastPosition));
    }

    private void showScoreHintDialog() {
        DialogUtils.maybeShowScoreHintDialog(getContext());
    }

    /**
     * Has an effect only inside QuickDictQueryActivity. There the suggestions become transparent,
     * history is hidden, and the root background takes the given colour: black_60_trans while
     * typing and G14 when results show.
     */
    public void updateBgInQuickQueryActivity(@ColorRes int colorRes) {
        if (inQuickDictQueryActivity()) {
            mSuggestAdapter.setTransparency(true);
            mHistoryAdapter.setVisible(false);
            mBinding.getRoot().setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
        }
    }

    private boolean inQuickDictQueryActivity() {
        return getActivity() instanceof QuickDictQueryActivity;
    }

    private void initDictResultViews() {
        mDictFragmentAdapter = new DictFragmentAdapter(getChildFragmentManager(), mDictTabModels);
        mBinding.viewPager.setAdapter(mDictFragmentAdapter);
        // Each page change resets the dict-sort log set and logs the newly shown page. Pages after
        // the first hide the fast-scroll thumb, because the thumb only tracks the detail page.
        mBinding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mRecordedDictSortLogs.clear();
                logShowBasicDict(position);
                if (position > 0) {
                    hideScrollBar();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mBinding.layoutDictTab.tabLayout.setupWithViewPager(mBinding.viewPager);
        mBinding.layoutDictTab.tabLayout.addOnTabSelectedListener(mTabDictListener);
        mBinding.headerViewPager.setupViewPager(mBinding.viewPager, mDictFragmentAdapter);
        // top equal to topMax means the header has fully collapsed. Only then is the shadow shown
        // and the pull-up action logged.
        mBinding.headerViewPager.addOnScrollHeaderListener(new HeaderViewPager.OnScrollHeaderListener() {
            @Override
            public void onScroll(int top, int topMax) {
                if (top == topMax) {
                    Stats.doActionStatistics("pull_up");
                }
                mBinding.viewShadow.setVisibility(top == topMax ? View.VISIBLE : View.GONE);
            }
        });

        // Lets the host activity type wire its own listeners onto this binding; other hosts get no
        // extra wiring.
        if (getActivity() instanceof MainActivity) {
            MainActivity.setupListener(this, null, null, null, mBinding);
        } else if (getActivity() instanceof DictQueryActivity) {
            DictQueryActivity.setupListener(this, mBinding);
        }
        // The thumb's tag carries whether the thumb is allowed to show. true enables the scroll
        // handler below, and hideScrollBar sets it back to false.
        mBinding.headerViewPager.setScrollBarVisibleListener(new HeaderViewPager.OnScrollBarVisibleListener() {
            @Override
            public void onVisible(boolean visible) {
                if (visible) {
                    mBinding.ivScrollBar.setTag(true);
                } else {
                    hideScrollBar();
                }
            }
        });
        // Moves the thumb only while it is enabled and the detail page is current. A thumb at rest
        // (translation 0 or less) jumps straight to y. After that it follows only in the scroll
        // direction: with top 300 scrolling down, y 280 moves it to 280 while y 320 leaves it at
        // 300. Each move reschedules a hide 2000 ms later.
        mBinding.headerViewPager.setScrollBarListener(new HeaderViewPager.OnScrollBarListener() {
            @Override
            public void onScroll(float y, boolean down) {
                boolean isShown = false;
                if (mBinding.ivScrollBar.getTag() instanceof Boolean) {
                    isShown = (Boolean) mBinding.ivScrollBar.getTag();
                }
                if (isShown && mBinding.viewPager.getCurrentItem() <= 0) {
                    float top = mBinding.ivScrollBar.getTranslationY();
                    if (top > 0) {
                        final float diffY = y - top;
                        if (down) {
                            if (diffY < 0) {
                                top = y;
                            }
                        } else {
                            if (diffY > 0) {
                                top = y;
                            }
                        }
                    } else {
                        top = y;
                    }
                    mBinding.ivScrollBar.setVisibility(View.VISIBLE);
                    mBinding.ivScrollBar.setTranslationY(top);

                    mBinding.ivScrollBar.removeCallbacks(mQuickPositioningHideRunnable);
                    if (mQuickPositioningHideRunnable == null) {
                        mQuickPositioningHideRunnable = new Runnable() {
                            @Override
                            public void run() {
                                hideScrollBar();
                            }
                        };
                    }
                    mBinding.ivScrollBar.postDelayed(mQuickPositioningHideRunnable, 2000);
                }
            }
        });
        // Zooms the back-to-top button in or out only when its shown state differs from the
        // requested one, so repeated calls do not restart the animation.
        mBinding.headerViewPager.setOnFastBackVisibleListener(new HeaderViewPager.OnFastBackVisibleListener() {
            @Override
            public void onVisible(boolean visible) {
                boolean isShown = mBinding.fab.isShown();
                if (visible && !isShown) {
                    ViewUtils.zoomInView(mBinding.fab);
                } else if (!visible && isShown) {
                    ViewUtils.zoomOutView(mBinding.fab);
                }
            }
        });
    }

    /**除首屏外，其余字典展现则根据分栏类别展现**/
    private Set<String> mRecordedDictSortLogs = new HashSet<>();
    /**
     * On the first page the dictionary name comes from the first detail card through
     * BasicDictDocker; failures leave it empty and nothing is logged. Other pages use the tab's
     * dict id. Each name is logged once until the set is cleared by a new query or a page change.
     */
    private void logShowBasicDict(int currentPosition) {
        String currentDict = "";

        if (currentPosition == 0) {
            try {
                Pair<String, JSONObject> pair = BasicDictDocker.getBasicDictDockerData(
                        mDictTabModels.get(0).getDetailDict().get(0).second);
                currentDict = pair.first;
            } catch (Exception e) {
                // Do nothing
            }
        } else {
            currentDict = mDictTabModels.get(currentPosition).getDictId();
        }

        if (!TextUtils.isEmpty(currentDict)) {
            if (!mRecordedDictSortLogs.contains("dict_sort" + currentDict)) {
                mRecordedDictSortLogs.add("dict_sort" + currentDict);
                Stats.doShowStatistics("dict_sort", null, currentDict);
            }
        }
    }

    /**
     * Resets the screen into a loading state: the result container and header show, while tabs,
     * pager, list, typos, the offline prompt, the null-data view and the button are hidden until
     * renderResult runs. The language tab is hidden only for an English word in English mode. The
     * network dialog is closed only when a network is present.
     */
    private void showResultViews(String query) {
        showLanguageTabLayout(!Util.isEnglishWord(query) || !DictApplication.getInstance().isEnglish());
        updateBgInQuickQueryActivity(R.color.G14);
        mBinding.headerViewPager.scrollToTopImmediately();
        scrollHistoryOrSuggestListViewToTop();
        mBinding.layoutTypos.getRoot().setVisibility(View.GONE);
        mBinding.dictHeaderView.setVisibility(View.VISIBLE);
        mBinding.layoutResult.setVisibility(View.VISIBLE);
        mBinding.layoutDictTab.getRoot().setVisibility(View.GONE);
        mBinding.viewPager.setVisibility(View.GONE);
        mBinding.listViewSuggestHistory.setVisibility(View.GONE);
        mBinding.viewSuggestShadow.setVisibility(View.GONE);
        mBinding.layoutMulteOffline.getRoot().setVisibility(View.GONE);
        mBinding.layoutNullData.setVisibility(View.GONE);
        mBinding.fab.setVisibility(View.GONE);
        hideNewChineseJapanView();
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            hideNetworkErrorDialog();
        }
    }

    /**
     * Puts every result-related view back to hidden and scrolls both scrollers to the top, so the
     * list or keyboard can take the space.
     */
    private void hideResultViews() {
        mBinding.headerViewPager.scrollToTopImmediately();
        scrollHistoryOrSuggestListViewToTop();
        mBinding.layoutTypos.getRoot().setVisibility(View.GONE);
        mBinding.dictHeaderView.setVisibility(View.GONE);
        mBinding.layoutResult.setVisibility(View.GONE);
        mBinding.layoutDictTab.getRoot().setVisibility(View.GONE);
        mBinding.viewPager.setVisibility(View.GONE);
        mBinding.layoutMulteOffline.getRoot().setVisibility(View.GONE);
        mBinding.layoutNullData.setVisibility(View.GONE);
        mBinding.fab.setVisibility(View.GONE);
        hideScrollBar();
        hideNewChineseJapanView();
    }

    /**
     * Resetting the tag stops the scroll handler from showing the thumb again. INVISIBLE keeps the
     * thumb's layout space.
     */
    private void hideScrollBar() {
        mBinding.ivScrollBar.setTag(false);
        mBinding.ivScrollBar.setTranslationY(0);
        mBinding.ivScrollBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Replaces all result views with the offline-download prompt. Its button opens the download
     * manager for dictionary 33, and a successful return re-runs the query through
     * REQUEST_CODE_OFFLINE.
     */
    private void showMulteOfflineView() {
        hideResultViews();
        mBinding.layoutMulteOffline.getRoot().setVisibility(View.VISIBLE);
        mBinding.layoutMulteOffline.tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), OfflineDictDownloadManageListActivity.class);
                i.putExtra("on_open_download_dict", 33);
                startActivityForResult(i, REQUEST_CODE_OFFLINE);
            }
        });
    }

    /**
     * Waits for one layout pass so the measured heights are real, then removes itself. The top
     * margin is 45% of the visible height minus half the view's height, and it never goes below
     * 20dp (20dp + 72dp when an offline hint is present). For example, visible 1000 and view
     * height 200 give 450 - 100 = 350. In MainActivity the bottom tab height is first added to the
     * visible height.
     */
    private void showNullDataView(final boolean hasOfflineView) {
        mBinding.viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                mBinding.viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int visibleHeight = mBinding.headerViewPager.leftVisibleHeight();
                int minTopMargin = DeviceUtils.dp2px(getContext(), 20);
                if (hasOfflineView) {
                    int offlineHeight = DeviceUtils.dp2px(getContext(), 72);
                    visibleHeight += offlineHeight;
                    minTopMargin += offlineHeight;
                }
                if (getContext() instanceof MainActivity) {
                    visibleHeight += mBottomTabHeight;
                }

                int topMargin = (int) (visibleHeight * 0.45);
                topMargin -= mBinding.layoutNullData.getHeight() / 2;
                if (topMargin < minTopMargin) {
                    topMargin = minTopMargin;
                }
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mBinding.layoutNullData.getLayoutParams();
                if (lp != null) {
                    lp.topMargin = topMargin;
                }
                mBinding.layoutNullData.requestLayout();
                mBinding.layoutNullData.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Static, so it is shared by every instance for the life of the process. It turns true when
     * the user dismisses the dialog, and from then on showNetworkErrorDialog does nothing.
     */
    private static boolean sShownNetworkError = false;
    private Dialog mNetworkErrorDialog;

    /**
     * The binding and dialog are built once. The dismiss listener is set again on every show,
     * because hideNetworkErrorDialog removes it; this way only a dismissal by the user marks the
     * dialog as seen.
     */
    private void showNetworkErrorDialog() {
        if (!sShownNetworkError) {
            if (mNetworkErrorDialog == null) {
                LayoutNetworkErrorDialogBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()),
                        R.layout.layout_network_error_dialog, null, false);
                mNetworkErrorDialog = DialogUtils.createSheetDialog(getContext(), binding.getRoot());
                mNetworkErrorDialog.setContentView(binding.getRoot());
                binding.tvNever.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNetworkErrorDialog.dismiss();
                    }
                });
            }
            mNetworkErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    sShownNetworkError = true;
                }
            });
            if (!mNetworkErrorDialog.isShowing()) {
                mNetworkErrorDialog.show();
            }
        }
    }

    /**
     * The listener is removed before dismissing, so a dismissal by the code does not set
     * sShownNetworkError.
     */
    private void hideNetworkErrorDialog() {
        if (mNetworkErrorDialog != null && mNetworkErrorDialog.isShowing()) {
            mNetworkErrorDialog.setOnDismissListener(null);
            mNetworkErrorDialog.dismiss();
        }
    }

    /**
     * Used for offline English and for "tib". When there is no network, any language other than
     * "tib" also gets the network error dialog, and the result is rendered in either case.
     */
    private void queryLocal(final String query, final String language) {
        mSubscriptions.add(RxDict.getInstance().queryLocal(query, language)
                .subscribe(new Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject jsonObject) {
                        if (!NetworkUtils.isNetworkAvailable(getContext())
                                && !"tib".equals(language)) {
                            showNetworkErrorDialog();
                        }
                        renderResult(query, language, jsonObject);
                    }
                })
        );
    }

    /**
     * Timing starts in onStart and is logged on either completion or error. An error renders an
     * empty JSON, which leads to the null-data view, and then shows the network dialog.
     */
    private void queryWeb(final String query, final String language) {
        Stats.doActionStatistics("query_web_dict_use", query, language);
        mSubscriptions.add(RxDict.getInstance().queryWeb(query, language)
                .subscribe(new Subscriber<JSONObject>() {
                    long startTime = 0;

                    @Override
                    public void onStart() {
                        startTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onCompleted() {
                        logNetworkQueryTime(query, startTime);
                    }

                    @Override
                    public void onError(Throwable e) {
                        logNetworkQueryTime(query, startTime);
                        renderResult(query, language, new JSONObject());
                        showNetworkErrorDialog();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        renderResult(query, language, jsonObject);
                    }
                })
        );
    }

    /**
     * The stream can emit local data and then network data. Once an item flagged "is_network_data"
     * arrives, every later emission is ignored. Empty objects are never rendered. A
     * NullDataException renders the empty state; any other error only shows the network dialog and
     * leaves whatever local result was already drawn.
     */
    private void queryLocalAndWeb(final String query, final String language) {
        Stats.doActionStatistics("query_web_dict_use", query, language);
        mSubscriptions.add(RxDict.getInstance().queryLocalAndWeb(query, language)
                .subscribe(new Subscriber<JSONObject>() {
                    boolean isReturnNetData = false;
                    long startTime = 0;

                    @Override
                    public void onStart() {
                        isReturnNetData = false;
                        startTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        logNetworkQueryTime(query, startTime);
                        if (e instanceof NullDataException) {
                            renderResult(query, language, new JSONObject());
                        } else {
                            showNetworkErrorDialog();
                        }
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        if (!isReturnNetData) {
                            isReturnNetData = jsonObject.optBoolean("is_network_data");
                            if (isReturnNetData) {
                                logNetworkQueryTime(query, startTime);
                            }
                            if (jsonObject.length() > 0) {
                                renderResult(query, language, jsonObject);
                            }
                        }
                    }
                })
        );
    }

    /**
     * Duration is measured from the given start time up to the moment this is called.
     */
    private void logNetworkQueryTime(String query, long startTime) {
        Stats.doStatistics(new Stats.Builder()
                .put("action", "definition_load")
                .put("q", query)
                .put("duration", System.currentTimeMillis() - startTime)
                .build()
        );
    }

    /**
     * Cancels all pending work, including any result lookup still running, and then starts two
     * independent requests. Wenda suggestions are cleared before the new wenda request. Local
     * suggestions are added with the language's display text as a label.
     */
    private void querySuggest(final String query) {
        cancelPendingRequest();
        final String language = DictApplication.getInstance().getLanguage();
        mSubscriptions.add(
                RxDict.getInstance().suggest(query, language)
                        .subscribe(new Action1<LocalDictSuggest[]>() {
                            @Override
                            public void call(LocalDictSuggest[] suggests) {
                                mSuggestAdapter.appendLocalData(
                                        DictApplication.getInstance().getLanguageText(language), suggests);
                            }
                        })
        );
        mSuggestAdapter.clearWendaSuggests();
        mSubscriptions.add(
                RxDict.getInstance().wenda(query, language, DictTypes.WENDA.typeName())
                        .subscribe(new Action1<LocalDictSuggest[]>() {
                            @Override
                            public void call(LocalDictSuggest[] suggests) {
                                mSuggestAdapter.appendWendaData(suggests);
                            }
                        })
        );
    }

    public int findWendaPosition() {
        if (getView() == null || getActivity() == null) {
            return -1;
        }
        final int keyboardHeight = Utils.dip2px(getContext(), 47);
        Rect rect = new Rect();
        getView().getWindowVisibleDisplayFrame(rect);
        int keyBottom = rect.bottom - keyboardHeight;

        if (mBinding.listViewSuggestHistory.getAdapter() instanceof DictSuggestAdapter) {
            int[] location = new int[2];
            final int listItemHeight = Utils.dip2px(getContext(), 52);
            mBinding.listViewSuggestHistory.getLocationOnScreen(location);
            int top = location[1] + mBinding.listViewSuggestHistory.getPaddingTop();
            int bottom = top + listItemHeight;
            for (int i = 0; i < 10; i++) {
                bottom += listItemHeight;
                if (bottom > keyBottom) {
                    return i;
                }
            }
        }

        return -1;
    }

    private void initSuggestAndHistoryListView() {
        mSuggestAdapter = new DictSuggestAdapter(getContext());
        mSuggestAdapter.setFragment(this);
        mHistoryAdapter = new QueryWordHistoryAdapter(getContext());
    }

    /**
     * Observable.defer postpones loadHistory until subscription. The subscription is added to
     * mSubscriptions, so it is cancelled along with the others.
     */
    private void loadWordsHistory() {
        mSubscriptions.add(
                Observable.defer(new Func0<Observable<QueryWordsHistory>>() {
                    @Override
                    public Observable<QueryWordsHistory> call() {
                        QueryWordsHistory.getInstance().loadHistory();
                        return Observable.just(QueryWordsHistory.getInstance());
                    }
                }).subscribe(new Action1<QueryWordsHistory>() {
                    @Override
                    public void call(QueryWordsHistory history) {
                        setHistoryData();
                    }
                })
        );
    }

    /**
     * Posted so the scroll runs after any pending adapter or visibility change has been laid out.
     */
    private void scrollHistoryOrSuggestListViewToTop() {
        mBinding.listViewSuggestHistory.post(new Runnable() {
            @Override
            public void run() {
                mBinding.listViewSuggestHistory.setSelectionAfterHeaderView();
            }
        });
    }

    /**
     * Picks the list to show from the current input: suggestions (and a fresh request) when there
     * is text, history when it is empty.
     */
    private void showHistoryOrSuggestListView() {
        hideNetworkErrorDialog();
        updateBgInQuickQueryActivity(R.color.black_60_trans);

        String query = mInputView.getQuery();
        if (!TextUtils.isEmpty(query)) {
            showSuggestListView();
            querySuggest(mInputView.getQuery());
        } else {
            showHistoryListView();
        }
    }

    private void showHistoryListView() {
        hideResultViews();
        showLanguageTabLayout(true);
        mSuggestAdapter.clear();
        mBinding.listViewSuggestHistory.setVisibility(View.VISIBLE);
        setHistoryData();
    }

    /**
     * The data refresh is skipped inside the quick query activity and during delete mode, so
     * checked rows are not replaced. The adapter is attached only when it is not already there,
     * which avoids resetting the list.
     */
    private void setHistoryData() {
        if (!inQuickDictQueryActivity() && !mHistoryAdapter.isActionMode()) {
            mHistoryAdapter.UpdateData(QueryWordsHistory.getInstance());
        }
        if (mBinding.listViewSuggestHistory.getAdapter() != mHistoryAdapter) {
            mBinding.listViewSuggestHistory.setAdapter(mHistoryAdapter);
        }
    }

    private void showSuggestListView() {
        hideResultViews();
        showLanguageTabLayout(true);
        mBinding.listViewSuggestHistory.setVisibility(View.VISIBLE);
        if (mBinding.listViewSuggestHistory.getAdapter() != mSuggestAdapter) {
            mBinding.listViewSuggestHistory.setAdapter(mSuggestAdapter);
        }
    }

    /**
     * The stored order is a comma-separated list of ids 0 to 8, each mapped to a language code and
     * a label. Unknown ids are skipped, and a non-numeric entry makes parseInt throw. Tabs are
     * added in list order, so tab index equals list index.
     */
    private void initLanguageTabLayout() {
        String[] languageSort = DictApplication.getInstance().getLanguageSort().split(",");
        for (String s : languageSort) {
            switch (Integer.parseInt(s)) {
                case 0:
                    mLanguages.add(new LanguageBean(0, "", R.string.english2c));
                    break;
                case 1:
                    mLanguages.add(new LanguageBean(1, "fr", R.string.french2c));
                    break;
                case 2:
                    mLanguages.add(new LanguageBean(2, "jap", R.string.japanese2c));
                    break;
                case 3:
                    mLanguages.add(new LanguageBean(3, "ko", R.string.koren2c));
                    break;
                case 4:
                    mLanguages.add(new LanguageBean(4, "de", R.string.germany2c));
                    break;
                case 5:
                    mLanguages.add(new LanguageBean(5, "pt", R.string.portugal2c));
                    break;
                case 6:
                    mLanguages.add(new LanguageBean(6, "es", R.string.spain2c));
                    break;
                case 7:
                    mLanguages.add(new LanguageBean(7, "ru", R.string.russia2c));
                    break;
                case 8:
                    mLanguages.add(new LanguageBean(8, "tib", R.string.tibet2c));
                    break;
            }
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < mLanguages.size(); i++) {
            TextView tabLayout = (TextView) inflater.inflate(R.layout.layout_language_tab_item,
                    mBinding.layoutLanguageTab.tabLayout, false);
            tabLayout.setText(mLanguages.get(i).languageText);
            TabLayout.Tab tab = mBinding.layoutLanguageTab.tabLayout.newTab();
            tab.setCustomView(tabLayout);
            mBinding.layoutLanguageTab.tabLayout.addTab(tab);
        }
        mBinding.layoutLanguageTab.tabLayout.addOnTabSelectedListener(mTabLanguageListener);
    }

    /**
     * Lets the host show or hide its own language view first. When the tab strip goes from hidden
     * to visible, a one-shot pre-draw listener runs updateLanguageTab after layout, so the current
     * language's tab is selected and styled. Hiding always sets GONE; showing an already visible
     * strip does nothing.
     */
    private void showLanguageTabLayout(boolean hasLanguageView) {
        if (getActivity() instanceof MainActivity) {
            MainActivity.updateLanguageTabShow(this, hasLanguageView);
        } else if (getActivity() instanceof DictQueryActivity) {
            DictQueryActivity.updateLanguageTabShow(this, hasLanguageView);
        }

        if (!hasLanguageView || mBinding.layoutLanguageTab.getRoot().getVisibility() != View.VISIBLE) {
            if (hasLanguageView) {
                mBinding.layoutLanguageTab.tabLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        mBinding.layoutLanguageTab.tabLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        updateLanguageTab();
                        return true;
                    }
                });
                mBinding.layoutLanguageTab.getRoot().setVisibility(View.VISIBLE);
            } else {
                mBinding.layoutLanguageTab.getRoot().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Accepts the result only when its size matches the current list. The order is logged only
     * when the joined labels differ. Tabs are relabelled in place rather than rebuilt, then
     * reselected and saved.
     */
    private void updateLanguageTabLayout(ArrayList<LanguageBean> list) {
        if (list != null && list.size() == mLanguages.size()) {
            String preLanguageOrder = languageOrder(mLanguages);
            mLanguages = list;
            String currentLanguageOrder = languageOrder(mLanguages);
            if (!preLanguageOrder.equals(currentLanguageOrder)) {
                Stats.doLanguageOrderStatistics(currentLanguageOrder);
            }
            for (int i = 0; i < mLanguages.size(); i++) {
                TabLayout.Tab tab = mBinding.layoutLanguageTab.tabLayout.getTabAt(i);
                if (tab != null && tab.getCustomView() instanceof TextView) {
                    ((TextView)tab.getCustomView()).setText(mLanguages.get(i).languageText);
                }
            }
            updateLanguageTab();
            saveLanguages();
        }
    }

    /**
     * Detaches the language listener while selecting, so selecting a tab from code does not change
     * the language or start a query. The unselect and reselect styling is applied by hand to make
     * up for this. If no tab matches the current language, the selection is left as it was.
     */
    private void updateLanguageTab() {
        if (mBinding == null) {
            return;
        }
        mBinding.layoutLanguageTab.tabLayout.removeOnTabSelectedListener(mTabLanguageListener);
        String currentLanguage = DictApplication.getInstance().getLanguage();
        for (int i = 0; i < mLanguages.size(); i++) {
            if (currentLanguage.equals(mLanguages.get(i).language)) {
                int preSelectedPosition = mBinding.layoutLanguageTab.tabLayout.getSelectedTabPosition();
                if (preSelectedPosition != i) {
                    TabLayout.Tab tab = mBinding.layoutLanguageTab.tabLayout.getTabAt(preSelectedPosition);
                    if (tab != null) {
                        mTabLanguageListener.onTabUnselected(tab);
                    }
                }
                TabLayout.Tab tab = mBinding.layoutLanguageTab.tabLayout.getTabAt(i);
                if (tab != null) {
                    mTabLanguageListener.onTabReselected(tab);
                    tab.select();
                }
                break;
            }
        }
        mBinding.layoutLanguageTab.tabLayout.addOnTabSelectedListener(mTabLanguageListener);
    }

    /**
     * Writes the ids back comma-separated, with no trailing comma: ids 2, 0, 1 become "2,0,1", the
     * format initLanguageTabLayout parses.
     */
    private void saveLanguages() {
        StringBuilder languageSort = new StringBuilder();
        for (int i = 0; i < mLanguages.size(); i++) {
            if (i == mLanguages.size() - 1) {
                languageSort.append(mLanguages.get(i).languageId);
            } else {
                languageSort.append(mLanguages.get(i).languageId).append(",");
            }
        }
        DictApplication.getInstance().updateLanguageSort(languageSort.toString());
    }

    /**
     * Joins each bean's languageText with a trailing space. It is used only to compare two orders
     * and for the statistics.
     */
    private String languageOrder(ArrayList<LanguageBean> list) {
        String languageStr = "";
        for (LanguageBean bean : list) {
            languageStr += bean.languageText + " ";
        }
        return languageStr;
    }

    /**
     * Tab text is enlarged to 1.01 and made bold when selected or reselected, and shrunk back to
     * normal weight when unselected.
     */
    @SuppressWarnings("deprecation")
    private class OnTabListener implements android.support.design.widget.TabLayout.OnTabSelectedListener {
        final float scale = 1.01f;
        final PropertyValuesHolder scaleUpX = PropertyValuesHolder.ofFloat("ScaleX", 1, scale);
        final PropertyValuesHolder scaleUpY = PropertyValuesHolder.ofFloat("ScaleY", 1, scale);
        final PropertyValuesHolder scaleDownX = PropertyValuesHolder.ofFloat("ScaleX", scale, 1);
        final PropertyValuesHolder scaleDownY = PropertyValuesHolder.ofFloat("ScaleY", scale, 1);

        @Override
        @CallSuper
        public void onTabSelected(TabLayout.Tab tab) {
            scaleUpTabTextView(tab);
        }

        @Override
        @CallSuper
        public void onTabUnselected(TabLayout.Tab tab) {
            scaleDownTabTextView(tab);
        }

        @Override
        @CallSuper
        public void onTabReselected(TabLayout.Tab tab) {
            scaleUpTabTextView(tab);
        }

        /**
         * Skipped when the text is already at full scale, so reselecting does not restart the
         * animation.
         */
        private void scaleUpTabTextView(TabLayout.Tab tab) {
            if (tab != null && tab.getCustomView() != null) {
                TextView textView = findChildTextView(tab.getCustomView());
                if (textView != null && textView.getScaleX() != scale) {
                    ObjectAnimator.ofPropertyValuesHolder(textView, scaleUpX, scaleUpY).start();
                    textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                }
            }
        }

        private void scaleDownTabTextView(TabLayout.Tab tab) {
            if (tab != null && tab.getCustomView() != null) {
                TextView textView = findChildTextView(tab.getCustomView());
                ObjectAnimator.ofPropertyValuesHolder(textView, scaleDownX, scaleDownY).start();
                textView.setTypeface(Typeface.create(textView.getTypeface(), Typeface.NORMAL));
            }
        }

        /**
         * Depth-first search that returns the first TextView in the tab's custom view, or null.
         */
        private TextView findChildTextView(View view) {
            if (view instanceof TextView) {
                return (TextView) view;
            } else if (view instanceof ViewGroup) {
                int childCount = ((ViewGroup) view).getChildCount();
                TextView textView;
                for (int i = 0; i < childCount; i++) {
                    textView = findChildTextView(((ViewGroup) view).getChildAt(i));
                    if (textView != null) {
                        return textView;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Used for the dictionary tabs, where it only styles the tab text.
     */
    private OnTabListener mTabDictListener = new OnTabListener();

    // Listener for the language tabs
    private OnTabListener mTabLanguageListener = new OnTabListener() {
        // A tab chosen by the user changes the app-wide language. While the list is showing, the
        // keyboard is reopened so history or suggestions refresh in the new language; otherwise
        // the current query is run again.
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            super.onTabSelected(tab);
            DictApplication.getInstance().updateLanguage(mLanguages.get(tab.getPosition()).language);
            if (mBinding.listViewSuggestHistory.getVisibility() == View.VISIBLE) {
                showKeyboard();
            } else {
                query(mInputView.getQuery());
            }
        }
    };

    /**
     * Also hides the switch bar and both custom keyboard dialogs, so no input surface stays open.
     */
    private void hideSoftKeyboard() {
        KeyboardUtils.hideSoftKeyboard(Env.context(), mInputView);
        hideSwitchKeyboardView();
    }

    /**
     * Creates both dialogs and connects their callbacks to the shared input view. Speech results
     * are lowercased and ignored when the fragment is not visible. Handwriting edits act on the
     * current selection.
     */
    private void initKeyboardViews() {
        mBottomTabHeight = HandwritingKeyboardDialog.dp2px(getContext(), 50);
        mDefaultKeyboardHeight = HandwritingKeyboardDialog.defaultKeyboardHeight(getContext());

        mSpeechViewDialog = new SpeechViewDialog(getContext());
        mWritingDialog = new HandwritingKeyboardDialog(getContext());

        mBinding.layoutSwitchKeyboardView.layoutSwitchKeyboard.setOnCheckedChangeListener(mSwitchKeyboardCheckedListener);
        //set click listeners
        mSpeechViewDialog.setSpeechListener(new SpeechView.SpeechListener() {

            @Override
            public void onResult(String results) {
                if (!isVisible()) {
                    return;
                }
                String query = results.toLowerCase();
                query(query);
            }
        });
        mWritingDialog.setWritingListener(new HandwritingKeyboard.HandwritingListener() {

            @Override
            public void onQuery() {
                Stats.doActionStatistics("jp_handwriting_done");
                query(mInputView.getQuery());
            }

            @Override
            public void onDelete() {
                Stats.doActionStatistics("jp_handwriting_backspace");
                // Deletes the selection, or the single character before the cursor. Cursor 3..3
                // deletes [2,3); selection 1..4 deletes [1,4); a cursor at 0 gives -1, clamped to
                // 0, so nothing is deleted.
                int start = Math.max(mInputView.getSelectionStart(), 0);
                int end = Math.max(mInputView.getSelectionEnd(), 0);
                int newStart = start != end ? Math.min(start, end) : Math.min(start, end) - 1;
                if (newStart <= 0) {
                    newStart = 0;
                }
                Editable editable = mInputView.getText();
                editable = editable.delete(newStart, Math.max(start, end));
                mInputView.setText(editable);
                mInputView.setSelection(newStart);
            }

            @Override
            public void onClear() {
                Stats.doActionStatistics("jp_handwriting_clear");
            }

            @Override
            public void onChoose(String chooseString) {
                Stats.doActionStatistics("jp_handwriting_choose");
                // Replaces the selection with the chosen text and puts the cursor after it: start
                // 2, end 2 and "ab" insert at 2 and leave the cursor at 4.
                int start = Math.max(mInputView.getSelectionStart(), 0);
                int end = Math.max(mInputView.getSelectionEnd(), 0);
                Editable editable = mInputView.getText();
                editable = editable.replace(Math.min(start, end), Math.max(start, end),
                        chooseString, 0, chooseString.length());
                mInputView.setText(editable);
                mInputView.setSelection(Math.min(start, end) + chooseString.length());
            }

            @Override
            public void showAllSuggests(boolean isShowAllSuggests) {
                if (isShowAllSuggests) {
                    Stats.doActionStatistics("jp_handwriting_pulldown");
                }
            }
        });
        // Resets the input only once neither dialog is showing, because switching from one to the
        // other dismisses the first while the second is open.
        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!mSpeechViewDialog.isShowing()
                        && !mWritingDialog.isShowing()) {
                    resetEditText();
                }
            }
        };
        mSpeechViewDialog.setOnDismissListener(dismissListener);
        mWritingDialog.setOnDismissListener(dismissListener);
        //init writing keyboard
        mInputView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The handwriting dialog's search button is enabled only while the input is non-empty.
            @Override
            public void afterTextChanged(Editable s) {
                mWritingDialog.setSearchViewEnabled(!TextUtils.isEmpty(mInputView.getQuery()));
            }
        });
        // Every layout pass cancels the pending message and sends a new one 200 ms later, so
        // handleSwitchKeyboardView runs once the layout has settled. The handler is created on the
        // first pass.
        View rootView = getActivity().getWindow().getDecorView();
        mKeyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mSwitchKeyboardHandler == null) {
                    mSwitchKeyboardHandler = new SwitchKeyboardHandler(DictResultFragment.this);
                }
                mSwitchKeyboardHandler.removeMessages(0);
                mSwitchKeyboardHandler.sendEmptyMessageDelayed(0, 200);
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardLayoutListener);
    }

    /**
     * Puts back the touch listener that routes taps into showKeyboard, and turns the extra cursor
     * blink off.
     */
    private void resetEditText() {
        mInputView.setOnTouchListener(mEditTextListener);
        mInputView.shouldBlinkOnMeiZu(false);
    }

    /**
     * Keyboard type 1 is the normal keyboard; with any other type the soft keyboard is kept down.
     * Returning true consumes every touch. A finger lift opens the saved keyboard when the switch
     * bar is not already visible.
     */
    private View.OnTouchListener mEditTextListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Keep the soft keyboard hidden unless the normal keyboard is selected
            int keyboardType = KeyboardConfig.getKeyboardType();
            if (keyboardType != 1) {
                KeyboardUtils.hideSoftKeyboard(getContext(), mInputView);
            }

            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {
                if (mBinding.layoutSwitchKeyboardContainer.getVisibility() != View.VISIBLE) {
                    showKeyboard();
                }
            }
            return true;
        }
    };

    /**
     * Stops speech first in every case, then saves the chosen type: 1 normal, 2 speech, 3
     * handwriting. Speech recognition starts 300 ms after the dialog is shown. Choosing speech or
     * handwriting closes the other dialog and keeps the soft keyboard down by replacing the
     * input's touch listener.
     */
    private RadioGroup.OnCheckedChangeListener mSwitchKeyboardCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            mSpeechViewDialog.cancel();
            switch (checkedId) {
                case R.id.rb_normal:
                    KeyboardConfig.saveKeyboardType(1);
                    KeyboardUtils.requestFocusAndShowKeyboard(getContext(), mInputView);
                    String language = DictApplication.getInstance().getLanguage();
                    // "" and "eng" are both logged as English; languages not listed here log
                    // nothing.
                    switch (language) {
                        case "":
                        case "eng":
                            Stats.doActionStatistics("query_keyboard_english");
                            break;
                        case "fr":
                            Stats.doActionStatistics("query_keyboard_french");
                            break;
                        case "jap":
                            Stats.doActionStatistics("query_keyboard_japan");
                            break;
                        case "ko":
                            Stats.doActionStatistics("query_keyboard_korean");
                            break;
                        case "de":
                            Stats.doActionStatistics("query_keyboard_german");
                            break;
                        case "es":
                            Stats.doActionStatistics("query_keyboard_spain");
                            break;
                        case "pt":
                            Stats.doActionStatistics("query_keyboard_portuguese");
                            break;
                        case "ru":
                            Stats.doActionStatistics("query_keyboard_russian");
                            break;
                    }
                    break;
                case R.id.rb_speech:
                    KeyboardConfig.saveKeyboardType(2);
                    if (mWritingDialog.isShowing()) {
                        hideWritingKeyboard();
                    }
                    mSpeechViewDialog.setLanguage(DictApplication.getInstance().getLanguage());
                    mSpeechViewDialog.show();
                    mBinding.layoutSwitchKeyboardView.layoutSwitchKeyboard.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSpeechViewDialog.startRecognize();
                        }
                    }, 300);
                    break;
                case R.id.rb_writing:
                    Stats.doActionStatistics("jp_handwriting_on");
                    KeyboardConfig.saveKeyboardType(3);
                    if (mSpeechViewDialog.isShowing()) {
                        hideSpeechKeyboard();
                    }
                    mWritingDialog.show();
                    mWritingDialog.setSearchViewEnabled(!TextUtils.isEmpty(mInputView.getQuery()));
                    break;
            }
            if (checkedId != R.id.rb_normal) {
                mInputView.requestFocus();
                KeyboardUtils.hideSoftKeyboard(getContext(), mInputView);
                mInputView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        KeyboardUtils.hideSoftKeyboard(getContext(), mInputView);
                        return true;
                    }
                });
                mInputView.shouldBlinkOnMeiZu(true);
            } else {
                resetEditText();
            }
        }
    };

    /**
     * Shows history or suggestions first and reports the keyboard as open. For a saved speech or
     * handwriting type (never for "tib"), it checks that radio button, or calls the listener
     * directly when the button is already checked, since re-checking fires nothing. The bar is
     * then laid out 100 ms later using the stored height, minus the bottom tab in MainActivity.
     * Every other case opens the normal keyboard.
     */
    public void showKeyboard() {
        showHistoryOrSuggestListView();
        if (mKeyboardChangedListener != null) {
            mKeyboardChangedListener.onQueryKeyboardChanged(true, true);
        }
        final int keyboardType = KeyboardConfig.getKeyboardType();
        if (keyboardType != 1
                && !DictApplication.getInstance().getLanguage().equals("tib")) {
            if (keyboardType == 2) {
                showSpeechKeyboard();
            } else if (keyboardType == 3) {
                if (mBinding.layoutSwitchKeyboardView.layoutSwitchKeyboard.getCheckedRadioButtonId()
                        != R.id.rb_writing) {
                    mBinding.layoutSwitchKeyboardView.rbWriting.setChecked(true);
                } else {
                    mSwitchKeyboardCheckedListener.onCheckedChanged(
                            mBinding.layoutSwitchKeyboardView.layoutSwitchKeyboard, R.id.rb_writing);
                }
            }
            int heightKeyboard = PreferenceUtil.getInt("pref_key_height", mDefaultKeyboardHeight);
            if (getContext() instanceof MainActivity) {
                heightKeyboard -= mBottomTabHeight;
            }
            final int finalHeightKeyboard = heightKeyboard;
            mBinding.layoutSwitchKeyboardView.layoutSwitchKeyboard.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSwitchKeyboardView(finalHeightKeyboard);
                }
            }, 100);
        } else {
            showNormalKeyboard();
        }
    }

    /**
     * Same check-or-invoke pattern as showKeyboard, so the normal-keyboard path runs even when
     * that radio is already checked.
     */
    public void showNormalKeyboard() {
        if (mBinding.layoutSwitchKeyboardView.layoutSwitchKeyboard.getCheckedRadioButtonId()
                != R.id.rb_normal) {
            mBinding.layoutSwitchKeyboardView.rbNormal.setChecked(true);
        } else {
            mSwitchKeyboardCheckedListener.onCheckedChanged(
                    mBinding.layoutSwitchKeyboardView.layoutSwitchKeyboard, R.id.rb_normal);
        }
    }

    /**
     * "tib" goes back through showKeyboard, which takes the normal keyboard path for that
     * language.
     */
    public void showSpeechKeyboard() {
        if (DictApplication.getInstance().getLanguage().equals("tib")) {
            showKeyboard();
        } else {
            if (mBinding.layoutSwitchKeyboardView.layoutSwitchKeyboard.getCheckedRadioButtonId() != R.id.rb_speech) {
                mBinding.layoutSwitchKeyboardView.rbSpeech.setChecked(true);
            } else {
                mSwitchKeyboardCheckedListener.onCheckedChanged(
                        mBinding.layoutSwitchKeyboardView.layoutSwitchKeyboard, R.id.rb_speech);
            }
        }
    }

    /**
     * Reports the current keyboard state and list visibility to the host. The radio group is reset
     * to normal with its listener detached, so the reset neither raises the soft keyboard nor
     * logs. INVISIBLE keeps the container's space, and both dialogs are then closed.
     */
    private void hideSwitchKeyboardView() {
        if (mKeyboardChangedListener != null) {
            mKeyboardChangedListener.onQueryKeyboardChanged(isShowKeyboard(),
                    mBinding.listViewSuggestHistory.getVisibility() == View.VISIBLE);
        }
        if (mBinding.layoutSwitchKeyboardView != null
                && mBinding.layoutSwitchKeyboardContainer.getVisibility() == View.VISIBLE) {
            mBinding.layoutSwitchKeyboardContainer.setVisibility(View.INVISIBLE);
            mBinding.layoutSwitchKeyboardView.layoutSwitchKeyboard
                    .setOnCheckedChangeListener(null);
            mBinding.layoutSwitchKeyboardView.layoutSwitchKeyboard.check(R.id.rb_normal);
            mBinding.layoutSwitchKeyboardView.layoutSwitchKeyboard
                    .setOnCheckedChangeListener(mSwitchKeyboardCheckedListener);
        }
        hideSpeechKeyboard();
        hideWritingKeyboard();
    }

    /**
     * Cancels recognition before dismissing, so no result arrives after the dialog closes.
     */
    private void hideSpeechKeyboard() {
        if (mSpeechViewDialog != null && mSpeechViewDialog.isShowing()) {
            mSpeechViewDialog.cancel();
            mSpeechViewDialog.dismiss();
        }
    }

    private void hideWritingKeyboard() {
        if (mWritingDialog != null && mWritingDialog.isShowing()) {
            mWritingDialog.dismiss();
        }
    }

    /**
     * Bottom padding equal to the keyboard height lifts the switch bar above the keyboard or
     * dialog. Padding and visibility change only when they differ. The handwriting option shows
     * only for "jap".
     */
    private void showSwitchKeyboardView(int heightKeyboard) {
        if (mKeyboardChangedListener != null) {
            mKeyboardChangedListener.onQueryKeyboardChanged(true, true);
        }
        if (mBinding.layoutSwitchKeyboardContainer.getPaddingBottom() != heightKeyboard
                || mBinding.layoutSwitchKeyboardContainer.getVisibility() != View.VISIBLE) {
            mBinding.layoutSwitchKeyboardContainer.setVisibility(View.VISIBLE);
            mBinding.layoutSwitchKeyboardContainer.setPadding(
                    0, 0, 0, heightKeyboard);
        }

        if (DictApplication.getInstance().getLanguage().equals("jap")) {
            mBinding.layoutSwitchKeyboardView.rbWriting.setVisibility(View.VISIBLE);
            mBinding.layoutSwitchKeyboardView.writingDivider.setVisibility(View.VISIBLE);
        } else {
            mBinding.layoutSwitchKeyboardView.rbWriting.setVisibility(View.GONE);
            mBinding.layoutSwitchKeyboardView.writingDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after the debounce. A measured soft-keyboard height above 0 is stored for later use;
     * otherwise the stored or default height is used. Any exception is printed and otherwise
     * ignored.
     */
    private void handleSwitchKeyboardView() {
        try {
            if (isVisibleToUser
                    && !DictApplication.getInstance().getLanguage().equals("tib")
                    && isShowKeyboard()) {
                int keyboardHeight = DeviceUtils.getSoftKeyboardHeight(getActivity());
                if (keyboardHeight > 0) {
                    PreferenceUtil.putInt("pref_key_height", keyboardHeight);
                } else {
                    keyboardHeight = PreferenceUtil.getInt("pref_key_height", mDefaultKeyboardHeight);
                }
                if (getContext() instanceof MainActivity) {
                    keyboardHeight -= mBottomTabHeight;
                }
                showSwitchKeyboardView(keyboardHeight);
            } else {
                hideSwitchKeyboardView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, holding the fragment through a WeakReference, so a delayed message does not keep the
     * fragment alive. A cleared reference makes the message a no-op.
     */
    private static class SwitchKeyboardHandler extends Handler {
        private WeakReference<DictResultFragment> weakReference;

        public SwitchKeyboardHandler(DictResultFragment resultFragment) {
            weakReference = new WeakReference<>(resultFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (weakReference.get() != null) {
                weakReference.get().handleSwitchKeyboardView();
            }
        }
    }

    private SwitchKeyboardHandler mSwitchKeyboardHandler;
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardLayoutListener;

    /**
     * Counts as open when the soft keyboard has height or the speech or handwriting option is
     * checked.
     */
    private boolean isShowKeyboard() {
        return DeviceUtils.getSoftKeyboardHeight(getActivity()) > 0 || isShowSpeechOrWritingKeyboard();
    }

    private boolean isShowSpeechOrWritingKeyboard() {
        return mBinding.layoutSwitchKeyboardView.layoutSwitchKeyboard.getCheckedRadioButtonId()
                == R.id.rb_speech
                || mBinding.layoutSwitchKeyboardView.layoutSwitchKeyboard.getCheckedRadioButtonId()
                == R.id.rb_writing;
    }

    /**
     * Callers pass true as the second value when opening a keyboard, false when a list item is
     * clicked, and the list's visibility when hiding the bar.
     */
    @SuppressWarnings("WeakerAccess")
    public interface OnQueryKeyboardChangedListener {
        void onQueryKeyboardChanged(boolean isShowKeyboard, boolean tabForeign);
    }

    /**
     * Removes four sections from every Japanese result. When both directions are present, the full
     * JSON is cached before newcj is removed, so the toggle can rebuild either direction; the jc
     * direction is shown together with the toggle. A result with just one direction is filtered
     * and shown without the toggle.
     */
    private void handleNewJapan(@NonNull JSONObject jsonObject) {
        try {
            jsonObject.remove("hh");
            jsonObject.remove("blng_sents_part");
            jsonObject.remove("baike");
            jsonObject.remove("wikipedia_digest");
            if (jsonObject.optJSONObject("newjc") != null
                    && jsonObject.optJSONObject("newcj") != null) {
                mCacheChineseJapanResultJson = jsonObject.toString();
                jsonObject.remove("newcj");
                DictResultParser.filterJapanDictJsonObject(jsonObject, "newjc");
                showJapanHomophoneView(jsonObject, "newjc");
                showSwitchChineseJapanView();
                Stats.doDictStatistics("query_web_dict_use_jp", mInputView.getQuery(),
                        DictApplication.getInstance().getLanguage(), "jp_to_zh");
            } else if (jsonObject.optJSONObject("newjc") != null) {
                DictResultParser.filterJapanDictJsonObject(jsonObject, "newjc");
                showJapanHomophoneView(jsonObject, "newjc");
                Stats.doDictStatistics("query_web_dict_use_jp", mInputView.getQuery(),
                        DictApplication.getInstance().getLanguage(), "jp_to_zh");
            } else if (jsonObject.optJSONObject("newcj") != null) {
                DictResultParser.filterJapanDictJsonObject(jsonObject, "newcj");
                showJapanHomophoneView(jsonObject, "newcj");
                Stats.doDictStatistics("query_web_dict_use_jp", mInputView.getQuery(),
                        DictApplication.getInstance().getLanguage(), "zh_to_jp ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the homophone view only when the dictionary's word.homonym array is non-empty. A
     * missing object or array throws, is caught, and leads to the view being hidden.
     */
    private void showJapanHomophoneView(JSONObject jsonObject, String dictId) {
        try {
            JSONObject jsonObjectJapan = jsonObject.optJSONObject(dictId);
            JSONArray jcHomophoneList = jsonObjectJapan.optJSONObject("word")
                    .optJSONArray("homonym");
            if (jcHomophoneList.length() > 0) {
                mBinding.webViewHomophone.setData(JAPAN_HOMONYM, JAPAN_HOMONYM,
                        "", jsonObjectJapan.toString(), true);
                mBinding.webViewHomophone.renderResult();
                mBinding.webViewHomophone.setVisibility(View.VISIBLE);

                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mBinding.webViewHomophone.setVisibility(View.GONE);
    }

    private void showSwitchChineseJapanView() {
        mBinding.layoutSwitchJapan.getRoot().setVisibility(View.VISIBLE);
    }

    /**
     * Clears the cache before unchecking the toggle. The uncheck fires its listener, and with the
     * cache already empty the listener only resets the label instead of re-rendering.
     */
    private void hideNewChineseJapanView() {
        mCacheChineseJapanResultJson = null;
        mBinding.layoutSwitchJapan.getRoot().setVisibility(View.GONE);
        DictResultUtils.clearResultData(mBinding.webViewHomophone);
        mBinding.webViewHomophone.setVisibility(View.GONE);
        mBinding.layoutSwitchJapan.btnSwitchChineseJap.setChecked(false);
        mBinding.layoutSwitchJapan.tvSwitchChineseJap.setText(R.string.handwriting_jc_hint);
    }

    /**
     * Toggling rebuilds the result from the cache minus one direction and renders it again. Since
     * only one direction is then left, handleNewJapan does not re-cache or change the cache. A
     * JSON parse failure resets the whole Japanese view.
     */
    private void initNewJapanViews() {
        mBinding.webViewHomophone.setIsSimpleRenderFinished(true);
        mBinding.webViewHomophone.initDefaultSetting();
        mBinding.webViewHomophone.loadHTML();
        mBinding.layoutSwitchJapan.btnSwitchChineseJap.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mBinding.layoutSwitchJapan.tvSwitchChineseJap.setText(
                                isChecked ? R.string.handwriting_cj_hint :
                                        R.string.handwriting_jc_hint);
                        if (!TextUtils.isEmpty(mCacheChineseJapanResultJson)) {
                            try {
                                Stats.doActionStatistics("jp_switch_direction",
                                        isChecked ? "zh_to_jp" : "jp_to_zh ");
                                JSONObject jsonObject = new JSONObject(mCacheChineseJapanResultJson);
                                jsonObject.remove(isChecked ? "newjc" : "newcj");
                                renderResult(mInputView.getQuery(),
                                        DictApplication.getInstance().getLanguage(), jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                hideNewChineseJapanView();
                            }
                        }

                    }
                });
        hideNewChineseJapanView();
    }

    /**
     * Blank words are not stored. The entry carries the URL and the wenda flag, so clicking it in
     * history opens the URL instead of running a query.
     */
    private void addWendaHistory(String word, String url) {
        if (!TextUtils.isEmpty(word)) {
            WordHistory wordHistory = new WordHistory(word, "", 64);
            wordHistory.url = url;
            wordHistory.isWenda = true;
            QueryWordsHistory.getInstance().addHistory(wordHistory);
        }
    }

    public void setOnQueryKeyboardChangedListener(OnQueryKeyboardChangedListener listener) {
        this.mKeyboardChangedListener = listener;
    }
}
