/*
 * Runs two alarm-driven reminders, one for the count of words due for review and one for a single
 * vocabulary word. Static helpers send intents tagged with an action back to this service, and
 * onStartCommand uses the action to set or cancel AlarmManager alarms, or to start a background
 * task. That task reads the review count or picks a random vocabulary word and hands it to
 * ReviewEventNotifier. The review alarm restarts this same service with START_SERVICE, so each run
 * schedules the next, while the vocab alarm goes to VocabNotifierReceiver instead. Most paths end
 * in killSelf, which stops the service and kills the whole process. onCreate sets alarmManager and
 * notifier, and the schedule and check methods rely on them.
 */
package com.youdao.dict.review;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.youdao.common.log.YLog;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.db.ReviewPlanDataBaseOperator;
import com.youdao.mdict.push.PushService.PushTime;
import com.youdao.vocabulary.datacenter.VocabNotifierHelper;
import com.youdao.vocabulary.datacenter.VocabNotifierReceiver;
import com.youdao.vocabulary.datacenter.VocabularyDataManager;
import com.youdao.vocabulary.model.ViewWords;
import com.youdao.vocabulary.model.VocabNotifierData;
import com.youdao.vocabulary.model.VocabularyData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class DictReviewTaskNotifyService extends Service {

    /**
     * Action set on the broadcast intent that the vocab alarm fires at VocabNotifierReceiver.
     */
    public static final String ACTION_VOCAB_RECEIVER = "com.youdao.dict.vocab.notifier";
    private static final String START_CHECK_VOCAB_NOTES_SERVICE = "START_CHECK_VOCAB_NOTES_SERVICE";
    /**
     * Request code for the vocab broadcast PendingIntent, so it is kept apart from other
     * PendingIntents of this app.
     */
    private static final int VOCAB_REQUEST_CODE = 1070641;
    /**
     * Action strings that onStartCommand compares against; the static helpers and the
     * PendingIntents built here are the only senders.
     */
    static String STOP_SERVICE = "STOP_SERVICE";;
    static String START_SERVICE = "START_SERVICE";
    static String STOP_VOCAB_SERVICE = "STOP_VOCAB_SERVICE";
    static String START_VOCAB_SERVICE = "START_VOCAB_SERVICE";
    /**
     * Cached so that cancel() is given the same PendingIntent that set() used, which is how
     * AlarmManager matches the alarm to remove.
     */
    private PendingIntent alarmIntent;
    private PendingIntent alarmVocabIntent;
    ReviewEventNotifier notifier;
    AlarmManager alarmManager = null;

    /**
     * Runs checkNotes in doInBackground and then ends the process, so a START_SERVICE run stays
     * alive only until the count is read and the notification is posted.
     */
    private class CheckNotesTask extends UserTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... params) {
            checkNotes();
            killSelf();
            return null;
        }
    }

    public static void startService(Context context) {
        Intent i = new Intent(context, DictReviewTaskNotifyService.class);
        i.setAction(START_SERVICE);
        context.startService(i);
    }

    /**
     * Also cancels the review notification directly from the caller's context, so it goes away
     * even before the service handles STOP_SERVICE.
     */
    public static void stopService(Context context) {
        Intent i = new Intent(context, DictReviewTaskNotifyService.class);
        i.setAction(STOP_SERVICE);
        context.startService(i);
        dismissNotify(context);

    }

    public static void startVocabService(Context context) {
        Intent i = new Intent(context, DictReviewTaskNotifyService.class);
        i.setAction(START_VOCAB_SERVICE);
        context.startService(i);
    }

    /**
     * Stops the vocab alarm, and also removes the visible vocab notification only when
     * needDismissNotify is true.
     */
    public static void stopVocabService(Context context, boolean needDismissNotify) {
        stopVocabService(context);
        if (needDismissNotify) {
            dismissVocabNotify(context);
        }
    }

    public static void stopVocabService(Context context) {
        Intent i = new Intent(context, DictReviewTaskNotifyService.class);
        i.setAction(STOP_VOCAB_SERVICE);
        context.startService(i);
    }

    /**
     * Asks the service to pick a word and post the vocab notification; unlike the other actions,
     * this one does not schedule anything.
     */
    public static void startCheckVocabNotesService(Context context) {
        Intent i = new Intent(context, DictReviewTaskNotifyService.class);
        i.setAction(START_CHECK_VOCAB_NOTES_SERVICE);
        context.startService(i);
    }

    public static void dismissVocabNotify(Context context) {
        NotificationManager m = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        m.cancel(ReviewEventNotifier.VOCAB_NOTE_ID);
    }

    /**
     * Cancels any pending vocab alarm first so that at most one is ever set. The helper supplies
     * an absolute wall-clock time, and a value of zero or less leaves no alarm, which turns the
     * reminder off.
     */
    private void scheduleVocab() {
        unScheduleVocab();
        PendingIntent pi = getAlarmVocabIntent();
        long pushTime = VocabNotifierHelper.getInstance().getPushTime(this);
        YLog.d(this, "pushTime :" + pushTime);
        if (pushTime > 0) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, pushTime, pi);
        }
    }

    /**
     * With flags 0, a later call that matches the same intent and request code gets the existing
     * PendingIntent back, so set and cancel line up even across service instances.
     */
    private PendingIntent getAlarmVocabIntent() {
        if (alarmVocabIntent == null) {
            Intent i = new Intent(this, VocabNotifierReceiver.class);
            i.setAction(DictReviewTaskNotifyService.ACTION_VOCAB_RECEIVER);
            alarmVocabIntent = PendingIntent.getBroadcast(this, VOCAB_REQUEST_CODE, i, 0);
        }
        return alarmVocabIntent;
    }

    /**
     * alarmManager is null only before onCreate has run; in that case there is nothing to cancel.
     */
    private void unScheduleVocab() {
        if (alarmManager != null) {
            alarmManager.cancel(getAlarmVocabIntent());
        }
    }

    public static void dismissNotify(Context context) {
        NotificationManager m = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        m.cancel(ReviewEventNotifier.NOTE_ID);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notifier = new ReviewEventNotifier(getApplicationContext());
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        YLog.d(this, "onCreate");
    }

    /**
     * An intent that is missing or has no action kills the process. START_SERVICE reschedules
     * first and leaves the kill to CheckNotesTask, and the check-vocab path also lets its task
     * kill the process. An action that matches none of the cases leaves the service running.
     * START_NOT_STICKY stops the system from recreating the service after it has been killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            killSelf();
        } else if (START_SERVICE.equals(intent.getAction())) {
            schedule();
            new CheckNotesTask().execute();
        } else if (STOP_SERVICE.equals(intent.getAction())) {
            unSchedule();
            killSelf();
        } else if (START_VOCAB_SERVICE.equals(intent.getAction())) {
            scheduleVocab();
            killSelf();
        } else if (STOP_VOCAB_SERVICE.equals(intent.getAction())) {
            unScheduleVocab();
            killSelf();
        } else if (START_CHECK_VOCAB_NOTES_SERVICE.equals(intent.getAction())) {
            new CheckVocabNotesTask().execute();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Outside the allowed push window, the alarm moves to 15 minutes past the window's start hour,
     * on the next day if the current hour is already at or after the end hour. For example, with
     * begin 8 and end 22 at 23:10 it fires the next day at 08:15, and at 06:30 it fires the same
     * day at 08:15. Seconds are not reset, so the current seconds carry over. Inside the window it
     * simply fires five minutes from now.
     */
    private void schedule() {
        unSchedule();
        PendingIntent pi = getAlarmIntent();
        PushTime pushTime = PushTime.getInstance(this);
        if (!pushTime.isValidPushTime()) {
            Calendar c = Calendar.getInstance();
            if (c.get(Calendar.HOUR_OF_DAY) >= pushTime.getEndTime()) {
                c.add(Calendar.DAY_OF_YEAR, 1);
            }
            c.set(Calendar.HOUR_OF_DAY, pushTime.getBeginTime());
            c.set(Calendar.MINUTE, 0);
            c.add(Calendar.SECOND, 15 * 60);
            alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, getNextRunTime(), pi);
        }
    }

    /**
     * Returns the current time plus five minutes in epoch millis; the formatted value is used only
     * for the log line.
     */
    private long getNextRunTime() {
        int runEveryMiniutues = 5;
        Calendar cal = new GregorianCalendar();
        cal.add(Calendar.MINUTE, runEveryMiniutues);
        DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z");
        YLog.d(this, "Schedule, next run at " + dateFormat.format(cal.getTime()));
        return cal.getTimeInMillis();
    }

    private void unSchedule() {
        if (alarmManager != null) {
            alarmManager.cancel(getAlarmIntent());
        }
    }

    /**
     * Targets this service with START_SERVICE, so when the alarm fires, schedule() runs again and
     * the check repeats.
     */
    private PendingIntent getAlarmIntent() {
        if (alarmIntent == null) {
            Intent i = new Intent(this, DictReviewTaskNotifyService.class);
            i.setAction(START_SERVICE);
            alarmIntent = PendingIntent.getService(this, 0, i, 0);
        }
        return alarmIntent;
    }

    /**
     * The database is closed right after the count is read. Outside the push window nothing is
     * posted, and inside it a count of zero cancels any old notification rather than showing one.
     */
    private void checkNotes() {
        ReviewPlanDataBaseOperator db = ReviewPlanDataBaseOperator.getInstance();
        int count = db.getNeedToReviewCount();
        db.closeDataBase();

        if (PushTime.getInstance(this).isValidPushTime()) {
            notifier.showReviewNotify(count);
        }

    }

    /**
     * killProcess ends every component running in this process, not only this service, and it runs
     * right after stopSelf.
     */
    private void killSelf() {
        stopSelf();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Same pattern as CheckNotesTask: the word is picked and posted in the background, then the
     * process is ended.
     */
    private class CheckVocabNotesTask extends UserTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... params) {
            checkVocabNotes();
            killSelf();
            return null;
        }
    }

    /**
     * Looks up the current user's saved vocab list name and loads that list. The notification is
     * posted only if the list is non-empty, the chosen word is non-blank and the current time
     * falls inside the push window; any failed check leaves things as they are without posting.
     */
    private void checkVocabNotes() {
        String uid = User.getInstance().getUserid();
        VocabNotifierData data = VocabNotifierHelper.getInstance().getHistoryDataByUserId(this, uid);
        if (data != null && !TextUtils.isEmpty(data.getDictName())) {
            ViewWords v = VocabularyDataManager.getInstance(this).getVocabData(data.getDictName());
            List<VocabularyData> collection = v.getData();
            if (collection != null && collection.size() != 0) {
                // Math.random() is in [0,1), so the index always falls in [0, size); with 5 words,
                // a random value of 0.87 gives 4.35, which truncates to index 4.
                int random = (int) (Math.random() * collection.size());
                if (!TextUtils.isEmpty(collection.get(random).word)) {
                    if (PushTime.getInstance(this).isValidPushTime()) {
                        YLog.d(this, "name " + data.getDictName() + " word: " + collection.get(random).word);
                        // Normally set in onCreate; the null check keeps this path from failing if
                        // that has not happened.
                        if (notifier == null) {
                            notifier = new ReviewEventNotifier(getApplicationContext());
                        }
                        notifier.showVocabNotify(data.getDictName(), collection.get(random).word);
                    }
                }
            }
        }
    }
}
