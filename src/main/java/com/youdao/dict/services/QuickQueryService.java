/*
 * Android service that shows a floating word-lookup popup (QuickQueryView) near a screen position
 * and fills it asynchronously. Callers use the static show, showWithArrow and close helpers, which
 * pack the word, coordinates and flags into an Intent. onStartCommand positions the view and posts
 * the word to a background HandlerThread. That thread tries the local dictionary, falls back to a
 * web query, and posts results or loading and empty states to mainHandler, which applies them to
 * the view. Static weak references and a dismiss listener let removeWebViewHighLight undo the
 * caller's highlight.
 */
package com.youdao.dict.services;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activity.DictActivityManager;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.env.Env;
import com.youdao.dict.model.DictInfo;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.queryserver.DictResourceManager;
import com.youdao.dict.queryserver.QueryServerManager;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.BaseWordView;
import com.youdao.dict.widget.QuickQueryView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * The service for showing QuickQueryView
 */
public class QuickQueryService extends Service implements BaseWordView.ActionListener{

    private static final String TAG = "QuickQueryService";

    /**
     * Passed to the web query. It is kept 500 ms below DELAY_MILLIS_FOR_EMPTY_MSG, the deadline
     * after which the popup shows the empty state.
     */
    public static final int DELAY_MILLIS_FOR_WEB_QUERY = 2000;
    public static final int DELAY_MILLIS_FOR_EMPTY_MSG = 2500;
    /**
     * Intent extra keys shared by the static senders and onStartCommand; a key changed on one side
     * breaks the other.
     */
    private static final String Y_POSIT = "y";
    private static final String CLOSE = "close";
    private static final String SHOW_CANCEL = "show_cancel";
    private static final String BELOW_WORD = "belowWord";
    private static final String WORD = "word";
    private static final String X_POSIT = "x";
    private static final String QUERY_FROM_KEY = "query_key";

    /**
     * Last highlight targets given to showWithArrow. They are weak so the service does not keep
     * the caller's WebView or View alive.
     */
    private static WeakReference<WebView> weakReferenceForCurWebView;
    private static WeakReference<View> weakReferenceForCurView;

    /**
     * Looper of the HandlerThread created in onCreate; quitting it in onDestroy stops that thread.
     */
    private volatile Looper mServiceLooper;
    /**
     * Runs lookups on the background thread; msg.obj is the word.
     */
    private Handler handler;
    /**
     * Created in onCreate without a looper argument, so it uses the creating thread's looper. It
     * receives the loading, empty and pending codes, or what 0 with a YDLocalDictEntity.
     */
    private Handler mainHandler;

    /**
     * Inflated on the first start command and reused for every later request.
     */
    private QuickQueryView view;
    /**
     * Web dictionary descriptors, fetched on a local miss while either is null and then reused;
     * both go to the web query.
     */
    private DictInfo ecDictInfo;
    private DictInfo ceDictInfo;
    /**
     * Static, so a listener set before the service starts is kept. removeWebViewHighLight invokes
     * it at most once and then clears it.
     */
    private static OnDismissListener mDismissListener;

    /**
     * Source of a query, stored per request in mFromType and reported through toString in every
     * statistics event this service sends.
     */
    public enum QuickQueryType {
        OCR_GETSCREENWORD("ocr_getscreenword"),
        OCR_QUICK("ocr_quick"),
        QUERY("query"),
        PARAGRAGH("paragragh"),
        COPY_REQ_POPUP("copy_req_popup"),
        CLICK_REQ_POPUP("click_req_popup"),
        UNKNOWN_REQ_POPUP("unknown_req_popup"),
        UNKOWN("unkown");

        private final String type;

        private QuickQueryType(String _type) {
            this.type = _type;
        }

        /**
         * Returns the lowercase tag rather than the constant name; for example, QUERY yields
         * "query".
         */
        @Override
        public String toString() {
            return this.type;
        }
    }

    /**
     * Source of the current popup, replaced on each start command that is not a close request.
     */
    private QuickQueryType mFromType;

    /**
     * The view's action callbacks only record statistics tagged with the current source.
     */
    @Override
    public void onAddToWordBook(String word, String wordbook) {
        Stats.doEventStatistics("quick_query", "quick_query_add_wordbook",
                mFromType.toString(), null, null, word);
    }

    @Override
    public void onRemoveFromWordBook(String word) {
        Stats.doEventStatistics("quick_query", "quick_query_remove_wordbook",
                mFromType.toString(), null, null, word);
    }

    @Override
    public void onJumpToDict() {
        Stats.doEventStatistics("quick_query", "quick_query_jump_dict",
                mFromType.toString(), null);
    }

    @Override
    public void onPhoneticClick() {
        Stats.doEventStatistics("quick_query", "quick_query_phonetic_click",
                mFromType.toString(), null);
    }

    /**
     * for showWithArrow with OnDismissListener
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * mainHandler message codes; what 0 carries a found entity instead.
     */
    private static final int EMPTY_RESULT_PENDING_MSG = 100;
    private static final int LOADING_STATE_MSG = 101;
    private static final int EMPTY_RESULT_MSG = 102;

    @Override
    public void onCreate() {
        super.onCreate();

        // Lookups run on this dedicated thread, keeping database and network calls off the thread
        // that owns mainHandler.
        HandlerThread thread = new HandlerThread("QuickQuery");
        thread.start();

        mServiceLooper = thread.getLooper();

        handler = new Handler(mServiceLooper) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    String word = (String) msg.obj;
                    // Local dictionary first; a non-null entry is posted straight to mainHandler.
                    YDLocalDictEntity entity = QueryServerManager.getLocalQueryServer().queryWord(word);

                    if (entity == null) {
                        if (ecDictInfo == null || ceDictInfo == null) {
                            ecDictInfo = DictResourceManager.getInstance().getDictInfoByWebID("ec");
                            ceDictInfo = DictResourceManager.getInstance().getDictInfoByWebID("ce");
                        }

                        // Shows loading at once and arms a delayed pending message. Whichever
                        // comes first, the web result or that deadline, decides what the popup
                        // shows.
                        Message msgForLoadingState = mainHandler.obtainMessage(LOADING_STATE_MSG, null);
                        mainHandler.sendMessage(msgForLoadingState);

                        Message msgForPending = mainHandler.obtainMessage(EMPTY_RESULT_PENDING_MSG, null);
                        mainHandler.sendMessageDelayed(msgForPending, DELAY_MILLIS_FOR_EMPTY_MSG);

                        // Blocks this background thread; DELAY_MILLIS_FOR_WEB_QUERY (2000) is
                        // passed in, below the 2500 ms deadline.
                        JSONObject jsonObject = QueryServerManager.getWebQueryServer().queryWord(
                                word, new DictInfo[]{ecDictInfo, ceDictInfo}, "", DELAY_MILLIS_FOR_WEB_QUERY);
                        // A still-queued pending message means the deadline has not passed, and
                        // removing it claims the result. If it has already fired, the empty state
                        // stays and this web result is dropped; for example, a reply after 2600 ms
                        // is never shown.
                        if (mainHandler.hasMessages(msgForPending.what)) {
                            mainHandler.removeMessages(msgForPending.what);
                            if (jsonObject == null) {
                                mainHandler.obtainMessage(EMPTY_RESULT_MSG, word).sendToTarget();
                                return;
                            }

                            // Prefers the text for the ec dictionary id and falls back to ce when
                            // ec is empty.
                            String textResult = jsonObject.optString(ecDictInfo.dictId);
                            if (TextUtils.isEmpty(textResult)) {
                                textResult = jsonObject.optString(ceDictInfo.dictId);
                            }
                            if (TextUtils.isEmpty(textResult)) {
                                mainHandler.obtainMessage(EMPTY_RESULT_MSG, word).sendToTarget();
                                return;
                            }

                            entity = YDLocalDictEntity.parseFromJSON(textResult, word);
                            // A parsed entity with no translations counts as no result.
                            if (entity == null || entity.translations == null || entity.translations.size() == 0) {
                                mainHandler.obtainMessage(EMPTY_RESULT_MSG, word).sendToTarget();
                                return;
                            }

                            mainHandler.obtainMessage(0, entity).sendToTarget();
                        }
                    } else {
                        mainHandler.obtainMessage(0, entity).sendToTarget();
                    }

                } catch (Exception e) {
                    // Failures are only logged. If the pending message was already armed, it still
                    // fires and shows the empty state.
                    e.printStackTrace();
                }
            }
        };

        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                YLog.d(TAG, msg.what + "");
                try {
                    switch (msg.what) {
                        // Turns the spinner on and clears the previous content.
                        case LOADING_STATE_MSG:
                            view.setLoading(true);
                            view.setContent(null);
                            break;
                        // Both codes end loading and clear content; only EMPTY_RESULT_MSG carries
                        // the word in msg.obj.
                        case EMPTY_RESULT_PENDING_MSG:
                        case EMPTY_RESULT_MSG:
                            view.setLoading(false);
                            view.setWord(msg.obj + "");
                            view.setContent(null);
                            break;
                        // Code 0 shows the entity and records a search event with the network type
                        // and source.
                        default:
                            view.setLoading(false);
                            YDLocalDictEntity entity = (YDLocalDictEntity) msg.obj;
                            if (entity != null) {
                                view.setContent(entity);
                                Stats.doEventStatistics("quick_query", "quick_query_search",
                                        Env.agent().network(), null, mFromType.toString(), entity.word);
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        YLog.d("change", "方向改变");
        changeXY();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Closes the popup if it is showing; no position is recomputed, so the next request supplies
     * fresh coordinates.
     */
    public void changeXY() {
        if (view != null && view.isShown()) {
            view.close();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The view is created once and kept for the service's lifetime.
        if (view == null) {
            view = (QuickQueryView) LayoutInflater.from(this).inflate(R.layout.view_quick_query, null);

            view.setActionListener(this);
        }

        try {
            // A close request only closes a visible popup and never starts a lookup.
            if (intent.getBooleanExtra(CLOSE, false)) {
                if (view != null && view.isShown()) {
                    view.close();
                }
            } else {
                boolean showCancel = intent.getBooleanExtra(SHOW_CANCEL, false);
                view.showCancelAndHideArrow(showCancel);
                int x = intent.getIntExtra(X_POSIT, 0);
                int y = intent.getIntExtra(Y_POSIT, 0);

                // Without the extra, the popup is placed below the word.
                boolean belowWord = intent.getBooleanExtra(BELOW_WORD, true);

                mFromType = (QuickQueryType) intent.getSerializableExtra(QUERY_FROM_KEY);

                String word = intent.getStringExtra(WORD);
                // The interval extra is optional; -1 keeps the view's current setting.
                int interval = intent.getIntExtra("interval", -1);
                if (interval != -1) {
                    view.setInterval(interval);
                }
                view.setTouchPostion(x, y, belowWord);
                word = Util.deleteRedundantSpace(word);
                // The lookup is queued, so onStartCommand returns before any result exists.
                handler.obtainMessage(0, word).sendToTarget();
            }
        } catch (Exception e) {
            // Any exception, for example from a null intent, is only logged.
            e.printStackTrace();
        }

        // The service is not restarted after being killed, so a lost request is dropped.
        return START_NOT_STICKY;
    }

    /**
     * Started-only service; binding returns no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Stops the lookup thread and drops any stored dismiss listener.
        mServiceLooper.quit();
        mDismissListener = null;
    }

    /**
     * Sends a start intent with CLOSE set; if the service is not running, it is created just to
     * handle the close.
     */
    public static void close(Context context) {
        Intent intent = new Intent(context, QuickQueryService.class);
        intent.putExtra(CLOSE, true);
        context.startService(intent);
    }

    /**
     * Packs all parameters into the extras that onStartCommand reads back.
     */
    private static void show(Context context, String word, int screenX, int screenY,
                             boolean showCloseButton, boolean belowWord, QuickQueryType quickQueryType) {
        Intent intent = new Intent(context, QuickQueryService.class);
        intent.putExtra(SHOW_CANCEL, showCloseButton);
        intent.putExtra(BELOW_WORD, belowWord);
        intent.putExtra(WORD, word);
        intent.putExtra(X_POSIT, screenX);
        intent.putExtra(Y_POSIT, screenY);
        intent.putExtra(QUERY_FROM_KEY, quickQueryType);
        context.startService(intent);
    }

    /**
     * The one permission dialog allowed at a time. It is reset to null on dismiss so a later
     * request can build a new one.
     */
    private static AlertDialog alertDialog;

    /**
     * Undoes caller-side effects of the last popup. It hides the WebView selection through its
     * JavaScript bridge, makes the saved View's background transparent, and fires the dismiss
     * listener once. Both references can be set together because each overload sets only its own.
     */
    public static void removeWebViewHighLight() {
        if (weakReferenceForCurWebView != null) {
            if (weakReferenceForCurWebView.get() != null) {
                weakReferenceForCurWebView.get().loadUrl("javascript:window.catchWord.hideResult()");
            }
        }
        if (weakReferenceForCurView != null) {
            if (weakReferenceForCurView.get() != null) {
                weakReferenceForCurView.get().setBackgroundDrawable(
                        new ColorDrawable(Color.parseColor("#00000000")));
            }
        }
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
            mDismissListener = null;
        }
    }

    /**
     * When the isMiui8 check holds and the current activity lacks float-window permission, shows a
     * dialog leading to the permission screen instead of the popup. Otherwise it shows the popup
     * with no cancel button. Dismissing the dialog also clears the highlight.
     */
    public static void showWithArrow(final WebView webView, final Context context, final String word,
                                       int screenX, int screenY, boolean belowWord, QuickQueryType quickQueryType) {

        final Activity currentActivity = DictActivityManager.getInstance().getCurrentActivity();
        YLog.d("wll", "-- 允许弹出悬浮窗么？ : " + Utils.isMiuiFloatWindowOpAllowed(currentActivity));
        weakReferenceForCurWebView = new WeakReference<>(webView);
        if (DictApplication.getInstance().isMiui8() && currentActivity != null && !Utils.isMiuiFloatWindowOpAllowed(currentActivity)  ) {
            Utils.runOnUiThread(new Utils.UIRunnable<AlertDialog>(alertDialog) {

                @Override
                public void runInternal(AlertDialog alertDialog, Object... helper) {
                    // Skipped while a dialog is showing, so repeated taps create only one.
                    if (QuickQueryService.alertDialog == null || !QuickQueryService.alertDialog.isShowing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DictActivityManager.getInstance().getCurrentActivity());
                        builder.setMessage(R.string.mini8_privilege_msg);
                        builder.setPositiveButton(R.string.mini8_go, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Utils.openMiuiPermissionActivity(currentActivity);
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton(R.string.mini8_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Clearing the static field lets the next denied request build a
                                // fresh dialog.
                                QuickQueryService.removeWebViewHighLight();
                                QuickQueryService.alertDialog = null;
                            }
                        });

                        builder.setCancelable(true);
                        QuickQueryService.alertDialog = builder.create();
                        QuickQueryService.alertDialog.show();
                    }
                }
            });
        } else {
            show(context, word ,screenX, screenY, false, belowWord, quickQueryType);
        }
    }


    /**
     * Same flow as the WebView overload, but it records a plain View whose background is later
     * reset, and the positive button looks up the current activity at click time.
     */
    public static void showWithArrow(final View view, final Context context, final String word,
                                       int screenX, int screenY, boolean belowWord, QuickQueryType quickQueryType) {

        Activity currentActivity = DictActivityManager.getInstance().getCurrentActivity();
        weakReferenceForCurView = new WeakReference<>(view);
        YLog.d("wll", "-- 允许弹出悬浮窗么？ : " + Utils.isMiuiFloatWindowOpAllowed(currentActivity));
        if (DictApplication.getInstance().isMiui8() && currentActivity != null && !Utils.isMiuiFloatWindowOpAllowed(currentActivity)) {
            Utils.runOnUiThread(new Utils.UIRunnable<AlertDialog>(alertDialog) {

                @Override
                public void runInternal(AlertDialog alertDialog, Object... helper) {
                    if (QuickQueryService.alertDialog == null || !QuickQueryService.alertDialog.isShowing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DictActivityManager.getInstance().getCurrentActivity());
                        builder.setMessage(R.string.mini8_privilege_msg);
                        builder.setPositiveButton(R.string.mini8_go, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Activity currentActivity = DictActivityManager.getInstance().getCurrentActivity();
                                Utils.openMiuiPermissionActivity(currentActivity);
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton(R.string.mini8_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                QuickQueryService.removeWebViewHighLight();
                                QuickQueryService.alertDialog = null;
                            }
                        });

                        builder.setCancelable(true);
                        QuickQueryService.alertDialog = builder.create();
                        QuickQueryService.alertDialog.show();
                    }
                }
            });
        } else {
            show(context, word ,screenX, screenY, false, belowWord, quickQueryType);
        }
    }

    private static class AlertObj{
        Context context;
        CharSequence alertString;
        QuickQueryType quickQueryType;
        AlertObj(Context c, CharSequence s, QuickQueryType cl){
            context = c;
            alertString = s;
            quickQueryType = cl;
        }
    };

    /**
     * Shows the popup with the cancel button, placed below the word.
     */
    public static void show(Context context, String word, int screenX, int screenY,
                            QuickQueryType quickQueryType) {
        show(context, word, screenX, screenY, true, true, quickQueryType);
    }

    /**
     * Stores the listener, then uses the View overload with a null view, so no background is reset
     * later.
     */
    public static void showWithArrow(OnDismissListener listener, Context context,
                                       String word, int screenX, int screenY,
                                       boolean belowWord, QuickQueryType quickQueryType) {
        mDismissListener = listener;
        showWithArrow((View)null, context, word, screenX, screenY, belowWord, quickQueryType);
    }
}
