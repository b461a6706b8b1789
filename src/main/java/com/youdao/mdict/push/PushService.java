/*
 * Android service that receives push payloads and settings updates through start intents, and
 * turns incoming or stored push messages into pushes shown to the user. Incoming JSON arrays are
 * parsed into PushMsg objects, counted for arrival statistics, shown or deferred, and private ones
 * are acknowledged. Messages are shown only inside the PushTime hour window unless night push is
 * on. Outside that window they go into PushStore, and an alarm is set so that a later
 * CHECK_PUSH_MSG intent retries them. The static prefs loaded in onCreate hold the per-type
 * switches that updatePrefs writes and isVaildPushType reads.
 */
package com.youdao.mdict.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.youdao.common.log.YLog;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.db.PushStore;
import com.youdao.mdict.push.models.PushMsg;
import com.youdao.mdict.push.msg.PushMessageFactory;
import com.youdao.mdict.push.util.PushAlarm;
import com.youdao.mdict.push.util.PushUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service {
    public static final String ACTION_CHECK_PUSH_MSG = "CHECK_PUSH_MSG";
    public static final String ACTION_UPDATE_PREFS = "UPDATE_PREFS";
    public static final String PUSH_PREFS_FILENAME = "com.youdao.dict.push";
    public static final int DAILY_PUSH_TYPE = 1;
    public static final int ARTICLE_PUSH_TYPE = 2;
    public static final int RECOMMENDATION_PUSH_TYPE = 4;
    public static final int UPDATE_PUSH_TYPE = 8;
    public static final int OTHER_PUSH_TYPE = 128;

    /**
     * Shared by every service instance and null until the first onCreate. isVaildPushType and
     * updatePrefs depend on onCreate having run, which the framework does before onStartCommand.
     */
    static private SharedPreferences prefs;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (prefs == null) {
            prefs = getSharedPreferences(PUSH_PREFS_FILENAME, 0);
        }
    }

    public static void checkPushMsg(Context context) {
        Intent intent = new Intent(context, PushService.class);
        intent.setAction(ACTION_CHECK_PUSH_MSG);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            if (ACTION_UPDATE_PREFS.equals(intent.getAction())) {
                updatePrefs(intent);
            } else if (NeteasePushManager.isPushAction(intent.getAction())) {
                // save netease push message
                String msg = intent.getStringExtra("message");
                if (msg != null) {
                    YLog.d("PushService", msg);
                    try {
                        // A malformed outer array lands in the catch below, while bad elements are
                        // skipped inside parseJsonList. Arrivals are counted whether the messages
                        // are shown now or deferred.
                        List<PushMsg> pmsgs = parseJsonList(msg);
                        sendMesageLog(pmsgs);
                        // isSave is true because these messages are not yet in PushStore, so they
                        // must be stored if the window is closed or they could not be retried.
                        showPushMsg(pmsgs, true);
                        checkPrivateMsg(pmsgs, msg);
                    } catch (JSONException e) {
                        YLog.e("PushService", "can't parse msg:" + msg);
                    }
                }
                // Reached whether the message extra was null, parsed or unparsable, ending the
                // receiver's wakeful start for this intent.
                NeteasePushReceiver.completeWakefulIntent(intent);
            } else if (ACTION_CHECK_PUSH_MSG.equals(intent.getAction())) {
                YLog.d("PushService", "checking msg...");
                List<PushMsg> pmsgs = PushStore.getInstance(this).getPushMsgs();
                // The pending retry alarm is cancelled first, and showPushMsg sets it again if the
                // window is still closed.
                PushAlarm.cancelAlarmMissingPush(this);
                // Passes false because these messages already come from the store; each one that
                // is processed is deleted from it.
                showPushMsg(pmsgs, false);
            }
        }
        // START_NOT_STICKY means a killed service is not recreated until a new start intent
        // arrives.
        return START_NOT_STICKY;
    }

    public void showPushMsg(List<PushMsg> msgs, boolean isSave) {
        if (msgs == null || msgs.size() == 0) {
            return;
        }

        // Outside the window nothing is shown: new messages are saved and an alarm is set for a
        // later retry.
        if (!PushTime.getInstance(this).isValidPushTime()) {
            if (isSave) {
                PushStore.getInstance(this).replacePushMsg(msgs);
            }
            PushAlarm.alarmMissingPush(this);
        } else {
            // The LinkedHashSet drops duplicate ids while keeping push order for addNotifiedIds.
            HashSet<String> ids = new LinkedHashSet<String>();
            for (PushMsg pm : msgs) {
                try {
                    JSONObject json = pm.getMessage();
                    // Messages without a JSON body, or whose id was already notified, are skipped
                    // and stay in the store.
                    if (json == null || PushUtil.isNotified(pm.getMsgId())) {
                        continue;
                    }
                    JSONObject msg = new JSONObject(json.optString("content"));
                    String type = msg.optString("type");
                    // Deleted before the type check, so a message of a switched-off type is
                    // dropped rather than kept for retry, and it is not added to the notified ids.
                    PushStore.getInstance(this).deletePushMsg(pm.getMsgId());
                    if (isVaildPushType(type)) {
                        PushMessageFactory.PushMessage pushMsg = PushMessageFactory.create(msg);
                        pushMsg.doPush(getApplicationContext());
                        ids.add(pushMsg.getId());
                    }
                } catch (Exception e) {
                    // One bad message is logged and skipped without stopping the rest. If creation
                    // or doPush throws, the message has already been removed from the store.
                    YLog.e("PushService", "can't parse msg: " + pm.getMessageString());
                }
            }

            PushUtil.addNotifiedIds(ids.toArray(new String[0]));
        }
    }

    /**
     * Maps a content type to its user switch, and missing switches default to on. Any other type
     * is always allowed. Example: push_daily with the push_daily switch on but traditional_index
     * on gives false.
     */
    private boolean isVaildPushType(String type) {
        boolean isVaild = true;

        if ("push_update".equals(type)) {
            isVaild = prefs.getBoolean("push_recommendation", true);
        } else if ("push_news".equals(type)) {
            isVaild = prefs.getBoolean("push_article", true);
        } else if ("push_daily".equals(type)) {
            isVaild = prefs.getBoolean("push_daily", true);
            if (isVaild) {
                isVaild = !prefs.getBoolean("traditional_index", false);
            }

        }

        return isVaild;
    }

    /**
     * Commits only if some switch actually changed. A missing push_night extra leaves night push
     * as it is. Null extras throw, and that exception is
     * swallowed.
     */
    private synchronized void updatePrefs(Intent intent) {
        boolean isChanged = false;
        SharedPreferences.Editor edit = prefs.edit();
        isChanged |= updateBooleanPrefs(intent, prefs, edit,
                "push_recommendation");
        isChanged |= updateBooleanPrefs(intent, prefs, edit,
                "traditional_index");
        isChanged |= updateBooleanPrefs(intent, prefs, edit,
                "push_article");
        isChanged |= updateBooleanPrefs(intent, prefs, edit,
                "push_daily");

        if (isChanged) {
            edit.commit();
        }

        try {
            boolean isPushNight = intent.getExtras().getBoolean(
                    "push_night", PushTime.getInstance(this).pushNight());
            PushTime.getInstance(this).updatePushNight(this, isPushNight);
        } catch (Exception e) {
        }
    }

    /**
     * Stages and reports a change only when the extra is present. Reading the stored value with
     * default !val makes a missing key count as changed: with val true and nothing stored, the
     * read gives false, which differs, so true is put. Any exception counts as no change.
     */
    private boolean updateBooleanPrefs(Intent intent, SharedPreferences prefs,
            SharedPreferences.Editor edit, String configName) {
        boolean isChanged = false;
        if (intent.hasExtra(configName)) {
            try {
                boolean val = intent.getExtras().getBoolean(configName);
                isChanged = (prefs.getBoolean(configName, !val) != val);
                if (isChanged) {
                    edit.putBoolean(configName, val);
                }
            } catch (Exception e) {
            }
        }

        return isChanged;
    }

    /**
     * Counts an arrival only for contents the factory treats as notifications; unparsable contents
     * are warned about and skipped. Stats.force() runs once after the loop whenever the list is
     * non-empty.
     */
    private void sendMesageLog(List<PushMsg> msgs) {
        if (msgs == null || msgs.size() == 0) {
            return;
        }
        for (PushMsg pushMessage : msgs) {
            if (pushMessage.getMessage() != null) {
                String content = pushMessage.getMessage().optString("content");
                try {
                    PushMessageFactory.PushMessage msg = PushMessageFactory.create(content);
                    if (PushMessageFactory.PushMessage.isNotificationMsg(msg)) {
                        Stats.doPushStatistics(PushService.this, "push_arrived",
                                null, pushMessage.getMsgId(), PushMessageFactory.PushMessage.FROM_NETEASE);
                    }
                } catch (Exception e) {
                    Log.w("PushService", e);
                }
            }
        }
        Stats.force();
    }

    /**
     * Only the first message's type decides. For type 2 the whole raw payload, not a single
     * message, is acknowledged. Failures are logged, not rethrown.
     */
    private void checkPrivateMsg(List<PushMsg> msgs, String msg) {
        try {
            if (msgs == null || msgs.size() == 0) {
                return;
            }
            PushMsg pm = msgs.get(0);
            if (pm.getType() == 2) {
                // acknowledge private messages to the netease push service
                NeteasePushManager.getPushManager(this).ackMessage(this,
                        NeteasePushManager.getDomain(), msg);
            }
        } catch (Exception e) {
            YLog.e("PushService", "check private msg: " + msg);
        }
    }

    /**
     * An invalid outer array throws to the caller. An element that is not an object, or that
     * PushMsg.create rejects with JSONException, is dropped, so the result can be shorter than the
     * array.
     */
    private List<PushMsg> parseJsonList(String jsonStr) throws JSONException {
        JSONArray array = new JSONArray(jsonStr);

        int l = array.length();
        List<PushMsg> result = new ArrayList<PushMsg>(l);
        for (int i = 0; i < l; ++i) {
            try {
                JSONObject json = array.getJSONObject(i);
                PushMsg message = PushMsg.create(json);
                result.add(message);
            } catch (JSONException e) {
            }
        }

        return result;
    }

    /**
     * Process-wide holder of the push hour window and the night-push flag, read once from the push
     * prefs file on the first getInstance. The defaults are 8 to 22 with night push off.
     */
    static public class PushTime {
        static private PushTime mInstance = null;

        private boolean mPushNight = false;
        private int mBeginTime = 8;
        private int mEndTime = 22;

        // key
        private final String KEY_PUSH_NIGHT = "push_night";
        private final String KEY_BEGIN_TIME = "beginTime";
        private final String KEY_END_TIME = "endTime";

        private PushTime(Context context) {
            SharedPreferences prefs = getSharedPreferences(context);
            mPushNight = prefs.getBoolean(KEY_PUSH_NIGHT, mPushNight);
            mBeginTime = prefs.getInt(KEY_BEGIN_TIME, mBeginTime);
            mEndTime = prefs.getInt(KEY_END_TIME, mEndTime);
        }

        static public PushTime getInstance(Context context) {
            if (mInstance == null) {
                synchronized (PushTime.class) {
                    if (mInstance == null) {
                        mInstance = new PushTime(context);
                    }
                }
            }
            return mInstance;
        }

        public int getBeginTime() {
            return mBeginTime;
        }

        public int getEndTime() {
            return mEndTime;
        }

        /**
         * Only a real change writes the pref and tells PushManager; the return value says whether
         * anything changed.
         */
        private boolean updatePushNight(Context context, boolean isPushNight) {
            boolean isChanged = false;
            if (mPushNight != isPushNight) {
                isChanged = true;
                mPushNight = isPushNight;
                getSharedPreferences(context).edit()
                        .putBoolean(KEY_PUSH_NIGHT, isPushNight).commit();
                PushManager.getInstance().enablePushNight(mPushNight);
            }
            return isChanged;
        }

        public boolean pushNight() {
            return mPushNight;
        }

        /**
         * Hours are local 0 to 23 and the window is half-open: with 8 and 22, hour 8 is valid and
         * hour 22 is not. Night push allows every hour.
         */
        public boolean isValidPushTime() {
            if (mPushNight) {
                return true;
            }

            Calendar dateTime = Calendar.getInstance();
            int hour = dateTime.get(Calendar.HOUR_OF_DAY);

            return (hour >= mBeginTime && hour < mEndTime);

        }

        /**
         * Same file as the service's static prefs, so push_night is stored beside the per-type
         * switches.
         */
        private SharedPreferences getSharedPreferences(Context context) {
            return context.getSharedPreferences(PUSH_PREFS_FILENAME, 0);
        }
    }
}
