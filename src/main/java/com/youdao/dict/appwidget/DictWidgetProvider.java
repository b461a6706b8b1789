/*
 * Builds the home-screen dictionary widget for each widget instance being updated, wiring its tap
 * targets to two activities through PendingIntents: the widget body, query field and action button
 * open the quick query screen, and the OCR button opens camera translation.
 */
package com.youdao.dict.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.youdao.dict.R;
import com.youdao.dict.activity.OCRFromCameraActivity;
import com.youdao.dict.activity.QuickDictQueryActivity;

public class DictWidgetProvider extends AppWidgetProvider{
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final int N=appWidgetIds.length;
		// Every widget id gets the same layout and click targets, so all placed widgets behave
		// identically.
		for(int i=0;i<N;i++){
			int appWidgetId=appWidgetIds[i];
			
			// 快速查词 view
			Intent intent = new Intent(context, QuickDictQueryActivity.class);
			intent.putExtra("from_widget", true);
			intent.putExtra("isEditable", true);
			// NEW_TASK is required when starting an activity outside an activity context;
			// CLEAR_TASK also clears any existing task of that activity, so a tap always opens a
			// fresh screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// OCR 拍照翻译
			Intent OcrIntent = new Intent(context, OCRFromCameraActivity.class);
			OcrIntent.putExtra("source", OCRFromCameraActivity.Source.WIDGET.getName());
			OcrIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// Both PendingIntents use request code 0, but their intents target different
			// activities, so they stay separate and FLAG_UPDATE_CURRENT only refreshes each one's
			// own extras.
			PendingIntent ocrPendingIntent = PendingIntent.getActivity(context, 0,OcrIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.dict_widget);
			remoteViews.setOnClickPendingIntent(R.id.widget, pendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.widget_dict_query, pendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.widget_excute, pendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.widget_ocr, ocrPendingIntent);
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}
		
	}
}
