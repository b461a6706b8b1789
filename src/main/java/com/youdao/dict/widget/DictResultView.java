/*
 * Shows one dictionary's result as a collapsible card with a tappable title bar, a
 * multi-dictionary web view that renders the definition, either a "more" link or a study-type
 * selector link, and an ad widget. setData stores the DictInfo and DictResult, then posts
 * setDefinition and setupView to mainHandler, so rendering happens after the caller returns. A
 * single tap on the title bar goes through the GestureDetector to onHeaderClick, which flips the
 * shared FoldStatus and calls setVisibilityWithoutAnim. Expanding a card whose definition is
 * missing or "{}" starts a QueryService request, and its reply arrives in gotRenderEvent and
 * re-renders the card. Callbacks from page script record the more text and dict id in
 * data.moreString and moreDictId, then post to mainHandler so the views change on its thread.
 * onFinishInflate must run before setData or setStatus, because both use the views it looks up.
 */
package com.youdao.dict.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.common.log.YLog;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activity.DictActivityManager;
import com.youdao.dict.activity.DictDetailActivity;
import com.youdao.dict.activity.StudyDictSelectActivity;
import com.youdao.dict.adapter.DictResultAdapter;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.listeners.OnYDKResponseListener;
import com.youdao.dict.model.DictInfo;
import com.youdao.dict.model.DictRequest;
import com.youdao.dict.model.DictResponse;
import com.youdao.dict.model.DictResult;
import com.youdao.dict.model.FoldStatus;
import com.youdao.dict.model.InnerTimeStatsQueryWordBean;
import com.youdao.dict.queryserver.QueryEventHandler;
import com.youdao.dict.queryserver.QueryService;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.webapp.Bridge2JsInterface;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as click listener for the two footer links, touch listener for the title bar, and
 * QueryEventHandler for definition requests it issues itself.
 */
public class DictResultView extends FrameLayout implements View.OnClickListener,
        View.OnTouchListener, QueryEventHandler {

    private static final String TAG = "DictResultView";

    /**
     * Message codes handled by mainHandler: LOAD_FINISH_MSG refreshes the footer links,
     * GO_PIC_DETAIL opens a picture viewer.
     */
    private static final int LOAD_FINISH_MSG = 3;
    private static final int GO_PIC_DETAIL = 4;

    private TextView titleView;
    private DictResultAdapter adapter;
    private View dividerView;
    private ImageView expandView;
    private DictMultiWebView webView;
    private FrameLayout moreView;
    private FrameLayout moreLearnType;
    private TextView moreViewText;
    private TextView moreLearnTypeText;
    private NativeSimpleAdWidget adWidget;
    /**
     * The result being shown; this view writes its moreString and, after a network reply, its
     * definition and timing stats.
     */
    private DictResult data;
    private FoldStatusListener listener;
    private Activity mActivity = null;
    private JavaScriptHandler jsHandler = new JavaScriptHandler();
    private DictInfo dictInfo;
    /**
     * Dict id reported by page script for the "more" link; onClick sends the definition along only
     * when it equals dictInfo.dictId.
     */
    private String moreDictId;

    /**
     * Hash of the last definition string passed to setDefinition, -1 until one has been rendered.
     */
    private int definitionHashCode = -1;
    /**
     * Last URL given to the web view by loadUrl, so an identical URL is not loaded twice.
     */
    private String mLastUrl;

    private ViewGroup contentContainerView;

    /**
     * Background shapes accepted by setDictResultViewBackgroundType.
     */
    public static final int BG_NORMAL = 1;
    public static final int BG_DOWN_CORNER = 2;
    public static final int BG_UP_CORNER = 3;
    public static final int BG_ALL_CORNER = 4;

    private int mBgType = BG_NORMAL;

    public DictResultView(Context context) {
        super(context);
    }

    public DictResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // After detach the view keeps no Activity reference, so setActivity must be called again
        // if the view is reattached.
        mActivity = null;
    }

    public void setParentAdapter(DictResultAdapter _adapter) {
        adapter = _adapter;
    }

    public DictResultAdapter getParentAdapter() {
        return adapter;
    }

    /**
     * Children are removed before destroy; after this the web view must not be used again.
     */
    public void clear() {
        webView.removeAllViews();
        webView.destroy();
    }

    public DictMultiWebView getDictMultiWebView() {
        return webView;
    }

    public DictResult getDataResult() {
        return data;
    }

    public DictInfo getDictInfo() {
        return dictInfo;
    }

    /**
     * Requires setData to have run, since data and dictInfo are dereferenced. The status is
     * flipped first and then read back, so every branch and the listener see the new state.
     */
    public void onHeaderClick() {
        data.getFoldStatus().changeFoldStatus();

        if (data.getFoldStatus().isFolded()) {
            setVisibilityWithoutAnim(View.GONE);
            expandView.setImageResource(R.drawable.ic_arrow_down_gray);
            adWidget.updateAdWidgetState(false);
            Stats.doEventStatistics("dict", "dict_fold", dictInfo.dictId);
        } else {
            setVisibilityWithoutAnim(View.VISIBLE);
            expandView.setImageResource(R.drawable.ic_arrow_up_gray);
            adWidget.updateAdWidgetState(true);
            Stats.doEventStatistics("dict", "dict_unfold", dictInfo.dictId);
        }

        if (listener != null) {
            listener.onSingleFoldStatusChanged(data.getFoldStatus()
                    .isFolded(), dictInfo.dictId);
        }
    }

    /**
     * An unknown bgType leaves the current background unchanged, but it is still stored in
     * mBgType.
     */
    public void setDictResultViewBackgroundType(int bgType) {
        mBgType = bgType;
        switch (bgType) {
            case BG_NORMAL:
                contentContainerView
                        .setBackgroundResource(R.drawable.pic_list_middle_common_bg_with_shadow);
                break;
            case BG_DOWN_CORNER:
                contentContainerView
                        .setBackgroundResource(R.drawable.pic_list_bottom_common_bg_with_shadow);
                break;
            case BG_UP_CORNER:
                contentContainerView
                        .setBackgroundResource(R.drawable.pic_list_top_common_bg_with_shadow);
                break;
            case BG_ALL_CORNER:
                contentContainerView
                        .setBackgroundResource(R.drawable.pic_card_common_bg_with_shadow);
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The container must be found before the background call on the next line, which sets its
        // background.
        contentContainerView = (ViewGroup) findViewById(R.id.ll_content_container);
        setDictResultViewBackgroundType(BG_NORMAL);
        titleView = (TextView) findViewById(R.id.title);
        // Touches on the title bar go to the gesture detector, where a single tap toggles folding.
        findViewById(R.id.title_bar).setClickable(true);
        findViewById(R.id.title_bar).setOnTouchListener(this);
        webView = (DictMultiWebView) findViewById(R.id.web);
        expandView = (ImageView) findViewById(R.id.btn_expand);
        dividerView = findViewById(R.id.divider);
        moreView = (FrameLayout) findViewById(R.id.more);
        moreViewText = (TextView) findViewById(R.id.tv_more_text);
        moreLearnType = (FrameLayout) findViewById(R.id.more_learn_type);
        moreLearnTypeText = (TextView) findViewById(R.id.tv_more_learn_type_text);
        moreView.setOnClickListener(this);
        moreLearnType.setOnClickListener(this);
        adWidget = (NativeSimpleAdWidget) findViewById(R.id.ad_widget);
        adWidget.initAdSDK("YOUR_AD_PLACEMENT_ID");
        // The parent and default settings are given to the web view before its response listener
        // is attached.
        webView.setParentView(this);
        webView.initDefaultSetting();
        webView.setYDKResponseListener(new OnYDKResponseListener() {

            // If dictId or moreText is null, the earlier values are kept, but the refresh is still
            // posted. It shows the link only when a more string already exists and the web view is
            // visible.
            public void onGetMore(String dictId, String moreText) {

                YLog.d(TAG,
                        "onGetMore() dictId = " + dictId + ",moreText = "
                                + moreText);
                if (dictId != null && moreText != null) {
                    data.moreString = moreText;
                    moreDictId = dictId;
                }
                // Posted to mainHandler so the view changes run on the handler's thread, whatever
                // thread called back.
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (data.moreString != null
                                && webView.getVisibility() == View.VISIBLE) {
                            moreViewText.setText(data.moreString);
                            if (webView.getVisibility() == View.VISIBLE) {
                                // For "exam_dict" the learn-type link is shown and the more link
                                // hidden; for any other dict it is the reverse.
                                moreView.setVisibility(data.getDictId().equals(
                                        "exam_dict") ? View.GONE
                                        : View.VISIBLE);
                                moreLearnType.setVisibility(!data.getDictId()
                                        .equals("exam_dict") ? View.GONE
                                        : View.VISIBLE);
                            }
                        }
                    }
                });
            }
        });

        // Full width and wrap-content height let the web view grow with the rendered content.
        webView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Does nothing until setData has supplied dictInfo. The ad widget follows the fold state here
     * only for dict id "hh", while onHeaderClick updates it for every dict.
     */
    public void setStatus(FoldStatus fold) {
        if (dictInfo != null) {
            if (fold.isFolded()) {
                setVisibilityWithoutAnim(View.GONE);
                dividerView.setVisibility(View.GONE);
                expandView.setImageResource(R.drawable.ic_arrow_down_gray);
            } else {
                setVisibilityWithoutAnim(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
                expandView.setImageResource(R.drawable.ic_arrow_up_gray);
            }

            if ("hh".equals(dictInfo.dictId)) {
                adWidget.updateAdWidgetState(!fold.isFolded());
            }
        }
    }

    public void setFoldStatusListener(FoldStatusListener listener) {
        this.listener = listener;
    }

    public interface FoldStatusListener {
        void onSingleFoldStatusChanged(boolean folded, String dictId);
    }

    /**
     * A null result throws at once; dict is not checked. Clearing moreString and hiding both links
     * keeps a link from the previous result off the card until the new page reports its own text.
     */
    public void setData(DictInfo dict, DictResult data) {
        if (data == null) {
            throw new NullPointerException("DictResult is null");
        }
        data.moreString = null;
        this.data = data;
        dictInfo = dict;
        moreView.setVisibility(View.GONE);
        moreLearnType.setVisibility(View.GONE);
        // Rendering and view setup are deferred to mainHandler, so they run after this call
        // returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setDefinition();
                setupView();
            }
        });
    }

    /**
     * When unfolded, "exam_dict" always shows the learn-type link. Other dicts show the more link
     * only once moreString is set; otherwise both links stay hidden as setData left them.
     */
    private void setupView() {
        FoldStatus fold = data.getFoldStatus();
        titleView.setText(dictInfo.dictName);
        if (fold.isFolded()) {
            webView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
            moreLearnType.setVisibility(View.GONE);
            expandView.setImageResource(R.drawable.ic_arrow_down_gray);
        } else {
            webView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            expandView.setImageResource(R.drawable.ic_arrow_up_gray);
            if (data.getDictId().equals("exam_dict")) {
                moreView.setVisibility(View.GONE);
                moreLearnType.setVisibility(View.VISIBLE);
            } else if (data.moreString != null) {
                moreView.setVisibility(data.getDictId().equals("exam_dict") ? View.GONE
                        : View.VISIBLE);
                moreLearnType.setVisibility(!data.getDictId().equals(
                        "exam_dict") ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * There are three outcomes. A folded card with a query word renders with an empty definition,
     * and the full text is filled in when setVisibilityWithoutAnim expands it. A folded card with
     * an empty query word, or any unfolded card, renders the full definition. A null definition
     * shows the "load_error" page under dictInfo.dictId.
     */
    private void setDefinition() {

        if (data.getDefinition() != null) {
            definitionHashCode = data.getDefinition().toString().hashCode();
            if (data.getFoldStatus().isFolded()) {
                if (!TextUtils.isEmpty(data.getQueryWord())) {
                    webView.setData(data.getDictId(),
                            data.getDictId(), dictInfo.dictName, "", false);
                    return;
                }
            }
            webView.setData(data.getDictId(), data.getDictId(),
                    dictInfo.dictName, data.getDefinition().toString(), false);
        } else {
            webView.setData(dictInfo.dictId, "load_error", "", "", false);
        }
    }

    @Override
    public void onClick(View v) {

        if (v == moreView) {

            // The statistic is keyed by the dict id the page reported, not the card's own id.
            Stats.doMoreDefinitionStatistics(moreDictId, DictApplication
                    .getInstance().getLanguage());
            Intent intent = new Intent(getContext(), DictDetailActivity.class);
            intent.putExtra("word", data.getQueryWord());
            intent.putExtra("dictId", moreDictId);
            intent.putExtra("dictName", dictInfo.dictName);
            intent.putExtra("from", "card");
            // The definition text is passed only when the reported id matches this card's
            // dictionary.
            if (dictInfo.dictId.equals(moreDictId)) {
                intent.putExtra("definition", data.getDefinition().toString());
            }
            getContext().startActivity(intent);
        } else if (v == moreLearnType) {
            Intent intent = new Intent(getContext(),
                    StudyDictSelectActivity.class);
            // The study types the web view currently holds are forwarded to the selection screen.
            String studyTypes = webView.getStudyTypes();
            YLog.d(TAG, "studyTypes = " + studyTypes);
            intent.putExtra("allStudyDictTypes", studyTypes);
            // The screen is started from the current activity held by DictActivityManager, not
            // from this view's context. If there is no current activity, nothing starts.
            Activity activity = DictActivityManager.getInstance()
                    .getCurrentActivity();
            if (activity != null) {
                activity.startActivityForResult(intent, 3);
            }
        }
    }

    public void loadUrlLocalData() {
        PreferenceUtil.getString("study_dict_selected_items",
                new JSONArray().toString());
    }

    /**
     * Reads the saved study-dict selection as a JSON array, defaulting to "[]". Each entry is
     * lowercased and URL-encoded, so ["Red Book"] becomes ["red+book"]. The array is re-serialized
     * and sent as select_dict along with the query word. Any exception, such as malformed saved
     * JSON, leaves the URL null and nothing loads.
     */
    public void loadUrl() {
        String store = PreferenceUtil.getString("study_dict_selected_items",
                new JSONArray().toString());
        YLog.d("DictMultiWebView", "studyTypes = " + store);
        YDUrl redBookResultUrl = null;
        try {
            JSONArray array = new JSONArray(store);
            JSONArray newArray = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                newArray.put(URLEncoder.encode(array.optString(i).toLowerCase(),
                        "UTF-8"));
            }
            store = newArray.toString();
            redBookResultUrl = new YDUrl.Builder()
                    .setUrl(DictSetting.RED_BOOK_RESULT_URL)
                    .addParam("word", data.getQueryWord())
                    .addParam("select_dict", store).build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (redBookResultUrl != null) {
            String urlString = redBookResultUrl.toUrlString(false);
            // Loading is skipped when the built URL equals the last one loaded.
            if (!urlString.equals(mLastUrl)) {
                webView.loadUrl(urlString);
                mLastUrl = urlString;
            }
        }
    }

    /**
     * Expanding a card with no definition, or the literal "{}", starts a network query and shows
     * the "loading" page until gotRenderEvent renders the reply. Expanding a card that has a
     * definition re-renders it in full, replacing the empty placeholder a folded card gets. Hiding
     * does not touch the page content.
     */
    private void setVisibilityWithoutAnim(int visibility) {
        if (visibility == View.VISIBLE
                && (data.getDefinition() == null || "{}".equals(data
                        .getDefinition().toString()))) {
            DictRequest request = new DictRequest(6,
                    data.getQueryWord(), dictInfo.dictId, DictApplication
                            .getInstance().getLanguageId(), System
                            .currentTimeMillis());
            // The request times out after 10 seconds.
            request.timeOut = 10 * 1000;
            QueryService.getInstance().exec(request, this);
            webView.setData(dictInfo.dictId, "loading", "", "", false);
            YLog.d(TAG, "DictResultView  loading : load from web  ======== ");
        } else if (visibility == View.VISIBLE) {
            webView.setData(data.getDictId(), data.getDictId(),
                    dictInfo.dictName, data.getDefinition().toString(), false);
            YLog.d(TAG, "DictResultView  no loading  ======== ");
        }
        // Clearing the animation makes the visibility change take effect at once.
        webView.setAnimation(null);
        webView.setVisibility(visibility);
        dividerView.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            if (data.moreString != null) {
                moreView.setVisibility(data.getDictId().equals("exam_dict") ? View.GONE
                        : View.VISIBLE);
            }
            moreLearnType.setVisibility(!data.getDictId().equals("exam_dict") ? View.GONE
                    : View.VISIBLE);
        } else {
            moreView.setVisibility(View.GONE);
            moreLearnType.setVisibility(View.GONE);
        }
    }

    /**
     * Created during construction with no looper argument, so messages run on the looper of the
     * thread that built the view.
     */
    Handler mainHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
            case LOAD_FINISH_MSG:

                // The links appear only while the web view is visible, so a folded card stays
                // collapsed even when a more string arrives.
                if (data.moreString != null
                        && webView.getVisibility() == View.VISIBLE) {
                    moreViewText.setText(data.moreString);
                    if (webView.getVisibility() == View.VISIBLE) {
                        moreView.setVisibility(data.getDictId().equals("exam_dict") ? View.GONE
                                : View.VISIBLE);
                        moreLearnType
                                .setVisibility(!data.getDictId().equals(
                                        "exam_dict") ? View.GONE : View.VISIBLE);
                    }
                }
                break;
            case GO_PIC_DETAIL:
                if (msg.obj instanceof String) {
                    String urls = (String) msg.obj;
                    // arg1 was parsed from a string in onPicDetail and is passed on one lower, so
                    // a position of "3" opens picture 2.
                    int currentPosition = msg.arg1;
                    currentPosition--;
                    Bridge2JsInterface.openPic(getContext(), currentPosition,
                            urls);
                }
                break;
            default:
                break;
            }
        };
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * A single tap on the title bar counts as a header click. Other gestures keep
     * SimpleOnGestureListener's defaults.
     */
    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        public boolean onSingleTapUp(MotionEvent e) {

            onHeaderClick();

            return true;
        }
    };

    /**
     * Cleared on every size change and recomputed by isWebViewDone.
     */
    public boolean isDone = true;
    /**
     * Field initializers run in declaration order, so gestureListener above is already set when
     * the detector is built.
     */
    private final GestureDetector gestureDetector = new GestureDetector(
            gestureListener);

    @Override
    public void beforeLoading(DictRequest request) {
    }

    /**
     * Takes the definition from the reply's key equal to data.getDictId(). optJSONObject returns
     * null when that key is missing, so setDefinition then shows "load_error". Timing stats are
     * stored whether or not the reply has a result.
     */
    @Override
    public void gotRenderEvent(DictRequest request, DictResponse response) {
        JSONObject obj = (JSONObject) response.result;
        if (obj != null) {
            data.setDefinition(obj.optJSONObject(data.getDictId()));
            InnerTimeStatsQueryWordBean timeStats = getInnerTimeStatsQueryWordBean(request);
            data.setTimeStatsQueryWordBean(timeStats);
            setDefinition();
        } else {
            InnerTimeStatsQueryWordBean timeStats = getInnerTimeStatsQueryWordBean(request);
            data.setTimeStatsQueryWordBean(timeStats);
            webView.setData(dictInfo.dictId, "load_error", "", "", false);
        }
    }

    /**
     * Returns null for a null request. Otherwise it copies the request's base stats into a new
     * bean and stamps fetch-end and render-start with the current time and the card's position.
     */
    private InnerTimeStatsQueryWordBean getInnerTimeStatsQueryWordBean(
            DictRequest request) {
        if (null == request) {
            return null;
        }

        InnerTimeStatsQueryWordBean stats = request.getQueryWordStats();
        InnerTimeStatsQueryWordBean timeStats = new InnerTimeStatsQueryWordBean(
                stats.word, stats.le, stats.timeStamp,
                stats.getOriginNetState(), stats.getOriginStartGetDataTime());

        timeStats.endGetDataTime = System.currentTimeMillis();
        timeStats.startRenderTime = System.currentTimeMillis();
        timeStats.pos = data.pos;
        return timeStats;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * A size change means the page may still be laying out, so the view counts as not done until
     * isWebViewDone confirms it.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        isDone = false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * A folded card counts as done at once; an unfolded one defers to the web view's own state.
     */
    public boolean isWebViewDone() {
        if (!data.getFoldStatus().isFolded()) {
            isDone = webView.isWebViewDone();
            if (isDone) {
                YLog.d("LoadingTime", "done Time = "
                        + System.currentTimeMillis());
            }
        } else {
            isDone = true;
        }
        return isDone;
    }

    /**
     * Methods meant to be called from page script; Android runs these on a WebView background
     * thread, so view updates go through mainHandler.
     */
    class JavaScriptHandler {

        @JavascriptInterface
        public void more(String dictId, String text) {
            data.moreString = text;
            moreDictId = dictId;
            // The footer refresh comes 100 ms after the more text arrives, and 1000 ms after a
            // finish call.
            mainHandler.sendEmptyMessageDelayed(LOAD_FINISH_MSG, 100);
        }

        @JavascriptInterface
        public void finish(String dictId, int status) {
            mainHandler.sendEmptyMessageDelayed(LOAD_FINISH_MSG, 1000);
        }

        @JavascriptInterface
        public void finish(String dictId) {
            mainHandler.sendEmptyMessageDelayed(LOAD_FINISH_MSG, 1000);
        }

        @JavascriptInterface
        public void log(String log) {
            YLog.d("youdao", "log from js: " + log);
        }

        @JavascriptInterface
        public void reload(String dictId, String text) {
            // Both arguments are ignored; it re-issues the same 10-second definition request that
            // expanding an empty card sends.
            DictRequest request = new DictRequest(6,
                    data.getQueryWord(), dictInfo.dictId, DictApplication
                            .getInstance().getLanguageId(), System
                            .currentTimeMillis());
            request.timeOut = 10 * 1000;
            QueryService.getInstance().exec(request, DictResultView.this);
        }

        @JavascriptInterface
        public void onPicDetail(String currentPosition, String url) {
            Message message = new Message();
            message.what = GO_PIC_DETAIL;
            // A non-numeric position throws NumberFormatException here, before any message is
            // sent.
            message.arg1 = Integer.parseInt(currentPosition);
            message.obj = url;
            mainHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void labelPosition(String dictId, String text) {
            YLog.d("labelPosition", "labelPosition ---> text = " + text);
        }
    }
}
