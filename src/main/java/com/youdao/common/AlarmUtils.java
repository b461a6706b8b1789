/*
 * Schedules and cancels a one-shot wake-up alarm that starts an activity at a time given as text.
 * Both methods build the PendingIntent with the same request code and flags, so cancelAlarm
 * matches what setAlarm scheduled for an equal intent.
 */
package com.youdao.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.youdao.dict.widget.DictToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmUtils {

    /**
     * This code is shared by both methods, so setting an alarm for an equal intent replaces the
     * earlier one instead of adding another.
     */
    public static final int ALARM_REQUEST_CODE = 100010001;

    public static void setAlarm(Context context, String alarmTime, Intent alarmIntent) {

        // The cancel runs before parsing, so an unparsable or past time still clears any pending
        // alarm for this intent.
        cancelAlarm(context, alarmIntent);

        Date alarmDate;
        try {
            // Expects a 24-hour "yyyy-MM-dd HH:mm:ss" text read in the default locale and time
            // zone.
            alarmDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(alarmTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        // A past time is skipped without a message; a time equal to now is still scheduled.
        if (alarmDate.getTime() >= System.currentTimeMillis()) {
            PendingIntent pi = PendingIntent.getActivity(context, ALARM_REQUEST_CODE, alarmIntent, 0);

            Calendar c = Calendar.getInstance();
            c.setTime(alarmDate);
            AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            String mAlarmSuccess = "您已成功设置了闹铃提醒，请不要关掉词典进程哦！";
            DictToast.show(context, mAlarmSuccess);
            aManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
        }
    }

    public static void cancelAlarm(Context context, Intent alarmIntent) {
        PendingIntent pi = PendingIntent.getActivity(context, ALARM_REQUEST_CODE, alarmIntent, 0);
        AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        aManager.cancel(pi);
    }
}
