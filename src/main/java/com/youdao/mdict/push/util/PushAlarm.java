/*
 * Schedules and cancels two AlarmManager alarms for the push service. The first repeats roughly
 * every 12 hours, starting 12 hours from now, and fires a broadcast with a fixed action. The
 * second fires once at the push begin hour from PushService.PushTime and starts PushService with
 * the CHECK_PUSH_MSG action. A private helper builds each alarm's PendingIntent with a fixed
 * request code, so the schedule and cancel methods build matching intents and a cancel removes
 * what a schedule set.
 */
package com.youdao.mdict.push.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.youdao.common.log.YLog;
import com.youdao.mdict.push.PushService;

import java.util.Calendar;

public class PushAlarm {
	private static final int REQ_PUSH_ALARM = 168770;
	private static final int REQ_MISSING_PUSH_ALARM = 131636;
	
	public static void repeatPushServiceCheck(Context ctx) {
		AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = getAwakePendingIntent(ctx);
		// Cancelling first drops any earlier repeating alarm for the same intent, so repeated
		// calls keep one schedule; setInexactRepeating lets the system batch the wakeups.
		alarmMgr.cancel(pendingIntent);
		alarmMgr.setInexactRepeating(
				AlarmManager.RTC_WAKEUP, 
				System.currentTimeMillis() + 12 * AlarmManager.INTERVAL_HOUR, 
				12 * AlarmManager.INTERVAL_HOUR, 
				getAwakePendingIntent(ctx));		
	}
	
    public static void cancelPushServiceCheck(Context ctx){
		AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(getAwakePendingIntent(ctx));
    }

	private static PendingIntent getAwakePendingIntent(Context ctx) {
		Intent intent = new Intent();
		intent.setAction("com.youdao.dict.pushawake");
		// Lets the broadcast reach receivers of apps that are in the stopped state.
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, REQ_PUSH_ALARM, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}	
	
	public static void alarmMissingPush(Context ctx) {
		AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = getMissingPushPendingIntent(ctx);
		
		Calendar c = Calendar.getInstance();
		int beginTime = PushService.PushTime.getInstance(ctx).getBeginTime();
		int curHour = c.get(Calendar.HOUR_OF_DAY);
		// Only the hour is replaced, so minutes and seconds stay at the current time. At 21:30
		// with begin hour 8, curHour 21 > 8 moves the alarm to 08:30 tomorrow; at 07:30 it stays
		// at 08:30 today. When the current hour equals the begin hour, the target is the present
		// moment.
		c.set(Calendar.HOUR_OF_DAY, beginTime);
		if (curHour > beginTime) {
			// add one day
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		alarmMgr.cancel(pendingIntent);
		alarmMgr.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
		YLog.d("PushService", String.format("alarm missing push next at %s:%s", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
	}
	
	public static void cancelAlarmMissingPush(Context ctx) {
		AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(getMissingPushPendingIntent(ctx));
	}

	private static PendingIntent getMissingPushPendingIntent(Context ctx) {
		Intent checkMsgIntent = new Intent(ctx, PushService.class);
		checkMsgIntent.setAction("CHECK_PUSH_MSG");
		PendingIntent pendingIntent = PendingIntent.getService(ctx, REQ_MISSING_PUSH_ALARM, checkMsgIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

}
