/*
 * Runs an encyclopedia lookup page: an input box drives a list that shows either saved query
 * history or server suggestions, and a chosen word is fetched by a background network task whose
 * result is rendered by script inside a WebView. A result cannot reach the page until the script
 * bridge reports its "config" call finished; until then it waits in mHistoryQueryResult, and the
 * InnerHandler flushes it on MSG_CONFIG_OK. A search typed in the bar does not render in place:
 * the result is parked in the application cache and a new instance is started with Search_Index,
 * whose onInit picks it up. Page scripts call back through JsApi, which hops onto mHandler, and a
 * rendering-done callback reveals the WebView 300 ms later unless the query was cancelled.
 */
package com.youdao.baike.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.youdao.common.log.YLog;
import com.youdao.common.network.NetworkTasks;
import com.youdao.community.activity.ImagePagerActivity;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.adapter.BaikeQueryHistoryAdapter;
import com.youdao.dict.adapter.BaikeSuggestAdapter;
import com.youdao.tools.KeyboardUtils;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.env.Env;
import com.youdao.dict.history.BaikeQueryHistory;
import com.youdao.dict.model.HistoryElement;
import com.youdao.dict.model.WordHistory;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictQueryInputView;
import com.youdao.dict.widget.NotifySizeChangeRelativeLayout;
import com.youdao.jssdk.common.util.YDKMsgUtils;
import com.youdao.jssdk.jsbridge.JsBridgeImpl;
import com.youdao.jssdk.jsbridge.JsBridgeInterface;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.ImageInfo;
import com.youdao.mdict.opener.UriOpener;
import com.youdao.mdict.tools.WebViewUtil;
import com.youdao.mdict.webapp.BaseWebAppActivity;
import com.youdao.mdict.webapp.WebFactory;
import com.youdao.mdict.ydk.DictYDKHandler;
import com.youdao.mdict.ydk.DictYDKManager;
import com.youdao.mdict.ydk.DictYDKWebViewClient;
import com.youdao.ydvolley.RequestQueue;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Also listens to its own input view, drop list and size-change layout, so most user actions
 * arrive through the interface methods below rather than through separate listener objects.
 */
public class BaikeActivity extends BaseWebAppActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, DictQueryInputView.OnQueryChangedListener,
		NotifySizeChangeRelativeLayout.OnSizeChangedListener, DictQueryInputView.OnQueryRequestedListener {
    protected static final String LOG_TAG = "BaikeActivity";
    
    /**
     * Name of the Bundle extra holding FROM and KEY; when it is absent, initData leaves mFrom at
     * Search_Bar and the search key empty.
     */
    public static final String BAIKE_BUNDLE = "baike";  //  bundle 使用KEY      
    /**
     * Stored as the ordinal of a BaikeFrom value, so reordering that enum changes how pages
     * already started are read.
     */
    public static final String FROM = "FROM";
    public static final String KEY = "KEY";          // KEY 中缓存查询词
    /**
     * Key in the application's shared data cache, not in the intent; doQueryFinished writes it and
     * initData reads and removes it, so a cached result is consumed once.
     */
    public static final String BAIKE_RESULT_FLAG = "RESULT"; //Result 中缓存查询词结果
    
    /**
     * Only Search_Bar shows the input box and history list; any other source opens straight onto
     * the WebView and hides the input.
     */
    public static enum BaikeFrom {
        Search_Bar,      // 搜索框
        Home_Recommend,  // 首页推荐
        Dict_Suggest,    // 词典联想词
        Dict_Digest,     // 词典摘要词 
        Dict_infoline_detail, // 搜索条详情页 
        Search_Wiki,     // wiki 中搜索词 
        Search_Index,    // 索引页显示
    }
    
    /**
     * Handed to the network task to choose what is fetched; a QUERY_INDEX result also sets
     * mIsIndexPage, which changes the statistics label in searchWiki.
     */
    public static enum QueryType {
    	QUERY_BAIKE,
    	QUERY_INDEX,
    }

    private static RequestQueue mRequestQueue;

    protected DictQueryInputView mInputView;
    protected ListView mDropList;
    protected ImageView mInputLineView;
    protected BaikeQueryHistoryAdapter mHistoryAdapter;
    protected BaikeSuggestAdapter mSuggestAdapter;

    private WebView mWebView;
    private LinearLayout mNetworkErrorView;
    private LinearLayout mResultErrorView;
    private TextView mNoResultText;
    private Button mReloadBtn;
    private ImageView mBtnClear;
    private TextView mTitle;
    private String mCurrentQuery;
    /**
     * Cleared after each query so the next tap on the input goes through its click listener and
     * re-enters editing.
     */
    private boolean mIsInputCursorVisible = true;//判断输入框是否有光标
    private BaikeHandlerCallback mBaikeHandlerCallback;

    /**
     *  是否需要搜索联想词选项, 在设置输入框值时需要设置为false 
     */
    private boolean mIsNeedQuerySuggest = true;
    
    /* ydk 配置是否加载完成, 保证查询结果数据的发送 */
    private boolean isConfigOk = false;
    
    /* 取消请求 */
    private boolean mIsCanceled = false;
    
    /* 输入框是否应该显示 */
    private boolean mNeedInputViewShow = false;
    
    /*延迟显示的查询结果*/
	private String mHistoryQueryResult = "";

	// 搜索来源(通过搜索条搜索, 词典搜索摘要词搜索,wiki 页面放大镜搜索)
	private BaikeFrom mFrom = BaikeFrom.Search_Bar;

	/**
	 * Created in initData, which must run before setupView posts its delayed keyboard call and
	 * before any bridge callback posts a message.
	 */
	private InnerHandler mHandler = null;

	/**
	 * Message codes for InnerHandler: bridge config done, a search requested by the page, and page
	 * rendering done.
	 */
	private final static int MSG_CONFIG_OK = 0;
	private final static int MSG_SEARCH_WIKI = 1;
	private final static int MSG_RENDERING_OK = 2;

	/**
	 * Filled from the launching intent and the cache in initData; onInit uses both to decide
	 * whether to query or to reuse a result.
	 */
	private String mSearchKey = "";
	private String mSearchResult = "";
	private boolean mIsIndexPage = false;

	/**
	 * Matches a single tab, carriage return or line feed; replaceBlank deletes every match before
	 * suggestion XML is parsed.
	 */
	private static final Pattern BLANK_PATTERN = Pattern.compile("\t|\r|\n");
	private List<String> mSuggestEntry = new ArrayList<String>();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_baike, menu);
		return true;
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.list_context_menu, menu);
    }

    /**
     * Only reached on API levels below 11, where the history list is registered for a context menu
     * instead of multi-choice mode.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        // info.position is the tapped row; look-up runs the query, delete removes just that entry
        // from the adapter.
        switch (item.getItemId()) {
            case R.id.list_item_look_up:    
                viewHistory(info.position);
                return true;
            case R.id.list_item_delete:
                mHistoryAdapter.remove(info.position);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Trims the stored word before querying, so history entries saved with surrounding spaces
     * still look up the bare word.
     */
    private void viewHistory(int position) {
    	WordHistory slcItem = (WordHistory)mDropList.getItemAtPosition(position);
    	String query = slcItem.word.trim();
    	Stats.doActionStatistics("wiki_query", query, "history");
    	doQuery(query);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
    

    @Override
    public int getLayoutId() {
        return R.layout.activity_baike;
    }

    /**
     * Sets up the history list first because the input is empty at start; the choice mode picked
     * here by API level is switched off again when suggestions replace history and restored when
     * the input is cleared.
     */
    @Override
    protected void initViews() {
    	configActionbar();
        mHistoryAdapter = new BaikeQueryHistoryAdapter(this);
        mSuggestAdapter = new BaikeSuggestAdapter(this);
        mWebView = (WebView)findViewById(R.id.web_view);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mTitle.setOnClickListener(this);
        mBtnClear = (ImageView) findViewById(R.id.clear);
        mBtnClear.setOnClickListener(this);
        mInputView = (DictQueryInputView) findViewById(R.id.input_box);
        mInputView.setOnQueryChangedListener(this);
        mInputView.setOnQueryRequestedListener(this);
		mInputLineView = (ImageView) findViewById(R.id.input_box_line);

        mDropList = (ListView) findViewById(R.id.suggest);
        mDropList.setAdapter(mHistoryAdapter);
        mDropList.setOnItemClickListener(this);
        mDropList.setVisibility(View.VISIBLE);

		
		mResultErrorView = (LinearLayout) findViewById(R.id.baike_no_result);
		mNetworkErrorView = (LinearLayout) findViewById(R.id.baike_no_network);
		mNoResultText = (TextView) findViewById(R.id.tv_baike_no_result);
		mReloadBtn = (Button) findViewById(R.id.btn_baike_reload);
		mReloadBtn.setOnClickListener(this);
		
        // Loads the saved history into the shared singleton before the adapter copies it.
        BaikeQueryHistory.getInstance().loadHistory();
        mHistoryAdapter.UpdateData(BaikeQueryHistory.getInstance());
        
		// API 11 and above get the modal action-bar selection; older levels fall back to plain
		// multiple choice plus the context menu.
		if (Build.VERSION.SDK_INT >= 11) {
			mDropList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
			mDropList.setMultiChoiceModeListener(new MyMultiChoiceModeListener());
		} else {
			mDropList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
			registerForContextMenu(mDropList);
		}
		
        // After a query the cursor is hidden; the first tap restores focus, puts the caret at the
        // end, shows the keyboard and replays the current text so the list is rebuilt for it.
        mInputView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!isInputCursorVisible())
                {
                	mInputView.setFocusableInTouchMode(true);
                    mInputView.requestFocus();
                    mInputView.setSelection(mInputView.getText().toString().length());
                    setInputCursorVisible(true);
                    mInputView.setEnabled(true);
                    KeyboardUtils.showSoftKeyBoard(v.getContext(), mInputView);
                    onQueryChanged(mInputView.getText().toString());
                }
            }
        });
        // While the cursor is hidden, touch focus is turned off so the tap is handled as a click
        // by the listener above; returning false leaves the event unconsumed.
        mInputView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!isInputCursorVisible()) {
					mInputView.setFocusableInTouchMode(false);
				}
				return false;
			}

		});
    }
    
    /**
     * Keeps the set of checked history rows for one action mode; a fresh set is made each time the
     * mode starts.
     */
    @TargetApi(11)
    class MyMultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {
		private HashSet<HistoryElement> mSelectedItems;
		ActionMode activeMode;

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mSelectedItems = new HashSet<HistoryElement>();
			getMenuInflater().inflate(R.menu.history_action_menu, menu);
			activeMode = mode;
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Nothing in the menu changes after creation, so false reports no update.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			if (item.getItemId() == R.id.select_all) {
				// Checking every row fires onItemCheckedStateChanged for each, which is what fills
				// mSelectedItems.
				for (int i = 0; i < mHistoryAdapter.getCount(); ++i) {
					mDropList.setItemChecked(i, true);
				}
			} else if (item.getItemId() == R.id.delete) {
				// Deletes all selected entries at once, then ends the mode, which clears the
				// remaining checks.
				mHistoryAdapter.removeAll(mSelectedItems);
				mode.finish();
			}
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mHistoryAdapter.uncheckAll();
			activeMode = null;
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position,
				long id, boolean checked) {
			// Title shows the list's own checked count, e.g. three ticked rows give the string
			// formatted with 3.
			int checkedCount = mDropList.getCheckedItemCount();
			activeMode.setTitle(getString(R.string.baike_checkout, checkedCount));

			// The flag on the element lets the adapter draw the checked state; the set mirrors it
			// for deletion.
			HistoryElement item = (HistoryElement) mHistoryAdapter.getItem(position);
			item.isChecked = checked;
			if (checked)
				mSelectedItems.add(item);
			else
				mSelectedItems.remove(item);

			mHistoryAdapter.notifyDataSetChanged();
		}

	}

    /**
     * Non-search-bar pages show the WebView straight away; the search bar focuses the input and
     * opens the keyboard after 500 ms, giving the window time to gain focus.
     */
    private void setupView()
    {
        if (mFrom != BaikeFrom.Search_Bar)
        {
            mDropList.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }
        else
        {
            mInputView.requestFocus();
            mInputView.setFocusable(true);
            mInputView.setFocusableInTouchMode(true);
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    KeyboardUtils.showSoftKeyBoard(BaikeActivity.this, mInputView);
                }
            }, 500);
            mDropList.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        }
    }

	@Override
	protected WebView getWebView() {
		return mWebView;
	}

	/**
	 * Each call builds a new bridge target holding only a weak reference to this activity.
	 */
	@Override
	protected Object getTarget() {
		return new JsApi(this);
	}

	@Override
	protected DictYDKHandler getHandlerCallback() {
		// Created once and reused on later calls.
		if (mBaikeHandlerCallback == null) {
			mBaikeHandlerCallback = new BaikeHandlerCallback(mYdkManager, this);
		}
		return mBaikeHandlerCallback;
	}

	/**
	 * Page start and finish are forwarded to the visibility helper; the bridge listener only
	 * reacts when a call named "config" finishes, which unblocks delivery of query results.
	 */
	protected void initWebView() {
		WebViewClient wvc = new DictYDKWebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url,
					android.graphics.Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mVisibilityChangeUtil.onPageStarted();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mVisibilityChangeUtil.onPageFinished(mIsPageShowing);
			}

		};
		mWebView.setWebViewClient(wvc);
		mWebView.setWebChromeClient(new BaikeWebChromeClient());

		// Software layer rendering on Honeycomb and later, applied before any page loads.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		mYdkManager.setJsBridgeListener(new JsBridgeImpl.Listener() {
			
			@Override
			public void callStart(Message message) {
			}
			
			@Override
			public void callFinish(Message message, Message error) {
				if (message == null) {
					return;
				}
				
				String handlerName = message.handlerName;
				if ("config".equals(handlerName)) {
					// Posted rather than handled here, so isConfigOk changes on the handler's
					// thread.
					android.os.Message m = mHandler.obtainMessage(MSG_CONFIG_OK);
					m.sendToTarget();
				}
			}
			
			@Override
			public void callError(Message message, int errorCode) {
				
			}
			
			@Override
			public void receive(Message receiveMessage) {
				
			}
			
			@Override
			public JsonObject responseReceivedMessage(Message receivedMessage) {
				return null;
			}
		});
	}

	/**
	 * Order matters: the WebView and bridge are set up, then initData creates mHandler and reads
	 * the intent, setupView needs both, and onInit needs the search key.
	 */
	@Override
	protected void onViewCreated(Bundle savedInstanceState) {
		initWebView();
		initData(savedInstanceState);
		setupView();
		onInit();
	}

	@Override
	protected void onResume() {
	    super.onResume(); 
	    // Reset on every resume; onPause adds the elapsed time to mTimeUse.
	    mStartTime = System.currentTimeMillis();
	}
	
	@Override
	protected void onInit() {
		// Cleared here; it is set again only when an index result is delivered.
		mIsIndexPage = false;
		// A page opened from the search bar with no word waits for user input.
		if (TextUtils.isEmpty(mSearchKey)) {
			return;
		}

		// No cached result means this page fetches the word itself; a cached one, left by a
		// search-bar page, is sent now or held until config completes.
		if (TextUtils.isEmpty(mSearchResult)) {
			doQuery(mSearchKey);
		} else {
			mCurrentQuery = mSearchKey;
			if (!isConfigOk) {
				mHistoryQueryResult = mSearchResult;
			} else {
				sendQueryResultToJs(mSearchResult);
			}
		}
	}
    
    protected void initData(Bundle savedInstanceState) {
        // The handler is created on the calling thread, so messages from JsApi and the bridge are
        // handled there.
        mHandler = new InnerHandler(this);
        Bundle bundle = getIntent().getBundleExtra(BAIKE_BUNDLE);
        if (bundle != null) {
            // Ordinal lookup; a missing FROM reads as 0, the first enum value.
            mFrom = BaikeFrom.values()[bundle.getInt(FROM)];
            mNeedInputViewShow = checkInputViewNeedShow();
            if (!mNeedInputViewShow) {
            	hideDictQueryInputView();
            }
            
            mSearchKey = bundle.getString(KEY);
            // The cache may hold nothing, leaving null, which the TextUtils.isEmpty check in
            // onInit treats as empty.
            mSearchResult = (String)DictApplication.getInstance().getCachedData(BAIKE_RESULT_FLAG);
            DictApplication.getInstance().removeCachedData(BAIKE_RESULT_FLAG);
        }
    }
    
	protected void configActionbar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Replaces the action bar content with a custom bar and zeroes the toolbar's content
			// insets so the bar spans the full width.
			View customView = LayoutInflater.from(this).inflate(R.layout.view_baike_query_bar, null);
			actionBar.setCustomView(customView);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

			Toolbar parent = (Toolbar) customView.getParent();
			parent.setContentInsetsAbsolute(0, 0);
			parent.setBackgroundColor(getResources().getColor(R.color.title_black));
		}
	}
	
    @Override
    public void onClick(View v)
    {
        // The title acts as back, reload repeats the last query, and the clear button cancels
        // everything and empties the input.
        switch (v.getId())
        {
            case R.id.tv_title:
                onBackPressed();
                break;
        	case R.id.btn_baike_reload:
        		doQuery(mCurrentQuery);
        		break;
            case R.id.clear:
                doCancel();
                break;
            default:
                break;
        }
    }

    private void hideSoftKeyboard()
    {
        KeyboardUtils.hideSoftKeyboard(this, mInputView);
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        // The adapter's identity tells which list is showing: history rows hold WordHistory
        // objects, suggestion rows hold plain strings.
        if(position >= 0) {
            if (parent.getAdapter() == mHistoryAdapter) {
            	WordHistory slcItem = (WordHistory)mDropList.getItemAtPosition(position);
            	String query = slcItem.word.trim();
            	doQuery(query);
            	Stats.doActionStatistics("Wiki_History_Click", query, null);

            }  else if (parent.getAdapter() == mSuggestAdapter) {
            	String query = (String)parent.getItemAtPosition(position);
            	Stats.doActionStatistics("Wiki_Suggest_Click", query, null);
            	Stats.doActionStatistics("wiki_query", query, "suggest_Wiki");
            	doQuery(query);
            }
        }
	}

	@SuppressLint({ "NewApi", "InlinedApi" })
	@Override
	public void onQueryChanged(CharSequence query) {
		// Non-empty text switches the list to suggestions with selection off; empty text restores
		// history with selection on, in both cases hiding the WebView and error views.
		if (!TextUtils.isEmpty(query)) {
			if (mNeedInputViewShow) {
				mBtnClear.setVisibility(View.VISIBLE);
				mBtnClear.setEnabled(true);
			}
			// Programmatic text changes turn this flag off, so only real typing fetches
			// suggestions; the empty branch ignores the flag, so clearing the text always brings
			// history back.
			if (mIsNeedQuerySuggest) {
				if (mDropList.getAdapter() != mSuggestAdapter) {
					mDropList.setAdapter(mSuggestAdapter);
					if (Build.VERSION.SDK_INT >= 11) {
						mDropList.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
						mDropList.setMultiChoiceModeListener(null);
					} else {
						mDropList.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
						unregisterForContextMenu(mDropList);
					}
				}
				mWebView.setVisibility(View.GONE);
				mNetworkErrorView.setVisibility(View.GONE);
				mResultErrorView.setVisibility(View.GONE);
				mDropList.setVisibility(View.VISIBLE);
				querySuggest(query.toString());
			}
		} else {
			mBtnClear.setVisibility(View.GONE);
			mBtnClear.setEnabled(false);
			if (mDropList.getAdapter() != mHistoryAdapter) {
				mDropList.setAdapter(mHistoryAdapter);
			}
			// Reloads from the singleton so queries added since the last display appear.
			mHistoryAdapter.UpdateData(BaikeQueryHistory.getInstance());
			if (Build.VERSION.SDK_INT >= 11) {
				mDropList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
				mDropList
						.setMultiChoiceModeListener(new MyMultiChoiceModeListener());
			} else {
				mDropList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
				registerForContextMenu(mDropList);
			}
			mWebView.setVisibility(View.GONE);
			mNetworkErrorView.setVisibility(View.GONE);
			mResultErrorView.setVisibility(View.GONE);
			mDropList.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * js-接口函数
	 * js接口，在页面输入内容，进行百科查询
	 * @param word 要查询的百科词条 
	 */
	private void searchWiki(Context context, String word) {
		// Statistics label depends on whether the current page shows an index result; the word
		// then opens in a new page started with Search_Wiki.
		if (!mIsIndexPage) {
			Stats.doActionStatistics("wiki_query", word, "innerlink");
		} else {
			Stats.doActionStatistics("wiki_query", word, "indexclick");
		}
	    WebFactory.startBaike(context, null, true, word, BaikeFrom.Search_Wiki);
	 }

    /**
     * Holds the activity weakly so a page still calling in does not keep a finished activity
     * alive; each method builds a handler the bridge invokes with a message from the page.
     */
    static class JsApi {
    	private WeakReference<BaikeActivity> mBaikeActivityRef;
    	
    	public JsApi(BaikeActivity baikeActivityRef) {
			mBaikeActivityRef = new WeakReference<BaikeActivity>(baikeActivityRef);
		}
    	
        @JsBridgeInterface
        public BaseJsHandler searchWiki() {
            return new BaseJsHandler() {
				@Override
				public void handle(Message message) {
					// A message without a "word" field is ignored.
					JsonElement msg = message.data.get("word");
					if (msg != null) {
    					String searchKey = msg.getAsString();
    					BaikeActivity activity = mBaikeActivityRef.get();
    					if (activity != null) {
	    					// Forwarded through mHandler so searchWiki runs on the handler's
	    					// thread, not on the bridge's.
	    					android.os.Message searchMsg = activity.mHandler.obtainMessage(MSG_SEARCH_WIKI, searchKey);
	    					activity.mHandler.sendMessage(searchMsg);
    					}
    				}
				}
			};
        }
        
        @JsBridgeInterface
        public BaseJsHandler openWikiUrlInBrowser() {
        	return new BaseJsHandler() {
				
				@Override
				public void handle(Message message) {
					JsonElement msg = message.data.get("url");
					// A missing "url" passes an empty string, which has no scheme and is rejected
					// by openWikiUrlInBrowser.
					String url = "";
					if (msg != null) {
						url = msg.getAsString();
					}
					BaikeActivity activity = mBaikeActivityRef.get();
					if (activity != null) {
						activity.openWikiUrlInBrowser(url);
					}
				}
			};
        }
        
        @JsBridgeInterface
        public BaseJsHandler requestTranslation() {
        	return new BaseJsHandler() {
				
				@Override
				public void handle(Message message) {
					String words = YDKMsgUtils.optString(message, "word", "");
					BaikeActivity activity = mBaikeActivityRef.get();
					if (activity != null) {
						activity.requestTranslation(words);
					}
				}
			};
        }
        
        @JsBridgeInterface
        public BaseJsHandler openOutlookUrl() {
        	return new BaseJsHandler() {
				
				@Override
				public void handle(Message message) {
					String url = YDKMsgUtils.optString(message, "url", "");
					BaikeActivity activity = mBaikeActivityRef.get();
					if (activity!= null) {
						activity.openOutlookUrl(url);
					}
				}
			};
        }

        @JsBridgeInterface
        public BaseJsHandler statisticUserAction() {
        	return new BaseJsHandler() {
				
				@Override
				public void handle(Message message) {
					String actionName = YDKMsgUtils.optString(message, "loginfo", "");
					String q = YDKMsgUtils.optString(message, "q", "");
					String type = YDKMsgUtils.optString(message, "type", "");
					
					BaikeActivity activity = mBaikeActivityRef.get();
					if (activity != null) {
						activity.statisticUserAction(actionName, q, type);
					}
				}
			};
        }
        
        @JsBridgeInterface
        public BaseJsHandler checkWikiPicture() {
        	return new BaseJsHandler() {
				
				@Override
				public void handle(Message message) {
					String url = YDKMsgUtils.optString(message, "url", "");
					BaikeActivity activity = mBaikeActivityRef.get();
					if (activity != null) {
						activity.checkWikiPicture(url);
					}
				}
			};
        }
        
        @JsBridgeInterface
		public BaseJsHandler baikeCallbackHandler() {
			return new BaseJsHandler() {

				@Override
				public void handle(Message message) {
                    // 页面渲染完成后稍作延迟再显示结果
                    BaikeActivity activity = mBaikeActivityRef.get();
                    if (activity != null) {
                        // The 300 ms delay gives the page time to draw before the WebView replaces
                        // the loading view.
                        activity.mHandler.sendEmptyMessageDelayed(MSG_RENDERING_OK, 300);
                    }
				}
			};
		}
    }
    
    /**
	 * 在其他应用中打开wiki 链接.
	 *  
	 * @param url wiki 链接
	 */
	public void openWikiUrlInBrowser(String url) {
	    // Only http and https links leave the app; e.g. a "mailto:" or empty link is logged and
	    // dropped.
	    Uri uri = Uri.parse(url);
	    String scheme = uri.getScheme();
	    if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
	        YLog.w(LOG_TAG, "unsupported wiki url scheme: " + scheme);
	        return;
	    }
	    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	    // The browsable category with no component lets the system choose a browser for the link.
	    intent.addCategory(Intent.CATEGORY_BROWSABLE);
	    intent.setComponent(null);
	    startActivity(intent);   
	}
	
	/**
	 * 为百科词库中未收录的词条申请翻译。
	 * @param word 百科词条
	 */
	public void requestTranslation(String word) {
	    // The word goes to BaBieTaActivity under the extra "transReqEntry".
	    Intent intent = new Intent(BaikeActivity.this, BaBieTaActivity.class);
	    intent.putExtra("transReqEntry", word);
	    startActivity(intent);
	    Stats.doActionStatistics("WikiTranslationRequest_Click", word, null);
	}

	public void openOutlookUrl(String url) {
		UriOpener.openInfolineUrlByBaike(BaikeActivity.this, url);
		// Statistics record the current query, not the opened link.
		Stats.doActionStatistics("WikiTranslationRead_Click", mCurrentQuery, null);
	}
	
	public void statisticUserAction(String actionName, String q, String type) {
		Stats.doActionStatistics(actionName, q, type);
	}
	
	public void checkWikiPicture(String url) {
		// Builds a one-image gallery whose only entry is also the current image.
		ImageInfo img = new ImageInfo();
		img.setCurrent(url);
	    ArrayList<String> urls = new ArrayList<String>();
	    urls.add(url);
	    img.setUrls(urls);
	    showImageDetailPager(img);
	}

	/**
	 * Shows page alerts as a native dialog; it cannot be dismissed without OK, so result.confirm
	 * always runs and the page resumes, and returning true marks the alert as handled.
	 */
	private class BaikeWebChromeClient extends WebChromeClient {
		/**
		 * {@inheritDoc}
		 * @see {@link WebChromeClient#onJsAlert(android.webkit.WebView, String, String, JsResult)}
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			new AlertDialog.Builder(BaikeActivity.this)
			.setTitle("javaScript dialog").setMessage(message)
			.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {

					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						result.confirm();
					}
			}).setCancelable(false).create()
			.show();
			return true;
		}
	}
	
	/**
	 * 查看百科相关图片
	 * @param img 包含了当前显示的图片的URL, 当前指定的图片应包括在图片列表中
	 */
	private void showImageDetailPager(ImageInfo img) {
		// The "FROM" extra tags the pager as opened from this page; the fade transition replaces
		// the default slide.
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("currentUrl", img.getCurrent());
		intent.putStringArrayListExtra("urls", img.getUrls());
		intent.putExtra("FROM", "BAIKE");
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
    private void doQuery(String queryWord) {
        // An empty word only shows a toast; otherwise the cancel flag is reset so the coming
        // result may be shown, input and history are updated, then the fetch starts.
        if (TextUtils.isEmpty(queryWord)) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_input_alert), Toast.LENGTH_SHORT).show();
        } else {
			mIsCanceled = false;
			doQueryBefore(queryWord);
			queryBaike(queryWord);
        }
    }
	
	/**
	 * At most one of each runs; each is nulled when it completes or is cancelled.
	 */
	QueryIndexTask mQueryIndexTask = null;
	QueryBaikeTask mQueryBaikeTask = null;
	QuerySuggestTask mQuerySuggestTask = null;

	/**
	 * At most one task of each kind runs at a time: a new baike query cancels the running baike and
	 * index tasks, while an index call made while one is running is dropped, word and all.
	 * onPostExecute and doCancel clear the field again.
	 */
	private void queryIndex(String word) {
		if (null == mQueryIndexTask) {
			mQueryIndexTask = new QueryIndexTask(word, QueryType.QUERY_INDEX);
			mQueryIndexTask.execute();
		}
	}

    /**
     * The earlier baike task is cancelled and then replaced in the field, so a late result from it
     * cannot overwrite the new word.
     */
    private void queryBaike(String word) {
		if (null != mQueryBaikeTask) {
			mQueryBaikeTask.cancel(true);
		}
		if (null != mQueryIndexTask) {
			mQueryIndexTask.cancel(true);
			mQueryIndexTask = null;
		}
		mQueryBaikeTask = new QueryBaikeTask(word, QueryType.QUERY_BAIKE);
		mQueryBaikeTask.execute();
	}
	
	private void showQueryFailView() {
        // Network failure view carries the reload button, which repeats mCurrentQuery.
        hideLoadingView();
	    mDropList.setVisibility(View.GONE);
	    mWebView.setVisibility(View.GONE);
	    mResultErrorView.setVisibility(View.GONE);
	    mNetworkErrorView.setVisibility(View.VISIBLE);
	}
    
	private void showQueryNoResultView() {
        mDropList.setVisibility(View.GONE);
        mWebView.setVisibility(View.GONE);
        mNetworkErrorView.setVisibility(View.GONE);
        mResultErrorView.setVisibility(View.VISIBLE);
        // The no-result text is a format string that receives the current query.
        mNoResultText.setText(String.format(getString(R.string.baik_no_result), mCurrentQuery));
        hideLoadingView();
	}
	

	/**
	 * A result counts as found only if it mentions one of two markers; e.g. a body with
	 * "wikipedia" but no "baike_detail" is still a hit. Callers pass non-null strings.
	 */
	private boolean isNoBaikeResult(String result) {
        if ("".equals(result) || (!result.contains("baike_detail") && !result.contains("wikipedia"))) {
        	return true;
        }
        return false;
	}

	/**
	 * The prefix check is exact, so leading whitespace before the brace makes the result count as
	 * empty.
	 */
	private boolean isNoIndexResult(String result) {
		if ("".equals(result) || !result.startsWith("{\"baike_relative\"")) {
			return true;
		}
		return false;
	}
    
	/**
	 * Saved to history first; the suggestion flag is dropped around setQuery so the programmatic
	 * change does not start a suggestion fetch.
	 */
	private void doQueryBefore(String queryWord) {
    	addToHistory(queryWord);
        hideSoftKeyboard();
        mIsNeedQuerySuggest = false;
        mInputView.setQuery(queryWord);
        // Caret to the start and cursor hidden, so the input shows the word's beginning and the
        // next tap re-enters editing.
        mInputView.setSelection(0);
        setInputCursorVisible(false);
        mIsNeedQuerySuggest = true;
        mCurrentQuery = queryWord;
    }
	
    private void doQueryFinished(String result, QueryType queryType) {
    	// A search-bar baike hit is passed through the application cache to a new page started
    	// with Search_Index, whose onInit renders it; this page keeps showing its list.
    	if (queryType == QueryType.QUERY_BAIKE && mFrom == BaikeFrom.Search_Bar) {
    		DictApplication.getInstance().setCachedData(BaikeActivity.BAIKE_RESULT_FLAG, result);
    		WebFactory.startBaike(this, null, true, mCurrentQuery, BaikeFrom.Search_Index);
    		Stats.doActionStatistics("wiki_query", mCurrentQuery, "index");
		} else {
			// Before the bridge config finishes, the result is held and sent by the MSG_CONFIG_OK
			// handler.
			if (!isConfigOk) {
				// js库还没加载完成, 先把查询结果缓存
				mHistoryQueryResult = result;
			} else {
				sendQueryResultToJs(result);
			}

			mIsIndexPage = (queryType == QueryType.QUERY_INDEX) ? true : false;
		}
    }
	
	private void sendQueryResultToJs(String result) {
		// Scrolls to the top so a new result does not open at the old position.
		mWebView.scrollTo(0, 0);
		mYdkManager.setSearchResultData(result);
	}
	
    private void doCancel() {
    	// The flag makes a pending MSG_RENDERING_OK leave the WebView hidden; it is reset only by
    	// doQuery.
    	mIsCanceled = true;
    	hideLoadingView();
		if (mQueryBaikeTask != null) {
			mQueryBaikeTask.cancel(true);
			mQueryBaikeTask = null;
		}
    	
    	if (mQueryIndexTask != null) {
    		mQueryIndexTask.cancel(true);
    		mQueryIndexTask = null;
		}
		
		// All three task kinds are stopped and their fields cleared so new queries start fresh.
		if (mQuerySuggestTask != null) {
			mQuerySuggestTask.cancel(true);
			mQuerySuggestTask = null;
		}
        KeyboardUtils.showSoftKeyBoard(BaikeActivity.this, mInputView);
        if (mTransInterface != null) {
            mTransInterface.closeNativeQueryWord();
        }
        // Suggestions are suppressed for the clear, but the empty-text branch of onQueryChanged
        // still restores the history list.
        mIsNeedQuerySuggest = false;
        mInputView.setText("");
        mIsNeedQuerySuggest = true;
        Stats.doActionStatistics("WikiSearch_Clear", null, "homepage");
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Threshold is three quarters of the screen; e.g. a 1920 px screen gives 1440, so a 1500
        // px layout shows the normal hint and a 900 px one, squeezed by the keyboard, the pressed
        // hint.
        int screenHeight = Env.agent().screenHeight();
        /* 高度超过屏幕的 3/4 时视为软键盘已隐藏 */
        if (h > screenHeight*0.25*3) {
		    mInputLineView.setImageResource(R.drawable.dict_topbar_hint_normal);
        } else {
		    mInputLineView.setImageResource(R.drawable.dict_topbar_hint_pressed);
        }
    }

    /**
     * Static with a weak reference so queued messages do not hold the activity; messages arriving
     * after it is collected are dropped.
     */
    private static class InnerHandler extends Handler {
        private WeakReference<BaikeActivity> mRefer = null;
        public InnerHandler(BaikeActivity activity) {
           mRefer =  new WeakReference<BaikeActivity>(activity);
        }
        @Override
        public void handleMessage(android.os.Message msg) {
            final BaikeActivity activity = mRefer.get();
	        if (activity != null) {
            	switch (msg.what) {
            		case MSG_CONFIG_OK:
						// Marks the bridge ready and flushes any held result once, then clears it
						// so it is not sent again.
						activity.isConfigOk = true;
						if (!TextUtils.isEmpty(activity.mHistoryQueryResult)) {
							activity.sendQueryResultToJs(activity.mHistoryQueryResult);
							activity.mHistoryQueryResult = "";
							activity.hideLoadingView();
						}
        				break;
                    case MSG_SEARCH_WIKI:
                        String searchKey = (String)msg.obj;
                        activity.searchWiki(activity, searchKey);
                        break;
                    case MSG_RENDERING_OK:
                        activity.showBaikeResult();
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
    private void querySuggest(String word) {
		// No text or no network skips the fetch, leaving the list as it was.
		if (!TextUtils.isEmpty(word) && NetworkUtils.isNetworkAvailable(BaikeActivity.this)) {
            String server = null;
            try {
                // URLEncoder writes spaces as "+", which is rewritten to "%20"; e.g. "new york"
                // becomes "new%20york".
                server = String.format("http://suggest.example/suggest?q=%s&pro=baike&num=15", URLEncoder.encode(word, "UTF-8").replace("+", "%20"));
            } catch (UnsupportedEncodingException e) {
                YLog.e(LOG_TAG, e.toString());
            }
            querySuggestFromServer(server);
		}
	}
	
	private void querySuggestFromServer(String server) {
		// Cancels the fetch for older text so only the newest text fills the list.
		if (mQuerySuggestTask != null) {
			mQuerySuggestTask.cancel(true);
			mQuerySuggestTask = null;
		}
		mQuerySuggestTask = new QuerySuggestTask(server);
		mQuerySuggestTask.execute();
	}

	
    /**
     * Fetches suggestion XML in the background and parses it on completion into the list entries
     * for the suggestion adapter.
     */
    private class QuerySuggestTask extends UserTask<Void, Void, String> {
    	NetworkTasks.GetStringTask netTask;

        public QuerySuggestTask(String server) {
            netTask = new NetworkTasks.GetStringTask(server);
        }
        
    	@Override
    	public String doInBackground(Void... arg0) {
    		String result = null;
    		try {
    			// Any exception yields null, which onPostExecute logs as a failed fetch.
    			result = netTask.execute();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		return result;
    	}
    	
		@Override
		public void onPostExecute(String xml) {
			super.onPostExecute(xml);
			if (xml == null) {
				YLog.w(LOG_TAG, "get baike suggest failed");
			} else {
                if (!TextUtils.isEmpty(xml)) {
                    // Tabs and line breaks are removed before parsing; spaces are kept.
                    String s = replaceBlank(xml);
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    // 不解析外部实体
                    try {
                        // External entities are switched off before the parser is made; a parser
                        // that lacks these features logs a warning and parsing still goes ahead.
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (Exception e) {
                        YLog.w(LOG_TAG, e.toString());
                    }
                    BaikeSuggestXmlHandler suggest = new BaikeSuggestXmlHandler();
                    try
                    {
                        SAXParser saxParser = factory.newSAXParser();
                        saxParser.parse(new InputSource(new StringReader(s)), suggest);
                        mSuggestEntry = suggest.getSuggestEntry();
                        // On any parse error the adapter keeps its previous entries.
                        mSuggestAdapter.setData(mSuggestEntry);
                    } catch (ParserConfigurationException e)
                    {
                        YLog.w(LOG_TAG, e.toString());
                        e.printStackTrace();
                    } catch (SAXException e)
                    {
                        YLog.w(LOG_TAG, e.toString());
                        e.printStackTrace();
                    } catch (IOException e)
                    {
                        YLog.w(LOG_TAG, e.toString());
                        e.printStackTrace();
                    }
                }
			}
            // Cleared on success and failure alike, so the next fetch starts without cancelling
            // this one.
            mQuerySuggestTask = null;
		}

		@Override
		public void onCancelled() {
			super.onCancelled();
			// Also aborts the network request, not just the result delivery.
			netTask.cancel();
		}
    }

    /**
     * Runs one network fetch for a word and query type, showing the loading view meanwhile; null
     * means failure, an unrecognised body means no result, anything else goes to doQueryFinished.
     */
    private class QueryIndexTask extends UserTask<Void, Void, String> {
		NetworkTasks.BaikeNetTask netTask = null;
		String queryWord;
		QueryType queryType;
		
        public QueryIndexTask(String word, QueryType type) {
        	queryWord = word;
        	queryType = type;
        	netTask = new NetworkTasks.BaikeNetTask(queryType);
        	netTask.setSearchKey(queryWord);
        }
        
    	@Override
    	public void onPreExecute() {
    		super.onPreExecute();
    		showLoadingView();
    	}
    	
    	@Override
    	public String doInBackground(Void... arg0) {
    		String result = null;
    		try {
    			result = netTask.execute();
    		} catch (Exception e) {
    		}
    		return result;
    	}
    	
		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				showQueryFailView();
			} else {
				if (isNoIndexResult(result)) {
					showQueryNoResultView();
				} else {
					doQueryFinished(result, queryType);
				}
			}
			hideLoadingView();
			// Cleared so a later queryIndex call can start a new task.
			mQueryIndexTask = null;
		}

		@Override
		public void onCancelled() {
			super.onCancelled();
			netTask.cancel();
		}
    }
    
	/**
	 * Shares the constructor and fetch with the index task but replaces its completion handling,
	 * so mQueryIndexTask is left alone here.
	 */
	private class QueryBaikeTask extends QueryIndexTask {

		public QueryBaikeTask(String word, QueryType type) {
			super(word, type);
		}

		@Override
		public void onPostExecute(String result) {
			if (result == null) {
				showQueryFailView();
			} else {
				// From the search bar a miss falls back to an index query for the same word; other
				// sources show the no-result view directly.
				if (isNoBaikeResult(result)) {
					if (mFrom == BaikeFrom.Search_Bar) {
						queryIndex(queryWord);
					} else {
						showQueryNoResultView();
					}
					// Counted as a miss even when the index fallback is tried.
					Stats.doActionStatistics("wiki_fail", mCurrentQuery, null);
				} else {
					doQueryFinished(result, queryType);
				}
			}
			hideLoadingView();
			mQueryBaikeTask = null;
		}
	}
    
	private void addToHistory(String query) {
        if (!TextUtils.isEmpty(query)) {
            // Saved with an empty second field and the app's current language id.
            WordHistory wh = new WordHistory(query,
                    "", DictApplication.getInstance().getLanguageId());
        	BaikeQueryHistory.getInstance().addHistory(wh);
        }
    }
    
    @Override
	public void onQueryRequested(CharSequence query) {
		// Empty text is ignored here, so the toast in doQuery is not shown for a submit.
		if (!TextUtils.isEmpty(query)) {
			doQuery(query.toString());
			Stats.doActionStatistics("WIKI_Search_Click", query.toString(), null);
			Stats.doActionStatistics("wiki_query", query.toString(), "search");
		}
	}
    
	private void hideDictQueryInputView() {
		// Also disables suggestion fetches for this page.
		mIsNeedQuerySuggest = false;
		mInputView.setVisibility(View.GONE);
		mInputLineView.setVisibility(View.GONE);
		mBtnClear.setVisibility(View.GONE);
    }
    
    /**
     * mTimeUse sums resumed periods in milliseconds; onDestroy reports it in seconds.
     */
    private long mStartTime = 0;
    private long mTimeUse = 0;
    
    @Override
    protected void onPause() {
        super.onPause(); 
        // History is saved whenever the page pauses, so deletions and new queries persist.
        BaikeQueryHistory.getInstance().saveHistory();
        long curr = System.currentTimeMillis();
        mTimeUse += (curr-mStartTime);
    }
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Integer division drops partial seconds, e.g. 1999 ms gives 1 and 999 ms gives 0, which
        // is not reported; search-bar pages are never reported.
        long time = mTimeUse/1000;
        if (time > 0 && mFrom != BaikeFrom.Search_Bar) {
            Stats.doActionStatistics("Wiki_PageTime", mCurrentQuery, null, time);
        }
		// Only the baike task is cancelled here before the WebView is destroyed.
		if (mQueryBaikeTask != null) {
			mQueryBaikeTask.cancel(true);
			mQueryBaikeTask = null;
		}
		WebViewUtil.destroy(this, getWebView());
    }

    @Override
    protected boolean isHasTransJS() {
        return true;
    }

    /**
     * Passes the activity and manager to the base handler in its argument order and adds nothing
     * else.
     */
    public static class BaikeHandlerCallback extends DictYDKHandler {

        public BaikeHandlerCallback(DictYDKManager ydkManager,
                                    BaikeActivity activity) {
            super(activity, ydkManager);
        }
    }

	/**
	 * Null gives an empty string; e.g. "a\tb\r\n" becomes "ab".
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str!=null) {
			dest = BLANK_PATTERN.matcher(str).replaceAll("");
		}
		return dest;
	}

	private boolean checkInputViewNeedShow() {
		return (mFrom == BaikeFrom.Search_Bar);
	}

	private void showBaikeResult() {
		// A cancelled query leaves the WebView hidden even if the page finishes rendering.
		if (!mIsCanceled) {
			hideLoadingView();
			mDropList.setVisibility(View.GONE);
			mNetworkErrorView.setVisibility(View.GONE);
			mResultErrorView.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Keeps the flag and the view's cursor in step; the input's click and touch listeners read the
	 * flag.
	 */
	private void setInputCursorVisible(boolean isInputCursorVisible) {
		mIsInputCursorVisible = isInputCursorVisible;
		mInputView.setCursorVisible(mIsInputCursorVisible);
	}
	
	private boolean isInputCursorVisible() {
		return mIsInputCursorVisible;
	}

	@Override
	public String getControllerId() {
		return SIMPLE_CLASS_NAME;
	}
	
	/**
	 * Returned as this page's controller id.
	 */
	public static final String SIMPLE_CLASS_NAME = "BaikeActivity";
}
