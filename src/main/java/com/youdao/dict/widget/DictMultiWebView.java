/*
 * Shows one dictionary's result inside a web page and links that page to native actions. setData
 * stores the dictionary id, name and JSON definition, and loadHTML loads the bundled index page.
 * Rendering waits until data is set and the page's script is ready. Readiness comes from the
 * jsLoadReady bridge handler, or from a 50 ms fallback after onPageFinished. onJsLoadData then
 * posts a window.renderResult call and asks the bridge manager for "more" and word-translation
 * data. The inner JsApi object serves the page's messages (links, detail pages, audio, stats,
 * reloads, height reports). initDefaultSetting must run first so the manager exists, and
 * onFinishInflate installs the client and the JavaScript interfaces.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.youdao.common.DebugUtils;
import com.youdao.common.DictTypes;
import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activity.DictDetailActivity;
import com.youdao.dict.adapter.DictResultAdapter;
import com.youdao.dict.common.pronoucer.Pronouncer;
import com.youdao.dict.common.utils.LongmanUtils;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.dictresult.utils.DictResultUrlHandler;
import com.youdao.dict.dictresult.utils.DictResultUtils;
import com.youdao.dict.env.Env;
import com.youdao.dict.listeners.OnDictResultLoadListener;
import com.youdao.dict.listeners.OnYDKResponseListener;
import com.youdao.dict.model.DictRequest;
import com.youdao.dict.model.DictResponse;
import com.youdao.dict.queryserver.DictResourceManager;
import com.youdao.dict.queryserver.QueryEventHandler;
import com.youdao.dict.queryserver.QueryService;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.updator.UpdatableAssetsManager;
import com.youdao.jssdk.common.util.JsonUtils;
import com.youdao.jssdk.common.util.YDKMsgUtils;
import com.youdao.jssdk.jsbridge.JsBridgeInterface;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.jsbridge.handler.ResponseCallback;
import com.youdao.mdict.webapp.Bridge2JsInterface;
import com.youdao.mdict.webapp.DictYDKHandlerWithCache;
import com.youdao.mdict.webapp.RenderResultJs;
import com.youdao.mdict.webapp.TransJSWebViewClient;
import com.youdao.mdict.webapp.TransJsInterface;
import com.youdao.mdict.ydk.DictYDKHandler;
import com.youdao.mdict.ydk.DictYDKManager;
import com.youdao.tools.Toaster;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the pronouncer's completion listener so that audio started or stopped through the
 * bridge can report its end back to the page via onCompletion.
 */
public class DictMultiWebView extends WebView implements Pronouncer.PronounceCompleteListener {
    private static final String TAG = "DictMultiWebView";
    /**
     * Key passed to window.renderResult and to the bridge manager calls. It is empty until setData
     * runs, and onJsLoadData renders nothing while it is empty.
     */
    private String dictId;
    /**
     * The id sent in the re-query built by the dictReload handler, kept apart from dictId, which
     * is used for rendering.
     */
    private String realDictId;
    private String dictName;
    /**
     * Definition sent to the page. It holds the decorated JSON, plus local_type for exam_dict, and
     * onJsLoadData may replace it with "{}".
     */
    private String dictDefJsonStr;
    /**
     * Snapshot taken in setData before any "{}" reset. handleDictDetail reads the longman section
     * from it.
     */
    private String originDictJson;

    private OnDictResultLoadListener dictResultLoadListener;
    private RenderResultJs renderResultJs;
    private View parentView;
    private String queryWord;
    /**
     * Sent to the page as the isFull argument of renderResult.
     */
    boolean isDetail = false;

    boolean isNeedToTriggeredParse = false;
    // 词典结果页是否需要加载transJs功能
    boolean isNeedTransJs = true;

    // Js是否已经执行onload函数
    boolean isJsLoadReady;

    /**
     * Set by loadHTML as soon as loading starts, not when the page finishes. Use isWebViewDone for
     * the finished state.
     */
    public boolean isHtmlLoaded = false;

    /**
     * 决定 js 什么时候 渲染结果 数据，保证数据刷新后 js才会被刷新
     */
    private boolean mIsDataPostWaiting = false;

    protected DictYDKHandler mDictYdkHandler;
    protected DictYDKManager mYdkManager;
    protected OnYDKResponseListener ydkResponseListener;
    private DictWebViewClient client;

    /**
     * Gate for dictionaries that are not basic. Unless this is true, neither setData nor
     * jsLoadReady renders them. Setting it does not render on its own.
     */
    private boolean isSimpleRenderFinished = false;

    // 防止重复点击url，处理中的点击会被忽略
    private volatile boolean isUrlHandling = false;


    public void setDictResultLoadFinishListener(OnDictResultLoadListener dictResultLoadFinishListener) {
        dictResultLoadListener = dictResultLoadFinishListener;
    }

    public OnDictResultLoadListener getDictResultLoadFinishListener() {
        return dictResultLoadListener;
    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    public void setQueryWord(String queryWord) {
        this.queryWord = queryWord;
    }

    public void setIsSimpleRenderFinished(boolean isSimpleRenderFinished) {
        this.isSimpleRenderFinished = isSimpleRenderFinished;
    }

    public DictMultiWebView(Context context) {
        super(context);
    }

    public DictMultiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DictMultiWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Enables JavaScript, turns off zoom and form saving, and skips the cache on test builds. It
     * then creates the bridge objects, which onJsLoadData, playAudio and stopAudio need before
     * they do anything.
     */
    public void initDefaultSetting() {
        WebSettings webSettings = getSettings();
        if (webSettings != null) {
            webSettings.setSaveFormData(false);
            webSettings.setSaveFormData(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(false);

            // 测试版不使用缓存
            if (DictSetting.isOnTest()) {
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
        }
        initWeb();
    }

    /**
     * The JsApi target and the handler are both tied to this view. isJsLoadReady is reset here, so
     * calling this again makes rendering wait for a new ready signal.
     */
    private void initWeb() {
        mYdkManager = new DictYDKManager(DictApplication.getInstance()
                .getApplicationContext(), getTarget(), this);
        mDictYdkHandler = getHandlerCallback();
        mYdkManager.setHandlerCallback(mDictYdkHandler);
        isJsLoadReady = false;
    }

    /**
     * The base URL comes from the same asset bundle as the HTML, so relative scripts and styles in
     * index.html resolve against the bundle's location.
     */
    public void loadHTML() {
        String baseURL = UpdatableAssetsManager.getInstance().getBaseURL("webfront", "index.html");
        String html = UpdatableAssetsManager.getInstance().getString("webfront", "index.html");
        loadDataWithBaseURL(baseURL, html, "text/html", "utf-8", "null");
        isHtmlLoaded = true;
    }

    /**
     * Called by the onPageFinished fallback. Unlike setData and jsLoadReady, it skips the
     * basic-dictionary/simple-render gate and renders whenever the script is marked ready.
     */
    public void renderResult() {
        YLog.d(TAG, "onPageFinished : 延迟 renderResult ,dictId = " + dictId + ",isJsLoadReady = " + isJsLoadReady);
        if (this.isJsLoadReady) {
            onJsLoadData(true);
        }
    }

    // 肯能js会首先onpageFinish了在setdata，也有可能setdata上后在onpageFinish
    public void setData(final String realDictId, final String dictId, final String dictName, final String jsonStr, final boolean isDetail) {
        this.dictId = dictId;
        this.realDictId = realDictId;
        this.dictName = dictName;
        this.dictDefJsonStr = decorateJsonString(dictId, jsonStr);
        this.isDetail = isDetail;
        // 对于考研等词典，把本地存储的用户选中的类型写入数据
        try {
            // For exam_dict, the stored selection is copied into the definition as local_type. If
            // the preference holds ["a","b"], the JSON gains "local_type":["a","b"]. With nothing
            // stored, it defaults to []. If parsing fails, the decorated JSON is kept unchanged.
            if (this.dictId.equals("exam_dict")) {
                JSONObject obj = new JSONObject(dictDefJsonStr);
                String key = "study_dict_selected_items";
                String defaultValue = new JSONArray().toString();
                String valueStr = PreferenceUtil.getString(key, defaultValue);
                JSONArray value = new JSONArray(valueStr);
                obj.put("local_type", value);
                dictDefJsonStr = obj.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Taken after the exam injection, so detail pages receive the same JSON the page was
        // given.
        originDictJson = dictDefJsonStr;
        if (dictId.equals("longman")) {
            YLog.d(TAG, "this.isDetail = " + this.isDetail + ", dictId=" + dictId);
        }

        // Marks the data as pending. If the script is not ready yet, jsLoadReady or the
        // onPageFinished fallback renders it later.
        mIsDataPostWaiting = true;
        YLog.d(TAG, "onPageFinished : setData : isJsLoadReady = " + isJsLoadReady + ",dictId = " + dictId);
        // 基础词典或简单渲染已完成时，在这里直接渲染
        if ((DictResourceManager.isBasicDict(dictId) || this.isSimpleRenderFinished) && isJsLoadReady) {
            onJsLoadData(true);
        }
    }

    public void setYDKResponseListener(OnYDKResponseListener ydkResponseListener) {
        this.ydkResponseListener = ydkResponseListener;
    }

    /**
     * Hook for subclasses to supply a different bridge handler. It runs after mYdkManager is
     * assigned, so the manager passed in is not null.
     */
    protected DictYDKHandler getHandlerCallback() {
        return new DictYDKHandlerWithCache(this, mYdkManager);
    }

    protected Object getTarget() {
        return new JsApi(this);
    }

    /**
     * Opens the detail screen with the "longman" section of originDictJson as its definition, and
     * the dictId extra is always "longman". If originDictJson is not valid JSON, the definition
     * extra is left out but the activity still starts. If the key is absent, optString puts an
     * empty string.
     */
    public void handleDictDetail(String word, String from, boolean isLongman) {
        String dictId = this.dictId;

        Intent intent = new Intent(getContext(), DictDetailActivity.class);

        if (isLongman) {
            // Only detail requests flagged as longman are counted. wordDetail always passes true.
            Stats.doActionStatistics("longman_brief", null, null);
        }

        try {
            JSONObject obj = new JSONObject(originDictJson);
            String longmanJson = obj.optString("longman");
            intent.putExtra("definition", longmanJson);
            DebugUtils.debugStrToFile(TAG, "detail.txt", true, "originDictJson :: ", longmanJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        intent.putExtra("word", word);
        intent.putExtra("from", from);
        intent.putExtra("dictId", "longman");
        intent.putExtra("dictName", this.dictName);
        getContext().startActivity(intent);
    }

    /**
     * Builds the call with Gson so each value becomes a JSON literal with quotes and escapes. For
     * example, dictId "ec", definition {"a":1} and isFull false give
     * window.renderResult("ec","{\"a\":1}",false). The definition reaches the script as a string,
     * not an object.
     */
    private void renderResultByJS(){
        final JsonObject jo = new JsonObject();
        jo.addProperty("key", dictId);
        jo.addProperty("value", dictDefJsonStr);
        jo.addProperty("isFull", isDetail);
        final String jsCode = "window.renderResult(" + jo.get("key") + "," + jo.get("value") + "," + jo.get("isFull") + ");";
        YLog.d(TAG, "renderResultByJS(): isFull = " + isDetail);
        // WebView script calls must run on the UI thread, so the call is handed off there.
        Utils.runOnUiThread(new Utils.UIRunnable<DictMultiWebView>(this) {
            @Override
            public void runInternal(DictMultiWebView target, Object... params) {
                try {
                    // evaluateJavascript exists from API 19 (KitKat). Older releases, and any
                    // exception thrown, fall back to loading a javascript: URL.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        evaluateJavascript(jsCode, null);
                    }else{
                        loadUrl("javascript:" + jsCode);
                    }
                }catch (Exception e){
                    loadUrl("javascript:" + jsCode);
                }
            }
        });
    }

    /**
     * 在JsLoadReady后可以通过此方法重新加载数据
     */
    public void onJsLoadData(final boolean isFromData) {
        post(new Runnable() {
            @Override
            public void run() {
                YLog.d(TAG, "onPageFinished : onJsLoadData : " + dictId + ",dictDefJsonStr = " + dictDefJsonStr);
                // Nothing happens until setData has supplied an id and initDefaultSetting has
                // created the manager, or after destroy has nulled the manager.
                if (!TextUtils.isEmpty(dictId) && mYdkManager != null) {
                    mIsDataPostWaiting = false;
                    // An empty result clears earlier content while keeping the height, and is
                    // normalised to "{}" so renderResult still gets valid JSON.
                    if (TextUtils.isEmpty(dictDefJsonStr) || "{}".equals(dictDefJsonStr)) {
                        DictResultUtils.clearResultDataWithOutHeight(DictMultiWebView.this);
                        dictDefJsonStr = "{}";
                    }
                    renderResultByJS();
                    // The "more" reply is a slash-separated string that must split into exactly
                    // three parts. For example, "/collins/More" splits into "", "collins", "More",
                    // giving moreDict "collins" and moreTxt "More". Any other shape, or a missing
                    // reply, passes two nulls to the listener.
                    mYdkManager.onGetMore(dictId, new ResponseCallback() {

                        @Override
                        public void onCallback(JsonObject json) {
                            String moreDict = null;
                            String moreTxt = null;
                            if (json != null && json.has("data")) {
                                String data = json.get("data").getAsString();
                                String[] str = data.split("/");
                                if (str.length == 3) {
                                    moreDict = str[1];
                                    moreTxt = str[2];
                                }
                            }
                            if (ydkResponseListener != null) {
                                ydkResponseListener.onGetMore(moreDict, moreTxt);
                            }
                            YLog.d(this, "onGetMore:" + json);
                        }
                    });

                    // The translation reply is only logged here.
                    mYdkManager
                            .OnGetWordTrans(dictId, dictDefJsonStr,
                                    new ResponseCallback() {
                                        @Override
                                        public void onCallback(
                                                JsonObject jsontTrans) {
                                            YLog.d(this, "onGetWordTrans:"
                                                    + jsontTrans);

                                        }

                                    });
                }
            }
        });
    }


    /**
     * For the translation type, adds isEnZh as 1 or 0 from the app's language flag. For example,
     * {"t":"x"} becomes {"t":"x","isEnZh":1}. For the EC type, the JSON is parsed and written back
     * out in normalised form. If parsing fails in either branch, the input is returned unchanged.
     */
    private String decorateJsonString(String dictId, String jsonStr) {

        if (DictTypes.FANYI.typeName().equals(dictId)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                jsonObject.put("isEnZh",
                        DictApplication.getInstance().isEnglish() ? 1 : 0);
                jsonStr = jsonObject.toString();

            } catch (JSONException e) {
            }
        } else if (DictTypes.EC.typeName().equals(dictId)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                jsonStr = jsonObject.toString();

            } catch (JSONException e) {
            }
        }
        return jsonStr;
    }

    /**
     * Runs only after XML inflation. It installs the page-finish tracking client, then registers
     * the "dict", "dict_render" and "bridge2" script interfaces. isWebViewDone relies on the
     * client set here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        client = new DictWebViewClient(false);
        setWebViewClient(client);
        setFocusable(false);
        if (isNeedTransJs) {
            addTransJs();
        }
        this.renderResultJs = new RenderResultJs();
        addJavascriptInterface(renderResultJs, "dict_render");
        addBridge2JsInterface();
    }

    private void addBridge2JsInterface() {
        Bridge2JsInterface bridge2JsInterface = new Bridge2JsInterface(getContext(), this);
        addJavascriptInterface(bridge2JsInterface, "bridge2");
    }

    /**
     * Releases the bridge objects after the WebView itself. Nulling them turns onJsLoadData,
     * playAudio, stopAudio and onCompletion into no-ops from then on.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (mYdkManager != null) {
            mYdkManager.onDestroy();
        }
        if (mDictYdkHandler != null) {
            mDictYdkHandler.onDestroy();
        }
        mYdkManager = null;
        mDictYdkHandler = null;
    }

    public void addTransJs() {
        TransJsInterface transJsInterface = new TransJsInterface(this);
        transJsInterface.setContext(getContext());
        addJavascriptInterface(transJsInterface, "dict");
    }

    /**
     * 获取考试类型
     */
    public String getStudyTypes() {
        String studyTypes;
        try {
            JSONObject jsonObject = new JSONObject(dictDefJsonStr);
            JSONArray jsonArray = jsonObject.getJSONArray("exam_type");
            studyTypes = jsonArray.toString();
        } catch (JSONException e) {
            studyTypes = new JSONArray().toString();
        }

        return studyTypes;
    }


    /**
     * Records when the page finishes and starts the render fallback if the script has not
     * signalled readiness.
     */
    public class DictWebViewClient extends TransJSWebViewClient {

        public static final int REQUEST_CODE_SELECT_STUDY_DICT = 3;

        private boolean isLoadFinished = false;

        public DictWebViewClient(boolean hasTransJs) {
            super(hasTransJs);
        }

        public boolean isPageFinished() {
            return isLoadFinished;
        }

        /**
         * If jsLoadReady has not arrived, the view is marked ready after 50 ms and renderResult is
         * called. The check is repeated inside the delayed task because the real signal may arrive
         * during the wait, and then rendering must not happen twice.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            isLoadFinished = true;
            if (!isJsLoadReady) {
                // js未回调jsLoadReady时，延迟50ms后主动渲染
                Utils.runOnUiThread(new Utils.UIRunnable<DictMultiWebView>(
                        DictMultiWebView.this) {
                    @Override
                    public void runInternal(DictMultiWebView target,
                                               Object... params) {
                        if (!isJsLoadReady) {
                            isJsLoadReady = true;
                            renderResult();
                        }
                    }
                }, 50);

            }
        }
    }

    /**
     * True only when the script is ready (real or fallback) and the client has seen the page
     * finish.
     */
    public boolean isWebViewDone() {
        YLog.e("wll", "isWebViewDone = " + isJsLoadReady + ", " + System.currentTimeMillis() + ",---- " + this);
        return isJsLoadReady && client.isPageFinished();
    }

    class JsApi {

        /**
         * Kept so that a second tap while the hint is showing does not stack another dialog. The
         * dismiss listener clears it.
         */
        private AlertDialog alertDialog;

        private DictMultiWebView webView;

        public JsApi(DictMultiWebView webView) {
            this.webView = webView;
        }

        @JsBridgeInterface
        public BaseJsHandler redBook() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message message) {
                    YLog.d(TAG, "redbook : --- 执行 ");
                    // Drops the tap while another guarded action is in progress. The flag is
                    // cleared on the UI thread once the dialog has been shown or skipped.
                    if (isUrlHandling) {
                        // 当某个异步代码执行中，在执行此handle后面的代码就不在执行
                        return;
                    }
                    isUrlHandling = true;
                    Utils.runOnUiThread(new Utils.UIRunnable<JsApi>(JsApi.this) {
                        @Override
                        public void runInternal(JsApi target,
                                                   Object... params) {
                            if (alertDialog == null || !alertDialog.isShowing()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setMessage(R.string.red_book_hint_msg);
                                builder.setPositiveButton(R.string.known,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        alertDialog = null;
                                    }
                                });
                                builder.setCancelable(true);
                                alertDialog = builder.create();
                                alertDialog.show();
                            }
                            webView.isUrlHandling = false;
                        }
                    });
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler jsLoadReady() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message message) {
                    // Only the first ready signal counts, whether it comes from here or from the
                    // fallback. Basic dictionaries, or those whose simple render has finished,
                    // render at once; others wait for setData or an explicit render.
                    if (!webView.isJsLoadReady) {
                        webView.isJsLoadReady = true;
                        if (DictResourceManager.isBasicDict(dictId) || isSimpleRenderFinished) {
                            webView.onJsLoadData(mIsDataPostWaiting);
                        }
                    }
                    YLog.d(TAG, "jsLoadReady, message = " + message + " ,dict = " + dictId + ",isJsLoadReady = " + isJsLoadReady);
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler wordDetail() {
            return new BaseJsHandler() {
                @Override
                public void handle(final Message message) {
                    // Guarded by isUrlHandling. The detail screen is opened with from "simple" and
                    // the longman flag set, and the flag is cleared after the activity is started.
                    if (isUrlHandling) {
                        // 当某个异步代码执行中，在执行此handle后面的代码就不在执行
                        return;
                    }
                    isUrlHandling = true;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            DebugUtils.debugStrToFile(TAG, "detail.txt", true, "message :: ", message.data.toString());
                            String word = YDKMsgUtils.optString(message, "word", null);

                            DebugUtils.debugStrToFile(TAG, "detail.txt", true, "word :: ", word);
                            webView.handleDictDetail(word, "simple", true);
                            isUrlHandling = false;
                            YLog.d(TAG, "wordDetail, word = " + word);
                        }
                    });
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler wordLink() {
            return new BaseJsHandler() {
                @Override
                public void handle(final Message message) {
                    if (isUrlHandling) {
                        // 当某个异步代码执行中，在执行此handle后面的代码就不在执行
                        return;
                    }
                    isUrlHandling = true;
                    // The words are read before the UI hop, and the homonym statistic is recorded
                    // at once, in the handler's own thread.
                    final String words = YDKMsgUtils.optString(message, "words", null);

                    if (dictId.equals("jc_homonym")) {
                        Stats.doDictStatistics("jp_homonym", words, null, null);
                    }
                    Utils.runOnUiThread(new Utils.UIRunnable<JsApi>(JsApi.this) {
                        @Override
                        public void runInternal(JsApi target, Object... params) {
                            DictResultUrlHandler.handleWebDict(
                                    getContext(), words, webView.dictId);
                            isUrlHandling = false;
                        }
                    });
                    YLog.d(this, "wordLink, words=" + words);
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler link() {
            return new BaseJsHandler() {
                @Override
                public void handle(
                        final Message message) {
                    // Guarded tap. The URL and the current dictId go to the shared URL handler on
                    // the UI thread, and then the guard is released.
                    if (isUrlHandling) {
                        // 当某个异步代码执行中，在执行此handle后面的代码就不在执行
                        return;
                    }
                    isUrlHandling = true;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            String url = YDKMsgUtils.optString(message, "url", null);
                            DictResultUrlHandler.handleUrl(getContext(), webView, url, dictId);
                            isUrlHandling = false;
                            YLog.d(this, "link, url=" + url);
                        }
                    });
                }
            };
        }

        @JsBridgeInterface
        public BaseJsHandler baike() {
            return new BaseJsHandler() {
                @Override
                public void handle(final Message message) {
                    // Guarded tap. The message's words open the wiki entity, and the guard is
                    // released afterwards.
                    if (isUrlHandling) {
                        // 当某个异步代码执行中，在执行此handle后面的代码就不在执行
                        return;
                    }
                    isUrlHandling = true;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            String words = YDKMsgUtils.optString(message,
                                    "words", null);
                            DictResultUrlHandler.handleWikiEntity(getContext(), words);
                            isUrlHandling = false;
                            YLog.d(this, "baike, words=" + words);
                        }
                    });
                }
            };
        }

        /**
         * Debounces log messages. The one-element array lets the anonymous handler swap the
         * pending task between calls. Each message cancels the last one and reschedules 50 ms
         * later, so in a burst only the final message is logged. For example, three messages 20 ms
         * apart log only the third, 50 ms after it arrives. The stat maps the method value to name
         * and adds type.
         */
        @JsBridgeInterface
        public BaseJsHandler doLog() {
            final Runnable[] logRunnable = new Runnable[1];
            return new BaseJsHandler() {
                @Override
                public void handle(final Message message) {
                    removeCallbacks(logRunnable[0]);
                    logRunnable[0] = new Runnable() {
                        @Override
                        public void run() {
                            String method = YDKMsgUtils.optString(message,
                                    "method", null);
                            String name = YDKMsgUtils.optString(message, "name",
                                    null);
                            String type = YDKMsgUtils.optString(message, "type",
                                    null);
                            Stats.doStatistics(new Stats.Builder().put(method,
                                    name).put("type", type).build());
                        }
                    };
                    postDelayed(logRunnable[0], 50);
                }
            };
        }

        /**
         * Reads book_name and takes no further action.
         */
        @JsBridgeInterface
        public BaseJsHandler book() {
            return new BaseJsHandler() {

                @Override
                public void handle(Message message) {
                    YDKMsgUtils.optString(message, "book_name",
                            null);
                }
            };
        }

        /**
         * Reads press_name and takes no further action.
         */
        @JsBridgeInterface
        public BaseJsHandler pressTC() {
            return new BaseJsHandler() {

                @Override
                public void handle(Message message) {
                    YDKMsgUtils.optString(message, "press_name",
                            null);
                }
            };
        }

        /**
         * Coordinates are read as the JSON text of pos.x and pos.y. A number such as 12.9 parses
         * and is cut to 12 by the int cast. A string value keeps its quotes, so parseFloat throws
         * and the coordinate stays 0.
         */
        @JsBridgeInterface
        public BaseJsHandler pressIcon() {
            return new BaseJsHandler() {

                @Override
                public void handle(Message message) {
                    String name = YDKMsgUtils.optString(message, "name",
                            null);
                    float x = 0;
                    float y = 0;
                    JsonObject jsonObject = YDKMsgUtils.optJsonObject(message, "pos", null);
                    if (jsonObject != null) {
                        String xStr = jsonObject.get("x").toString();
                        String yStr = jsonObject.get("y").toString();
                        try {
                            x = Float.parseFloat(xStr);
                            y = Float.parseFloat(yStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    LongmanUtils.showLongmanTip(DictMultiWebView.this, name, (int) x, (int) y);
                }
            };
        }

        /**
         * Opens the picture viewer on the UI queue at index 0 with the single URL from the
         * message.
         */
        @JsBridgeInterface
        public BaseJsHandler showImg() {
            return new BaseJsHandler() {

                @Override
                public void handle(Message message) {
                    final String url = YDKMsgUtils.optString(message, "url", null);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            Bridge2JsInterface.openPic(getContext(), 0, url);
                        }
                    });
                }
            };
        }

        /**
         * Height reports come from the page after it renders. Basic dictionaries first fire
         * onDictResultLoaded, then every dictionary fires onEveryDictResultLoaded, in that order
         * and on the UI thread.
         */
        @JsBridgeInterface
        public BaseJsHandler webViewHeight() {
            return new BaseJsHandler() {

                @Override
                public void handle(Message message) {
                    Utils.runOnUiThread(new Utils.UIRunnable<DictMultiWebView>(DictMultiWebView.this) {
                        @Override
                        public void runInternal(DictMultiWebView target, Object... params) {
                            //渲染一个所有dict的首个就加载完成回调
                            boolean isNeededRenderFeature = DictResourceManager.isBasicDict(dictId);
                            if (isNeededRenderFeature && dictResultLoadListener != null) {
                                dictResultLoadListener.onDictResultLoaded(dictId);
                            }
                            //所有dict自身加载完成回调
                            if (dictResultLoadListener != null) {
                                dictResultLoadListener.onEveryDictResultLoaded(dictId);
                            }
                        }
                    });
                    YLog.d(this, "webViewHeight");
                }
            };
        }

        /**
         * With no network, a toast is shown and onCompletion is called, so the page is told audio
         * ended without waiting. Otherwise this view becomes the pronouncer's listener before
         * playback starts, and the page receives an OK reply. A missing localId, or a destroyed
         * manager, sends no reply.
         */
        @JsBridgeInterface
        public BaseJsHandler playAudio() {
            return new BaseJsHandler() {

                @Override
                public void handle(final Message message) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            //网络不可用时，直接返回失败
                            if (!NetworkUtils.isNetworkAvailable(Env.context())) {
                                Toaster.show(Env.context(), R.string.load_speech_failed_no_network);
                                DictMultiWebView.this.onCompletion();
                                return;
                            }
                            String audioUrl = YDKMsgUtils.optString(message, "localId", null);
                            if (audioUrl != null && mYdkManager != null) {
                                Pronouncer.getInstance().setPronounceCompleteListener(DictMultiWebView.this);
                                DictResultUrlHandler.handlePronouceSentence(audioUrl, dictId);
                                mYdkManager.response(message, JsonUtils.makeOkJsonObject());
                            }
                        }
                    });
                }
            };
        }

        /**
         * Re-registers this view as listener, so the stop still reaches onCompletion for this
         * page, then stops playback and replies OK.
         */
        @JsBridgeInterface
        public BaseJsHandler stopAudio() {
            return new BaseJsHandler() {

                @Override
                public void handle(Message message) {
                    String audioUrl = YDKMsgUtils.optString(message, "localId", null);
                    if (audioUrl != null && mYdkManager != null) {
                        Pronouncer.getInstance().setPronounceCompleteListener(DictMultiWebView.this);
                        Pronouncer.getInstance().stopPlayAudio();
                        mYdkManager.response(message, JsonUtils.makeOkJsonObject());
                    }
                }
            };
        }

        /**
         * Runs only when the parent is a DictResultView. It re-queries the in-memory query word
         * for realDictId in the current language, and the timestamp is the request time. The
         * result is handed to the parent view, and its adapter is refreshed so the list redraws.
         */
        @JsBridgeInterface
        public BaseJsHandler dictReload() {
            return new BaseJsHandler() {
                @Override
                public void handle(Message message) {
                    // 重新查询当前词典并刷新结果
                    if (parentView != null && parentView instanceof DictResultView) {

                        QueryService.getInstance().exec(
                                new DictRequest(6, DictApplication.getInstance().getQueryWordInMemory()
                                        , realDictId, DictApplication.getInstance().getLanguageId()
                                        , System.currentTimeMillis()),
                                new QueryEventHandler() {
                                    @Override
                                    public void beforeLoading(DictRequest request) {
                                    }

                                    @Override
                                    public void gotRenderEvent(DictRequest request, DictResponse response) {
                                        DictResultView d = (DictResultView) parentView;
                                        d.gotRenderEvent(request, response);

                                        DictResultAdapter adapter = d.getParentAdapter();
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                    }
                }
            };
        }
    }

    /**
     * Called by the pronouncer when audio ends or fails to start. It forwards the end to the page
     * through the manager, if the view has not been destroyed.
     */
    @Override
    public void onCompletion() {
        if (mYdkManager != null) {
            mYdkManager.onAudioPlayEnd();
        }
    }
}
