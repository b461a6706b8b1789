/*
 * Supplies static adapters that let the embedded React Native course module reach host-app
 * services: analytics logging, account and cookie lookups, and screen navigation. Both log
 * adapters forward to Stats.doStatistics; the bridge one first flattens React maps into string
 * maps with toStringHashMap. The account adapter reads every value from the User singleton at call
 * time, so it always reflects the current login state. Most router methods post their work through
 * runOnUiThread, so navigation runs on the main thread whichever thread calls them.
 */
package com.youdao.common.naive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableNativeMap;
import com.youdao.commoninfo.info.base.YDBaseAccountInfo;
import com.youdao.commoninfo.interfaces.LogInterface;
import com.youdao.coursenaive.interfaces.NaiveLogInterface;
import com.youdao.coursenaive.interfaces.NaiveRouter;
import com.youdao.dict.activity.account.LoginActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.fragment.DictNaiveFragment;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.tools.UrlUtils;
import com.youdao.vocabulary.ui.MyVocabActivity;
import com.youdao.vocabulary.ui.VocabularyListActivity;

import java.util.HashMap;
import java.util.Map;

public class NaiveInterface {
    /**
     * Bridge-facing logger. Any exception is caught and printed so a bad log call does not reach
     * the caller. This includes the ClassCastException raised when the map is not a
     * ReadableNativeMap.
     */
    public static final NaiveLogInterface logInterface = new NaiveLogInterface() {
        @Override
        public void logWithActionName(Context context, String actionName, ReadableMap logMap) {
            try {
                HashMap<String, String> logStringMap = toStringHashMap((ReadableNativeMap) logMap);
                // The action name goes under the click key and replaces any click value already in
                // the flattened map.
                logStringMap.put("click", actionName);
                Stats.doStatistics(logStringMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void logMap(Context context, ReadableMap map) {
            try {
                HashMap<String, String> logStringMap = toStringHashMap((ReadableNativeMap) map);
                Stats.doStatistics(logStringMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Each getter delegates to the User singleton on every call, so nothing is cached here and a
     * logout is seen at once.
     */
    public static final YDBaseAccountInfo accountInfo = new YDBaseAccountInfo() {
        @Override
        public boolean isLogin() {
            return User.getInstance().isLogin();
        }

        @Override
        public String getUserImageUrl() {
            return User.getInstance().getUserIcon();
        }

        @Override
        public String getUserId() {
            return User.getInstance().getUserid();
        }

        @Override
        public String getNickName() {
            return User.getInstance().getNickname();
        }

        @Override
        public String getLoginCookie() {
            return User.getInstance().getLoginCookie();
        }

        @Override
        public String getSessionCookie() {
            return User.getInstance().getSessionCookie();
        }

        @Override
        public String getPersistCookie() {
            return User.getInstance().getPersistCookie();
        }

        @Override
        public String getCookieString() {
            return User.getInstance().getCookieString();
        }

        @Override
        public Map<String, String> getCookieHeader() {
            return User.getInstance().getCookieHeader();
        }

        // The login result comes back to the given activity's onActivityResult under the caller's
        // requestCode.
        @Override
        public void loginForResult(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    };

    public static final NaiveRouter naiveRouter = new NaiveRouter() {

        // startHybrid and startWebPage behave the same way: both open the URL through UrlUtils
        // with from_xue_tab as the source.
        @Override
        public void startHybrid(final Activity activity, final String url) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UrlUtils.openUrl(activity, url, "from_xue_tab");
                }
            });
        }

        @Override
        public void startMyVocab(final Activity activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyVocabActivity.goToMyVocabActivity(activity);
                }
            });
        }

        @Override
        public void startWebPage(final Activity activity, final String url) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    UrlUtils.openUrl(activity, url, "from_xue_tab");
                }
            });
        }

        // Starts the login screen with DictNaiveFragment.START_LOGIN_CODE as the request code, so
        // the result must be matched against that constant.
        @Override
        public void startLogin(final Activity activity, int requestedCode) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(activity, LoginActivity.class);
                    activity.startActivityForResult(i, DictNaiveFragment.START_LOGIN_CODE);
                }
            });
        }

        @Override
        public void startAllPaidCourse(Activity activity) {

        }

        @Override
        public void startCourseDetail(Activity activity, String courseId) {

        }

        // A null activity is checked here and the call is silently dropped, while the other routes
        // call runOnUiThread on it directly.
        @Override
        public void startCloudVocab(final Activity activity, final String vocabID) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VocabularyListActivity.startVocabularyListActivityById(activity,
                                vocabID, "from_xue_tab", false);
                    }
                });
            }
        }

        @Override
        public boolean startTalkRoom(Activity activity, String roomId, String from) {
            return false;
        }
    };

    /**
     * Logger for the plain Java side. Unlike the bridge logger, it writes the action name under
     * the action key instead of click. It also changes the caller's map in place, so that map must
     * be modifiable.
     */
    public static LogInterface ydLoginterface = new LogInterface() {
        @Override
        public void logWithActionName(Context context, String actionName, Map<String, String> logStringMap) {
            logStringMap.put("action", actionName);
            Stats.doStatistics(logStringMap);
        }

        @Override
        public void logMap(Context context, Map<String, String> logStringMap) {
            Stats.doStatistics(logStringMap);
        }

        @Override
        public void logOnlyName(Context context, String logName) {

        }

        @Override
        public void logStrings(Context context, String key, String value) {

        }

        @Override
        public void logOnResume(Context context) {

        }

        @Override
        public void logOnPause(Context context) {

        }
    };

    /**
     * Flattens a bridge map into strings according to each value's type. Booleans become true or
     * false, and null stays a null value. Numbers are read as doubles, so 3 becomes "3.0". Map and
     * Array values match no case and are left out of the result.
     */
    public static HashMap<String, String> toStringHashMap(ReadableNativeMap logMap) {
        ReadableMapKeySetIterator keyIterator = logMap.keySetIterator();
        HashMap<String, String> logStringMap = new HashMap<String, String>();
        while (keyIterator.hasNextKey()) {
            String key = keyIterator.nextKey();
            switch (logMap.getType(key)) {
                case String:
                    logStringMap.put(key, logMap.getString(key));
                    break;
                case Boolean:
                    logStringMap.put(key, String.valueOf(logMap.getBoolean(key)));
                    break;
                case Null:
                    logStringMap.put(key, null);
                    break;
                case Number:
                    logStringMap.put(key, String.valueOf(logMap.getDouble(key)));
                    break;
            }
        }
        return logStringMap;
    }
}
