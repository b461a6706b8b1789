/*
 * Renders book pages for a reader screen and connects them to native features. Scripts reach the
 * page through injectJavaScriptDirectly, or through injectJavaScript, which queues text until
 * setIsLoaded(true) marks the bridge ready. The view client routes custom-scheme links to
 * pronunciation or in-app pages and sends outside http pages to a separate activity. When a .ydf
 * resource loads, the view client decrypts the local file with a key built from the stored key and
 * the logged-in user's id, then runs the result as script. The chrome client hosts full-screen
 * video in a supplied container and handles titles, progress and location prompts. init must run
 * before a page loads, because it installs both clients and stores the container and reader view
 * their callbacks use.
 */
package com.youdao.bisheng.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.youdao.bisheng.activity.OnlineDetailActivity;
import com.youdao.bisheng.activity.WebViewActivity;
import com.youdao.bisheng.constant.BishengConst;
import com.youdao.bisheng.service.StatisticAgent;
import com.youdao.bisheng.utils.AESTool;
import com.youdao.bisheng.utils.FileUtils;
import com.youdao.bisheng.utils.Java2JsInterface;
import com.youdao.bisheng.utils.MashupUtils;
import com.youdao.bisheng.view.dialog.DialogBuilder;
import com.youdao.bisheng.view.listener.OnMultiTouchListener;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.pronoucer.Pronouncer;

import java.io.File;
import java.net.URL;

@SuppressLint("SetJavaScriptEnabled")
public class ReaderWebView extends WebView {

    /**
     * Link prefixes checked in shouldOverrideUrlLoading; for the word and sentence prefixes the
     * rest of the URL is the text to speak, e.g. "speech:apple" pronounces "apple".
     */
    private static final String INNER_PAGE_PREFIX = "yddict://";
    private static final String WORD_PRONOUNCE_URL_PREFIX = "speech:";
    private static final String SENTENCE_PRONOUNCE_URL_PREFIX = "audio:";
    /**
     * Pages starting with this prefix are not loaded: onPageStarted removes it with replaceFirst
     * and passes the remaining name to the host activity's video player.
     */
    private static final String VIDEO_URL_PREFIX = "http://video.bisheng.";
    /**
     * Static, so .ydf handling in onLoadResource is serialised across every ReaderWebView
     * instance, not just this one.
     */
    private static Object bookLock = new Object();

    /**
     * Scripts requested before the bridge is loaded, one per line; onPageStarted empties it and
     * hands the text back to injectJavaScript.
     */
    private final StringBuffer defferedJavascript;
    /**
     * Read and written only under loadSync; setIsLoaded also wakes a thread waiting in
     * onPageStarted.
     */
    private boolean jsLoaded = false;
    private Object loadSync = new Object();
    /**
     * Set when a started URL contains "fanyiTool=true" and cleared by a non-http URL; while set,
     * http pages load in place and onPageFinished runs an extra script.
     */
    private boolean lastUrlIsFanyi = false;
    private Context context;
    private String bookId;

    private OnMultiTouchListener listener;
    /**
     * Bridge object created with this view in each constructor and handed out by
     * getJava2JsInterface.
     */
    private Java2JsInterface Java2JsInterface;
    public MyWebChromeClient webChromeClient;
    public View customView;
    private ReaderWebView self;
    /**
     * Base64 text from init; when null or empty, a protected .ydf resource is refused with a
     * dialog instead of being decrypted.
     */
    private String key;
    private FrameLayout customContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Set to 1 when onShowCustomView adds a video view; public so other code can read it.
     */
    public int touchOnVideo = 0;
    /**
     * The login prompt from onLoadResource, kept so a later .ydf load can dismiss one still on
     * screen before showing another.
     */
    private Dialog dialog;
    private ReaderView readerView;

    /**
     * Both constructors only create the script queue and bridge; init must still be called to
     * install clients, settings and touch handling.
     */
    public ReaderWebView(Context context) {
        super(context);
        this.context = context;
        defferedJavascript = new StringBuffer();
        Java2JsInterface = new Java2JsInterface(this);
    }

    public ReaderWebView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        defferedJavascript = new StringBuffer();
        Java2JsInterface = new Java2JsInterface(this);
    }

    /**
     * Stores the values the inner clients read later; self lets the chrome client make this view
     * visible again, and an existing chrome client is reused so repeated init calls keep the same
     * one.
     */
    public void init(String key, String bookId, ReaderView readerView, FrameLayout customContainer) {
        this.key = key;
        this.bookId = bookId;
        this.readerView = readerView;
        this.customContainer = customContainer;
        self = this;
        if (webChromeClient == null) {
            webChromeClient = new MyWebChromeClient();
        }
        // The listener consumes long presses by returning true, and the view is also marked not
        // long-clickable, so holding a finger on the page triggers no default long-press handling.
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        this.setLongClickable(false);
        // No-cache mode, the app cache switched off and clearCache(true) below together make each
        // load fetch content instead of reusing stored responses.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        this.getSettings().setAppCacheEnabled(false);

        this.setWebChromeClient(webChromeClient);
        this.setWebViewClient(new MyWebViewClient());
        this.getSettings().setDatabaseEnabled(true);// db

        // Web database files go under the app's private files directory, e.g.
        // <filesDir>/webStorage.
        String databasePath = this.getContext().getFilesDir()
                + "/webStorage";
        this.getSettings().setDatabasePath(databasePath);

        this.getSettings().setDomStorageEnabled(true);

        this.clearCache(true);
        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 设置默认的滚动条风格

        WebSettings s = this.getSettings();
        s.setSupportZoom(true);
        s.setDomStorageEnabled(true);
        s.setSavePassword(true);
        s.setSaveFormData(true);

        // make sure js is allowed
        s.setJavaScriptEnabled(true);
        s.setGeolocationEnabled(true);

        // Touches go to a multi-touch listener that reports to the reader view passed to init.
        listener = new OnMultiTouchListener();
        listener.setOnMultiTouchInterface(readerView);
        setOnTouchListener(listener);
    }

    /**
     * Runs script at once, whatever jsLoaded says. The work is posted to the UI thread: API 19 and
     * later use evaluateJavascript and ignore the result, while older versions load a
     * "javascript:" URL. Any exception is swallowed.
     */
    @SuppressLint("NewApi")
    public synchronized void injectJavaScriptDirectly(String js) {
        try {
            final String finalStr = js;
            final Runnable action = new Runnable() {
                public void run() {
                    if (Build.VERSION.SDK_INT >= 19) {
                        evaluateJavascript(finalStr, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                            }
                        });
                    } else {
                        loadUrl("javascript:" + finalStr);
                    }
                }
            };
            // getHandler is null while the view is not attached to a window, so the activity's UI
            // thread is used instead; a context that is not an Activity makes the cast throw into
            // the empty catch.
            final Handler handler = this.getHandler();
            if (handler != null)
                handler.post(action);
            else {
                Activity activity = (Activity) this.getContext();
                if (activity != null) {
                    activity.runOnUiThread(action);
                }
            }
        } catch (final Exception e) {
        }
    }

    /**
     * Same posting path as injectJavaScriptDirectly, but only once the bridge is marked loaded;
     * before that the script is queued. For example, "a()" and "b()" queued in turn become
     * "a()\nb()\n" and later run as one script.
     */
    @SuppressLint("NewApi")
    public synchronized void injectJavaScript(String js) {
        try {
            if (this.getIsLoaded()) {
                final String finalStr = js;
                final Runnable action = new Runnable() {
                    public void run() {
                        if (Build.VERSION.SDK_INT >= 19) {
                            evaluateJavascript(finalStr, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {

                                }
                            });
                        } else {
                            loadUrl("javascript:" + finalStr);
                        }
                    }
                };
                final Handler handler = this.getHandler();
                if (handler != null)
                    handler.post(action);
                else {
                    Activity activity = (Activity) this.getContext();
                    if (activity != null) {
                        activity.runOnUiThread(action);
                    }
                }
            } else {
                // The newline keeps separate snippets from running into each other when the queue
                // is sent as a single script.
                defferedJavascript.append(js);
                defferedJavascript.append("\n");
            }
        } catch (final Exception e) {
        }
    }

    /**
     * notify wakes at most one thread blocked in onPageStarted's wait, so it can flush queued
     * scripts without waiting out the full second.
     */
    public void setIsLoaded(boolean jsLoaded) {
        synchronized (loadSync) {
            this.jsLoaded = jsLoaded;
            loadSync.notify();
        }
    }

    public boolean getIsLoaded() {
        synchronized (loadSync) {
            return jsLoaded;
        }
    }

    public Java2JsInterface getJava2JsInterface() {
        return Java2JsInterface;
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean shouldOverride = true;

            if (!url.startsWith("http:")) {
                if (url.startsWith(WORD_PRONOUNCE_URL_PREFIX)) {
                    String word = url.substring(WORD_PRONOUNCE_URL_PREFIX.length());
                    Pronouncer.getInstance().asyncPronounceWord(word);
                }else if(url.startsWith(SENTENCE_PRONOUNCE_URL_PREFIX)) {
                    String sentence = url.substring(SENTENCE_PRONOUNCE_URL_PREFIX.length());
                    Pronouncer.getInstance().asyncPronounceSentence(sentence);
                } else if (url.startsWith(INNER_PAGE_PREFIX)) {
                    MashupUtils.viewUrl(getContext(), url);
                } else {
                    shouldOverride = super.shouldOverrideUrlLoading(view, url);
                }
            } else {
                shouldOverride = super.shouldOverrideUrlLoading(view, url);
            }
            return shouldOverride;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            synchronized (bookLock) {
                if (url.endsWith(".ydf")) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    try {
                        // false clears only the in-memory cache, leaving disk files.
                        view.clearCache(false);
                        URL murl = new URL(url);
                        File ydfFile = new File(murl.getFile());
                        if (ydfFile.exists()) {
                            User user = User.getInstance();
                            if (!user.isLogin()) {
                                dialog = DialogBuilder.buildConfirmOrCancelDialog(getContext(), "打开失败",
                                        "为了保障您的权益,收费书需要登录后才能阅读",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent();
                                                intent.setClass(getContext(), LoginActivity.class);
                                                intent.putExtra("com.youdao.bisheng.from_page", "readview");
                                                getContext().startActivity(intent);
                                                dialog.dismiss();
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ((Activity) getContext()).finish();
                                                dialog.dismiss();
                                            }
                                        });
                                // The confirm button opens the login screen tagged with "readview"
                                // as its source page; cancel finishes the hosting activity.
                                dialog.show();
                            } else {
                                if (key == null || key.length() < 1) {
                                    DialogBuilder.buildConfirmDialog(getContext(), "打开失败", "本书的购买证书没有下载成功,暂时不能阅读,请删除本书重新免费下载",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    ((Activity) getContext()).finish();
                                                }
                                            }
                                    ).show();
                                    // Returning inside the synchronized block still releases
                                    // bookLock; the file is never read in this case.
                                    return;
                                }


                                byte[] ydfBytes = FileUtils.readByte(ydfFile);
                                try {
                                    // The stored key is Base64 text, decoded to bytes and then
                                    // converted to the int form the AESTool derivation steps take.
                                    int[] keyInt = AESTool.toIntArray(Base64.decode(key, Base64.DEFAULT));

                                    // repeat the user id until it is at least 16 characters long
                                    String userId = user.getUserid();
                                    // Doubling repeats the id until it has at least 16 characters,
                                    // e.g. a 2-character id becomes 16 characters after three
                                    // doublings, and a 5-character id becomes 20 after two.
                                    while (userId.length() < 16) {
                                        userId = userId + userId;
                                    }

                                    byte[] userIdBytes = userId.getBytes();
                                    // The decryption key depends on both the user's id and the
                                    // stored key, so a book's key only yields a readable result
                                    // for the account it was issued to.
                                    int[] userRound = AESTool.init1(userIdBytes, userIdBytes.length);
                                    int[] roundKey = AESTool.init2(userRound, keyInt, keyInt.length);
                                    String realKeyStr = AESTool.toString(roundKey);
                                    byte[] realKey = AESTool.toByte(realKeyStr);

                                    byte[] decodeBytes = AESTool.decrypt(realKey, ydfBytes);
                                    // The decrypted bytes are turned into text with the platform
                                    // default charset and run as script, with the same API 19
                                    // split as injectJavaScriptDirectly.
                                    String decodeYdf = new String(decodeBytes);
                                    if (Build.VERSION.SDK_INT >= 19) {
                                        view.evaluateJavascript(decodeYdf, new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String value) {

                                            }
                                        });
                                    } else {
                                        view.loadUrl("javascript:" + decodeYdf);
                                    }
                                } catch (Exception e) {
                                    StatisticAgent.addAction("decodeError", url, null);
                                    dealException();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    super.onLoadResource(view, url);
                }
            }
        }

        /**
         * Builds a one-button error dialog. When bookId is known, the button opens that book's
         * online detail page, records another "decodeError" with the id, and finishes the
         * activity; with no bookId it only finishes.
         */
        private void dealException() {
            DialogBuilder.buildConfirmDialog(getContext(), "打开失败", "本书的证书与当前帐号不匹配,请切换帐号或者使用本号删除书后重新下载",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (bookId != null) {
                                Intent intent = new Intent(context, OnlineDetailActivity.class);
                                intent.putExtra("com.youdao.bisheng.book_id", bookId);
                                context.startActivity(intent);
                                StatisticAgent.addAction("decodeError", bookId, null);
                                ((Activity) getContext()).finish();
                            } else {
                                ((Activity) getContext()).finish();
                            }
                        }
                    }
            ).show();
        }

        /**
         * Waits up to 1000 ms for setIsLoaded if the bridge is not ready, then flushes queued
         * scripts. The buffer is copied and cleared before injectJavaScript runs, so if the bridge
         * is still not loaded the text is queued again instead of duplicated.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            //wait for the bridge to load
            synchronized (loadSync) {
                if (!getIsLoaded()) {
                    try {
                        loadSync.wait(1000);
                    } catch (final InterruptedException e) {
                        YLog.d("viz", "timed out waiting for js bridge to load");
                    }
                }
            }
            YLog.d("viz", "defferedJavascript=" + defferedJavascript);
            if (defferedJavascript.length() > 0) {
                String pending = defferedJavascript.toString();
                defferedJavascript.setLength(0);
                injectJavaScript(pending);
            }
            // A URL containing "fanyiTool=true" turns the flag on and a non-http URL turns it off;
            // an http URL without the marker leaves it as it was, so pages reached from a marked
            // page keep loading in place.
            if (url.indexOf("fanyiTool=true") != -1) {
                lastUrlIsFanyi = true;
            } else if (!url.startsWith("http")) {
                lastUrlIsFanyi = false;
            }
            // With the flag off, an http page opens in WebViewActivity with its URL and paybookId
            // "-1", and loading here is stopped.
            if (url.startsWith("http") && !lastUrlIsFanyi) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("paybookId", "-1");
                getContext().startActivity(intent);
                view.stopLoading();
            } else {
                YLog.d(this, "onPageStarted ..." + url);
                if (url.startsWith(VIDEO_URL_PREFIX)) {
                    String videoName = url.replaceFirst(VIDEO_URL_PREFIX, "");
                    YLog.d(this, "video name is " + videoName);
                    // The name is passed on only if the context implements PlayVideoInterface; the
                    // page load is stopped either way.
                    if (getContext() instanceof ReaderView.PlayVideoInterface) {
                        ((ReaderView.PlayVideoInterface) getContext()).playVideo(videoName);
                    }
                    view.stopLoading();
                } else {
                    super.onPageStarted(view, url, favicon);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs the script held in BishengConst.JS_FUNCTION_SETINTO_TOOLS after each page that
            // finishes while the flag is set.
            if (lastUrlIsFanyi) {
                view.loadUrl(BishengConst.JS_FUNCTION_SETINTO_TOOLS);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Shows the WebView's error description in a short toast; the page itself is left as
            // the WebView shows it.
            Toast.makeText(context, "加载失败" + description, Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     * Besides WebView callbacks, it acts as a MediaPlayer completion and error listener; those end
     * the video by calling the stored callback, which onShowCustomView must have set first.
     */
    private class MyWebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        private View videoProgressView;
        private Bitmap defaultVideoPoster;

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            YLog.d(this, ">>> js alert " + url + "\n" + message + "\n" + result);
            return super.onJsAlert(view, url, message, result);
        }

        /**
         * The video view is added to the container but stays GONE while the container is made
         * visible; touchOnVideo is raised to 1.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            YLog.d(this, "on show custom view");
            view.setVisibility(View.GONE);
            touchOnVideo = 1;
            customViewCallback = callback;
            customContainer.addView(view);
            customView = view;
            customContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.stop();
            customViewCallback.onCustomViewHidden();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            customViewCallback.onCustomViewHidden();
            return true;
        }

        /**
         * Does nothing unless a custom view is present, so repeated calls are harmless. It removes
         * the view, hides the container, tells the WebView the view is gone and shows this web
         * view again.
         */
        @Override
        public void onHideCustomView() {
            if (customView != null) {
                customView.setVisibility(View.GONE);
                customContainer.removeView(customView);
                customView = null;
                customContainer.setVisibility(View.GONE);
                customViewCallback.onCustomViewHidden();
                self.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Decoded from resources once on first request and cached for later calls.
         */
        @Override
        public Bitmap getDefaultVideoPoster() {
            if (defaultVideoPoster == null) {
                defaultVideoPoster = BitmapFactory.decodeResource(readerView.getResources(), R.drawable.bisheng_ic_launcher);
            }
            return defaultVideoPoster;
        }

        @Override
        public View getVideoLoadingProgressView() {

            // Inflated once and reused for every later request.
            if (videoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                videoProgressView = inflater.inflate(R.layout.view_video_loading, null);
            }
            return videoProgressView;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            ((Activity) context).setTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            ((Activity) context).getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
        }

        /**
         * Allow passes true and deny passes false for the origin. In both cases retain is false,
         * so the choice is not remembered and the prompt can come back.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            DialogBuilder.buildConfirmOrCancelDialog(getContext(), "位置信息",
                    origin + " 请求获取您的位置信息",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Lets outside code close full-screen video; init must have run so webChromeClient is set.
     */
    public void hideCustomView() {
        webChromeClient.onHideCustomView();
    }
}
