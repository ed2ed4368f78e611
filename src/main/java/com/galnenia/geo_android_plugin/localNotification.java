/*
 * Schedules a one-shot local notification by sending a LOCAL_PUSH broadcast to
 * NotificationReceiver with the key, ticker, title and text as extras, and by setting an
 * AlarmManager alarm that wakes the device after the given number of seconds.
 */
package com.galnenia.geo_android_plugin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class localNotification {

	public void sendNotificationFutureSecond (int second,int primary_key,String ticker, String content_title , String content_text) {
		Log.i("Unity","sendNotificationFutureSecond");
		Activity activity = UnityPlayer.currentActivity;
		Context context = activity.getApplicationContext();
		
		Intent intent = new Intent(context, NotificationReceiver.class);
		intent.setAction("LOCAL_PUSH");
		intent.putExtra("PRIMARY_KEY",primary_key);
		intent.putExtra("TICKER",ticker);
		intent.putExtra("CONTENT_TITLE",content_title);
		intent.putExtra("CONTENT_TEXT",content_text);
		intent.putExtra("SOUND_PATH","Default");

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Example: second=3600 fires one hour later; a time already past fires at once.
		calendar.add(Calendar.SECOND, second);

		// primary_key is the request code, so scheduling with the same key updates the extras and
		// replaces the earlier alarm, while different keys coexist.
		PendingIntent sender = PendingIntent.getBroadcast(context, primary_key, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarm.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),sender);
		
		Log.i("Unity","SendNotificationFinish" );
	}
}
