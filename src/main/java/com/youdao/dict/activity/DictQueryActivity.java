/*
 * Hosts a dictionary result fragment under a custom toolbar that shows either an editable query
 * bar or a plain title bar, chosen once from the "isEditable" intent extra. Typing, search and
 * clear events from the query input view and toolbar buttons are passed on to the listener that
 * the fragment registers through setQueryToolBarListener, and activity results go to the callback
 * set through setOnCallBackFromSupporter. On a fresh start the query comes from the "query" extra
 * or a deep link's "q" parameter and is handed to the fragment. On restore, the query saved under
 * "query" is written back into the input. The fragment must call setupListener so the header
 * scroll listener gets its views before scrolling starts.
 */
package com.youdao.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.youdao.common.StatusBarUtil;
import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.databinding.FragmentDictResultBinding;
import com.youdao.dict.dialog.DictAppraiseDialog;
import com.youdao.dict.dialog.StudyGuideDialog;
import com.youdao.dict.fragment.revision.DictResultFragment;
import com.youdao.dict.history.QueryWordsHistory;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictQueryInputView;
import com.youdao.dict.widget.revision.HeaderViewPager;

import org.json.JSONObject;

/**
 * Implements both supporter interfaces so the hosted fragment can drive the toolbar and receive
 * activity results through this activity.
 */
public class DictQueryActivity extends DictBaseWithToolbarActivity implements View.OnClickListener,
        DictResultFragment.OnQueryKeyboardChangedListener, DictQueryInputView.OnQueryChangedListener, DictQueryInputView.OnQueryRequestedListener,
        IQueryToolBarSupporter, IQueryCommSupporter {
    protected JSONObject localJSON = null;
    /**
     * The command button and divider are shown only while the clear button is visible and the
     * keyboard is up, and the input view shrinks whenever they are shown.
     */
    private FrameLayout mQueryCmdBt, mClearAllBt;
    private DictQueryInputView mDQueryInputView;
    private FrameLayout mQueryBar;
    /**
     * Set only from the launching intent, a later intent or restored state, never from typing, so
     * saved state keeps the last launched query rather than the current text.
     */
    private String mQueryWord;
    private HeaderViewPager mHeaderViewPager;
    /**
     * Built in initBeforeSetContentView and handed to the fragment by getHeaderViewPagerListener.
     */
    private HeaderViewPager.OnScrollHeaderListener mHeaderViewPagerListener;
    /**
     * Stays null until getHeaderViewPagerListener stores the language tab root from the fragment's
     * binding.
     */
    private View mLayoutLanguageTabView;
    /**
     * True when onCreate received saved state, and reported to the fragment by isSupporterRestore.
     */
    private boolean mIsRestored = false;//是否历史恢复
    /**
     * Read from the intent before the layout is set and never changed afterwards. It picks the
     * toolbar variant, the scroll behaviour and the value returned by getSupporterType.
     */
    private boolean isQueryEditable;

    public static final String TAG = "DictQueryActivity";
    private static final String LANG_TYPE_KEY = "lang_type_key";
    private View mDummyStatusBar;
    private View mDividerLine;

    public static final class LANG {
        public static final int UNDEFINE = -1;
        public static final int CNEN = 0;
        public static final int CNJA = 1;
        public static final int CNKO = 2;
        public static final int CNFR = 3;
    }

    private IQueryToolBarSupporter.IQueryToolBarListener mQueryToolBarListener;

    private OnCallBackFromCommSupporter mCallBack;

    private View mBottomLine;
    private ViewGroup mNoramlBar;
    private TextView mTitle;
    /**
     * Updated by onQueryKeyboardChanged and read when text first appears, to decide whether the
     * command button should show.
     */
    private boolean mIsKeyboardShow; // 键盘是否显示

    //UGC打分弹窗在第几次时显示
    private static final int LIMIT_SHOW_UGC_DIALOG = 20;

    /**
     * The keyboard is hidden before finishing so it does not linger over the previous screen.
     * Unlike the other handlers, this one calls the toolbar listener without a null check, so
     * setQueryToolBarListener must have run before the back arrow is pressed.
     */
    public void onBackArrowClick() {
        hideKeyBoard(this, mDQueryInputView);//回上个页面之前隐藏一下键盘.
        mQueryToolBarListener.onBackArrowBtClick();
        finish();
    }

    @Override
    public void onQueryChanged(CharSequence query) {
        // The buttons are updated before the listener is told, so the listener sees a toolbar that
        // matches the new text.
        updateClearAllBtState(query);
        if (mQueryToolBarListener != null) {
            mQueryToolBarListener.onQueryInputTextChanged(query);
        }
    }

    /**
     * Changes the layout only on empty/non-empty transitions. For example, typing "a" into an
     * empty box with the keyboard up finds the clear button GONE, so the command button and
     * divider appear and the input shrinks. Typing "b" next finds it already VISIBLE, so only the
     * clear button's visibility is set again.
     */
    private void updateClearAllBtState(CharSequence query) {
        if (!TextUtils.isEmpty(query)) {
            if (mClearAllBt.getVisibility() == View.GONE && mIsKeyboardShow) {
                mQueryCmdBt.setVisibility(View.VISIBLE);
                mDividerLine.setVisibility(View.VISIBLE);
                mDQueryInputView.swithToBigger(false);
            }
            mClearAllBt.setVisibility(View.VISIBLE);
        } else {
            // Clearing the text hides the command button and enlarges the input whether or not the
            // keyboard is up.
            if (mClearAllBt.getVisibility() == View.VISIBLE) {
                mQueryCmdBt.setVisibility(View.GONE);
                mDividerLine.setVisibility(View.GONE);
                mDQueryInputView.swithToBigger(true);
            }
            mClearAllBt.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the soft keyboard using the view's application window token, with no flags.
     */
    public void hideKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    @Override
    public void onQueryRequested(CharSequence query) {
        // Tags a request made from the input view's own action as type 1, while the toolbar
        // command button sends type 0.
        onQueryRequestCallBack(1);
    }

    @Override
    public void setOnCallBackFromSupporter(OnCallBackFromCommSupporter callback) {
        this.mCallBack = callback;
    }

    @Override
    public void filterIntentWithQuery(Intent intent) {
    }

    @Override
    public int getSupporterType() {
        // Returns 1 for the editable query bar and 2 for the read-only title bar.
        return isQueryEditable ? 1 : 2;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so fragments get their results before the supporter callback is told.
        super.onActivityResult(requestCode, resultCode, data);
        if (mCallBack != null) {
            mCallBack.onActivityResultFromSupporter(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isNoTitle() {
        return true;
    }

    @Override
    public void onQueryKeyboardChanged(boolean isKeyboardShow, boolean isHistoryOrSuggestVisible) {
        mDQueryInputView.setCursorVisible(isKeyboardShow);
        mIsKeyboardShow = isKeyboardShow;
        mDQueryInputView.setTextColorByKeyboard(isKeyboardShow);
        if (mIsKeyboardShow && mClearAllBt.getVisibility() == View.VISIBLE) {
            mQueryCmdBt.setVisibility(View.VISIBLE);
            mDividerLine.setVisibility(View.VISIBLE);
            mDQueryInputView.swithToBigger(false);
        } else if (!isHistoryOrSuggestVisible) {
            mQueryCmdBt.setVisibility(View.GONE);
            mDividerLine.setVisibility(View.GONE);
            mDQueryInputView.swithToBigger(true);
        }
    }

    /**
     * Switches to the plain title bar no matter which mode the intent chose, in the same way as
     * updateToolBarState(false).
     */
    public void setToolbarTitle(String title) {
        mTitle.setText(title);
        mNoramlBar.setVisibility(View.VISIBLE);
        mBottomLine.setVisibility(View.VISIBLE);
        mQueryBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_search_cmd_bt:
                onQueryRequestCallBack(0);
                break;
            case R.id.fl_clear_all_bt:
                // The text is emptied before the listener is told, so the listener sees an empty
                // query.
                mDQueryInputView.setText("");
                if (mQueryToolBarListener != null) {
                    mQueryToolBarListener.onClearAllBtClick();
                }
                break;
            case R.id.fl_back_arrow_bt:
            case R.id.fl_back_arrow_bt_normal:
                onBackArrowClick();
                break;
            default:
                break;
        }

    }

    @Override
    public void setQueryToolBarListener(IQueryToolBarSupporter.IQueryToolBarListener queryToolBarListener) {
        this.mQueryToolBarListener = queryToolBarListener;
    }


    @Override
    public DictQueryInputView getQueryInputView() {
        return mDQueryInputView;
    }

    @Override
    public boolean isSupporterRestore() {
        return mIsRestored;
    }

    /**
     * Does nothing without a registered listener. A non-empty input is stored as the application's
     * in-memory query only after the listener has handled the click.
     */
    private void onQueryRequestCallBack(int type) {
        YLog.d(TAG, "onQueryRequestCallBack -- ");
        if (mQueryToolBarListener != null) {
            mQueryToolBarListener.onQueryBtClick(type);
            if (!TextUtils.isEmpty(mDQueryInputView.getText().toString()))
                DictApplication.getInstance().setQueryWordInMemory(mDQueryInputView.getText().toString());
            YLog.d(TAG, "onQueryRequestCallBack -- in fact ");
        }
    }

    /*********************
     * Activity 生命周期相关*
     ********************/

    @Override
    protected void onDestroy() {
        // Unregisters from the activity manager before super tears the activity down, matching the
        // registration in onCreate.
        DictActivityManager.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, and onNewIntent does not replace the intent. So resuming an
        // activity launched from a notification or widget logs the event again.
        super.onResume();
        Intent intent = getIntent();
        if (intent.getBooleanExtra("from_notify", false))
            Stats.doEventStatistics("dict", "quickdict_click", "");
        else if (intent.getBooleanExtra("from_widget", false))
            Stats.doEventStatistics("dict", "widget", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: initBeforeSetContentView sets isQueryEditable, and
        // updateToolBarState later reads it.
        super.onCreate(savedInstanceState);
        mIsRestored = savedInstanceState != null;
        DictApplication.getInstance().setAdPositoin(5);
        DictActivityManager.getInstance().onCreate(this);
        initBeforeSetContentView();
        setContentView(R.layout.dict_query_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Zero insets and padding let the inflated bar span the whole toolbar width.
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbar.setPadding(0,0,0,0);
        setSupportActionBar(toolbar);

        //透明化状态栏
        StatusBarUtil.setTransparentForImageView(this, null);
        // On Lollipop and later the window draws the status bar background itself instead of using
        // the translucent flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0及以上
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The placeholder view is sized to the status bar height so toolbar content starts below
        // the transparent status bar.
        View mDummyStatusBar = findViewById(R.id.view_dummy_status_bar);
        ViewGroup.LayoutParams layoutParams = mDummyStatusBar.getLayoutParams();
        layoutParams.height= StatusBarUtil.getStatusBarHeight(this);
        mDummyStatusBar.setLayoutParams(layoutParams);

        // The bar layout is attached to the toolbar, so the lookups that follow search inside the
        // toolbar.
        getLayoutInflater().inflate(R.layout.experiment_dict_query_bar_new, toolbar, true);
        YLog.d("jumpMore", "taskId : DictQueryActivity --- " + getTaskId());

        mNoramlBar =  toolbar.findViewById(R.id.ll_search_word_page_bar_normal);
        mQueryBar = toolbar.findViewById(R.id.fl_search_word_page_bar);

        mTitle =  toolbar.findViewById(R.id.tv_title);
        mDividerLine = toolbar.findViewById(R.id.view_divider_line);
        mQueryCmdBt = toolbar.findViewById(R.id.fl_search_cmd_bt);
        mClearAllBt =  toolbar.findViewById(R.id.fl_clear_all_bt);
        mDQueryInputView = toolbar.findViewById(R.id.et_search_enter);
        mBottomLine = toolbar.findViewById(R.id.view_bottom_line);

        mQueryCmdBt.setOnClickListener(this);
        mClearAllBt.setOnClickListener(this);

        mDQueryInputView.setOnQueryChangedListener(this);
        mDQueryInputView.setOnQueryRequestedListener(this);
        // Text set through setTextAlone only refreshes the buttons and is not forwarded to the
        // toolbar listener as a query change.
        mDQueryInputView.setOnSetTextAloneListener(new DictQueryInputView.OnSetTextAloneListener() {
            @Override
            public void onSetTextAlone(CharSequence text) {
                updateClearAllBtState(text);
            }
        });

        toolbar.findViewById(R.id.fl_back_arrow_bt).setOnClickListener(this);
        toolbar.findViewById(R.id.fl_back_arrow_bt_normal).setOnClickListener(this);

        updateToolBarState(isQueryEditable);

        // The fragment comes from the layout, so it already exists here. The cast requires it to
        // be a DictResultFragment.
        final DictResultFragment fragment = (DictResultFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        fragment.setUserVisibleHint(true);
        // Skipped on restore: the input text is then restored in onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            String query = getQueryFromIntent(getIntent());

            if (query != null) {
                fragment.query(query);
            } else {
                // With no query the input is emptied. In editable mode the keyboard opens 300 ms
                // later, posted on the input view.
                mDQueryInputView.setTextAlone("");
                if (isQueryEditable) {
                    mDQueryInputView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fragment.showKeyboard();
                        }
                    }, 300);
                }
            }
        }

    }

    /**
     * Runs before setContentView, so the listener only captures fields that are filled later and
     * checks mQueryBar for null when it runs.
     */
    private void initBeforeSetContentView() {
        isQueryEditable = getEditableFromIntent();

        mHeaderViewPagerListener = new HeaderViewPager.OnScrollHeaderListener() {
            @Override
            public void onScroll(int currentPosition, int maxPosition) {
                // In editable mode the bar colour depends on whether the header has scrolled past
                // the visible language tab. With a 120 px tab, position 150 gives white and
                // position 60 gives the light grey. In read-only mode the bottom line shows until
                // currentPosition reaches maxPosition.
                if (isQueryEditable) {
                    if (mQueryBar != null && mLayoutLanguageTabView != null) {
                        if (mLayoutLanguageTabView.getVisibility() == View.VISIBLE) {
                            if (currentPosition >= mLayoutLanguageTabView.getHeight()) {
                                mQueryBar.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                            } else {
                                mQueryBar.setBackgroundColor(Color.parseColor("#FFFAFAFA"));
                            }
                        } else {
                            mQueryBar.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                        }
                    }
                } else {
                    if (currentPosition < maxPosition) {
                        mBottomLine.setVisibility(View.VISIBLE);
                    } else {
                        mBottomLine.setVisibility(View.GONE);
                    }
                }

                // These logs read mLayoutLanguageTabView without a null check. That relies on
                // setupListener storing the view before it registers this listener.
                YLog.d(TAG, "maxPosition = " + maxPosition + ",currentPosition = " + currentPosition + ",height = " + mLayoutLanguageTabView.getHeight() + "," + mLayoutLanguageTabView.getVisibility());
                YLog.d(TAG, "currentPosition = " + currentPosition + ",height = " + mLayoutLanguageTabView.getHeight() + ",mLayoutLanguageTabView ==null ? " + (mLayoutLanguageTabView == null ? true : false));
            }
        };


    }

    /**
     * Shows exactly one of the two bars. The bottom line goes with the title bar.
     */
    private void updateToolBarState(boolean isEdatable) {
        if (isEdatable) {
            mNoramlBar.setVisibility(View.GONE);
            mBottomLine.setVisibility(View.GONE);
            mQueryBar.setVisibility(View.VISIBLE);
        } else {
            mNoramlBar.setVisibility(View.VISIBLE);
            mBottomLine.setVisibility(View.VISIBLE);
            mQueryBar.setVisibility(View.GONE);
        }
    }

    public boolean getEditableFromIntent() {
        return getIntent().getBooleanExtra("isEditable", false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only mQueryWord, and the language when the intent is a link, change here. The fragment
        // is not asked to query again, and getIntent still returns the first intent.
        super.onNewIntent(intent);
        String query = getQueryFromIntent(intent);
        YLog.d(TAG, "onNewIntent --" + query);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so the toolbar views already exist.
        super.onRestoreInstanceState(savedInstanceState);
        YLog.d(TAG, "onSaveInstanceState ");
        if (savedInstanceState != null) {
            String query = savedInstanceState.getString("query");//就是mQueryWord
            if (!TextUtils.isEmpty(query)) {
                YLog.d(TAG, "onRestoreInstanceState :　query = " + query + ",mDQueryInputView = " + mDQueryInputView);
                mQueryWord = query;
                // The query_force tag is set before setText so it is already in place when the
                // text changes. The cursor is then moved to the end of the restored word.
                mDQueryInputView.setTag(R.id.query_force, true);
                mDQueryInputView.setText(query);
                mDQueryInputView.setSelection(query.length());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a non-empty query is saved. onRestoreInstanceState reads the same "query" key and
        // ignores an empty one.
        if (!TextUtils.isEmpty(getCurrQuery())) {
            outState.putString("query", getCurrQuery());
        }
        YLog.d(TAG, "onSaveInstanceState ");
        super.onSaveInstanceState(outState);
    }

    /**
     * The "query" extra wins. If it is absent, a deep link supplies "q", and its "le" parameter
     * updates the application language even when that parameter is missing. Either way mQueryWord
     * is overwritten, which can make it null.
     */
    protected String getQueryFromIntent(Intent intent) {
        mQueryWord = intent.getStringExtra("query");
        if (mQueryWord == null) {
            Uri uri = intent.getData();
            if (uri != null) {
                mQueryWord = uri.getQueryParameter("q");
                String le = uri.getQueryParameter("le");
                DictApplication.getInstance().updateLanguage(le);
            }
        }
        return mQueryWord;
    }


    /**
     * Never returns null, so callers only need an emptiness check.
     */
    private String getCurrQuery() {
        String word = "";
        if (!TextUtils.isEmpty(mQueryWord)) {
            word = mQueryWord;
        }
        return word;
    }

    @Override
    protected void onPause() {
        // The query history is written on every pause, so it survives the process being killed in
        // the background.
        super.onPause();
        // Save the query words history.
        QueryWordsHistory.getInstance().saveHistory();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.list_context_menu, menu);
    }

    @Override
    protected boolean isHasTransJS() {
        return true;
    }

    /**
     * Opens the activity for a link, so getQueryFromIntent reads the "q" and "le" parameters from
     * the URI.
     */
    public static void queryByDeepLink(Context context, Uri uri) {
        Intent intent = new Intent(context, DictQueryActivity.class);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Sets no "isEditable" extra, so the activity opens in read-only title mode.
     */
    public static void query(Context context, String word) {
        query(context, word, false);
    }

    public static void query(Context context, String word, boolean isNewTask) {
        Intent intent = new Intent(context, DictQueryActivity.class);
        intent.putExtra("query", word);
        if (isNewTask) {
            // Android needs FLAG_ACTIVITY_NEW_TASK when the caller's context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hides the keyboard on HOME but always returns the default key handling.
        if (keyCode == KeyEvent.KEYCODE_HOME)
            hideKeyBoard(this, mDQueryInputView);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The only launcher that opens the editable query bar. It resets the language to an empty
     * value and passes the language code under LANG_TYPE_KEY.
     */
    public static void query(Context context, String word, int le) {
        Intent intent = new Intent(context, DictQueryActivity.class);
        intent.putExtra("query", word);
        intent.putExtra("isEditable", true);
        DictApplication.getInstance().updateLanguage("");
        intent.putExtra(LANG_TYPE_KEY, le);
        context.startActivity(intent);
    }

    public void showStudyGuide(String word, String Uri) {
        // The guide shows on every call while the "study_dict_add_guide" preference is true, which
        // is the default. This method never clears that preference.
        boolean isFirstStudy = PreferenceUtil.getBoolean("study_dict_add_guide", true);
        if (isFirstStudy) {
            StudyGuideDialog studyGuideDialog = StudyGuideDialog.newInstance(word, Uri);
            studyGuideDialog.show(getSupportFragmentManager(), "studyGuideDialog");
        }
    }

    /**
     * Counts calls in "ugc_show_count". Starting from 0, calls 1 to 20 raise the count to 20, and
     * call 21 sees 20, shows the dialog and stores 21. After that neither branch runs, so the
     * dialog appears at most once. Any failure is swallowed.
     */
    public void showScoreDialogIfNecessary() {
        try {
            int showTime = PreferenceUtil.getInt("ugc_show_count", 0);
            if (showTime == LIMIT_SHOW_UGC_DIALOG) {
                Stats.doStatistics(new Stats.Builder()
                        .put("show", "ugc_rating")
                        .build());
                DictAppraiseDialog dictAppraiseDialog = new DictAppraiseDialog();
                dictAppraiseDialog.show(getSupportFragmentManager(), "UGCScoreDialog");
                PreferenceUtil.putInt("ugc_show_count", showTime + 1);
            } else if (showTime < LIMIT_SHOW_UGC_DIALOG) {
                PreferenceUtil.putInt("ugc_show_count", showTime + 1);
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public String getControllerId() {
        return TAG;
    }

    /**
     * Must run before the returned listener gets scroll events, because the listener reads the
     * language tab view stored here.
     */
    public HeaderViewPager.OnScrollHeaderListener getHeaderViewPagerListener(FragmentDictResultBinding binding) {
        // init HeaderViewPager
        mHeaderViewPager = binding.headerViewPager;
        mLayoutLanguageTabView = binding.layoutLanguageTab.getRoot();
        return mHeaderViewPagerListener;
    }

    public boolean IsQueryEditable() {
        return isQueryEditable;
    }

    /**
     * Does nothing in read-only mode, and uses the same two colours as the scroll listener.
     */
    public static void updateLanguageTabShow(Fragment fragment, boolean isShow) {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof DictQueryActivity) {
            DictQueryActivity dictQueryActivity = (DictQueryActivity) activity;
            if (dictQueryActivity.IsQueryEditable()) {
                int bgColor = isShow ? Color.parseColor("#FFFAFAFA") : Color.parseColor("#FFFFFFFF");
                dictQueryActivity.mQueryBar.setBackgroundColor(bgColor);
            }
        }
    }

    /**
     * Does nothing when the fragment is hosted by another activity or the binding is null.
     * Otherwise it stores the binding's views and registers the shared scroll listener.
     */
    public static void setupListener(Fragment fragment, FragmentDictResultBinding fragmentDictResultBinding) {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof DictQueryActivity && fragmentDictResultBinding != null) {
            DictQueryActivity dictQueryActivity = (DictQueryActivity) activity;
            HeaderViewPager.OnScrollHeaderListener listener = dictQueryActivity.getHeaderViewPagerListener(fragmentDictResultBinding);
            fragmentDictResultBinding.headerViewPager.addOnScrollHeaderListener(listener);
        }
    }
}
