/*
 * Runs a background poll for push messages. Alarms deliver ACTION_CHECK_TIME to checkTime, which
 * books the next alarm and drains a stored countdown at a rate set by network speed; when the
 * countdown reaches zero, pull fetches a JSON batch and showPushMsg turns its messages into
 * notifications. Registration sends the enabled push types and allowed hours to the server at most
 * once a day, unless a boot or a preference change clears the stored timestamp. State lives in the
 * PUSH_PREFS_FILENAME preferences plus static copies of the intervals and hours, and most paths
 * end in killSelf once their work is done.
 */
package com.youdao.dict.backend;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.YDDict;
import com.youdao.dict.activity.DailyInfoPagerActivity;
import com.youdao.dict.activity.MainActivity;
import com.youdao.bisheng.utils.HttpClientUtils;
import com.youdao.dict.common.utils.L;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.env.Env;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.updator.UpdateCheckReceiver;
import com.youdao.note.statistics.YNoteStats;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PushService extends Service {
    /**
     * Reset to false at the start of updatePrefs and set by updateBooleanPrefs when any flag
     * differs, so updatePrefs knows whether to re-register.
     */
    boolean changed;

    private static final String YNOTE_INSTALL_TYPE = "ynote_install_from_dict";

    public static final int DAILY_PUSH_TYPE = 1;
    public static final int ARTICLE_PUSH_TYPE = 2;
    public static final int RECOMMENDATION_PUSH_TYPE = 4;
    public static final int UPDATE_PUSH_TYPE = 8;
    public static final int OTHER_PUSH_TYPE = 128;

    public static final long MIN_INTERVAL = 1000 * 60 * 5;

    /**
     * Hours of the day forming the window [beginTime, endTime) in which pushes may be checked and
     * shown. onCreate loads them from preferences and a server reply can overwrite them.
     */
    public static int beginTime = 8;
    public static int endTime = 22;
    /**
     * Poll intervals in milliseconds, one hour by default. When a server reply sets them,
     * showPushMsg raises each to at least five minutes.
     */
    private static long interval3g = 3600000;
    private static long interval2g = 3600000;
    private static long intervalWifi = 3600000;

    /**
     * Static so the nested NetworkStatus enum can read flags. It stays null until onCreate runs,
     * so the enum helpers need a created service.
     */
    private static SharedPreferences prefs;
    public static final String PUSH_PREFS_FILENAME = "com.youdao.dict.push";
    public static final String ACTION_CHECK_TIME = "START_POLL";
    public static final String ACTION_PULL = "PULL";
    public static final String ACTION_UPDATE_PREFS = "UPDATE_PREFS";
    public static final String ACTION_IMEI = "IMEI";
    public static final String ACTION_BOOT = "BOOT";

    /**
     * Each starter sends an explicit intent whose action onStart dispatches on.
     */
    public static void actionBoot(Context c) {
        Intent i = new Intent(c, PushService.class);
        i.setAction(ACTION_BOOT);
        c.startService(i);
    }

    public static void actionCheckTime(Context c) {
        Intent i = new Intent(c, PushService.class);
        i.setAction(ACTION_CHECK_TIME);
        c.startService(i);
    }

    public static void actionPull(Context c) {
        Intent i = new Intent(c, PushService.class);
        i.setAction(ACTION_PULL);
        c.startService(i);
    }

    /**
     * The id travels as the "deviceId" extra and is only stored in preferences by the private
     * overload.
     */
    public static void putIMEI(Context c, String deviceId) {
        Intent i = new Intent(c, PushService.class);
        i.setAction(ACTION_IMEI);
        i.putExtra("deviceId", deviceId);
        c.startService(i);
    }

    private ConnectivityManager mConnMan;
    private NotificationManager mNotifMan;
    private HttpClientUtils.HttpApnSetting apnSetting;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Persisted values win, and the current static values serve only as defaults for keys not
        // yet written.
        prefs = getSharedPreferences(PUSH_PREFS_FILENAME, Context.MODE_PRIVATE);
        interval2g = prefs.getLong("interval2g", interval2g);
        interval3g = prefs.getLong("interval3g", interval3g);
        intervalWifi = prefs.getLong("intervalWifi", intervalWifi);
        beginTime = prefs.getInt("beginTime", beginTime);
        endTime = prefs.getInt("endTime", endTime);
        mConnMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        mNotifMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Applied to every HttpClient the tasks create before the request executes.
        apnSetting = new HttpClientUtils.HttpApnSetting(this);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A null intent or null action carries no work, so the service stops straight away.
        if (intent == null) {
            if (!wasStarted()) {
                killSelf();
            }
            return;
        }
        if (intent.getAction() == null) {
            if (!wasStarted()) {
                killSelf();
            }
            return;
        }
        // There is no return here; none of the later action checks match, so onStart ends, and
        // updatePrefs handles stopping or re-registering itself.
        if (intent.getAction().equals(ACTION_UPDATE_PREFS)) {
            updatePrefs(intent);
        }
        L.d(this, "on Start:" + intent.getAction());
        if (intent.getAction().equals(ACTION_CHECK_TIME)) {
            checkTime();
            return;
        }
        if (intent.getAction().equals(ACTION_PULL)) {
            pull();
            return;
        }
        if (intent.getAction().equals(ACTION_BOOT)) {
            // Clearing the timestamp makes register skip its 24-hour guard and always contact the
            // server after boot.
            prefs.edit().remove("last_registered_time").commit();
            register();
        }
        // ACTION_BOOT falls through to this check, which cannot match, so only register runs for
        // it.
        if (intent.getAction().equals(ACTION_IMEI)) {
            putIMEI(intent.getStringExtra("deviceId"));
            return;
        }
    }

    private synchronized void register() {
        L.d(this, "register");
        // 1000 * 3600 * 24 = 86,400,000 ms. A missing timestamp reads as 0, so the first call
        // always proceeds.
        if (System.currentTimeMillis() - prefs.getLong("last_registered_time", 0) < 1000 * 3600 * 24) {
            if (!wasStarted()) {
                killSelf();
            }
            return;
        }
        // RegisterTask stores the timestamp only on a 2xx reply, so a failed attempt is retried on
        // the next call.
        new RegisterTask().execute();
    }

    private String buildRegisterUrl() {
        // "token=" is appended with no separator, so the base URL must end where a query parameter
        // can begin.
        StringBuffer sBuffer = new StringBuffer(DictSetting.PUSH_REGISTER_URL);
        sBuffer.append("token=").append(Env.agent().imei());
        sBuffer.append("&app=10001");
        // Night pushing allowed asks the server for the full 0 to 24 hour range instead of the
        // local window.
        if (prefs.getBoolean("push_night", false)) {
            sBuffer.append("&startPushTime=0&endPushTime=24");
        } else {
            sBuffer.append("&startPushTime=").append(beginTime).append("&endPushTime=").append(endTime);
        }
        sBuffer.append("&version=").append(Env.agent().keyFrom());

        sBuffer.append("&pushType=");
        // push_upversion is always listed. With all flags on the value is
        // "push_upversion|push_daily|push_news|push_update", and each disabled type is left out by
        // isVaildPushType.
        StringBuffer pushType = new StringBuffer("push_upversion");
        if (isVaildPushType("push_daily")) {
            pushType.append("|push_daily");
        }
        if (isVaildPushType("push_news")) {
            pushType.append("|push_news");
        }
        if (isVaildPushType("push_update")) {
            pushType.append("|push_update");
        }
        // The single-argument URLEncoder.encode uses the platform default charset and turns each
        // "|" into %7C.
        sBuffer.append(URLEncoder.encode(pushType.toString()));

        sBuffer.append(Env.agent().getCommonInfo());
        return sBuffer.toString();
    }

    private synchronized void putIMEI(String deviceId) {
        prefs.edit().putString("deviceId", deviceId).commit();
        if (!wasStarted()) {
            killSelf();
        }
    }

    private synchronized void updatePrefs(Intent intent) {
        SharedPreferences.Editor editor = prefs.edit();
        // Only the five listed flags are compared, and each one is written to the editor only when
        // it is new or different.
        changed = false;

        updateBooleanPrefs(intent, prefs, editor, "push_daily");
        updateBooleanPrefs(intent, prefs, editor, "push_article");
        updateBooleanPrefs(intent, prefs, editor, "push_recommendation");
        updateBooleanPrefs(intent, prefs, editor, "push_night");
        updateBooleanPrefs(intent, prefs, editor, "traditional_index");

        // The editor is committed only when something changed, and the cleared timestamp forces
        // register to send the new settings. Otherwise the pending edits are dropped.
        if (changed) {
            L.d(this, "changed");
            editor.remove("last_registered_time");
            editor.commit();
            register();
        } else {
            if (!wasStarted()) {
                killSelf();
            }
        }
    }

    private synchronized void pull() {
        // Outside the allowed hours nothing is fetched and no registration happens.
        if (!isVaildPushTime()) {
            if (!wasStarted()) {
                killSelf();
            }
            return;
        }
        new PullTask().execute();
        // The update check only runs on API 9 and above with the auto-download setting on, and
        // CheckUpdateTask further requires Wi-Fi.
        if (android.os.Build.VERSION.SDK_INT >= 9 && PreferenceSetting.getInstance().isWlanAutoDownloadUpdatePkgEnabled()) {
            new CheckUpdateTask().execute();
        }
    }

    private synchronized void checkTime() {
        NetworkStatus currentNetworkStatus = getNetworkStatus();
        // No alarm is booked on this path, so polling stays stopped until something calls
        // actionCheckTime again.
        if (currentNetworkStatus == NetworkStatus.NONE) {
            L.d(this, "check:no network");
            if (!wasStarted()) {
                killSelf();
            }
            return;
        }
        Intent i = new Intent();
        i.setClass(this, PushService.class);
        i.setAction(ACTION_CHECK_TIME);
        // The same intent and request code 0 yield the same PendingIntent, so each alarm set below
        // replaces any alarm booked earlier.
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        if (!isVaildPushTime()) {
            L.d(this, "check:invaild time");
            Calendar calendar = Calendar.getInstance();
            // Example with begin 8 and end 22: at 23:10 the next check is tomorrow at 08:xx, while
            // at 06:30 it is today at 08:xx because the day is not advanced.
            if (calendar.get(Calendar.HOUR_OF_DAY) >= endTime)
                calendar.add(Calendar.DAY_OF_YEAR, 1);

            calendar.set(Calendar.HOUR_OF_DAY, beginTime);
            calendar.set(Calendar.MINUTE, 0);
            // A random offset of 0 to 3599 seconds spreads the first check of the window over an
            // hour.
            int rand = (int) (3600 * Math.random());
            calendar.add(Calendar.SECOND, rand);
            AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
            L.d(this, " next check time:" + new Date(calendar.getTimeInMillis()));
            if (!wasStarted()) {
                killSelf();
            }
            return;
        }

        long now = System.currentTimeMillis();
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The next alarm always uses the interval for the current network, whether or not this
        // check pulls.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, now + NetworkStatus.getInterval(currentNetworkStatus), pi);
        L.d(this, " next check time:" + new Date(now + NetworkStatus.getInterval(currentNetworkStatus)));
        // Defaults: the network reads as 2G and lastCheckTime as now, so on a first run the
        // elapsed time is 0 and the countdown equals the stored sandglass of 0.
        NetworkStatus lastNetworkStatus = NetworkStatus.fromInt(prefs.getInt("lastNetworkStatus", NetworkStatus._2G.toInt()));
        long lastCheckTime = prefs.getLong("lastCheckTime", now);

        long sandglass = prefs.getLong("sandglass", 0);
        // Elapsed time is scaled to 2G-equivalent milliseconds. For example, with sandglass
        // 3,600,000, a previous network of Wi-Fi with ratio 2 and 1,200,000 ms elapsed, the
        // countdown is 3,600,000 - 2,400,000 = 1,200,000, so there is no pull yet.
        long countdown = (long) (sandglass - (now - lastCheckTime) * NetworkStatus.getRatio(lastNetworkStatus));
        L.d(this, "count down:" + countdown);
        boolean pull = false;
        if (countdown <= 0) {
            pull = true;
            // After a pull the countdown restarts at a full 2G interval, because it is measured in
            // 2G-equivalent time.
            countdown = interval2g;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("lastNetworkStatus", currentNetworkStatus.toInt());
        editor.putLong("lastCheckTime", now);
        editor.putLong("sandglass", countdown);
        editor.commit();
        if (pull) {
            pull();

        } else {
            if (!wasStarted()) {
                killSelf();
            }
        }
    }

    /**
     * Always false, so every caller goes on to killSelf.
     */
    private boolean wasStarted() {

        return false;
    }

    /**
     * Stops the service and then ends the whole process, not just this component.
     */
    private void killSelf() {
        stopSelf();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * The int values are what checkTime stores under "lastNetworkStatus".
     */
    private enum NetworkStatus {
        NONE(0x1),
        _2G(0x2),
        _3G(0x3),
        WIFI(0x4),
        UNKNOWN(0x5);

        private int value;

        private NetworkStatus(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }

        /**
         * UNKNOWN's 0x5 and any unrecognised value map back to NONE.
         */
        public static NetworkStatus fromInt(int i) {
            switch (i) {
                case 0x1:
                    return NONE;
                case 0x2:
                    return _2G;
                case 0x3:
                    return _3G;
                case 0x4:
                    return WIFI;
                default:
                    return NONE;
            }
        }

        // ratio to 2g
        public static float getRatio(NetworkStatus status) {
            // Example: with a 2G interval of 3,600,000 and a Wi-Fi interval of 900,000, the Wi-Fi
            // ratio is 4.0, so time spent on Wi-Fi drains the sandglass four times faster. NONE
            // and UNKNOWN use the 2G interval, so their ratio is 1.
            return (status == _2G) ? 1 : (float) getInterval(_2G) / getInterval(status);
        }

        private static long getInterval(NetworkStatus status) {
            long interval;
            // When all three content flags are off, where each defaults to on, every network polls
            // once a day (86,400,000 ms).
            if (!prefs.getBoolean("push_daily", true)
                    && !prefs.getBoolean("push_article", true)
                    && !prefs.getBoolean("push_recommendation", true)) {
                interval = DateUtils.DAY_IN_MILLIS;
            } else {
                switch (status) {
                    case _2G:
                        interval = interval2g;
                        break;
                    case _3G:
                        interval = interval3g;
                        break;
                    case WIFI:
                        interval = intervalWifi;
                        break;
                    // NONE and UNKNOWN fall back to the 2G interval.
                    default:
                        interval = interval2g;
                }
            }
            return interval;
        }
    }

    private NetworkStatus getNetworkStatus() {
        NetworkInfo info = mConnMan.getActiveNetworkInfo();
        NetworkStatus status = null;
        // A null active network means no connectivity at all.
        if (info == null) {
            status = NetworkStatus.NONE;
        } else {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_MOBILE: {
                    switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            status = NetworkStatus.UNKNOWN;
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            status = NetworkStatus._2G;
                            break;
                        // Every mobile subtype other than unknown, GPRS and EDGE counts as 3G.
                        default:
                            status = NetworkStatus._3G;
                            break;
                    }
                    break;
                }
                case ConnectivityManager.TYPE_WIFI: {
                    status = NetworkStatus.WIFI;
                    break;
                }
                default:
                    status = NetworkStatus.UNKNOWN;
                    break;
            }
        }
        return status;
    }

    /**
     * 判断当前Push消息是否是有道云笔记的推送消息
     */
    private boolean isYNoteInstallPush(String pushurl) {
        // A URL that cannot be parsed or queried makes any exception land in the catch and counts
        // as not an install push.
        boolean isYNotePush = false;
        try {
            if (!TextUtils.isEmpty(pushurl)) {
                Uri uri = Uri.parse(pushurl);

                String ynoteType = uri.getQueryParameter("type");
                if (YNOTE_INSTALL_TYPE.equals(ynoteType)) {
                    isYNotePush = true;
                }
            }
        } catch (Exception e) {

        }
        return isYNotePush;
    }

    /**
     * 本地是否存在YNote
     */
    private boolean isYNoteInstalled() {
        boolean ret = false;
        PackageInfo packageInfo = null;
        try {
            // A NameNotFoundException leaves packageInfo null, which reports not installed.
            packageInfo = getPackageManager().getPackageInfo("com.youdao.note", 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo != null) {
            ret = true;
        }

        return ret;
    }

    public void showPushMsg(JSONObject jo) {
        // A reply carries poll intervals, the window hours, a revision "version" and a "message"
        // array. The settings are saved first, even when the messages are later ignored.
        SharedPreferences.Editor editor = prefs.edit();
        // optLong returns 0 for a missing key, so the value is clamped. A missing "2g" gives
        // 300,000 ms, and "2g": 600000 is kept as is.
        interval2g = jo.optLong("2g") > 5 * 60 * 1000 ? jo.optLong("2g") : 5 * 60 * 1000;
        interval3g = jo.optLong("3g") > 5 * 60 * 1000 ? jo.optLong("3g") : 5 * 60 * 1000;
        intervalWifi = jo.optLong("wifi") > 5 * 60 * 1000 ? jo.optLong("wifi") : 5 * 60 * 1000;
        try {
            // Both hours are stored only if both "begin" and "end" parse.
            beginTime = jo.getInt("begin");
            endTime = jo.getInt("end");
            editor.putInt("beginTime", beginTime).putInt("endTime", endTime);
        } catch (Exception e1) {
        }
        editor.putLong("interval2g", interval2g).putLong("interval3g", interval3g).putLong("intervalWifi", intervalWifi).commit();
        // Outside the window pushRevision is not advanced, so the next pull still reports the old
        // revision.
        if (!isVaildPushTime()) {
            return;
        }

        long version = jo.optLong("version");
        long lastVersion = prefs.getLong("pushRevision", 0);
        // A reply with the same revision as last time has already been shown, so it is skipped
        // whole.
        if (lastVersion != version) {
            prefs.edit().putLong("pushRevision", version).commit();
        } else {
            return;
        }

        JSONArray ja = jo.optJSONArray("message");
        if (ja == null || ja.length() == 0)
            return; // no push

        String urlMark = "yddict://web?url=";
        JSONObject pushJo = null;
        for (int i = 0; i < ja.length(); i++) {
            pushJo = ja.optJSONObject(i);
            if (pushJo == null)
                continue;
            long time = pushJo.optLong("time");
            String type = pushJo.optString("type");
            String alertUrl = pushJo.optString("url");
            String content = pushJo.optString("alert");
            String contextTitle = pushJo.optString("alert_title");
            if (TextUtils.isEmpty(contextTitle)) {
                contextTitle = pushJo.optString("alert-title");
            }

            String abtestParam = pushJo.optString("abtest");
            String infoId = pushJo.optString("infoId");

            // optString returns "" for a missing type, so such messages share the "_time" key. A
            // repeated time for the same type skips the message.
            if (type != null && prefs.getLong(type + "_time", 0) == time)
                continue;
            // The time is recorded before the type filter, so messages of a disabled type are also
            // marked as seen.
            prefs.edit().putLong(type + "_time", time).commit();
            if (!isVaildPushType(type)) {
                continue;
            }

            Intent intent;
            String fromType;
            // Daily messages open the daily pager with a small JSON summary built from "tran" and
            // "imgUrl".
            if ("push_daily".equals(type)) {
                intent = new Intent(this, DailyInfoPagerActivity.class);
                JSONObject json = new JSONObject();
                try {
                    json.put("summary", pushJo.optString("tran"));
                    json.put("image-mobile", pushJo.optString("imgUrl"));
                } catch (Exception e) {
                }
                intent.putExtra("pushDaily", new YDDict.YDDaily(json
                        .toString()));
                fromType = getString(R.string.index_daily);
            } else if ("push_news".equals(type)) {
                if (TextUtils.isEmpty(alertUrl)) {
                    intent = new Intent(this, MainActivity.class);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("dict://article?url=" + URLEncoder.encode(alertUrl)));
                    intent.putExtra("trans_js", true);
                    intent.putExtra("push_type", "push_article");
                }
                fromType = getString(R.string.index_article);
            } else if ("push_update".equals(type)) {

                // Update messages whose URL has the install type open the main screen with install
                // details only if the package is absent. Other update messages open their URL
                // through the yddict web link.
                if (isYNoteInstallPush(alertUrl)) {

                    Uri uri = Uri.parse(alertUrl);//可能是无效的url(数据可能出错)
                    String pushid = "-1";
                    String myVersion = null;
                    try {
                        pushid = uri.getQueryParameter("pushid");
                        myVersion = uri.getQueryParameter("version");
                    } catch (Exception e) {

                    }

                    // When YNote is already installed this message is skipped and the loop goes
                    // on to the later messages in the array.
                    if (!isYNoteInstalled()) {
                        intent = new Intent(this, MainActivity.class);
                        intent.putExtra("push_type", "ynote_install");
                        intent.putExtra("url", alertUrl);
                        intent.putExtra("pushid", pushid);
                        intent.putExtra("version", myVersion);

                        YNoteStats.actionInstallYnoteShow("push", false);
                    } else {
                        //本地有YNote
                        continue;
                    }

                } else {
                    if (TextUtils.isEmpty(alertUrl)) {
                        intent = new Intent(this, MainActivity.class);
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlMark
                                + URLEncoder.encode(alertUrl)));
                        intent.putExtra("push_type", "push_recommendation");
                    }
                }
                fromType = getString(R.string.youdao_dict);
            } else if ("push_upversion".equals(type)) {
                if (TextUtils.isEmpty(alertUrl)) {
                    intent = new Intent(this, MainActivity.class);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlMark
                            + URLEncoder.encode(alertUrl)));
                    intent.putExtra("push_type", "push_update");
                }
                fromType = getString(R.string.push_update);
            } else {
                // Unrecognised types pass isVaildPushType and open the main screen marked
                // push_other.
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("push_type", "push_other");
                fromType = getString(R.string.youdao_dict);
            }

            if (!TextUtils.isEmpty(abtestParam)) {
                intent.putExtra("abtest", abtestParam);
            }
            if (!TextUtils.isEmpty(infoId)) {
                intent.putExtra("infoId", infoId);
            }

            // The cast keeps the low 32 bits of the time. The result is both the notification id
            // and the PendingIntent request code, so a message with the same time replaces the
            // earlier notification.
            int typeId = (int) time;
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            // MainActivity sits below the target in the back stack, so Back from the pushed screen
            // lands on the main screen.
            stackBuilder.addNextIntent(new Intent(this, MainActivity.class));
            stackBuilder.addNextIntent(intent);
            PendingIntent pi = stackBuilder.getPendingIntent(typeId, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentIntent(pi)
                    .setContentTitle(TextUtils.isEmpty(contextTitle) ? fromType : contextTitle)
                    .setContentText(content)
                    .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.logo_push_small)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                            R.drawable.icon));
            // The manager is fetched again if onCreate did not set it.
            if (mNotifMan == null) {
                mNotifMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            mNotifMan.notify(typeId, builder.build());
        }
    }

    /**
     * Example with begin 8 and end 22: 07:59 and 22:00 are outside the window and 21:59 is inside.
     * Night pushing bypasses the window check.
     */
    private boolean isVaildPushTime() {
        boolean isAllow = prefs.getBoolean("push_night", false);
        if (isAllow) {
            return true;
        } else {
            int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (now < beginTime || now >= endTime) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Update and news types follow the recommendation and article flags. Daily also needs
     * traditional_index off, and any other type is allowed.
     */
    private boolean isVaildPushType(String type) {
        boolean valid = true;
        if ("push_update".equals(type)) {
            valid = prefs.getBoolean("push_recommendation", true);
        } else if ("push_news".equals(type)) {
            valid = prefs.getBoolean("push_article", true);
        } else if ("push_daily".equals(type)) {
            valid = prefs.getBoolean("push_daily", true) && !prefs.getBoolean("traditional_index", false);
        }
        return valid;
    }

    /**
     * An absent extra leaves the stored flag alone. A value differs when the key is missing or its
     * stored value is different, and any exception counts as no change.
     */
    private boolean updateBooleanPrefs(Intent intent, SharedPreferences prefs, SharedPreferences.Editor edit, String configName) {
        try {
            if (!intent.hasExtra(configName))
                return false;
            Boolean newOne = intent.getExtras().getBoolean(configName);
            if ((!prefs.contains(configName) || prefs.getBoolean(configName, false) != newOne)) {
                edit.putBoolean(configName, newOne);
                changed = true;
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 版本短
     */
    public String getApplicationVersion() {
        // The result is the part before the first '(', trimmed, so "1.0.0 (x)" becomes "1.0.0".
        String trueAppVersion = "";

        trueAppVersion = getVersionName();

        int bracketIndex = trueAppVersion.indexOf('(');
        if (bracketIndex != -1) {
            trueAppVersion = trueAppVersion.substring(0, bracketIndex);
        }
        return trueAppVersion.trim();
    }

    /**
     * 版本长
     */
    public String getVersionName() {
        // "1.0.0" is returned if the package lookup fails.
        String versionName = "1.0.0";
        try {
            PackageInfo pinfo = getApplicationContext().getPackageManager().getPackageInfo(
                    getApplicationContext().getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    class PullTask extends UserTask<Void, Void, JSONObject> {
        @Override
        public JSONObject doInBackground(Void... params) {
            // The last seen revision goes into the URL, and showPushMsg advances it once a newer
            // revision is shown.
            long lastVersion = prefs.getLong("pushRevision", 0);
            HttpGet request = new HttpGet(DictSetting.PUSH_URL + lastVersion
                    + Env.agent().getCommonInfo() + "&app=10001");
            JSONObject jo = null;
            try {
                HttpClient client = new DefaultHttpClient();
                apnSetting.setApn(client);
                HttpResponse res = client.execute(request);
                String strResult = EntityUtils.toString(res.getEntity());
                // Any network or parse failure returns null.
                jo = new JSONObject(strResult);
            } catch (Exception e) {
            }
            return jo;
        }

        public void onPostExecute(JSONObject result) {
            if (result != null) {
                showPushMsg(result);
            }
            // register runs even after a failed fetch, and its own paths end the service.
            register();
        }
    }

    class CheckUpdateTask extends UserTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            try {
                // The broadcast to UpdateCheckReceiver is sent only on Wi-Fi, and exceptions are
                // swallowed.
                if (getNetworkStatus() == NetworkStatus.WIFI) {
                    Intent intent = new Intent(Env.context(), UpdateCheckReceiver.class);
                    intent.setAction("com.youdao.dict.checkupdate");
                    sendBroadcast(intent);
                }
            } catch (Exception e) {
            }
            return null;
        }
    }

    class RegisterTask extends UserTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            HttpGet request = new HttpGet(buildRegisterUrl());
            L.d(this, request.getURI().toString());
            try {
                HttpClient client = new DefaultHttpClient();
                apnSetting.setApn(client);
                HttpResponse res = client.execute(request);
                // Integer division keeps the status class, so 200 and 204 both give 2, while 302
                // gives 3 and is not recorded.
                if (res.getStatusLine().getStatusCode() / 100 == 2) {
                    prefs.edit().putLong("last_registered_time", System.currentTimeMillis())
                            .commit();
                }
            } catch (Exception e) {
            }
            return null;
        }

        public void onPostExecute(Void v) {
            // The service stops once the attempt ends, whether or not it succeeded.
            if (!wasStarted()) {
                killSelf();
            }
        }
    }

}
