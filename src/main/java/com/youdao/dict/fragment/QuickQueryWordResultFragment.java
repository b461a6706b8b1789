/*
 * Drives a dictionary lookup screen: while the user types it fills a dropdown with query history
 * or suggestions, and after a query it shows result cards, typo hints, ads and keyboard
 * alternatives. Toolbar callbacks such as onQueryInputTextChanged and onQueryBtClick lead either
 * to querySuggest, which races a web suggest task against a 500 ms fallback to local suggestions,
 * or to query, which stamps a new mCurrentRequestRecord with the current time and sends local,
 * offline or web DictRequests to QueryService. Every QueryService reply comes back through
 * gotRenderEvent, which picks a path by request token and hands JSON to updateResult. updateResult
 * drops replies whose timestamp differs from mCurrentRequestRecord, merges the dictionaries into
 * mDictList and mDictResultMap and passes the status to DictResultAdapter. A separate group of
 * methods keeps a speech and handwriting switch panel above the soft keyboard, driven by a
 * debounced global layout listener.
 */
package com.youdao.dict.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.MotionEventCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.youdao.baike.activity.BaikeActivity;
import com.youdao.common.DebugUtils;
import com.youdao.common.DictTypes;
import com.youdao.common.VideoUtils;
import com.youdao.common.log.YLog;
import com.youdao.common.network.NetworkTasks;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.LanguageBean;
import com.youdao.dict.R;
import com.youdao.dict.activity.DictQueryActivity;
import com.youdao.dict.activity.IQueryCommSupporter;
import com.youdao.dict.activity.IQueryToolBarSupporter;
import com.youdao.dict.activity.MainActivity;
import com.youdao.dict.activity.MoreLanguageActivity;
import com.youdao.dict.activity.QuickDictQueryActivity;
import com.youdao.dict.ad.AdLogger;
import com.youdao.dict.ad.QueryVideoAd.QueryAdVideoMetaData;
import com.youdao.dict.ad.QueryVideoAd.QueryVideoAdResult;
import com.youdao.dict.ad.QueryVideoAd.ui.QueryAdImageLayout;
import com.youdao.dict.adapter.DictResultAdapter;
import com.youdao.dict.adapter.DictSuggestAdapter;
import com.youdao.dict.adapter.QueryWordHistoryAdapter;
import com.youdao.dict.adapter.SimpleDummyViewPager;
import com.youdao.dict.common.User;
import com.youdao.dict.common.pronoucer.Pronouncer;
import com.youdao.tools.KeyboardUtils;
import com.youdao.dict.common.utils.LongmanUtils;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.databinding.LayoutSwitchKeyboardBinding;
import com.youdao.dict.dialog.ScoreDialog;
import com.youdao.dict.dictresult.model.DictEntity;
import com.youdao.dict.dictresult.utils.DictResultUtils;
import com.youdao.dict.env.Env;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.history.QueryWordsHistory;
import com.youdao.dict.ijkplayer.DraggableVideoManager;
import com.youdao.dict.ijkplayer.media.IjkVideoWidget;
import com.youdao.dict.listeners.OnPageLoadFinishListener;
import com.youdao.dict.model.DictInfo;
import com.youdao.dict.model.DictRequest;
import com.youdao.dict.model.DictResponse;
import com.youdao.dict.model.DictResult;
import com.youdao.dict.model.FoldStatus;
import com.youdao.dict.model.HistoryElement;
import com.youdao.dict.model.InnerTimeStatsQueryWordBean;
import com.youdao.dict.model.LocalDictSuggest;
import com.youdao.dict.model.WebDictSuggest;
import com.youdao.dict.model.WendaDictSuggest;
import com.youdao.dict.model.WordHistory;
import com.youdao.dict.queryserver.DictResourceManager;
import com.youdao.dict.queryserver.QueryEventHandler;
import com.youdao.dict.queryserver.QueryService;
import com.youdao.dict.queryserver.offline.OfflineDictManager;
import com.youdao.dict.queryserver.offline.OfflineUpdateCheckListener;
import com.youdao.dict.services.QuickQueryService;
import com.youdao.dict.speech.KeyboardConfig;
import com.youdao.dict.speech.SpeechView;
import com.youdao.dict.speech.SpeechViewDialog;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.BannerView;
import com.youdao.dict.widget.DictMulteNoOffline;
import com.youdao.dict.widget.DictMultiWebView;
import com.youdao.dict.widget.DictNoWebDefinition;
import com.youdao.dict.widget.DictQueryInputView;
import com.youdao.dict.widget.DictQueryLinearListView;
import com.youdao.dict.widget.DictResultHeaderView;
import com.youdao.dict.widget.DictResultView;
import com.youdao.dict.widget.DictTyposView;
import com.youdao.dict.widget.NativeSimpleAdWidget;
import com.youdao.dict.widget.ScrollListenerView;
import com.youdao.dict.widget.SmartTabLayout;
import com.youdao.dict.widget.handwriting.HandwritingKeyboard;
import com.youdao.dict.widget.handwriting.HandwritingKeyboardDialog;
import com.youdao.mdict.egg.EggInfo;
import com.youdao.mdict.egg.EggManager;
import com.youdao.mdict.egg.EggView;
import com.youdao.mdict.infoline.InfolineUtil;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.mdict.webapp.WebFactory;
import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.RequestParameters;
import com.youdao.sdk.nativeads.YouDaoNative;
import com.youdao.tools.DateUtils;
import com.youdao.ydmaterial.utils.Utils;
import com.youdao.ydvolley.Response;
import com.youdao.yjson.YJson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查词结果显示交互页面
 */

public class QuickQueryWordResultFragment extends Fragment implements IQueryToolBarSupporter.IQueryToolBarListener, OnPageLoadFinishListener, View.OnClickListener,
        AdapterView.OnItemClickListener, QueryEventHandler, YouDaoNative.YouDaoNativeNetworkListener, NativeSimpleAdWidget.OnNativeSimpleAdCallback,
        BannerView.BannerController, DictQueryLinearListView.OnScrollListener, DictQueryLinearListView.OnProtoScrollListener,
        DictQueryLinearListView.OnListDrawCompletedListener, IQueryCommSupporter.OnCallBackFromCommSupporter {

    public static final String TAG = "QuickQueryWordResultFragment";
    /**
     * Name of the shared preferences file that initDictResultMap opens before seeding the fold
     * states.
     */
    private static final String Pref_Name_FoldStatus = "dict_fold_status";
    public static final int DOWNLOADED_NEW_OFFLINE_DICT = 2;

    public static final int GOTO_SETTING_ACTIVITY = 1;

    /**
     * Message codes handled by mainHandler: SET_SELECTION_MSG starts a scroll of resultList to the
     * row in arg1, and CHECK_SELECTION_MSG repeats that scroll a bounded number of times.
     */
    private static final int SET_SELECTION_MSG = 1;
    private static final int CHECK_SELECTION_MSG = 3;
    /**
     * Request code for MoreLanguageActivity; under this code onActivityResult reads the reordered
     * language list back from the "bundle_key_language" extra.
     */
    private static final int REQUEST_CODE_LANGUAGE = 1001;

    /**
     * Starts as a token-6 request for an empty word with timestamp -2, a value no
     * System.currentTimeMillis stamp can equal. Until queryWeb replaces it, the local branch of
     * gotRenderEvent never finds a matching web request and draws local results.
     */
    protected DictRequest mWebRequest = new DictRequest(6, "", -1, -2);

    /**
     * Shown by checkResultOnLoaded when a loaded result has no usable dictionary; hidden again on
     * clear, back, loading and when the multi-language offline page appears.
     */
    protected DictNoWebDefinition noWebDefView;
    private View contentView;
    private DictMulteNoOffline mMulteNoOfflineView;

    protected DictResultAdapter dictAdapter;
    private QueryAdImageLayout mQueryImageAd;
    private IjkVideoWidget mVideoWidget;
    private ViewStub mAdStub;
    private Gson mGson = new Gson();

    /**
     * Shows either historyAdapter (empty input, multi-select enabled for deleting history) or
     * suggestAdapter (non-empty input); onQueryInputTextChanged swaps the adapter only when it
     * differs, so the list keeps its state while the user types.
     */
    protected ListView dropList;
    protected DictQueryLinearListView resultList;
    protected QueryWordHistoryAdapter historyAdapter;
    protected DictSuggestAdapter suggestAdapter;

    /**
     * Fetched from the host through IQueryToolBarSupporter in onActivityCreated, and also lazily
     * in query and onQueryInputTextChanged when still null.
     */
    protected DictQueryInputView inputView;
    private SmartTabLayout mTransTypeIndicator;
    private SimpleDummyViewPager mDummyTransTypeController;
    private View mLanguageTabView;
    private View mLanguageTabShadow;
    /**
     * Shared QueryService instance; every DictRequest is sent with this fragment as the
     * QueryEventHandler, so all replies arrive in gotRenderEvent.
     */
    protected QueryService queryServer;

    /**
     * Set by queryWeb and cleared when a token-6 reply reaches gotRenderEvent.
     */
    protected boolean isWebLoading;
    protected boolean shouldResetStatus;

    /**
     * Timing points in milliseconds: the web span (startWebQueryMillis in queryWeb to
     * finishWebQueryMillis in gotRenderEvent) and the render span (startRenderMillis on a web
     * reply to finishRenderMillis in onPageFinish) are each reported as a duration stat.
     */
    protected long startWebQueryMillis = 0, finishWebQueryMillis = 0, startRenderMillis = 0, finishRenderMillis = 0;

    /**
     * Latest JSON from the local (token 2), offline (token 5) or multi-language local (token 11)
     * path. When a web reply fails, gotRenderEvent renders this JSON with ERROR status instead,
     * and an empty offline reply also falls back to it.
     */
    protected JSONObject localJSON = null;

    /**
     * At most one web suggest task is tracked: querySuggest cancels the previous one before
     * starting another, and onPostExecute clears this field.
     */
    private WebSuggestTask mWebSuggestTask;
    /**
     * Single-thread scheduler for the 500 ms suggest fallback; created on first need, recreated
     * after a shutdown, and shut down in onDestroy, which also discards fallbacks still pending.
     */
    private ScheduledExecutorService mSuggestExecutorService;

    /**
     * Cleared by query while it writes the word into inputView, so the text-change callback that
     * setText triggers does not start a suggest lookup for that programmatic text; restored right
     * after.
     */
    private boolean isNeedQuerySuggest = true;

    /**
     * Mirrors setUserVisibleHint; gates the head-ad refresh, the egg view and video resume in
     * onResume, and whether handleSwitchKeyboardView may show the switch panel.
     */
    private boolean isUserVisible = false;

    /**
     * True only when pauseVideoAd actually paused a playing video ad, so refreshVideoAdOnResume
     * resumes only what this fragment paused; it is reset on each resume.
     */
    private boolean isVideoAdPauseOnPause = false;

    /**
     * Set by the ViewStub inflate listener; until it is true, mVideoWidget and mQueryImageAd are
     * null, and each place that uses them checks for that.
     */
    private boolean isAdStubInflated = false;

    private View moreLangView;
    /**
     * Gate in gotRenderEvent: dictionary replies with tokens 2, 5 and 6 are ignored while this is
     * false. queryWithSceneOne and queryWeb set it and onClearAllBtClick clears it, so replies
     * arriving after a clear are not drawn.
     */
    private boolean mNeedShowResult = false;

    /**
     * Holds the keyword request built by refreshHeadResultAd; onNativeLoad and onNativeFail set it
     * back to null when the head ad request completes.
     */
    private RequestParameters mAdRequestParams = null;
    private YouDaoNative mYoudaoAdNative;
    private YouDaoNative mYoudaoAdCourseNative;
    private static final String HEAD_AD_ID = "YOUR_HEAD_AD_ID";
    private static final String COURSE_AD_ID = "YOUR_COURSE_AD_ID";
    /**
     * Set from Util.isAllChinese on each query and reset when a native ad fails.
     */
    private boolean mForbidBanner = false;
    /**
     * Format of the head-ad keyword string; its four %s slots are filled in refreshHeadResultAd
     * with the agent vendor, IMEI, abtest value and the query word, in that order.
     */
    private static final String HEAD_AD_PARAMS = "vendor:'%s' AND dimei:'%s' AND abtest: '%s' AND m_words:%s";

    /**
     * Ordered dictionaries whose cards appear below the basic card; created once in onCreateView
     * and passed to dictAdapter.bindData, after which it is only cleared and appended to, never
     * reassigned.
     */
    private ArrayList<DictInfo> mDictList;
    /**
     * Maps a dictionary id to its DictResult (word, definition, fold state, timestamp, language).
     * initDictResultMap seeds one entry per catalog dictionary, updateResult fills definitions and
     * adds ids such as "simple", and queryWeb derives the requested dictionaries and their
     * expanded flags from its entries.
     */
    private HashMap<String, DictResult> mDictResultMap;

    private boolean mHasQueryAd = false;
    /**
     * Language tabs in display order; built by initLanguageTab and replaced by the list returned
     * from MoreLanguageActivity.
     */
    private ArrayList<LanguageBean> mLanguages;


    /**
     * The word joined with the language code of the last suggest lookup; "apple" in English
     * becomes "appleeng" because querySuggest turns an empty code into "eng". A lookup with the
     * same key is skipped unless the suggest list is empty.
     */
    private String mPreSuggestWordAndLanguage;

    /**
     * Counts gotRenderEvent calls for logging; onPageFinish resets it to 0.
     */
    private int cnt = 0;
    /**
     * Two-step latch for the default result: onViewCreated (in a MainActivity context) and the
     * runnable from preExecuteQuery each increment it, and the default JSON is rendered only by a
     * runnable whose increment makes it exactly 2. Example: onViewCreated raises 0 to 1, then a
     * later preExecuteQuery runnable raises 1 to 2 and renders.
     */
    int mPreExecuteQuerySignal = 0;
    public static final int REQUEST_CODE_SELECT_STUDY_DICT = 3;
    public static final int REQUEST_CODE_YDWEB = 4;


    /**
     * Sticky header floated over the result list; onScrollWithProtoDetail shows it, copies the
     * title and expand state of the card under it and offsets it with negative top padding, and a
     * click forwards to the DictResultView stored in its tag.
     */
    private LinearLayout mHoverHeaderIndicator;
    private TextView mHoverHeaderIndicatorTitle;
    private int mHeightHover;
    private ImageView mHoverHeaderIndicatorBtnExpand;

    /**
     * Assets requested with every head ad: title, text and icon image.
     */
    EnumSet<RequestParameters.NativeAdAsset> mDesiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
            RequestParameters.NativeAdAsset.TEXT, RequestParameters.NativeAdAsset.ICON_IMAGE);
    private ViewGroup mRootView;


    private static final int LIMIT_SHOW_UGC_DIALOG = 20;

    /**
     * SET_SELECTION_MSG turns arg1 from an adapter index into a list position by adding the header
     * count, selects it and schedules CHECK_SELECTION_MSG, which selects the same row again every
     * 100 ms while count is below 3. Example: arg1 = 2 with one header selects position 3 at 0,
     * 100, 200 and 300 ms, and the check at 400 ms stops. A new SET_SELECTION_MSG first removes
     * any pending check, restarting the sequence.
     */
    Handler mainHandler = new Handler() {

        // Kept between messages: position is the target row and count the number of re-selections
        // done; each SET_SELECTION_MSG overwrites both.
        int count;
        int position;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_SELECTION_MSG:
                    removeMessages(CHECK_SELECTION_MSG);
                    position = msg.arg1;
                    position = position + resultList.getHeaderViewsCount();
                    resultList.setSelection(position);
                    count = 0;
                    sendEmptyMessageDelayed(CHECK_SELECTION_MSG, 100);
                    break;
                case CHECK_SELECTION_MSG:
                    if (count++ < 3) {
                        resultList.setSelection(position);
                        sendEmptyMessageDelayed(CHECK_SELECTION_MSG, 100);
                    }
                    break;
            }
        }
    };

    /**
     * Called by the host on a page switch with the class of the page now shown. When another page
     * is shown, history multi-select is turned off, isFakeDestroy is set so onStart makes the tab
     * follow the app language, and the tab strip scroll is reset unless isConsumedForOnce is still
     * set from onCreateView, in which case that one reset is skipped and the flag cleared. When
     * this page is shown, multi-select is restored.
     */
    @Override
    public void onPageChanged(int position, int totalCount, Class whichFragment) {
        YLog.d(TAG, "onPageChanged");
        if (!whichFragment.isInstance(this)) {
            if (dropList != null) {
                closeDropListChoseMode(dropList);
            }
            isFakeDestroy = true;
            if (!isConsumedForOnce) {
                resetTabIndicatorPosition();
            }
            isConsumedForOnce = false;
        } else {
            if (dropList != null) {
                openDropListChoseMode(dropList);
            }
            isFakeDestroy = false;
        }
    }

    /**
     * Sets mNeedShowResult to false first, so dictionary replies still in flight are dropped by
     * gotRenderEvent, then clears suggestions, closes QuickQueryService, interrupts the running
     * web request, hides the no-definition view and query ad, and reopens the keyboard.
     */
    @Override
    public void onClearAllBtClick() {
        mNeedShowResult = false;
        suggestAdapter.clear();
        QuickQueryService.close(getContext());
        queryServer.interruptWebRequest();
        noWebDefView.setVisibility(View.GONE);
        stopAndHideQueryAd();
        Stats.doEventStatistics("dict", "dict_clear", null);
        showKeyboard();
    }

    /**
     * Runs on every input change. Any text other than the last queried word stops the query ad.
     * Non-empty text shows the language tabs and the suggest list, and, when isNeedQuerySuggest
     * allows, runs either a full query or a suggest lookup. Empty text hides the loading view and
     * language tabs and shows the history list with multi-select.
     */
    @Override
    public void onQueryInputTextChanged(CharSequence query) {
        if (!query.equals(lastQuery)) {
            stopAndHideQueryAd();
        }

        // The hover header is looked up in onCreateView only after its initial
        // onQueryInputTextChanged("") call, so it can still be null here.
        if (null != mHoverHeaderIndicator) {
            mHoverHeaderIndicator.setVisibility(View.GONE);
        }
        YLog.d(TAG, "onQueryInputTextChanged :　query = " + query);
        if (!TextUtils.isEmpty(query)) {
            showLanguageLayout(true);
            if (dropList.getAdapter() != suggestAdapter) {
                dropList.setAdapter(suggestAdapter);
                closeDropListChoseMode(dropList);
            }
            if (isNeedQuerySuggest) {
                if (inputView == null) {
                    inputView = ((IQueryToolBarSupporter) getActivity()).getQueryInputView();
                }
                // The R.id.query_force tag is a one-shot switch: it is cleared before querying, so
                // the next change goes back to suggestions.
                Boolean tag = (Boolean) inputView.getTag(R.id.query_force);
                if (tag != null && tag) {
                    inputView.setTag(R.id.query_force, null);
                    query(query.toString());
                } else if (mIsFirstAttach && (getActivity() instanceof DictQueryActivity)) {
                    query(query.toString());
                } else {
                    querySuggest(query.toString());
                }
            }
        } else {//清空输入框时给历史记录
            hideLoading();
            showLanguageLayout(false);
            if (dropList.getAdapter() != historyAdapter) {
                dropList.setAdapter(historyAdapter);
                // History is reloaded only when the adapter is switched, not on every empty-text
                // change.
                historyAdapter.UpdateData(QueryWordsHistory.getInstance());
                openDropListChoseMode(dropList);
            }
            showSuggestOrHistoryView();
        }
        mIsFirstAttach = false;
        // Reapplies the translucent dropdown background; queryWithSceneOne switches it to
        // page_bg_new when results are shown.
        updateWallerByContainer(R.color.black_60_trans);
    }

    /**
     * API 11 and above use a modal multi-choice action mode driven by MyMultiChoiceModeListener;
     * older versions fall back to plain multiple choice with a context menu. The history list is
     * the one list that turns this on.
     */
    private void openDropListChoseMode(ListView list) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            list.setMultiChoiceModeListener(new MyMultiChoiceModeListener());
        } else {
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            registerForContextMenu(list);
        }
    }

    /**
     * Turns selection off for the suggest list or while another page is showing.
     */
    private void closeDropListChoseMode(ListView list) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            list.setChoiceMode(ListView.CHOICE_MODE_NONE);
            list.setMultiChoiceModeListener(null);
        } else {
            list.setChoiceMode(ListView.CHOICE_MODE_NONE);
            unregisterForContextMenu(dropList);
        }
    }

    /**
     * Status 0 records a search-button tap, 1 a keyboard search action. With an empty query it
     * only opens the keyboard, and not while the handwriting or speech dialog is showing, since
     * those take the keyboard's place.
     */
    @Override
    public void onQueryBtClick(int status) {
        switch (status) {
            case 0:
                Stats.doEventStatistics("dict", "dict_search_click", null);
                break;
            case 1:
                Stats.doEventStatistics("dict", "dict_keyboard_search", null);
                break;
        }

        //显示软键盘
        if (TextUtils.isEmpty(inputView.getQuery())) {
            if ((mWritingDialog == null || !mWritingDialog.isShowing()) &&
                    (mSpeechViewDialog == null || !mSpeechViewDialog.isShowing())) {
                showKeyboard();
            }
        } else {
            query(inputView.getQuery());
        }
    }

    @Override
    public void onBackArrowBtClick() {
        noWebDefView.setVisibility(View.GONE);
        stopAndHideQueryAd();
        hideSoftKeyboard();
    }


    /**
     * The more-languages button passes the current tab list to MoreLanguageActivity and sets
     * isComeFromLanugaeTab, so the next onStart makes the tab follow the app language instead of
     * writing the tab's language back. The hover header's tag is the DictResultView set in
     * onScrollWithProtoDetail.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fl_more_trans_bt) {
            Stats.doEventStatistics("dict", "query_language_switch_more", null);
            Intent intent = new Intent(getContext(), MoreLanguageActivity.class);
            intent.putParcelableArrayListExtra("bundle_key_language", mLanguages);
            isComeFromLanugaeTab = true;
            startActivityForResult(intent, REQUEST_CODE_LANGUAGE);
        } else if (v.getId() == R.id.ll_hover_header_indicator) {
            DictResultView dictResultView = (DictResultView) v.getTag();
            dictResultView.onHeaderClick();
        }
    }

    /**
     * History rows go to viewHistory. For suggestions, a WendaDictSuggest with a URL opens that
     * URL, is stored in history and reports a card_click; a wiki suggestion opens the baike page;
     * anything else runs a full query. The tab is then resynced because viewHistory can change the
     * app language.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 0) {
            String query = "";
            if (parent.getAdapter() == historyAdapter) {
                viewHistory(position);
            } else if (parent.getAdapter() == suggestAdapter) {
                LocalDictSuggest item = (LocalDictSuggest) parent.getItemAtPosition(position);
                Stats.doSuggestStatistics(inputView.getQuery(), query, position,
                        item.isWiki ? "wiki" : "dict", DictApplication.getInstance().getLanguage());

                if (item instanceof WendaDictSuggest
                        && !TextUtils.isEmpty(((WendaDictSuggest) item).getUrl())) {
                    WendaDictSuggest suggest = (WendaDictSuggest) item;
                    String url = suggest.getUrl();
                    UrlUtils.openUrl(getContext(), suggest.getUrl());
                    addWendaHistory(suggest.word, suggest.getUrl());

                    hideSoftKeyboard();

                    String answerId = null, questionId = null;
                    // The id parameter goes to answerId or questionId depending on whether the URL
                    // contains answer_detail or question_detail; parse failures are swallowed so
                    // the click is still reported, with null ids.
                    try {
                        if (url.contains("answer_detail")) {
                            answerId = Uri.parse(url).getQueryParameter("id");
                        } else if (url.contains("question_detail")) {
                            questionId = Uri.parse(url).getQueryParameter("id");
                        }
                    } catch (Throwable t) {
                        // do nothing
                    }
                    Stats.doStatistics(new Stats.Builder()
                            .put("action", "card_click")
                            .put("url", url)
                            .put("answerId", answerId)
                            .put("questionId", questionId)
                            .put("from", "suggest")
                            .build());
                } else {
                    query = item.word.trim();
                    if (item.isWiki) {
                        WebFactory.startBaike(getContext(), null, true, query, BaikeActivity.BaikeFrom.Dict_Suggest);
                        Stats.doActionStatistics("wiki_query", query, "suggest_Dict");
                    } else {
                        query(query);
                    }
                }
            }
            updateLanguageTab();
        }
    }

    /**
     * Selects the tab whose language equals the app language; if none matches the tab stays where
     * it was, and with duplicates the last match wins.
     */
    private void updateLanguageTab() {
        String currLanguage = DictApplication.getInstance().getLanguage();
        for (int i = 0; i < mLanguages.size(); i++) {
            if (currLanguage.equals(mLanguages.get(i).language)) {
                mDummyTransTypeController.setCurrentItem(i);
            }
        }
    }

    @Override
    public void onNativeAdLoad(String adPos) {
    }

    /**
     * Allows the banner again after a native ad failure.
     */
    @Override
    public void onNativeAdFail(String adPos) {
        mForbidBanner = false;
    }

    @Override
    public void beforeLoading(DictRequest request) {
    }

    /**
     * Builds the head ad from a loaded native response; a title and a click URL are required. With
     * a main image it also reads the text and the ctaText extra: type 1 when both are present,
     * type 2 otherwise. Without title or URL the head ad is cleared only for language id 2. For
     * any non-null response the request params are released so refreshHeadResultAd can build a new
     * request.
     */
    @Override
    public void onNativeLoad(NativeResponse nativeResponse) {
        if (nativeResponse != null) {
            YLog.d(TAG, "onNativeLoad - " + DateUtils.getSimpleDate(DateUtils.getNowTimestamp()));
            String title = nativeResponse.getTitle();
            String url = nativeResponse.getClickDestinationUrl();
            String imgUrl = nativeResponse.getMainImageUrl();
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
                DictResultHeaderView.HeadAd headAd = new DictResultHeaderView.HeadAd(title, url,
                        nativeResponse.getCreativeId());
                headAd.setNativeResponse(nativeResponse);
                if (!TextUtils.isEmpty(imgUrl)) {
                    try {
                        headAd.text = nativeResponse.getText();
                        headAd.ctaText = (String) nativeResponse.getExtras().get("ctaText");
                        headAd.mainimage = imgUrl;
                        if (!TextUtils.isEmpty(headAd.mainimage))
                            if (!TextUtils.isEmpty(headAd.ctaText)
                                    && !TextUtils.isEmpty(headAd.text)) {
                                headAd.type = 1;
                            } else {
                                headAd.type = 2;
                            }
                    } catch (Exception e) {
                        dictAdapter.setHeadAd(null);
                    }
                }
                dictAdapter.setHeadAd(headAd);
            } else {
                if (DictApplication.getInstance().getLanguageId() == 2) {
                    dictAdapter.setHeadAd(null);
                }
            }
            mAdRequestParams = null;
        }
    }

    @Override
    public void onNativeFail(NativeErrorCode nativeErrorCode) {
        YLog.e("DictQueryActivity", "onNativeFail, nativeErrorCode = " + nativeErrorCode.toString());
        mAdRequestParams = null;
    }

    /**
     * Dispatches QueryService replies by request token: 2 local dictionary, 3 local suggest, 5
     * offline, 6 web, 11 local multi-language, 12 local multi-language suggest. Token-3 replies
     * count only while the request is still mLocalRequest or mWebRequest, and tokens 2, 5 and 6
     * only while mNeedShowResult is set; tokens 11 and 12 pass both gates. Each accepted request
     * is marked loaded before its branch runs.
     */
    @Override
    public void gotRenderEvent(DictRequest request, DictResponse response) {
        YLog.d(TAG, "gotRenderEvent: cnt = " + cnt);
        cnt++;
        // Suggest results of an outdated request are dropped
        if (request.queryToken == 3 && mLocalRequest != request && mWebRequest != request) {
            return;
        }
        // Dictionary results are only shown while a query is active
        if (!mNeedShowResult && (request.queryToken == 2 || request.queryToken == 5 || request.queryToken == 6)) {
            return;
        }
        request.setLoaded();
        switch (request.queryToken) {
            case 2: { // local dictionary
                // The local reply wraps its JSON as the first element of an Object array.
                localJSON = (JSONObject) ((Object[]) response.result)[0];
                // The local result is drawn unless this query's web reply already came in: with
                // network, a web request with the same timestamp that is already marked loaded
                // wins and the local JSON is only stored. When drawn, an offline query with the
                // same timestamp follows and the result shows as LOADING.
                if (!NetworkUtils.isNetworkAvailable(getContext())
                        || mWebRequest == null || request.timeStamp != mWebRequest.timeStamp || !mWebRequest.isLoaded()) {
                    showResultView();
                    hideSoftKeyboard();
                    queryOffline(request.word, request.isComeFromNet, request.timeStamp);
                    updateResult(request.word, localJSON, DictResultAdapter.LOADING, true, request);
                }
                break;
            }
            case 3: { // local suggest
                LocalDictSuggest[] result = (LocalDictSuggest[]) response.result;
                if (result == null || result.length <= 0) {
                    break;
                }
                // If the first suggestion still equals the input, that entry is nulled and the
                // rest appended under the current language label; if the input has changed since,
                // the local lookup is repeated for the current input instead.
                String word = result[0].word;
                if (word.equals(inputView.getQuery())) {
                    result[0] = null;
                    String language = DictApplication.getInstance().getLanguageText(DictApplication.getInstance().getLanguage());
                    suggestAdapter.appendLocalData(language, result);
                } else {
                    querySuggestLocal(inputView.getQuery());
                }
                break;
            }
            case 6: { // web dictionary
                finishWebQueryMillis = System.currentTimeMillis();
                Stats.doStatistics(new Stats.Builder()
                        .put("other", "web_dict_query_duration")
                        .put("duration", finishWebQueryMillis - startWebQueryMillis)
                        .build());
                isWebLoading = false;
                // Status code 3 on an English query takes the error path, which renders the stored
                // local JSON with ERROR status; any other reply, or status 3 for another language,
                // is rendered as web data.
                if (response.statusCode != 3 || !(DictApplication.getInstance().isEnglish())) {
                    startRenderMillis = System.currentTimeMillis();
                    YLog.d(TAG, "web dict query gotRender()  time = " + System.currentTimeMillis());
                    showResultView();
                    hideSoftKeyboard();
                    JSONObject webJson = (JSONObject) response.result;
                    // A just-simple request asked only for the simple dictionary, so its result is
                    // marked TO_LOAD instead of LOADED.
                    if (mIsJustSimple) {
                        updateResult(request.word, webJson, DictResultAdapter.TO_LOAD, true, request);
                    } else {
                        updateResult(request.word, webJson, DictResultAdapter.LOADED, true, request);
                    }
                    YLog.d(TAG, System.currentTimeMillis() + " ,gotRenderEvent : WEB_DICT_QUERY_TOKEN  localJson : " + webJson);
                    // Classifies the reply for stats by whether it has a UGC card and whether it
                    // has a CE or EC card, giving one of four labels.
                    if (webJson != null) {
                        boolean hasUgc = webJson.has(DictTypes.UGC.typeName());
                        boolean hasCeOrEc = webJson.has(DictTypes.CE.typeName()) || webJson.has(DictTypes.EC.typeName());
                        if (hasUgc && hasCeOrEc) {
                            Stats.doStatistics(new Stats.Builder()
                                    .put("show", "no_brief")
                                    .put("type", "ugc_web")
                                    .build());
                        } else if (hasUgc) {
                            Stats.doStatistics(new Stats.Builder()
                                    .put("show", "no_brief")
                                    .put("type", "ugc")
                                    .build());
                        } else if (hasCeOrEc) {
                            Stats.doStatistics(new Stats.Builder()
                                    .put("show", "no_brief")
                                    .put("type", "web")
                                    .build());
                        } else {
                            Stats.doStatistics(new Stats.Builder()
                                    .put("show", "no_brief")
                                    .put("type", "no_ugc_web")
                                    .build());
                        }
                    }
                } else {
                    YLog.d(TAG, "【Exception】 网络查词异常 -- 即将走本地 ");
                    request.setLoadedWithError();
                    hideLoading();
                    updateResult(request.word, localJSON, DictResultAdapter.ERROR, true, request);
                    Stats.doStatistics(new Stats.Builder()
                            .put("action", "web_query_timeout")
                            .put("type", "timeout")
                            .build());
                    YLog.d(TAG, "英汉 ：无网络本地网络查词");
                }
                break;
            }
            case 5: { // offline dictionary
                showResultView();
                hideSoftKeyboard();
                JSONObject OfflineJson = (JSONObject) response.result;
                // An empty offline reply draws the stored local JSON only when the current query
                // is a local-first one (token 2) with the same timestamp.
                if (OfflineJson == null || OfflineJson.length() == 0) {
                    YLog.d(TAG, System.currentTimeMillis() + " ,gotRenderEvent : OFFLINE_DICT_QUERY_TOKEN  localJson : " + OfflineJson);
                    if (mCurrentRequestRecord.timeStamp == request.timeStamp && mCurrentRequestRecord.queryToken == 2) {
                        updateResult(request.word, localJSON, DictResultAdapter.TO_LOAD, true, request);
                    }
                    return;
                }
                localJSON = OfflineJson;
                // Offline data is final when web lookups are not used (no network or web-first
                // off). Otherwise, for the same query, it shows as LOADING while the web request's
                // mLoadStatus is below 2 and as ERROR after a failed web reply; after a successful
                // web reply it is not drawn.
                if (!NetworkUtils.isNetworkAvailable(getContext())
                        || !PreferenceSetting.getInstance().isQueryWebFirst()) {
                    updateResult(request.word, localJSON, DictResultAdapter.TO_LOAD, true, request);
                } else if (mWebRequest != null && mWebRequest.timeStamp == request.timeStamp) {
                    if (mWebRequest.mLoadStatus < 2) {
                        updateResult(request.word, localJSON, DictResultAdapter.LOADING, true, request);
                    } else if (mWebRequest.isLoadedWithError()) {
                        updateResult(request.word, localJSON, DictResultAdapter.ERROR, true, request);
                    }

                }
                YLog.d(TAG, System.currentTimeMillis() + " ,gotRenderEvent : OFFLINE_DICT_QUERY_TOKEN  localJson : " + OfflineJson);
                break;
            }
            case 11: { // local multi-language dictionary
                showResultView();
                hideSoftKeyboard();
                localJSON = (JSONObject) response.result;
                YLog.d(TAG, "LOCAL_MULTLE_DICT_QUERY_TOKEN : \n" + localJSON);
                updateResult(request.word, localJSON, DictResultAdapter.LOADED, true, request);
                break;
            }
            case 12: { // local multi-language suggest
                LocalDictSuggest[] result2 = (LocalDictSuggest[]) response.result;
                if (result2 == null || result2.length <= 0) {
                    break;
                }
                // For language id 8 each suggestion's definition is JSON keyed by a dictionary id;
                // under the first key, the word[0].trs[k].tr[0].l.i strings are joined with single
                // spaces, so "a" and "b" become "a b", and replace the definition. On a
                // JSONException whatever was collected, possibly an empty string, is stored.
                if (DictApplication.getInstance().getLanguageId() == 8) {
                    for (int j = 0; j < result2.length; j++) {
                        LocalDictSuggest entry = result2[j];
                        if (entry != null) {
                            StringBuilder sb = new StringBuilder();
                            try {
                                JSONObject jsonObject = new JSONObject(entry.definition);
                                Iterator<String> keys = jsonObject.keys();
                                if (keys.hasNext()) {
                                    String dictId = keys.next();
                                    JSONObject wordJsonObject = jsonObject.optJSONObject(dictId);
                                    JSONArray word = wordJsonObject.optJSONArray("word");
                                    JSONArray trs = word.optJSONObject(0).optJSONArray("trs");

                                    for (int k = 0; k < trs.length(); k++) {
                                        JSONArray tr = trs.optJSONObject(k).optJSONArray("tr");
                                        String s = tr.optJSONObject(0).optJSONObject("l").optString("i");
                                        sb.append(s + " ");
                                    }
                                    // Removes the space appended after the last item.
                                    sb.deleteCharAt(sb.length() - 1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            result2[j].definition = sb.toString();
                        }
                    }
                }
                String language = DictApplication.getInstance().getLanguageText(DictApplication.getInstance().getLanguage());
                suggestAdapter.appendLocalData(language, result2);
                break;
            }
        }

    }


    @Override
    public void onScroll(DictQueryLinearListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Positions the sticky header from the scroll offset. scrollY is the scroller offset relative
     * to the list top; preChildPosition and childPosition are the offsets of the cards before and
     * at firstVisibleItem, and for the second card the earlier offset is moved down by the top of
     * its title_bar. Between that offset and px_52dp above the card the header shows fully, from
     * there on it is pulled up with negative padding, and otherwise it is hidden. Any exception
     * leaves the header as it was.
     */
    @Override
    public void onScrollWithProtoDetail(DictQueryLinearListView view, int l, int t, int oldl, int oldt) {
        if (mHoverHeaderIndicator.getHeight() != 0 && mHeightHover != 0) {
            mHeightHover = mHoverHeaderIndicator.getHeight();
        }
        try {
            int firstVisibleItem = view.getFirstVisibleAccutePosition();

            // Header band height in pixels plus one; if 52dp is 156 px this is 157.
            int px_52dp = Utils.dip2px(Env.context(), 52) + 1;
            Utils.dip2px(Env.context(), 8);

            YLog.d("wll", "mHoverHeaderIndicator is Visible = " + (mHoverHeaderIndicator.getVisibility() == View.VISIBLE) + ",firstVisibleItem = " + firstVisibleItem);
            if (firstVisibleItem > 0) {
                mHoverHeaderIndicator.setVisibility(View.VISIBLE);

                int scrollY = view.getScrollListenerView().getScrollY() - view.getTop();
                int preChildPosition = view.getChildPosition(firstVisibleItem - 1);
                int childPosition = view.getChildPosition(firstVisibleItem);


                if (firstVisibleItem == 1) {
                    View childFirst = view.getChildAt(firstVisibleItem);
                    View title_bar = childFirst.findViewById(R.id.title_bar);
                    int shadowHeight = title_bar.getTop();
                    YLog.d("wll", "shadowHeight = " + shadowHeight + ", preChildPosition = " + preChildPosition + ", childPosition = " + childPosition);
                    preChildPosition += shadowHeight;
                }

                int i = (scrollY - preChildPosition);
                YLog.d("wll", "scrollY = " + scrollY + ", preChildPosition = " + preChildPosition + ", view.getTop() = " + view.getTop() + ",56dp = " + px_52dp);
                // Both visible branches copy the card's dictionary name and fold state into the
                // header and store the card in its tag for onClick.
                if (scrollY >= preChildPosition && scrollY <= childPosition - px_52dp) {
                    DictResultView child = (DictResultView) (view.getChildAt(firstVisibleItem));

                    DictResult dataResult = child.getDataResult();

                    if (dataResult != null) {
                        boolean folded = dataResult.getFoldStatus().isFolded();
                        mHoverHeaderIndicatorBtnExpand.setSelected(!folded);
                    }

                    DictInfo dictInfo = child.getDictInfo();

                    if (null != dictInfo) {
                        mHoverHeaderIndicatorTitle.setText(dictInfo.dictName);
                    }
                    YLog.d("wll", "up : dictInfo.dictName  = " + dictInfo.dictName);
                    YLog.d("wll", "childPosition - px_56dp = " + (childPosition - px_52dp) + ",childPosition = " + childPosition + ", scrollY = " + scrollY);

                    mHoverHeaderIndicator.setTag(child);
                    mHoverHeaderIndicator.setPadding(mHoverHeaderIndicator.getPaddingLeft(), 0, mHoverHeaderIndicator.getPaddingRight(), 0);
                } else if (childPosition - px_52dp <= scrollY) {
                    DictResultView child = (DictResultView) (view.getChildAt(firstVisibleItem));

                    DictResult dataResult = child.getDataResult();

                    if (dataResult != null) {
                        boolean folded = dataResult.getFoldStatus().isFolded();
                        mHoverHeaderIndicatorBtnExpand.setSelected(!folded);
                    }

                    DictInfo dictInfo = child.getDictInfo();

                    if (null != dictInfo) {
                        mHoverHeaderIndicatorTitle.setText(dictInfo.dictName);
                    }

                    YLog.d("wll", "down : dictInfo.dictName  = " + dictInfo.dictName);
                    mHoverHeaderIndicator.setTag(child);
                    // ddx is how far the card's top lies below scrollY; with px_52dp 157,
                    // childPosition 1000 and scrollY 900, ddx is 100 and the top padding is -57,
                    // so the header slides up as the card approaches.
                    int ddx = childPosition - scrollY;
                    mHoverHeaderIndicator.setPadding(mHoverHeaderIndicator.getPaddingLeft(), -(px_52dp - ddx), mHoverHeaderIndicator.getPaddingRight(), 0);

                    YLog.d("wll", "childPosition - px_56dp = " + (childPosition - px_52dp) + ",childPosition = " + childPosition + ", scrollY = " + scrollY + ",(px_56dp - ddx) =" + (px_52dp - ddx) + ", " + mHoverHeaderIndicator.getHeight());
                } else {
                    mHoverHeaderIndicator.setVisibility(View.GONE);
                }
            } else {
                mHoverHeaderIndicator.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onListDrawCompletedListener(DictQueryLinearListView view, int w, int h, int oldw, int oldh) {
    }


    /**
     * Rebinds the exam_dict card with its own data so it redraws.
     */
    private void updateLearnDicCard() {
        DictResultView exam_dict = (DictResultView) dictAdapter.getViewByDictId("exam_dict");
        if (exam_dict != null) {
            exam_dict.setData(exam_dict.getDictInfo(), exam_dict.getDataResult());
        }
    }

    /**
     * Results forwarded by the host; REQUEST_CODE_SELECT_STUDY_DICT refreshes the exam_dict card
     * whatever the result code.
     */
    @Override
    public void onActivityResultFromSupporter(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SELECT_STUDY_DICT) {
            updateLearnDicCard();
            YLog.d("DictResultView", "从学习词典类型页面回来了... ");
        }
    }


    /**
     * 显示搜索联想或历史记录
     */
    private void showSuggestOrHistoryView() {
        // The result scroller is made INVISIBLE rather than GONE, so it keeps its layout space
        // while the dropdown is shown.
        mMulteNoOfflineView.setVisibility(View.GONE);
        mScrollListenerView.setVisibility(View.INVISIBLE);
        dropList.setVisibility(View.VISIBLE);
    }

    private void setupBannerView() {
    }

    public void refreshBannerView() {
    }

    @Override
    public String getControllerId() {
        return "DictQueryActivity";
    }

    /**
     * Seeds mDictResultMap with one empty DictResult per catalog dictionary: no word or
     * definition, a fresh FoldStatus, timestamp -2 and the current language id. Entries with
     * catalog ids are replaced, while other ids such as "simple" stay. It runs again on a tab
     * change and on history replay, so the entries carry the new language id.
     */
    private void initDictResultMap() {
        Env.context().getSharedPreferences(Pref_Name_FoldStatus, Context.MODE_PRIVATE);
        DictResourceManager order = DictResourceManager.getInstance();
        int languageId = DictApplication.getInstance().getLanguageId();
        for (int i = 0; i < order.getDictCatalogSize(); i++) {
            DictInfo dictInfo = order.getDictCatalogItem(i);
            FoldStatus fs = new FoldStatus(dictInfo.dictId);
            DictResult item = new DictResult(null, dictInfo.dictId, null, fs, -2, languageId);
            mDictResultMap.put(dictInfo.dictId, item);
        }
    }


    /**
     * Scroll container around resultList; its visibility decides whether results or the dropdown
     * is on screen, and touching it hides the keyboard.
     */
    ScrollListenerView mScrollListenerView;

    /**
     * Appends the language tabs to data. The saved sort is a comma list of language ids, so
     * "0,2,1" gives the english2c, japanese2c and french2c tabs; ids outside 0 to 8 are skipped
     * and a non-numeric entry throws NumberFormatException. An empty sort splits into one empty
     * entry, so it, like any single-entry sort, gets the default nine tabs. A saved sort of
     * exactly eight entries also gets the "tib" tab (id 8) appended.
     */
    private void initLanguageTab(ArrayList<LanguageBean> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        String languageSort = DictApplication.getInstance().getLanguageSort();
        String[] splits = languageSort.split(",");
        if (TextUtils.isEmpty(languageSort) || splits.length <= 1) {
            data.add(new LanguageBean(0, "", R.string.english2c));
            data.add(new LanguageBean(2, "jap", R.string.japanese2c));
            data.add(new LanguageBean(3, "ko", R.string.koren2c));
            data.add(new LanguageBean(1, "fr", R.string.french2c));
            data.add(new LanguageBean(4, "de", R.string.germany2c));
            data.add(new LanguageBean(5, "pt", R.string.portugal2c));
            data.add(new LanguageBean(6, "es", R.string.spain2c));
            data.add(new LanguageBean(7, "ru", R.string.russia2c));
            data.add(new LanguageBean(8, "tib", R.string.tibet2c));
        } else {
            for (int i = 0; i < splits.length; i++) {
                switch (Integer.parseInt(splits[i])) {
                    case 0:
                        data.add(new LanguageBean(0, "", R.string.english2c));
                        break;
                    case 1:
                        data.add(new LanguageBean(1, "fr", R.string.french2c));
                        break;
                    case 2:
                        data.add(new LanguageBean(2, "jap", R.string.japanese2c));
                        break;
                    case 3:
                        data.add(new LanguageBean(3, "ko", R.string.koren2c));
                        break;
                    case 4:
                        data.add(new LanguageBean(4, "de", R.string.germany2c));
                        break;
                    case 5:
                        data.add(new LanguageBean(5, "pt", R.string.portugal2c));
                        break;
                    case 6:
                        data.add(new LanguageBean(6, "es", R.string.spain2c));
                        break;
                    case 7:
                        data.add(new LanguageBean(7, "ru", R.string.russia2c));
                        break;
                    case 8:
                        data.add(new LanguageBean(8, "tib", R.string.tibet2c));
                        break;
                }
            }
        }
        if (splits.length == 8) {
            data.add(new LanguageBean(8, "tib", R.string.tibet2c));
        }
    }

    public boolean isLoadingShow() {
        return mLoadingView.getVisibility() == View.GONE;
    }

    /**
     * Shows the loading view in place of the results, the no-definition view and the offline
     * download page.
     */
    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mScrollListenerView.setVisibility(View.INVISIBLE);
        noWebDefView.setVisibility(View.GONE);
        mMulteNoOfflineView.setVisibility(View.GONE);
    }

    private void hideLoading() {
        mLoadingView.setVisibility(View.GONE);
        mScrollListenerView.setVisibility(View.VISIBLE);
    }

    /**
     * Registers for toolbar events when the host implements IQueryToolBarSupporter; other hosts
     * deliver none.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        YLog.d(TAG, "------------------ onAttach () ");
        if (activity instanceof IQueryToolBarSupporter) {
            ((IQueryToolBarSupporter) activity).setQueryToolBarListener(this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YLog.d(TAG, "------------------ onCreate () ");
    }

    /**
     * Builds the view and wires adapters and listeners. Order matters: mDictResultMap and
     * mDictList exist before dictAdapter.bindData, and the views used by
     * onQueryInputTextChanged("") (loading view, offline page, scroller, tabs, root) are looked up
     * before that call, while the hover header is found after it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        YLog.d(TAG, "------------------ onCreateView () ");
        contentView = inflater.inflate(R.layout.fragment_search_word_result,
                container, false);
        mRootView = (ViewGroup) contentView.findViewById(R.id.root);
        suggestAdapter = new DictSuggestAdapter(getContext());
        historyAdapter = new QueryWordHistoryAdapter(getContext());
        moreLangView = contentView.findViewById(R.id.fl_more_trans_bt);
        moreLangView.setOnClickListener(this);
        mAdStub = (ViewStub) mRootView.findViewById(R.id.ad_stub);
        mAdStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                isAdStubInflated = true;
            }
        });

        DictApplication.getInstance().setAdPositoin(5);
        initYouDaoAdNative();
        mDictResultMap = new HashMap<>();
        initDictResultMap();
        mDictList = new ArrayList<>();

        mLanguages = new ArrayList<>();
        initLanguageTab(mLanguages);
        mLanguageTabView = contentView.findViewById(R.id.fl_trans_type_indicator_container);
        mLanguageTabShadow = contentView.findViewById(R.id.language_tab_shadow);
        mTransTypeIndicator = (SmartTabLayout) contentView.findViewById(R.id.stl_trans_type_indicator);
        mDummyTransTypeController = (SimpleDummyViewPager) contentView.findViewById(R.id.vp_trans_result);
        mDummyTransTypeController.setDummpyAdapter(mLanguages);
        mTransTypeIndicator.setViewPager(mDummyTransTypeController);
        // A tab click switches the app language. While the dropdown is visible it reruns
        // suggestions in the new language; otherwise it clears the cards, reseeds mDictResultMap
        // for the new language, forces a relayout by briefly swapping resultList's layout params,
        // reruns the query and hides the hover header.
        mTransTypeIndicator.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                DictApplication.getInstance().updateLanguage(mLanguages.get(position).language);
                String language = DictApplication.getInstance().getLanguage();
                Stats.doEventStatistics("dict", "dict_change_language",
                        DictApplication.getInstance().isEnglish() ? "en" : language);
                String query = inputView.getQuery();
                if (dropList != null && dropList.getVisibility() == View.VISIBLE) {
                    showKeyboard();
                    querySuggest(query);
                } else {
                    dictAdapter.clear();
                    initDictResultMap();
                    resultList.requestLayout();
                    ViewGroup.LayoutParams oldlp = resultList.getLayoutParams();
                    resultList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    resultList.setLayoutParams(oldlp);
                    query(query);
                    mHoverHeaderIndicator.setVisibility(View.GONE);
                }
            }
        });
        CharSequence[] languageTexts = new CharSequence[mLanguages.size()];
        for (int i = 0; i < mLanguages.size(); i++) {
            languageTexts[i] = mLanguages.get(i).languageText;
        }

        updateLanguageTab();

        dictAdapter = new DictResultAdapter(getContext());
        dictAdapter.setPageLoadFinishListener(this);
        dictAdapter.bindData(mDictList, mDictResultMap);
        dictAdapter.setAdWidgetCallback(this);
        dropList = (ListView) contentView.findViewById(R.id.suggest);
        // Dragging the dropdown hides the keyboard.
        dropList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    hideSoftKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        dropList.setAdapter(historyAdapter);
        dropList.setOnItemClickListener(this);
        openDropListChoseMode(dropList);
        resultList = (DictQueryLinearListView) contentView.findViewById(R.id.result);
        resultList.setOnProtoScrollListener(QuickQueryWordResultFragment.this);
        resultList.setOnListDrawCompletedListener(QuickQueryWordResultFragment.this);
        mScrollListenerView = ((ScrollListenerView) contentView.findViewById(R.id.result_scrollview));
        // The event is passed to the scroller's own onTouchEvent so it still scrolls, then the
        // keyboard is hidden; returning true stops any further touch handling.
        mScrollListenerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.onTouchEvent(event);
                hideSoftKeyboard();
                return true;
            }
        });
        mScrollListenerView.addScrollListener(resultList, mScrollListenerView);
        dictAdapter.setListView(resultList);
        // Called by the adapter when a web result is wanted, and ignored for language id 8. It
        // queries the basic dictionary's word, else the input, and reuses the adapter's
        // currTimeStamp instead of a new stamp, tying the reply to the query already on screen.
        dictAdapter.setLoadWebDictListener(new DictResultAdapter.LoadWebDictListener() {
            @Override
            public void loadWebDict() {
                if (DictApplication.getInstance().getLanguageId() != 8) {
                    shouldResetStatus = true;

                    if (dictAdapter.basicDict != null && !TextUtils.isEmpty(dictAdapter.basicDict.getQueryWord())) {
                        queryWeb(dictAdapter.basicDict.getQueryWord(), false, dictAdapter.currTimeStamp);
                    } else if (!TextUtils.isEmpty(inputView.getText())) {
                        queryWeb(inputView.getQuery(), false, dictAdapter.currTimeStamp);
                    }
                }
            }
        });
        mTypoContainer = (LinearLayout) contentView.findViewById(R.id.typo_container);
        mTypoWidget = (DictTyposView) mTypoContainer.findViewById(R.id.typo);
        noWebDefView = (DictNoWebDefinition) contentView.findViewById(R.id.widget_no_web_defi);
        mMulteNoOfflineView = (DictMulteNoOffline) contentView.findViewById(R.id.multe_no_offline);
        mMulteNoOfflineView.setVisibility(View.GONE);
        mLoadingView = (LinearLayout) contentView.findViewById(R.id.ll_loading_view);

        // One listener serves the typo strip and the no-definition view; a tap records the
        // correction and queries the suggested word.
        DictTyposView.OnTypoClickListener listener = new DictTyposView.OnTypoClickListener() {
            @Override
            public void queryWord(String word) {
                Stats.doTyposStatistics(inputView.getQuery(), word);
                query(word);
            }
        };
        mTypoWidget.setOnTypoClickedListener(listener);
        noWebDefView.setOnTypoClickedListener(listener);
        resultList.setAdapter(dictAdapter);
        mTypoContainer.setVisibility(View.GONE);
        mTypoContainer.getChildAt(0).setVisibility(View.GONE);
        queryServer = QueryService.getInstance();
        // Puts the dropdown into its empty-input state (history list, multi-select, hidden tabs),
        // which needs the views looked up above.
        onQueryInputTextChanged("");
        //初始化离线词典环境
        OfflineDictManager.getInstance().asyncLoadDict(new OfflineUpdateCheckListener());
        //查询历史更新
        QueryWordsHistory.getInstance().loadHistory();
        historyAdapter.UpdateData(QueryWordsHistory.getInstance());
        Pronouncer.getInstance().setShowToast(true);

        initEggView();

        showSuggestOrHistoryView();

        mHoverHeaderIndicator = (LinearLayout) contentView.findViewById(R.id.ll_hover_header_indicator);
        mHoverHeaderIndicatorTitle = (TextView) contentView.findViewById(R.id.tv_hover_header_indicator_title);
        mHoverHeaderIndicatorBtnExpand = (ImageView) contentView.findViewById(R.id.iv_hover_header_indicator_btn_expand);
        mHoverHeaderIndicator.setVisibility(View.GONE);
        mHoverHeaderIndicator.setOnClickListener(this);
        mLoadingView.setVisibility(View.GONE);
        // The first tab-scroll reset happens here and sets isConsumedForOnce, so onPageChanged
        // skips its next reset once.
        if (!isConsumedForOnce) {
            resetTabIndicatorPosition();
            isConsumedForOnce = true;
        }

        updateWallerByContainer(R.color.black_60_trans);

        initNewJapanViews(contentView);

        return contentView;
    }

    /**
     * Acts only in QuickDictQueryActivity: translucent suggest rows, history rows hidden, the root
     * background set to color and 8dp dropdown padding. Callers pass black_60_trans while the
     * dropdown shows and page_bg_new once results are queried.
     */
    public void updateWallerByContainer(@ColorRes int color) {
        FragmentActivity activity = getActivity();
        if (activity instanceof QuickDictQueryActivity) {
            //在QuickDictQueryActivity处有需要多余调整的UI走此分支
            suggestAdapter.setTransparency(true);
            historyAdapter.setVisible(false);
            mRootView.setBackgroundColor(ContextCompat.getColor(getContext(), color));
            int padding = LongmanUtils.dp2px(getContext(), 8);
            dropList.setPadding(padding, padding, padding, padding);
        }
    }

    /**
     * Starts TTS and, in a MainActivity context, advances the default-result latch; when that
     * makes it 2, preExecuteQuery is called with a 0 ms delay in QuickDictQueryActivity and 30 ms
     * otherwise.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Pronouncer.getInstance().initTTS();
        long delay = 30;
        if (getContext() instanceof MainActivity) {
            if (getActivity() instanceof QuickDictQueryActivity) {
                delay = 0;
            }
            IQueryToolBarSupporter toolBarSupporter = (IQueryToolBarSupporter) getActivity();
            YLog.d(TAG, "savedInstanceState = " + savedInstanceState + ",toolBarSupporter = " + toolBarSupporter.isSupporterRestore() + ", mCurrQueryWordInFragment = " + mCurrQueryWordInFragment);
            mPreExecuteQuerySignal++;
            if (mPreExecuteQuerySignal == 2) {
                preExecuteQuery(delay);
            }
        }
    }

    /**
     * After delay, renders DictResourceManager's default result JSON as a token-2 request with
     * timestamp -1. That stamp matches the initial mCurrentRequestRecord only until the first real
     * query, and updateResult also drops it once mCurrQueryWordInFragment is non-empty, so a
     * started query takes precedence. onDestroyView removes the runnable if it is still pending.
     */
    public void preExecuteQuery(long delay) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mPreExecuteQuerySignal++;
                    if (mPreExecuteQuerySignal == 2) {
                        if (getActivity() instanceof QuickDictQueryActivity) {
                            ((IQueryToolBarSupporter) getActivity()).getQueryInputView().setText("");
                        }
                        updateResult("", new JSONObject(DictResourceManager.getInstance().getDictResultJsonStr()), DictResultAdapter.LOADED, false
                                , new DictRequest(2, "", -1, -1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, delay);
    }

    /**
     * inputView must be set here before initKeyboardViews attaches its text watcher; the launch
     * intent is then handed to the host's filterIntentWithQuery.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (inputView == null) {
            inputView = ((IQueryToolBarSupporter) getActivity()).getQueryInputView();
        }
        ((IQueryCommSupporter) getActivity()).setOnCallBackFromSupporter(this);
        Intent intent = getActivity().getIntent();
        ((IQueryCommSupporter) getActivity()).filterIntentWithQuery(intent);
        initKeyboardViews(contentView);
    }

    /**
     * Acts only on RESULT_OK. For the language screen it remembers the selected language, records
     * stats when the order of tab texts changed, replaces the list with the returned one, rebinds
     * the tab strip by detaching and reattaching the pager, reselects the same language at its new
     * index and saves the ids comma-joined, so ids 0, 2, 1 give "0,2,1".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        YLog.d(TAG, "--------- onActivityResult -----------fragment ");
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case DOWNLOADED_NEW_OFFLINE_DICT:
                    break;
                case GOTO_SETTING_ACTIVITY:
                    break;
                case REQUEST_CODE_YDWEB:
                    if (resultCode == Activity.RESULT_OK) {
                        refreshHeadResultAd("");
                    }
                    break;

            }
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_CODE_LANGUAGE) {
                int currentItem = mDummyTransTypeController.getCurrentItem();
                if (currentItem < mLanguages.size()) {
                    LanguageBean currLanguageBean = mLanguages.get(currentItem);
                    String preLanguages = languageOrder(mLanguages);
                    mLanguages = data.getParcelableArrayListExtra("bundle_key_language");
                    String currentLanguages = languageOrder(mLanguages);
                    if (!preLanguages.equals(currentLanguages)) {
                        Stats.doLanguageOrderStatistics(currentLanguages);
                    }
                    mDummyTransTypeController.setDummpyAdapter(mLanguages);
                    mTransTypeIndicator.setViewPager(null);
                    mTransTypeIndicator.setViewPager(mDummyTransTypeController);
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < mLanguages.size(); i++) {
                        LanguageBean languageBean = mLanguages.get(i);
                        if (languageBean.language.equals(currLanguageBean.language)) {
                            mDummyTransTypeController.setCurrentItem(i);
                        }
                        if (i == mLanguages.size() - 1) {
                            sb.append(languageBean.languageId);
                        } else {
                            sb.append(languageBean.languageId + ",");
                        }

                    }
                    DictApplication.getInstance().updateLanguageSort(sb.toString());
                }
            }
        }
    }

    /**
     * Joins the tab texts, each followed by a space; used only to compare two orders.
     */
    private String languageOrder(ArrayList<LanguageBean> languages) {
        String languageStr = "";
        for (LanguageBean bean : languages) {
            languageStr = languageStr + bean.languageText + " ";
        }
        return languageStr;
    }

    /**
     * One web suggest lookup. doInBackground runs the network SuggestTask synchronously and
     * returns null on any exception. onPostExecute acts only while the dropdown is visible:
     * non-empty data for an input that has not changed is appended, and anything else falls back
     * to local suggestions.
     */
    private class WebSuggestTask extends UserTask<Void, Void, WebDictSuggest.WebDictData> {

        private String query;
        private String language;
        private NetworkTasks.SuggestTask task;

        public WebSuggestTask(String query, String language) {
            this.query = query;
            this.language = language;
        }

        @Override
        public WebDictSuggest.WebDictData doInBackground(Void... args) {
            try {
                task = new NetworkTasks.SuggestTask(query, language, DictSetting.URL_DICT_SUGGEST());
                return task.execute();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(WebDictSuggest.WebDictData dictData) {
            mWebSuggestTask = null;
            if (dropList.getVisibility() == View.VISIBLE) {
                if (dictData != null
                        && dictData.entries != null
                        && dictData.entries.size() > 0
                        && query.equals(inputView.getQuery())) {
                    suggestAdapter.appendWebData(dictData);
                } else {
                    querySuggestLocal(query);
                }
            }
        }

        /**
         * Cancels the network task, then the UserTask itself; the fallback in querySuggest loads
         * local suggestions only when this returns true.
         */
        public boolean cancel() {
            if (task != null) {
                task.cancel();
            }
            return cancel(true);
        }
    }

    /**
     * Multi-select action mode for deleting history rows. Checked rows are tracked both on each
     * HistoryElement's isChecked and in mSelectedItems, which the delete action hands to the
     * adapter.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    class MyMultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {

        private HashSet<HistoryElement> mSelectedItems;
        private MenuItem mMenuItemSelectAll;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            hideSoftKeyboard();
            mSelectedItems = new HashSet<>();
            // inflate history action menu
            getActivity().getMenuInflater().inflate(R.menu.history_action_menu, menu);
            mMenuItemSelectAll = menu.findItem(R.id.select_all);
            mMenuItemSelectAll.setIcon(R.drawable.ic_checkbox_white);
            historyAdapter.setActionMode(true);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu did not change.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean result = true;
            if (item.getItemId() == R.id.select_all) {
                // Toggles all rows: if every row is checked all are unchecked, otherwise all are
                // checked.
                boolean allChecked = dropList.getCheckedItemCount() == dropList.getCount();
                for (int i = 0; i < historyAdapter.getCount(); i++) {
                    dropList.setItemChecked(i, !allChecked);
                }
            } else if (item.getItemId() == R.id.delete) {
                historyAdapter.removeAll(mSelectedItems);
                mode.finish();
            } else {
                result = false;
            }
            return result;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            historyAdapter.uncheckAll();
            historyAdapter.setActionMode(false);
        }

        /**
         * The select-all icon shows as checked only when every row is checked, and the title reads
         * "已选择N项" (N items selected).
         */
        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                                              boolean checked) {
            int num = dropList.getCheckedItemCount();
            if (dropList.getCount() == num) {
                mMenuItemSelectAll.setIcon(R.drawable.ic_checkbox_selected_white);
            } else {
                mMenuItemSelectAll.setIcon(R.drawable.ic_checkbox_white);
            }
            mode.setTitle("已选择" + num + "项");
            HistoryElement item = (HistoryElement) historyAdapter.getItem(position);
            item.isChecked = checked;
            if (checked) {
                mSelectedItems.add(item);
            } else {
                mSelectedItems.remove(item);
            }
            historyAdapter.notifyDataSetChanged();
        }

    }

    public static final class LANG {
        public static final int CNEN = 0;
        public static final int CNJA = 1;
        public static final int CNKO = 2;
        public static final int CNFR = 3;
        public static final int UNDEFINE = -1;
    }

    /**
     * The container and its first child are toggled together; both start hidden in onCreateView.
     */
    private void showTypo() {
        mTypoContainer.setVisibility(View.VISIBLE);
        mTypoContainer.getChildAt(0).setVisibility(View.VISIBLE);
    }

    private void hideTypo() {
        mTypoContainer.setVisibility(View.GONE);
        mTypoContainer.getChildAt(0).setVisibility(View.GONE);
    }

    /**
     * Adds the simple dictionary at most once.
     */
    private void addSimpleDictToDictList() {
        if (!mDictList.contains(DictResourceManager.getInstance().simpleDictInfo)) {
            mDictList.add(DictResourceManager.getInstance().simpleDictInfo);
        }
    }

    /**
     * For a LOADED status without a valid result, shows the no-definition view for word, hides
     * loading, dropdown and results, and returns true; otherwise it changes nothing and returns
     * false.
     */
    private boolean checkResultOnLoaded(String word, JSONObject json, Integer status, boolean isNatureBasic) {
        if (status == DictResultAdapter.LOADED && !hasValidResult(isNatureBasic)) {
            noWebDefView.setData(word, json);
            noWebDefView.setVisibility(View.VISIBLE);
            hideLoading();
            dropList.setVisibility(View.GONE);
            mScrollListenerView.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the page asking to download offline dictionary offlineDict and hides the other content
     * views; query uses it for language id 8 when dictionary 33 is missing.
     */
    private void showMulteOfflineDownPage(int offlineDict) {
        mMulteNoOfflineView.setDestOfflineDict(offlineDict);
        mMulteNoOfflineView.setVisibility(View.VISIBLE);
        noWebDefView.setVisibility(View.GONE);
        hideLoading();
        dropList.setVisibility(View.GONE);
        mScrollListenerView.setVisibility(View.GONE);
    }

    /**
     * Replays a history row: a wenda entry with a URL reopens the URL and reports a card_click as
     * a suggestion tap does; a wiki entry opens the baike page; any other entry clears the cards,
     * reseeds mDictResultMap and switches the app language to the entry's language before
     * querying, so the lookup runs in the language it was saved with.
     */
    private void viewHistory(int position) {
        WordHistory history = (WordHistory) dropList.getItemAtPosition(position);
        String query = history.word.trim();

        String url = history.url;
        if (history.isWenda && !TextUtils.isEmpty(url)) {
            UrlUtils.openUrl(getContext(), url);

            String answerId = null, questionId = null;
            try {
                if (url.contains("answer_detail")) {
                    answerId = Uri.parse(url).getQueryParameter("id");
                } else if (url.contains("question_detail")) {
                    questionId = Uri.parse(url).getQueryParameter("id");
                }
            } catch (Throwable t) {
                // do nothing
            }
            Stats.doStatistics(new Stats.Builder()
                    .put("action", "card_click")
                    .put("url", url)
                    .put("answerId", answerId)
                    .put("questionId", questionId)
                    .put("from", "suggest_history")
                    .build());
        } else if (history.isWiki) {
            Stats.doActionStatistics("wiki_query", query, "history");
            WebFactory.startBaike(getContext(), null, true, query, BaikeActivity.BaikeFrom.Dict_Digest);
        } else {
            dictAdapter.clear();
            initDictResultMap();
            DictApplication.getInstance().updateLanguage(history.language);
            query(query);
        }

        Stats.doEventStatistics("dict", "dict_history_click", history.isWiki ? "wiki" : "dict");
    }

    private void showResultView() {
        mScrollListenerView.setVisibility(View.VISIBLE);
    }

    /**
     * isFakeDestroy starts true, is set while another pager page is shown and is cleared in onStop
     * outside MainActivity; onStart reads it.
     */
    private boolean isFakeDestroy = true;
    private boolean isComeFromLanugaeTab = false;
    private boolean mIsFirstAttach = true;
    /**
     * Word of the latest local, web or full query; updateResult compares it with the reply word
     * and uses it to suppress the default result, and onResume queries it again.
     */
    private String mCurrQueryWordInFragment = "";

    /**
     * When the page was left or the language screen just returned, the tab follows the app
     * language. Otherwise the selected tab's language is pushed into the app and the tab order
     * saved as comma-joined ids; an out-of-range selection ends early.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isFakeDestroy || isComeFromLanugaeTab) {
            updateLanguageTab();
        } else {
            int currentItem = mDummyTransTypeController.getCurrentItem();
            if (currentItem >= mLanguages.size()) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            DictApplication.getInstance().updateLanguage(mLanguages.get(currentItem).language);
            for (int i = 0; i < mLanguages.size(); i++) {
                LanguageBean languageBean = mLanguages.get(i);
                if (i == mLanguages.size() - 1) {
                    sb.append(languageBean.languageId);
                } else {
                    sb.append(languageBean.languageId + ",");
                }
            }
            DictApplication.getInstance().updateLanguageSort(sb.toString());
        }
        isComeFromLanugaeTab = false;
        YLog.d(TAG, "------------------ onStart () ");
    }

    private boolean isConsumedForOnce = false;
    private View.OnLayoutChangeListener listenerForMoreLanLayout;

    /**
     * Waits for the next layout of the more-languages button, removing the listener at once so it
     * fires one time, then scrolls the tab strip so the selected tab's right edge is not under the
     * button. Example: screen 1080 px, button 120 px and tab right edge 1100 give 1100 > 960, so
     * deltaX = 1100 - 1080 + 120 = 140; a tab that fits scrolls back to 0.
     */
    private void resetTabIndicatorPosition() {
        listenerForMoreLanLayout = new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                moreLangView.removeOnLayoutChangeListener(listenerForMoreLanLayout);
                listenerForMoreLanLayout = null;
                int width = moreLangView.getWidth();
                View tabAt = mTransTypeIndicator.getTabAt(mDummyTransTypeController.getCurrentItem());
                int deltaX = 0;
                if (tabAt.getRight() > com.youdao.common.Utils.getScreenWH().widthPixels - width) {
                    deltaX = tabAt.getRight() - com.youdao.common.Utils.getScreenWH().widthPixels + width;
                }
                mTransTypeIndicator.scrollTo(deltaX, 0);
                YLog.d(TAG, mTransTypeIndicator.getScrollX() + ",tabAt.getLeft()=" + tabAt.getLeft()
                        + ",width=" + width);
            }
        };
        moreLangView.addOnLayoutChangeListener(listenerForMoreLanLayout);
    }

    /**
     * If the offline download page is showing and reports a successful open, that flag is reset
     * and the last word queried again. While visible, the head ad is refreshed once when
     * DictResultHeaderView.isNeedRefreshAd is set (cleared first), then the egg and video ad are
     * resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        YLog.d(TAG, "--------- onResume --- ");
        if (mMulteNoOfflineView.getVisibility() == View.VISIBLE) {
            if (mMulteNoOfflineView.isOpenSuccess()) {
                mMulteNoOfflineView.setOpenSuccess(false);
                query(mCurrQueryWordInFragment);
            }
        }
        if (isUserVisible) {
            if (DictResultHeaderView.isNeedRefreshAd) {
                DictResultHeaderView.isNeedRefreshAd = false;
                refreshHeadResultAd(inputView.getText().toString());
            }
            EggManager.getInstance().showEggIfNecessary(getActivity(), mEggView, (FrameLayout) getActivity().getWindow().getDecorView());
            refreshVideoAdOnResume();
        }
        YLog.d(TAG, "------------------ onResume () ");
    }


    /**
     * Before onCreateView contentView is null, so only the flag is stored; afterwards hiding
     * pauses the video and hides the egg, and showing resumes them.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUserVisible = isVisibleToUser;
        if (contentView != null) {
            if (!isVisibleToUser) {
                pauseVideoAd();
                clearEggView();
            } else {
                EggManager.getInstance().showEggIfNecessary(getActivity(), mEggView, (FrameLayout) getActivity().getWindow().getDecorView());
                refreshVideoAdOnResume();
            }
        }
    }

    private void clearEggView() {
        if (mEggView != null) {
            mEggView.setVisibility(View.INVISIBLE);
        }
    }

    private void pauseVideoAd() {
        if (mVideoWidget != null) {
            if (mVideoWidget.isStartPlay()) {
                mVideoWidget.pause();
                isVideoAdPauseOnPause = true;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes QuickQueryService on every pause, as a clear does.
        QuickQueryService.close(getContext());
        clearEggView();
        pauseVideoAd();
        YLog.d(TAG, "------------------ onPause () ");
    }

    @Override
    public void onStop() {
        super.onStop();
        hideSoftKeyboard();
        // Outside MainActivity the flag is cleared on stop, so the next onStart pushes the
        // selected tab's language into the app.
        if (!(getActivity() instanceof MainActivity))
            isFakeDestroy = false;
        YLog.d(TAG, "------------------ onStop () ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        YLog.d(TAG, "------------------ onDetach () ");
    }

    /**
     * Releases TTS and the adapter, drops pending mainHandler work (selection retries, the
     * default-result runnable, posted suggest fallbacks) and removes the global layout listener
     * added in initKeyboardViews.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Pronouncer.getInstance().releaseTTS();
        dictAdapter.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        if (mGlobalLayoutListener != null && getActivity() != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
            mGlobalLayoutListener = null;
        }
        YLog.d(TAG, "------------------ onDestroyView () ");
    }

    /**
     * The native ad loaders created in onCreateView are destroyed here; shutdownNow discards
     * suggest fallbacks still scheduled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Pronouncer.getInstance().setShowToast(false);
        mYoudaoAdNative.destroy();
        mYoudaoAdCourseNative.destroy();
        if (mSuggestExecutorService != null) {
            mSuggestExecutorService.shutdownNow();
        }
        if (dictAdapter != null) {
            dictAdapter.destroyShareClient();
        }
        YLog.d(TAG, "------------------ onDestroy () ");
    }

    /**
     * Both ad views stay null until the ad stub is inflated.
     */
    private void stopAndHideQueryAd() {
        if (mVideoWidget != null) {
            mVideoWidget.stopPlay(true);
            mVideoWidget.setVisibility(View.GONE);
        }

        if (mQueryImageAd != null) {
            mQueryImageAd.setVisibility(View.GONE);
        }
    }

    /**
     * Runs one full lookup. The current time becomes the timestamp carried by every request and
     * compared by updateResult; for an empty word nothing is requested. The record uses token 2
     * for English without web-first network, otherwise 6. Language id 8 is looked up locally only,
     * other non-English languages on the web only, and English locally plus on the web when
     * network and web-first allow.
     */
    private void queryWithSceneOne(String word) {
        ScoreDialog.maybeShowScoreDialog(getChildFragmentManager());

        long timeStamp = System.currentTimeMillis();
        hideNewChineseJapanView();
        hideTypo();
        mNeedShowResult = true;
        if (!TextUtils.isEmpty(word)) {
            //去掉单词左右空格
            word = Util.deleteRedundantSpace(word);
            // Re-querying the same word in the same language keeps the cards; any other word or
            // language clears them first.
            if (dictAdapter.basicDict == null || !word.equals(dictAdapter.basicDict.getQueryWord())
                    || DictApplication.getInstance().getLanguageId() != dictAdapter.basicDict.getLanguageId()) {
                dictAdapter.clear();
            }
            dropList.setVisibility(View.INVISIBLE);
            updateWallerByContainer(R.color.page_bg_new);
            boolean isShouldQueryWeb = NetworkUtils.isNetworkAvailable(getContext())
                    && PreferenceSetting.getInstance().isQueryWebFirst();

            if (!isShouldQueryWeb&&DictApplication.getInstance().isEnglish()) {
                mCurrentRequestRecord = new DictRequest(2, word, DictApplication.getInstance().getLanguageId(), timeStamp);
            } else {
                mCurrentRequestRecord = new DictRequest(6, word, DictApplication.getInstance().getLanguageId(), timeStamp);
            }

            dictAdapter.setStatsQueryWordBeanByWord(new InnerTimeStatsQueryWordBean(word, mCurrentRequestRecord.lang, mCurrentRequestRecord.timeStamp,
                    NetworkUtils.getNetworkTypeWIFI2G3G(Env.context()), System.currentTimeMillis()));
            if (DictApplication.getInstance().getLanguageId() == 8) {
                shouldResetStatus = true;
                showLoadingInDictAdapter();
                queryLocal(word, timeStamp);
            } else {
                if (!DictApplication.getInstance().isEnglish()) {
                    YLog.d(TAG, "非英汉 ：直接网络查词");
                    shouldResetStatus = true;
                    showLoadingInDictAdapter();
                    queryWeb(word, false, timeStamp);
                } else {
                    queryLocal(word, timeStamp);
                    dropList.setVisibility(View.INVISIBLE);
                    //只在网络状态好情况下走网络
                    if (NetworkUtils.isNetworkAvailable(getContext())
                            && PreferenceSetting.getInstance().isQueryWebFirst()) {
                        queryWeb(word, false, timeStamp);
                    }
                    boolean isLongman = PreferenceSetting.getInstance().getBoolean("longman_brief_enable");
                    if (isLongman) {
                        Stats.doOtherStatistics("longman_switch_on", null);
                    } else {
                        Stats.doOtherStatistics("longman_switch_off", null);
                    }
                    Stats.doLocalDictUseStatistics("query", "query_local_dict_use", null, null, null,
                            word, DictApplication.getInstance().getLanguage(), User.getInstance().getUserid(), User.getInstance().getUsername());
                }
            }
        }
    }

    /**
     * English uses the local dictionary (token 2), other languages the local multi-language path
     * (token 11). mLocalRequest is shared with querySuggestLocal, so this also makes older suggest
     * replies stale.
     */
    private void queryLocal(String word, long timeStamp) {
        mCurrQueryWordInFragment = word;
        if (DictApplication.getInstance().isEnglish()) {
            mLocalRequest = new DictRequest(2, word, DictApplication.getInstance().getLanguageId(), timeStamp);
        } else {
            mLocalRequest = new DictRequest(11, word, DictApplication.getInstance().getLanguageId(), timeStamp);
        }
        queryServer.exec(mLocalRequest, this);
    }

    /**
     * Asks the offline dictionaries (token 5) for word with the timestamp of the query it belongs
     * to; gotRenderEvent shows the answer.
     */
    private void queryOffline(String word, boolean isComeFromNet, long timeStamp) {
        DictRequest offlineRequest = new DictRequest(5, word, DictApplication.getInstance().getLanguageId(), timeStamp);
        offlineRequest.isComeFromNet = isComeFromNet;
        queryServer.exec(offlineRequest, this);
    }

    /**
     * Interrupts the previous web request, then for a non-empty word asks for "ugc" (expanded),
     * "longman" when longman_brief_enable is set, and either only "simple" (for a just-simple
     * request when the map has it) or every dictionary in mDictResultMap, each expanded when not
     * folded. The cache map stays empty, so updateResult does not treat the reply as cached. The
     * timeout is 10000 ms, and each request raises the user's word count.
     */
    private void queryWeb(String word, boolean isJustSimple, long timeStamp) {
        queryServer.interruptWebRequest();
        mCurrQueryWordInFragment = word;
        startWebQueryMillis = System.currentTimeMillis();
        mNeedShowResult = true;
        isWebLoading = true;
        showResultView();
        mIsJustSimple = isJustSimple;
        if (!TextUtils.isEmpty(word)) {
            dropList.setVisibility(View.INVISIBLE);
            ArrayList<DictInfo> requestDicts = new ArrayList<>();
            HashMap<String, DictInfo> cacheDictMap = new HashMap<String, DictInfo>();

            requestDicts.add(new DictInfo("ugc", true));
            boolean isLongman = PreferenceSetting.getInstance().getBoolean("longman_brief_enable");
            if (isLongman) {
                requestDicts.add(new DictInfo("longman", true));
            }

            if (isJustSimple && mDictResultMap.keySet().contains("simple")) {
                DictResult item = mDictResultMap.get("simple");
                requestDicts.add(new DictInfo(item.getDictId(), !item.getFoldStatus().isFolded()));
            } else {
                for (String dictId : mDictResultMap.keySet()) {
                    DictResult item = mDictResultMap.get(dictId);
                    requestDicts.add(new DictInfo(item.getDictId(), !item.getFoldStatus().isFolded()));
                }
            }

            mWebRequest = new DictRequest(6, word, requestDicts.toArray(new DictInfo[0]),
                    DictApplication.getInstance().getLanguageId(), timeStamp);
            mWebRequest.setCacheDictIds(cacheDictMap);
            mWebRequest.isComeFromNet = true;
            mWebRequest.timeOut = 10000;
            YLog.d(TAG, "queryWeb exec : " + System.currentTimeMillis());
            queryServer.exec(mWebRequest, this);
            Stats.doDictStatistics("query_web_dict_use", word, DictApplication.getInstance().getLanguage(), null);
            User.getInstance().getUserProfile().increaseWordCount();
        }
    }


    /**
     * Entry point for every full query. The word is written to the input with suggestions
     * suspended and the cursor put at its end, capped at 500, so a 620-char word leaves it at 500.
     * Language id 8 without offline dictionary 33 shows the download page instead. The egg
     * counter, query ad and head ad are refreshed, and lastQuery is stored last, after
     * refreshQueryVideoImageAd has compared against the previous value.
     */
    private void query(String word) {
        mCurrQueryWordInFragment = word;
        showLoading();
        isNeedQuerySuggest = false;
        if (inputView == null) {
            inputView = ((IQueryToolBarSupporter) getActivity()).getQueryInputView();
        }
        inputView.setText(word);
        isNeedQuerySuggest = true;
        mForbidBanner = Util.isAllChinese(word);
        inputView.setSelection((word.length() > 500) ? 500 : word.length());
        hideSoftKeyboard();

        //  如果选择藏语系请保证已经下载对应的离线词典
        if (DictApplication.getInstance().getLanguageId() == 8
                && !OfflineDictManager.getInstance().queryOfflineDictDownloaded(33)) {
            showMulteOfflineDownPage(33);
        } else {
            queryWithSceneOne(word);
        }
        count();
        refreshQueryVideoImageAd(word);
        refreshHeadResultAd(word);
        lastQuery = word;
    }

    private String lastQuery;

    /**
     * Shows a keyword ad for query, returning early while an ad is already visible for the same
     * query. The app cache holds a Hashtable from query word to ad id and the JSON of all ads; the
     * first ad with that id is shown as a video when it has video and image sources, or as an
     * image when it has only an image source, and mHasQueryAd records whether one matched. The
     * stub is inflated on first use, and the preview autoplays only on Wi-Fi.
     */
    private void refreshQueryVideoImageAd(String query) {
        if (isAdStubInflated && (mVideoWidget.getVisibility() == View.VISIBLE || mQueryImageAd.getVisibility() == View.VISIBLE)
                && query.equals(lastQuery)) {
            return;
        }
        Object tables = DictApplication.getInstance().getCachedData(QUERY_AD_WORDS_KEY);
        Object value = DictApplication.getInstance().getCachedData(QUERY_AD_RESULT_KEY);
        if (tables != null && value != null && ((Hashtable) tables).containsKey(query)
                && DictApplication.getInstance().getCachedData(QUERY_AD_RESULT_KEY) != null) {
            if (!isAdStubInflated) {
                View adLayout = mAdStub.inflate();
                mVideoWidget = (IjkVideoWidget) adLayout.findViewById(R.id.video_widget_query_ad);
                mQueryImageAd = (QueryAdImageLayout) adLayout.findViewById(R.id.image_query_ad);
                InfolineUtil.measureVideoView(getContext(), mVideoWidget, false);
                InfolineUtil.measureQueryImageAdView(getContext(), mQueryImageAd);
            }
            QueryVideoAdResult result = mGson.fromJson((String) value, QueryVideoAdResult.class);
            if (result != null && result.getAds() != null) {
                for (final QueryVideoAdResult.AdsBean ad : result.getAds()) {
                    if (ad.getAdvId().equals(((Hashtable) tables).get(query))) {
                        DraggableVideoManager.getInstance().closePanel();
                        if (!TextUtils.isEmpty(ad.getVideoSrc()) && !TextUtils.isEmpty(ad.getMimeSrc())) {
                            QueryAdVideoMetaData metaData = new QueryAdVideoMetaData(ad);
                            mVideoWidget.enableShowingAdFlag(true);
                            mVideoWidget.enableShowingClose(true);
                            mVideoWidget.enableShowingDetail((!TextUtils.isEmpty(metaData.getMoreText())
                                    && !TextUtils.isEmpty(metaData.getMoreUrl())));
                            mVideoWidget.setContent(metaData, new IjkVideoWidget.OnVideoWidgetCallback() {
                                @Override
                                public void onStartPlay(String url) {

                                }

                                @Override
                                public void onPausePlay(String url) {

                                }

                                @Override
                                public void onResumePlay(String url) {

                                }

                                @Override
                                public void onEndPlay(String url, boolean completed) {

                                }

                                @Override
                                public void onClose() {
                                    if (mVideoWidget != null) {
                                        mVideoWidget.setVisibility(View.GONE);
                                    }
                                    if (mQueryImageAd != null) {
                                        mQueryImageAd.setVisibility(View.GONE);
                                    }
                                }
                            }, "query_ad");
                            mVideoWidget.setVisibility(View.VISIBLE);
                            if (NetworkUtils.isConnectWifi(getContext())) {
                                mVideoWidget.startPreview(true, false);
                            }
                            sendQueryAdShowLog(ad);
                        } else if (!TextUtils.isEmpty(ad.getMimeSrc())) {
                            mQueryImageAd.setData(ad);
                            sendQueryAdShowLog(ad);
                        }

                        mHasQueryAd = true;
                        return;
                    }
                }
            }
        }
        mHasQueryAd = false;
    }

    private void sendQueryAdShowLog(QueryVideoAdResult.AdsBean ad) {
        AdLogger.logQueryAd(ad);
        AdLogger.sendLog();
        Stats.doAdShowStatistics("keyword_ad_show", ad.getAdvId());
    }

    protected DictRequest mLocalRequest;
    /**
     * Initial record with timestamp -1, the stamp preExecuteQuery uses for the default result;
     * each full query replaces it.
     */
    private DictRequest mCurrentRequestRecord = new DictRequest(1, "", DictApplication.getInstance().getLanguageId(), -1L);
    private boolean mIsJustSimple = false;

    /**
     * Acts only for a visible video ad. After a tap into full screen, VideoUtils status 0 restores
     * the saved progress and 2 resumes play; otherwise play resumes only if pauseVideoAd had
     * paused it. Both flags are reset.
     */
    private void refreshVideoAdOnResume() {
        if (mVideoWidget != null && mVideoWidget.getVisibility() == View.VISIBLE) {
            if (mVideoWidget.clickInFullSceen) {
                switch (VideoUtils.getFullScreenStatus()) {
                    case 0:
                        mVideoWidget.updateByHistoryProgress();
                        break;
                    case 2:
                        mVideoWidget.play(true);
                        break;
                    default:
                        break;
                }
            } else {
                if (isVideoAdPauseOnPause) {
                    mVideoWidget.play(true);
                }
            }
            mVideoWidget.clickInFullSceen = false;
        }
        isVideoAdPauseOnPause = false;
    }


    /**
     * Allowed when no close time is stored or more than an hour (3,600,000 ms) has passed since
     * it; 59 minutes after a close it is refused.
     */
    private boolean isAllowRefreshHeadAd() {
        long time = PreferenceUtil.getLong("_key_head_ad_close_time", 0);
        if (time == 0 || System.currentTimeMillis() - time > 60 * 60 * 1000) {
            return true;
        }
        return false;
    }

    /**
     * Language id 2 is the one case that requests a head ad: the keyword string is built from
     * HEAD_AD_PARAMS and sent through the course ad loader. For other languages the head ad is
     * cleared.
     */
    private void refreshHeadResultAd(String query) {
        boolean isJapan = DictApplication.getInstance().getLanguageId() == 2;
        if (!isJapan) {
            if (mAdRequestParams == null && isAllowRefreshHeadAd()) {
            }
            dictAdapter.setHeadAd(null);
        } else {
            String str = String.format(HEAD_AD_PARAMS,
                    Env.agent().vendor(), Env.agent().imei(), Env.agent().abtest(), query);
            mAdRequestParams = new RequestParameters.Builder().keywords(str).desiredAssets(mDesiredAssets).build();
            YLog.d(TAG, "refreshHeadResultAd --- ");
            if (isJapan) {
                mYoudaoAdCourseNative.makeRequest(mAdRequestParams);
            } else {
                mYoudaoAdNative.makeRequest(mAdRequestParams);
            }
        }
    }

    /**
     * Posts the hiding of the loading view in onPageFinish; pending posts are removed first, so at
     * most one is queued.
     */
    private Handler loadingHandler = new Handler();

    /**
     * Registers a query with EggManager; when an egg campaign is running it sets the reappearance
     * window and shows the egg.
     */
    private void count() {
        EggManager.getInstance().count(new Response.Listener<Integer>() {

            @Override
            public void onResponse(Integer count) {
                EggManager em = EggManager.getInstance();
                EggInfo.Ad ad = em.duringEggActivity();
                if (ad != null) {
                    EggManager.setReappearanceCount(ad.startTime, ad.endTime, true);
                    EggManager.getInstance().showEggIfNecessary(getActivity(), mEggView, (FrameLayout) getActivity().getWindow().getDecorView());
                }
            }
        });
    }

    /**
     * Both loaders report to this fragment, so onNativeLoad and onNativeFail handle replies from
     * either.
     */
    private void initYouDaoAdNative() {
        mYoudaoAdNative = new YouDaoNative(getActivity(), HEAD_AD_ID, this);
        mYoudaoAdCourseNative = new YouDaoNative(getActivity(), COURSE_AD_ID, this);
    }

    private boolean misBVFading = false;
    private EggView mEggView;

    /**
     * Besides the soft keyboard, hides the switch panel and dismisses the speech and handwriting
     * dialogs.
     */
    private void hideSoftKeyboard() {
        KeyboardUtils.hideSoftKeyboard(Env.context(), inputView);
        hideSwitchKeyboardView();
    }

    private void initEggView() {
        mEggView = new EggView(getContext());
        mEggView.setActionListener(new EggView.ActionListener() {

            @Override
            public void onToggle(boolean show) {
                if (show) {
                    Stats.doEventStatistics("dict_egg", "pull_egg", "search");
                }
            }

            @Override
            public void onShow() {
                Stats.doPageViewStatistics("dict_egg", "search", null);
                EggInfo.Ad ad = (EggInfo.Ad) mEggView.getTag();
                if (ad != null) {
                    AdLogger.logEggAd(ad);
                    AdLogger.sendLog();
                }
            }

            @Override
            public void onJump(EggInfo.Ad ad) {
                if (ad != null) {
                    Stats.doEventStatistics("dict_egg", "click_egg", "search", ad.link);
                }
            }

            @Override
            public void onClose() {
                Stats.doEventStatistics("dict_egg", "close_egg", "search");
            }
        });
    }

    /**
     * Set when a reply holds a real basic dictionary or a typos entry; reset for each new word.
     */
    private boolean isNatureBasicOrTypo;

    /**
     * A result counts as valid with more than one entry in mDictList or a real basic or typos
     * result.
     */
    private boolean hasValidResult(boolean isNatureBasic) {
        return mDictList.size() > 1 || isNatureBasic;
    }

    private static final String QUERY_AD_WORDS_KEY = "query_ad_words_key";

    private static final String QUERY_AD_RESULT_KEY = "query_ad_result_key";

    public View getRootView() {
        return mRootView;
    }

    private LinearLayout mTypoContainer;
    private LinearLayout mLoadingView;
    private DictTyposView mTypoWidget;

    /**
     * Applies one reply. A default-result reply (timestamp -1) is dropped once a word was queried,
     * and any reply whose timestamp differs from mCurrentRequestRecord is dropped. A LOADED web or
     * multi-language reply with null JSON shows an empty basic and simple card with ERROR status;
     * other empty replies only pass their status on. Otherwise each key becomes the basic
     * dictionary or a card, the cards are ordered by the catalog and numbered, and the adapter
     * gets the JSON and status.
     */
    private void updateResult(String word, JSONObject json, Integer status, boolean mayHaveTypo, DictRequest request) {
        if (request.timeStamp == -1L) {
            YLog.d(TAG, "default like : mCurrQueryWordInFragment = " + mCurrQueryWordInFragment + ", request.timeStamp = " + request.timeStamp);
        }
        if (!TextUtils.isEmpty(mCurrQueryWordInFragment) && request.timeStamp == -1L) {
            return;
        }
        YLog.d(TAG, "timeStamp :　request.timeStamp = " + request.timeStamp + ", dictAdapter.currTimeStamp = " + dictAdapter.currTimeStamp);
        if (request.timeStamp != mCurrentRequestRecord.timeStamp) {
            return;
        }
        if (status != DictResultAdapter.LOADING) {
            InnerTimeStatsQueryWordBean statsQueryWordBeanByWord = dictAdapter.getStatsQueryWordBeanByWord();
            if (statsQueryWordBeanByWord != null && json != null) {
                statsQueryWordBeanByWord.endGetDataTime = System.currentTimeMillis();
                statsQueryWordBeanByWord.dataSize = json.toString().getBytes().length;
                statsQueryWordBeanByWord.startRenderTime = System.currentTimeMillis();
            }
        }
        InnerTimeStatsQueryWordBean queryWordStats = request.getQueryWordStats();
        if (queryWordStats != null) {
            queryWordStats.endGetDataTime = System.currentTimeMillis();
            queryWordStats.startRenderTime = System.currentTimeMillis();
        }

        // A re-render of the same word with the adapter's timestamp keeps the list; a new query,
        // even for the same word, has a new stamp and clears the list and typos first.
        if (!(mCurrQueryWordInFragment.equals(word) && request.timeStamp == dictAdapter.currTimeStamp)) {
            mDictList.clear();
            isNatureBasicOrTypo = false;
            mTypoContainer.setVisibility(View.GONE);
            mTypoContainer.getChildAt(0).setVisibility(View.GONE);
        }

        YLog.d(TAG, "updateResult ： json = " + json);
        DebugUtils.debugStrToFile(TAG, "update_result.txt", true, word + " - web data :: v ", json == null ? null : json.toString());

        if (request.timeStamp != -1) {
            dropList.setVisibility(View.INVISIBLE);
        }
        // With null JSON the basic dictionary for the language is made empty and the simple card
        // re-created for this word and stamp unless it already matches them.
        if (status == DictResultAdapter.LOADED
                && (request.queryToken == 6 || request.queryToken == 11)) {
            if (json == null) {
                //全离线模式下, 最终结果依然为失败,需要显示没有定义的卡片
                if (dictAdapter.basicDict == null) {
                    String[] dictId = DictResourceManager.getBasicDictByCurLanuage();
                    try {
                        JSONObject json1 = new JSONObject();
                        json1.put(dictId[0], new JSONObject());
                    } catch (JSONException e) {
                    }
                    dictAdapter.basicDict = new DictResult(word, dictId[0], new JSONObject(), null, request.timeStamp, request.languageId);
                }
                addSimpleDictToDictList();

                DictInfo basic = DictResourceManager.getInstance().simpleDictInfo;
                DictResult dictResult = mDictResultMap.get(basic.dictId);
                if (dictResult == null || !dictResult.getQueryWord().equals(word) || dictResult.getTimeStamp() != request.timeStamp) {
                    FoldStatus fs = new FoldStatus(basic.dictId);
                    mDictResultMap.put(basic.dictId, new DictResult(word, basic.dictId, new JSONObject(), fs, request.timeStamp, request.languageId));
                }
                dictAdapter.setWebDictStatus(DictResultAdapter.ERROR, null, request.timeStamp, request.queryToken);
                hideLoading();
                return;
            }
        } else if (json == null || json.length() == 0) {
            if (!((request.queryToken == 6) || request.queryToken == 11)) {
                hideLoading();
                return;
            }
            dictAdapter.setWebDictStatus(status, json, request.timeStamp, request.queryToken);
            hideLoading();
            return;
        }


        // Japanese replies are reshaped first by handleNewJapan, which removes keys and may add
        // "jtj" and "newcj_sents".
        if (DictApplication.getInstance().getLanguage().equals("jap")) {
            handleNewJapan(json);
        }

        Iterator<String> iterator = json.keys();
        HashSet<DictInfo> hash = new HashSet<>();
        String basicDictId = "jc";

        DictResourceManager manager = DictResourceManager.getInstance();
        while (iterator.hasNext()) {
            String webId = iterator.next();
            YLog.d(TAG, "iterator : webId  = " + webId);
            // A basic dictionary with an object value becomes dictAdapter.basicDict rather than a
            // card; with several basic ids the last one wins.
            if (DictResourceManager.isBasicDict(webId) && json.optJSONObject(webId) != null) {
                isNatureBasicOrTypo = true;
                dictAdapter.basicDict = new DictResult(word, webId, json.optJSONObject(webId),
                        null, request.timeStamp, request.languageId);
                basicDictId = webId;
                continue;
            }
            DictInfo dictInfoByWebID = manager.getDictInfoByWebID(webId);
            // "simple" without catalog info maps to simpleDictInfo; other unknown ids add null to
            // hash, which the later loops pass over.
            if (dictInfoByWebID == null && "simple".equals(webId)) {
                hash.add(DictResourceManager.getInstance().simpleDictInfo);
                addSimpleDictToDictList();
            } else {
                hash.add(dictInfoByWebID);
            }
            // Existing entries keep their fold state and timestamp and get the new word, language
            // and definition; new ids get a fresh entry.
            if (mDictResultMap.containsKey(webId)) {
                DictResult result = mDictResultMap.get(webId);
                result.setQueryWord(word);
                result.setLanguageId(request.languageId);
                result.setDefinition(json.optJSONObject(webId));
            } else {
                FoldStatus fs = new FoldStatus(webId);
                JSONObject def = json.optJSONObject(webId);
                DictResult result = new DictResult(word, webId, def,
                        fs, request.timeStamp, request.languageId);
                mDictResultMap.put(webId, result);
            }
        }

        // No basic dictionary in the result: add an empty one for the current language
        if (dictAdapter.basicDict == null) {
            String[] dictId = DictResourceManager.getBasicDictByCurLanuage();
            try {
                // The empty basic dictionary is also written into json, and isNatureBasicOrTypo is
                // cleared because this is not a real result.
                json.put(dictId[0], new JSONObject());
                basicDictId = dictId[0];
            } catch (JSONException e) {
            }
            dictAdapter.basicDict = new DictResult(word, dictId[0], new JSONObject(), null, request.timeStamp, request.languageId);
            isNatureBasicOrTypo = false;
        }

        if (dictAdapter.basicDict != null) {
            boolean isAddedFanyiOrWebTrans = false; //是否添加了fanyi或者web_trans词典
            JSONObject basicDef = dictAdapter.basicDict.getDefinition();
            try {
                // web_trans and fanyi are merged into the basic definition and listed in the
                // header, except when the basic dictionary is "multle". If either was merged and
                // the basic word's first trs array is empty, "word" is removed. An error keeps
                // whatever was merged so far.
                if (json.optJSONObject("web_trans") != null && !basicDictId.equals("multle")) {
                    JSONObject web_trans = json.optJSONObject("web_trans");
                    basicDef.put("web_trans", web_trans);
                    dictAdapter.addExtraDictToHeader("web_trans");
                    isAddedFanyiOrWebTrans = true;
                }

                if (json.optJSONObject("fanyi") != null && !basicDictId.equals("multle")) {
                    JSONObject fanyi = json.optJSONObject("fanyi");
                    basicDef.put("fanyi", fanyi);
                    dictAdapter.addExtraDictToHeader("fanyi");
                    isAddedFanyiOrWebTrans = true;
                }
                dictAdapter.basicDict.setDefinition(basicDef);
                if (isAddedFanyiOrWebTrans) {
                    JSONArray word1 = dictAdapter.basicDict.getDefinition().optJSONArray("word");
                    JSONArray trs = word1.optJSONObject(0).optJSONArray("trs");
                    if (trs.length() == 0) {
                        dictAdapter.basicDict.getDefinition().remove("word");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Japanese history summaries come from newjc or newcj; others from the basic
            // definition.
            if (!DictApplication.getInstance().getLanguage().equals("jap")) {
                addHistory(word, basicDef.toString());
            } else {
                addNewJapanHistory(word, json);
            }
        }

        // The simple card counts as present if the reply had it or the map already holds it for
        // this word and language; otherwise an empty one is added, so a simple entry exists after
        // every non-empty reply.
        boolean isExistSimpleDict = false;

        for (DictInfo next : hash) {
            if (next != null && SIMPLE_KEY.equals(next.dictId)) {
                isExistSimpleDict = true;
                break;
            }
        }

        if (mDictResultMap.containsKey(SIMPLE_KEY)) {
            DictResult simple = mDictResultMap.get(SIMPLE_KEY);
            if (simple.getQueryWord().equals(word) && simple.getLanguageId() == request.languageId) {
                isExistSimpleDict = true;
                addSimpleDictToDictList();
            }
        }

        if (!isExistSimpleDict) {
            DictInfo basic = DictResourceManager.getInstance().simpleDictInfo;
            addSimpleDictToDictList();
            FoldStatus fs = new FoldStatus(basic.dictId);
            mDictResultMap.put(basic.dictId, new DictResult(word, basic.dictId, new JSONObject(), fs, request.timeStamp, request.languageId));
        }
        for (DictInfo dictInfo : mDictList) {
            YLog.d(TAG, "updateResult - dictInfo :BEFORE　dictId = " + dictInfo.dictId + ", dictName = " + dictInfo.dictName
                    + ",hash.size = " + hash.size());
        }

        // A request with cached dictionary ids keeps their cards even when the reply lacks them.
        boolean isCachedRequest = false;
        if (request != null && request.cacheDictsMap != null && request.cacheDictsMap.size() > 0) {
            isCachedRequest = true;
        }

        DictResourceManager order = DictResourceManager.getInstance();
        // Catalog order decides card order; the typos entry never becomes a card and only marks
        // the result valid.
        for (int i = 0; i < order.getDictCatalogSize(); i++) {
            DictInfo dict = order.getDictCatalogItem(i);
            if (dict.dictId.equals("typos")) {
                if (hash.contains(dict)) {
                    isNatureBasicOrTypo = true;
                }
            } else if (hash.contains(dict) || (isCachedRequest && request.cacheDictsMap.containsKey(dict.dictId))) {
                if (!mDictList.contains(dict)) {
                    mDictList.add(dict);
                }
            }
        }

        // Without web-first network the local result is final, so loading is hidden here.
        if (request.timeStamp != -1 && (!NetworkUtils.isNetworkAvailable(getContext())
                || !PreferenceSetting.getInstance().isQueryWebFirst())) {
            hideLoading();
        }

        // Cards are numbered from 1 in list order while the basic card is 0, so a list [A, B, C]
        // gets 1, 2 and 3. Expanded cards get their own timing bean when the request carries
        // stats.
        int pos = 1;
        for (DictInfo dictInfo : mDictList) {
            DictResult dictResult = mDictResultMap.get(dictInfo.dictId);
            dictResult.setPos(pos);
            if (dictResult != null && queryWordStats != null && !dictResult.getFoldStatus().isFolded()) {
                InnerTimeStatsQueryWordBean innerTimeStatsQueryWordBean = new InnerTimeStatsQueryWordBean(
                        request.word, request.lang, queryWordStats.timeStamp
                        , queryWordStats.getOriginNetState(), queryWordStats.getOriginStartGetDataTime());
                innerTimeStatsQueryWordBean.endGetDataTime = System.currentTimeMillis();
                innerTimeStatsQueryWordBean.startRenderTime = System.currentTimeMillis();
                innerTimeStatsQueryWordBean.pos = pos;
                dictResult.setTimeStatsQueryWordBean(innerTimeStatsQueryWordBean);

            }
            pos++;
            YLog.d(TAG, "updateResult - dictInfo :AFTER　dictId = " + dictInfo.dictId + ", dictName = " + dictInfo.dictName);
        }

        if (queryWordStats != null) {
            InnerTimeStatsQueryWordBean innerTimeStatsQueryWordBean = new InnerTimeStatsQueryWordBean(
                    request.word, request.lang, queryWordStats.timeStamp
                    , queryWordStats.getOriginNetState(), queryWordStats.getOriginStartGetDataTime());
            innerTimeStatsQueryWordBean.endGetDataTime = System.currentTimeMillis();
            innerTimeStatsQueryWordBean.startRenderTime = System.currentTimeMillis();
            innerTimeStatsQueryWordBean.pos = 0;
            dictAdapter.basicDict.setPos(0);
            dictAdapter.basicDict.setTimeStatsQueryWordBean(innerTimeStatsQueryWordBean);
        }

        // The typo strip shows only for a typos entry queried for this same word, with a
        // definition, on a valid result; otherwise the strip and the no-definition view are
        // hidden.
        if (mayHaveTypo) {
            DictResult item = mDictResultMap.get("typos");
            if (item == null || !word.equals(item.getQueryWord()) || item.getDefinition() == null || !hasValidResult(isNatureBasicOrTypo)) {
                noWebDefView.setVisibility(View.GONE);
                hideTypo();
            } else {
                if (mTypoWidget.setData(item.getDefinition())) {
                    Stats.doTypoShowStatistics(inputView.getQuery(), mTypoWidget.getTypoView().getChildCount());
                    showTypo();
                }
            }
        }
        DebugUtils.debugStrToFile(TAG, "update_result_over.txt", true, word + " -- web over data :: v", json.toString());
        //对于Adapter作数据Adapter绑定
        dictAdapter.setWebDictStatus(status, json, request.timeStamp, request.queryToken);

        // With no cards to render, loading is hidden at once.
        if (mDictList.size() == 0) {
            hideLoading();
        }
    }

    /**
     * Empties the card list and puts the adapter in LOADING with an empty JSON, timestamp -2 and
     * token -1.
     */
    public void showLoadingInDictAdapter() {
        mDictList.clear();
        dictAdapter.setWebDictStatus(DictResultAdapter.LOADING, new JSONObject(), -2, -1);
    }

    /**
     * Sets the definition flag (jmsyT keys) and the sentence flag (ljT keys) from the entry's
     * word, then from each mPhonicD entry until both are set; a refer object with ckExamT also
     * sets the sentence flag. With the definition flag under newjc the entry is copied to "jtj",
     * and with the sentence flag to "newcj_sents", keys updateResult then processes like any other
     * dictionary.
     */
    private void showJapanDictCardView(JSONObject jsonObject, String japanDictId) {
        try {
            JSONObject japanObject = jsonObject.optJSONObject(japanDictId);
            JSONObject wordObject = japanObject.optJSONObject("word");
            if (wordObject != null) {
                Pair<Boolean, Boolean> pair = hasJapanDefinitionAndBlngSents(wordObject);
                boolean hasJapanDefinition = pair.first;
                boolean hasJapanBlngSents = pair.second;

                if (!hasJapanDefinition || !hasJapanBlngSents) {
                    JSONArray mPhonicDArray = wordObject.optJSONArray("mPhonicD");
                    if (mPhonicDArray != null && mPhonicDArray.length() > 0) {
                        for (int i = 0; i < mPhonicDArray.length(); i++) {
                            if (mPhonicDArray.optJSONObject(i) != null) {
                                pair = hasJapanDefinitionAndBlngSents(mPhonicDArray.optJSONObject(i));
                                if (pair.first) {
                                    hasJapanDefinition = true;
                                }
                                if (pair.second) {
                                    hasJapanBlngSents = true;
                                }

                                if (hasJapanDefinition && hasJapanBlngSents) {
                                    break;
                                }
                            }
                        }
                    }
                }

                if (!hasJapanBlngSents) {
                    JSONObject referObject = wordObject.optJSONObject("refer");
                    if (referObject != null && referObject.has("ckExamT")) {
                        hasJapanBlngSents = true;
                    }
                }
                if (hasJapanDefinition && japanDictId.equals("newjc")) {
                    jsonObject.put("jtj", japanObject);
                }
                if (hasJapanBlngSents) {
                    jsonObject.put("newcj_sents", japanObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans sense[i].phrList[j] for jmsyT and ljT keys, returning as soon as both are seen; jmsyT
     * in sense 0 and ljT in sense 2 give (true, true) while scanning sense 2.
     */
    private Pair<Boolean, Boolean> hasJapanDefinitionAndBlngSents(JSONObject wordObject) {
        boolean hasJapanDefinition = false;
        boolean hasJapanBlngSents = false;
        JSONArray senseArray = wordObject.optJSONArray("sense");
        if (senseArray != null && senseArray.length() > 0) {
            for (int i = 0; i < senseArray.length(); i++) {
                JSONArray phrListArray = senseArray.optJSONObject(i).optJSONArray("phrList");
                if (phrListArray != null) {
                    for (int j = 0; j < phrListArray.length(); j++) {
                        if (!hasJapanDefinition && phrListArray.optJSONObject(j).has("jmsyT")) {
                            hasJapanDefinition = true;
                        }
                        if (!hasJapanBlngSents && phrListArray.optJSONObject(j).has("ljT")) {
                            hasJapanBlngSents = true;
                        }
                        if (hasJapanDefinition && hasJapanBlngSents) {
                            return new Pair<>(true, true);
                        }
                    }
                }
            }
        }
        return new Pair<>(hasJapanDefinition, hasJapanBlngSents);
    }

    /**
     * Drops hh, blng_sents_part, baike and wikipedia_digest. With both newjc and newcj, the full
     * JSON is cached for the direction toggle before newcj is removed, so the first render is the
     * jp_to_zh direction and the toggle appears; with one direction only that one is shown. Each
     * case records which direction was used.
     */
    private void handleNewJapan(@NonNull JSONObject jsonObject) {
        try {
            jsonObject.remove("hh");
            jsonObject.remove("blng_sents_part");
            jsonObject.remove("baike");
            jsonObject.remove("wikipedia_digest");
            if (jsonObject.optJSONObject("newjc") != null && jsonObject.optJSONObject("newcj") != null) {
                mCacheChineseJapanResultJson = jsonObject.toString();
                jsonObject.remove("newcj");
                showJapanDictCardView(jsonObject, "newjc");
                showJapanHomophoneView(jsonObject, "newjc");
                showSwitchChineseJapanView();
                Stats.doDictStatistics("query_web_dict_use_jp", inputView.getQuery(),
                        DictApplication.getInstance().getLanguage(), "jp_to_zh");
            } else if (jsonObject.optJSONObject("newjc") != null) {
                showJapanDictCardView(jsonObject, "newjc");
                showJapanHomophoneView(jsonObject, "newjc");
                Stats.doDictStatistics("query_web_dict_use_jp", inputView.getQuery(),
                        DictApplication.getInstance().getLanguage(), "jp_to_zh");
            } else if (jsonObject.optJSONObject("newcj") != null) {
                showJapanDictCardView(jsonObject, "newcj");
                showJapanHomophoneView(jsonObject, "newcj");
                Stats.doDictStatistics("query_web_dict_use_jp", inputView.getQuery(),
                        DictApplication.getInstance().getLanguage(), "zh_to_jp ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the summary from newjc when present, else from newcj.
     */
    private void addNewJapanHistory(String word, JSONObject jsonObject) {
        if (!TextUtils.isEmpty(word)) {
            String japanDictId = "newjc";
            if (!jsonObject.has("newjc")) {
                japanDictId = "newcj";
            }
            JSONObject object = jsonObject.optJSONObject(japanDictId);
            WordHistory wordHistory = new WordHistory(word, newJapanDefinition(object, " "),
                    DictApplication.getInstance().getLanguageId());
            QueryWordsHistory.getInstance().addHistory(wordHistory);
        }
    }

    /**
     * Builds a one-line summary: for each sense, "【cx】" when cx is non-empty, then each non-empty
     * jmsy followed by separator; if anything was collected, head.simple is appended (a string as
     * is, an array element by element with separators). Example: cx "n" with jmsy "a" and "b" and
     * separator " " gives "【n】a b ". Any exception returns what was built so far.
     */
    public static String newJapanDefinition(JSONObject japanObject, String separator) {
        String simpleDefinition = "";
        try {
            JSONArray senseArray = japanObject.optJSONObject("word").optJSONArray("sense");
            if (senseArray != null) {
                for (int i = 0; i < senseArray.length(); i++) {
                    String cx = senseArray.optJSONObject(i).optString("cx");
                    simpleDefinition += TextUtils.isEmpty(cx) ? cx : "【" + cx + "】";
                    JSONArray phrListArray = senseArray.optJSONObject(i).optJSONArray("phrList");
                    for (int j = 0; j < phrListArray.length(); j++) {
                        String jmsy = phrListArray.optJSONObject(j).optString("jmsy");
                        if (!TextUtils.isEmpty(jmsy)) {
                            simpleDefinition = simpleDefinition + jmsy + separator;
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(simpleDefinition)) {
                Object simpleObject = japanObject.optJSONObject("word").optJSONObject("head").opt("simple");
                if (simpleObject instanceof String) {
                    simpleDefinition += simpleObject;
                } else if (simpleObject instanceof JSONArray) {
                    for (int i = 0; i < ((JSONArray) simpleObject).length(); i++) {
                        simpleDefinition += ((JSONArray) simpleObject).optString(i) + separator;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return simpleDefinition;
    }

    /**
     * The summary comes from the basic definition via parseSimpleDefinition; empty words are not
     * stored.
     */
    private void addHistory(String word, String wordJson) {
        if (!TextUtils.isEmpty(word)) {
            String simpleDefinition = parseSimpleDefinition(wordJson);
            WordHistory wordHistory = new WordHistory(word, simpleDefinition,
                    DictApplication.getInstance().getLanguageId());
            QueryWordsHistory.getInstance().addHistory(wordHistory);
        }
    }

    /**
     * Stored with language id 64, an empty summary and the URL, and flagged isWenda so viewHistory
     * reopens the URL.
     */
    private void addWendaHistory(String word, String url) {
        if (!TextUtils.isEmpty(word)) {
            WordHistory wordHistory = new WordHistory(word, "", 64);
            wordHistory.url = url;
            wordHistory.isWenda = true;
            QueryWordsHistory.getInstance().addHistory(wordHistory);
        }
    }

    /**
     * Concatenates the l.i values of word[0].trs[0].tr without separators; missing parts or parse
     * errors return whatever was collected, which may be an empty string.
     */
    @NonNull
    private String parseSimpleDefinition(String wordJson) {
        String simpleDefinition = "";
        try {
            DictEntity dictEntity = YJson.getObj(wordJson, DictEntity.class);
            if (dictEntity.getWord().size() > 0) {
                DictEntity.DictWordModel wordModel = dictEntity.getWord().get(0);
                if (wordModel.getTrs().size() > 0) {
                    DictEntity.DictTrsModel trsModel = wordModel.getTrs().get(0);
                    for (DictEntity.DictTrModel trModel : trsModel.getTr()) {
                        simpleDefinition += trModel.getL().getI();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return simpleDefinition;
    }

    /**
     * Does nothing when already in the wanted state; only showing is animated.
     */
    private void showLanguageLayout(boolean isShow) {
        boolean isVisible = mLanguageTabView.getVisibility() == View.VISIBLE;
        if (isShow == isVisible) {
            return;
        }
        if (isShow) {
            mLanguageTabView.startAnimation(AnimationUtils.loadAnimation(Env.context(), R.anim.fade_in));
        }
        mLanguageTabShadow.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mLanguageTabView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs a suggest lookup for word; an empty word is ignored and an empty language becomes
     * "eng". A repeat of the same word and language is skipped unless the list is empty. Language
     * id 8 without offline dictionary 33 shows the typed word as the only suggestion, and with
     * that dictionary it always uses local suggestions. With network, other languages start a web
     * task after cancelling the old one and clearing wenda suggestions; without network local
     * suggestions are used.
     */
    private void querySuggest(final String word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        showSuggestOrHistoryView();
        String language = DictApplication.getInstance().getLanguage();
        if (TextUtils.isEmpty(language)) {
            language = "eng";
        }
        if (!(word + language).equals(mPreSuggestWordAndLanguage) || suggestAdapter.getCount() == 0) {
            mPreSuggestWordAndLanguage = word + language;
            //查询离线
            //如果选择藏语系请保证已经下载对应的离线词典
            if (DictApplication.getInstance().getLanguageId() == 8
                    && !OfflineDictManager.getInstance().queryOfflineDictDownloaded(33)) {
                LocalDictSuggest[] result = {new LocalDictSuggest(word, "")};
                language = DictApplication.getInstance().getLanguageText(language);
                suggestAdapter.appendLocalData(language, result);
                //TODO 这里需要提示需要下载离线词典
            } else if (NetworkUtils.isNetworkAvailable(getContext())
                    && DictApplication.getInstance().getLanguageId() != 8) {
                if (mWebSuggestTask != null) {
                    mWebSuggestTask.cancel();
                    mWebSuggestTask = null;
                }
                mWebSuggestTask = new WebSuggestTask(word, language);
                mWebSuggestTask.execute();
                suggestAdapter.clearWendaSuggests();
                // The single-thread executor is created lazily and again after it was shut down.
                // The fallback timer runs on that thread and posts its work to the main thread.
                if (mSuggestExecutorService == null || mSuggestExecutorService.isShutdown()) {
                    mSuggestExecutorService = Executors.newSingleThreadScheduledExecutor();
                }
                // After 500 ms the fallback is posted to the main thread; it cancels this captured
                // task and loads local suggestions when cancel returns true. Capturing suggestTask
                // keeps an older timer from acting on a newer task.
                final WebSuggestTask suggestTask = mWebSuggestTask;
                // Fall back to local suggestions if the web request is still running after 500 ms
                mSuggestExecutorService.schedule(new Runnable() {
                    @Override
                    public void run() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (suggestTask.cancel()) {
                                    querySuggestLocal(word);
                                }
                            }
                        });
                    }
                }, 500, TimeUnit.MILLISECONDS);
            } else {
                querySuggestLocal(word);
            }
        }
    }

    /**
     * Language id 8 uses token 12 and others token 3, each with a fresh timestamp. Replacing
     * mLocalRequest makes older token-3 replies stale in gotRenderEvent.
     */
    private void querySuggestLocal(String word) {
        if (DictApplication.getInstance().getLanguageId() == 8) {
            mLocalRequest = new DictRequest(12, word, DictApplication.getInstance().getLanguageId(), System.currentTimeMillis());
        } else {
            mLocalRequest = new DictRequest(3, word, DictApplication.getInstance().getLanguageId(), System.currentTimeMillis());
        }
        queryServer.exec(mLocalRequest, this);
    }
    /**
     * Reports the render duration since the web reply and hides the loading view in a fresh post,
     * resetting cnt.
     */
    @Override
    public void onPageFinish() {
        finishRenderMillis = System.currentTimeMillis();
        Stats.doStatistics(new Stats.Builder()
                .put("other", "dict_result_render_duration")
                .put("duration", finishRenderMillis - startRenderMillis)
                .build());
        if (mLoadingView.getVisibility() != View.GONE) {
            loadingHandler.removeCallbacksAndMessages(null);
            loadingHandler.post(new Runnable() {
                @Override
                public void run() {
                    cnt = 0;
                    mLoadingView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onPageError() {

    }

    /**
     * Static with a weak reference, so a delayed message does nothing once the fragment has been
     * collected.
     */
    private static class SwitchKeyboardHandler extends Handler {
        private WeakReference<QuickQueryWordResultFragment> weakReference;

        public SwitchKeyboardHandler(QuickQueryWordResultFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (weakReference.get() != null) {
                weakReference.get().handleSwitchKeyboardView();
            }
        }
    }

    /**
     * Sets up the speech and handwriting dialogs and the switch panel; it needs inputView, which
     * is why it runs from onActivityCreated. The layout listener on the decor view debounces:
     * every layout pass restarts a 200 ms timer, and handleSwitchKeyboardView runs once layout has
     * been quiet that long.
     */
    private void initKeyboardViews(View view) {
        mBottomTabHeight = HandwritingKeyboardDialog.dp2px(getContext(), 50);
        mDefaultKeyboardHeight = HandwritingKeyboardDialog.defaultKeyboardHeight(getContext());

        mFadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_half);
        mFadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);

        mSpeechViewDialog = new SpeechViewDialog(getContext());
        mWritingDialog = new HandwritingKeyboardDialog(getContext());

        mSwitchKeyboardBinding = DataBindingUtil.bind(view.findViewById(R.id.layout_switch_keyboard_view));
        mSwitchKeyboardBinding.layoutSwitchKeyboard.setOnCheckedChangeListener(mSwitchKeyboardCheckedListener);

        mSpeechViewDialog.setSpeechListener(new SpeechView.SpeechListener() {
            @Override
            public void onResult(String result) {
                // Speech results are lowercased and queried only while the fragment is visible.
                if (isVisible()) {
                    String s = result.toLowerCase();
                    query(s);
                }
            }
        });

        mWritingDialog.setWritingListener(new HandwritingKeyboard.HandwritingListener() {
            @Override
            public void onChoose(String string) {
                Stats.doActionStatistics("jp_handwriting_choose");
                // Replaces the selection with the chosen text; selection 2 to 5 and "x" put x at 2
                // and the cursor at 3. Negative selection values are clamped to 0.
                int selectionStart = Math.max(inputView.getSelectionStart(), 0);
                int selectionEnd = Math.max(inputView.getSelectionEnd(), 0);
                Editable text = inputView.getText().replace(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd), string, 0, string.length());
                inputView.setText(text);
                inputView.setSelection(Math.min(selectionStart, selectionEnd) + string.length());
            }

            @Override
            public void onDelete() {
                Stats.doActionStatistics("jp_handwriting_backspace");
                int selectionStart = Math.max(inputView.getSelectionStart(), 0);
                int selectionEnd = Math.max(inputView.getSelectionEnd(), 0);
                // With no selection one character before the cursor is deleted, so cursor 4
                // deletes 3 to 4 and leaves it at 3; at 0 the start clamps to 0 and nothing is
                // deleted.
                int delStart = selectionStart != selectionEnd ? Math.min(selectionStart, selectionEnd) : Math.min(selectionStart, selectionEnd) - 1;
                delStart = delStart > 0 ? delStart : 0;
                Editable text = inputView.getText().delete(delStart, Math.max(selectionStart, selectionEnd));
                inputView.setText(text);
                inputView.setSelection(delStart);
            }

            @Override
            public void onQuery() {
                Stats.doActionStatistics("jp_handwriting_done");
                query(inputView.getQuery());
            }

            @Override
            public void onClear() {
                Stats.doActionStatistics("jp_handwriting_clear");
            }

            @Override
            public void showAllSuggests(boolean show) {
                if (show) {
                    Stats.doActionStatistics("jp_handwriting_pulldown");
                }
            }

        });

        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The input's touch behaviour is restored only when neither dialog remains open.
                if (!mSpeechViewDialog.isShowing() && !mWritingDialog.isShowing()) {
                    resetEditText();
                }
            }
        };
        mSpeechViewDialog.setOnDismissListener(dismissListener);
        mWritingDialog.setOnDismissListener(dismissListener);

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables the handwriting search button only while the input has text.
                mWritingDialog.setSearchViewEnabled(!TextUtils.isEmpty(inputView.getQuery()));
            }
        });

        View decorView = getActivity().getWindow().getDecorView();
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mSwitchKeyboardHandler == null) {
                    mSwitchKeyboardHandler = new SwitchKeyboardHandler(QuickQueryWordResultFragment.this);
                }

                mSwitchKeyboardHandler.removeMessages(0);
                mSwitchKeyboardHandler.sendEmptyMessageDelayed(0, 200);
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    /**
     * Applies a keyboard choice and saves it per language: 1 normal, 2 speech, 3 handwriting.
     * Speech recognition is cancelled first in every case. Normal shows the IME and records stats
     * by language; speech opens its dialog and starts recognition 300 ms later; handwriting opens
     * its dialog. For speech and handwriting the input keeps focus while the IME stays hidden,
     * even on touch; normal restores the usual touch listener.
     */
    private RadioGroup.OnCheckedChangeListener mSwitchKeyboardCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            mSpeechViewDialog.cancel();
            switch (checkedId) {
                case R.id.rb_normal:
                    KeyboardConfig.saveKeyboardType(DictApplication.getInstance().getLanguage(), 1);
                    KeyboardUtils.requestFocusAndShowKeyboard(getContext(), inputView);
                    switch (DictApplication.getInstance().getLanguage()) {
                        case "":
                        case "eng":
                            Stats.doActionStatistics("query_keyboard_english");
                            break;
                        case "jap":
                            Stats.doActionStatistics("query_keyboard_japan");
                            break;
                        case "ko":
                            Stats.doActionStatistics("query_keyboard_korean");
                            break;
                        case "fr":
                            Stats.doActionStatistics("query_keyboard_french");
                            break;
                        case "de":
                            Stats.doActionStatistics("query_keyboard_german");
                            break;
                        case "pt":
                            Stats.doActionStatistics("query_keyboard_portuguese");
                            break;
                        case "es":
                            Stats.doActionStatistics("query_keyboard_spain");
                            break;
                        case "ru":
                            Stats.doActionStatistics("query_keyboard_russian");
                            break;
                    }
                    break;
                case R.id.rb_speech:
                    KeyboardConfig.saveKeyboardType(DictApplication.getInstance().getLanguage(), 2);
                    if (mSpeechViewDialog.isShowing()) {
                        hideWritingKeyboard();
                    }
                    mSpeechViewDialog.setLanguage(DictApplication.getInstance().getLanguage());
                    mSpeechViewDialog.show();
                    mSwitchKeyboardBinding.layoutSwitchKeyboard.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSpeechViewDialog.startRecognize();
                        }
                    }, 300);

                    break;
                case R.id.rb_writing:
                    Stats.doActionStatistics("jp_handwriting_on");
                    KeyboardConfig.saveKeyboardType(DictApplication.getInstance().getLanguage(), 3);
                    if (mWritingDialog.isShowing()) {
                        hideSpeechKeyboard();
                    }
                    mWritingDialog.show();
                    mWritingDialog.setSearchViewEnabled(!TextUtils.isEmpty(inputView.getQuery()));
                    break;
            }
            if (checkedId != R.id.rb_normal) {
                inputView.requestFocus();
                KeyboardUtils.hideSoftKeyboard(getContext(), inputView);
                inputView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        KeyboardUtils.hideSoftKeyboard(getContext(), inputView);
                        return true;
                    }
                });
                inputView.shouldBlinkOnMeiZu(true);
            } else {
                resetEditText();
            }
        }
    };

    /**
     * Restores mEditTextListener and undoes the blink setting made for non-normal keyboards.
     */
    private void resetEditText() {
        inputView.setOnTouchListener(mEditTextListener);
        inputView.shouldBlinkOnMeiZu(false);
    }

    /**
     * Hides the IME unless the saved type is 1; on finger up it reopens the saved keyboard if the
     * switch panel is hidden. Returning true means the view's own touch handling does not run.
     */
    private View.OnTouchListener mEditTextListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int keyboardType = KeyboardConfig.getKeyboardType(DictApplication.getInstance().getLanguage());
            if (keyboardType != 1) {
                KeyboardUtils.hideSoftKeyboard(getContext(), inputView);
            }
            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {
                if (mSwitchKeyboardBinding.getRoot().getVisibility() != View.VISIBLE) {
                    showKeyboard();
                }
            }
            return true;
        }
    };


    /**
     * Opens the keyboard saved for the language; type 1, and any type for "tib", use the normal
     * keyboard. For speech or handwriting, an already checked button has its listener called
     * directly, since a RadioGroup reports only changes. The panel is then shown 100 ms later at
     * the saved keyboard height, less the bottom tab height in MainActivity, e.g. 800 - 150 = 650
     * px.
     */
    public void showKeyboard() {
        int keyboardType = KeyboardConfig.getKeyboardType(DictApplication.getInstance().getLanguage());

        if (keyboardType == 1 || DictApplication.getInstance().getLanguage().equals("tib")) {
            showNormalKeyboard();
        } else {
            if (keyboardType == 2) {
                showSpeechKeyboard();
            } else if (keyboardType == 3) {
                if (mSwitchKeyboardBinding.layoutSwitchKeyboard.getCheckedRadioButtonId() != R.id.rb_writing) {
                    mSwitchKeyboardBinding.rbWriting.setChecked(true);
                } else {
                    mSwitchKeyboardCheckedListener.onCheckedChanged(mSwitchKeyboardBinding.layoutSwitchKeyboard, R.id.rb_writing);
                }
            }
            int heightKeyboard = PreferenceUtil.getInt(PREF_KEY_KEYBOARD_HEIGHT, mDefaultKeyboardHeight);
            if (getContext() instanceof MainActivity) {
                heightKeyboard -= mBottomTabHeight;
            }
            final int finalHeightKeyboard = heightKeyboard;
            mSwitchKeyboardBinding.layoutSwitchKeyboard.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSwitchKeyboardView(finalHeightKeyboard);
                }
            }, 100);

        }
    }


    /**
     * Calls the listener directly when rb_normal is already checked, since checking it again
     * reports nothing.
     */
    public void showNormalKeyboard() {
        if (mSwitchKeyboardBinding.layoutSwitchKeyboard.getCheckedRadioButtonId() != R.id.rb_normal) {
            mSwitchKeyboardBinding.rbNormal.setChecked(true);
        } else {
            mSwitchKeyboardCheckedListener.onCheckedChanged(mSwitchKeyboardBinding.layoutSwitchKeyboard, R.id.rb_normal);
        }
    }

    /**
     * For "tib" this defers to showKeyboard, which always uses the normal keyboard there.
     */
    public void showSpeechKeyboard() {
        if (DictApplication.getInstance().getLanguage().equals("tib")) {
            showKeyboard();
        } else {
            if (mSwitchKeyboardBinding.layoutSwitchKeyboard.getCheckedRadioButtonId() != R.id.rb_speech) {
                mSwitchKeyboardBinding.rbSpeech.setChecked(true);
            } else {
                mSwitchKeyboardCheckedListener.onCheckedChanged(mSwitchKeyboardBinding.layoutSwitchKeyboard, R.id.rb_speech);
            }
        }
    }

    /**
     * Resets the group to normal with the listener detached, so the reset does not reopen the IME,
     * then reattaches it; the dialogs are dismissed either way.
     */
    private void hideSwitchKeyboardView() {
        if (mSwitchKeyboardBinding != null) {
            if (mSwitchKeyboardBinding.getRoot().getVisibility() == View.VISIBLE) {
                mSwitchKeyboardBinding.getRoot().startAnimation(mFadeOutAnimation);
                mSwitchKeyboardBinding.getRoot().setVisibility(View.INVISIBLE);
                mSwitchKeyboardBinding.layoutSwitchKeyboard.setOnCheckedChangeListener(null);
                mSwitchKeyboardBinding.layoutSwitchKeyboard.check(R.id.rb_normal);
                mSwitchKeyboardBinding.layoutSwitchKeyboard.setOnCheckedChangeListener(mSwitchKeyboardCheckedListener);
            }
        }

        hideSpeechKeyboard();
        hideWritingKeyboard();
    }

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
     * Animates and moves the panel only when its bottom margin or visibility changes, so repeated
     * layouts do not replay the fade. The handwriting option and its divider appear only for
     * "jap".
     */
    private void showSwitchKeyboardView(int heightKeyboard) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mSwitchKeyboardBinding.getRoot().getLayoutParams();
        if (layoutParams.bottomMargin != heightKeyboard
                || mSwitchKeyboardBinding.getRoot().getVisibility() != View.VISIBLE) {
            mSwitchKeyboardBinding.getRoot().startAnimation(mFadeInAnimation);
            mSwitchKeyboardBinding.getRoot().setVisibility(View.VISIBLE);
            layoutParams.bottomMargin = heightKeyboard;
            mSwitchKeyboardBinding.getRoot().setLayoutParams(layoutParams);
        }

        if (DictApplication.getInstance().getLanguage().equals("jap")) {
            mSwitchKeyboardBinding.rbWriting.setVisibility(View.VISIBLE);
            mSwitchKeyboardBinding.writingDivider.setVisibility(View.VISIBLE);
        } else {
            mSwitchKeyboardBinding.rbWriting.setVisibility(View.GONE);
            mSwitchKeyboardBinding.writingDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first of up to ten suggestion rows whose bottom passes the top of the switch
     * panel, or -1. Rows are taken as 52dp and the panel as 47dp. Example with 52dp = 156 px: list
     * top 300 and panel top 900 start viewBottom at 456, then 612 for i 0, 768 for i 1 and 924 for
     * i 2, so 2 is returned.
     */
    public int findWendaPosition() {

        int position = -1;
        if (getActivity() == null) {
            return position;
        }
        int switchKeyboardHeight = Utils.dip2px(getContext(), 47);
        Rect r = new Rect();
        mRootView.getWindowVisibleDisplayFrame(r);
        int keybroadTop = r.bottom - switchKeyboardHeight;

        if (dropList.getAdapter() instanceof DictSuggestAdapter) {
            int[] outLocation = new int[2];
            int itemHeght = Utils.dip2px(getContext(), 52);
            dropList.getLocationOnScreen(outLocation);
            int top = outLocation[1] + dropList.getPaddingTop();

            int viewBottom = top + itemHeght;
            for (int i = 0; i < 10; i++) {
                viewBottom += itemHeght;
                if (viewBottom > keybroadTop) {
                    Log.d("test", "position = " + i);
                    position = i;//大于则说明此项遮传
                    break;
                }
            }
        }
        return position;
    }

    /**
     * The panel shows when visible, not "tib", and either the IME is up or speech or handwriting
     * is selected. A measured IME height is saved; otherwise the saved or default height is used,
     * less the bottom tab in MainActivity.
     */
    private void handleSwitchKeyboardView() {
        try {
            int heightKeyboard = getSoftKeyboardHeight();
            if (isUserVisible && !DictApplication.getInstance().getLanguage().equals("tib") &&
                    (heightKeyboard > 0 || isShowSpeechOrWritingKeyboard())) {
                if (heightKeyboard > 0) {
                    PreferenceUtil.putInt(PREF_KEY_KEYBOARD_HEIGHT, heightKeyboard);
                } else {
                    heightKeyboard = PreferenceUtil.getInt(PREF_KEY_KEYBOARD_HEIGHT, mDefaultKeyboardHeight);
                }
                if (getContext() instanceof MainActivity) {
                    heightKeyboard -= mBottomTabHeight;
                }
                showSwitchKeyboardView(heightKeyboard);
            } else {
                hideSwitchKeyboardView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isShowSpeechOrWritingKeyboard() {
        return mSwitchKeyboardBinding.layoutSwitchKeyboard.getCheckedRadioButtonId() == R.id.rb_speech
                || mSwitchKeyboardBinding.layoutSwitchKeyboard.getCheckedRadioButtonId() == R.id.rb_writing;
    }

    /**
     * IME height as the decor height minus the bottom of the visible frame, less the navigation
     * bar on API 21 and above; e.g. 1920 - 1100 - 0 = 820. mTempRect is reused rather than
     * allocated on every layout.
     */
    private int getSoftKeyboardHeight() {
        View decorView = getActivity().getWindow().getDecorView();
        Rect r = mTempRect;
        decorView.getWindowVisibleDisplayFrame(r);
        int heightKeyboard = decorView.getHeight() - r.bottom;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            heightKeyboard -= getSoftButtonsBarHeight();
        }
        return heightKeyboard;
    }


    /**
     * Real display height minus usable height, or 0; getRealMetrics needs API 17, which the API 21
     * caller guarantees.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int getSoftButtonsBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        //这个方法获取可能不是真实屏幕的高度
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        //获取当前屏幕的真实高度
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }


    private static final String PREF_KEY_KEYBOARD_HEIGHT = "pref_key_height";

    private ToggleButton mSwitchChineseJapanBtn;
    private TextView mSwitchChineseJapanTV;
    private View mSwitchChineseJapanContainer;
    /**
     * Holds both directions from handleNewJapan for the direction toggle; while null the toggle
     * only changes its hint.
     */
    private String mCacheChineseJapanResultJson;
    private HandwritingKeyboardDialog mWritingDialog;
    private DictMultiWebView mJapanHomophoneWebView;
    private int mBottomTabHeight;
    private final Rect mTempRect = new Rect();
    private Animation mFadeInAnimation;
    private SpeechViewDialog mSpeechViewDialog;
    private Animation mFadeOutAnimation;
    private int mDefaultKeyboardHeight;
    private SwitchKeyboardHandler mSwitchKeyboardHandler;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    private LayoutSwitchKeyboardBinding mSwitchKeyboardBinding;
    public static final String JAPAN_HOMONYM = "jc_homonym";

    public interface KeyboardStateListener {
        void onKeyboardHide();

        void onKeyboardShow(Rect rect);
    }

    /**
     * Renders the homonym web view when word.homonym is non-empty; any missing key throws and
     * leaves it hidden.
     */
    private void showJapanHomophoneView(JSONObject jsonObject, String japanDictId) {
        try {
            JSONObject japanObject = jsonObject.optJSONObject(japanDictId);
            if (japanObject.optJSONObject("word").optJSONArray("homonym").length() > 0) {
                mJapanHomophoneWebView.setData(JAPAN_HOMONYM, JAPAN_HOMONYM, "", japanObject.toString(), true);
                mJapanHomophoneWebView.renderResult();
                mJapanHomophoneWebView.setVisibility(View.VISIBLE);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mJapanHomophoneWebView.setVisibility(View.GONE);
    }

    private void showSwitchChineseJapanView() {
        mSwitchChineseJapanContainer.startAnimation(mFadeInAnimation);
        mSwitchChineseJapanContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The cache is cleared before the toggle is unchecked, so the toggle listener only resets its
     * hint and does not re-render.
     */
    private void hideNewChineseJapanView() {
        mCacheChineseJapanResultJson = null;
        mSwitchChineseJapanContainer.setVisibility(View.GONE);
        DictResultUtils.clearResultData(mJapanHomophoneWebView);
        mJapanHomophoneWebView.setVisibility(View.GONE);
        mSwitchChineseJapanBtn.setChecked(false);
        mSwitchChineseJapanTV.setText(Html.fromHtml(getString(R.string.handwriting_jc_hint)));
    }

    /**
     * The toggle re-renders the cached JSON with one direction removed: checked removes newjc,
     * unchecked removes newcj. It reuses mCurrentRequestRecord so updateResult's timestamp check
     * passes, and a parse error hides the switch.
     */
    private void initNewJapanViews(View view) {
        mJapanHomophoneWebView = (DictMultiWebView) view.findViewById(R.id.web_view_homophone);
        mJapanHomophoneWebView.initDefaultSetting();
        mJapanHomophoneWebView.loadHTML();

        mSwitchChineseJapanContainer = view.findViewById(R.id.layout_switch);
        mSwitchChineseJapanTV = (TextView) view.findViewById(R.id.tv_switch_chinese_jap);
        mSwitchChineseJapanBtn = (ToggleButton) view.findViewById(R.id.btn_switch_chinese_jap);
        mSwitchChineseJapanBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSwitchChineseJapanTV.setText(isChecked ?
                        Html.fromHtml(getString(R.string.handwriting_cj_hint)) :
                        Html.fromHtml(getString(R.string.handwriting_jc_hint)));
                if (!TextUtils.isEmpty(mCacheChineseJapanResultJson)) {
                    try {
                        Stats.doActionStatistics("jp_switch_direction", isChecked ? "zh_to_jp" : "jp_to_zh ");
                        JSONObject jsonObject = new JSONObject(mCacheChineseJapanResultJson);
                        jsonObject.remove(isChecked ? "newjc" : "newcj");
                        dictAdapter.clear();
                        updateResult(inputView.getQuery(), jsonObject, DictResultAdapter.LOADED, true, mCurrentRequestRecord);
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
     * Key of the simple dictionary in mDictResultMap, matching the "simple" id handled in
     * updateResult.
     */
    static final String SIMPLE_KEY = "simple";
}
