/*
 * Tests localNotification and NotificationReceiver together. Scheduling sets an AlarmManager
 * alarm, and firing it makes the receiver post a notification built from the alarm's extras and
 * the app's meta-data. The second test calls the receiver directly with hand-made intents,
 * checking the action filter and the meta-data overrides.
 */
package com.galnenia.geo_android_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
	Application application = RuntimeEnvironment.getApplication();
	NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void setUp() {
		Robolectric.buildActivity(ExtendedNativeActivity.class).setup();
	}

	@Test
	public void firedAlarmShowsTheNotificationThatOpensTheActivity() {
		long now = System.currentTimeMillis();
		// The arguments are the delay in seconds, the notification id, the ticker, the title and
		// the text.
		new localNotification().sendNotificationFutureSecond(60, 5, "Ticker", "Title", "Text");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// 60 s becomes a wall-clock trigger about 60000 ms from now; the 5000 ms margin covers the
		// time between reading the clock and scheduling.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60000) < 5000);

		alarms.fireAlarm(alarm);
		// Idling runs the broadcast sent by the alarm's PendingIntent, so the receiver posts
		// notification 5.
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = shadowOf(notifications).getNotification(5);
		assertEquals(List.of("Ticker", "Title", "Text"), List.of(notification.tickerText.toString(),
				shadowOf(notification).getContentTitle().toString(), shadowOf(notification).getContentText().toString()));
		// With no meta-data, the small icon falls back to the application's own icon.
		assertEquals(application.getApplicationInfo().icon, notification.getSmallIcon().getResId());
		// Sound, vibration and lights all use the system defaults.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, notification.defaults);
		// Tapping the notification opens ExtendedNativeActivity.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ExtendedNativeActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void metaDataSetsTheIconAndColourAndAnotherActionShowsNothing() {
		Bundle metaData = new Bundle();
		metaData.putInt("LOCAL_PUSH_ICON", android.R.drawable.star_on);
		metaData.putInt("LOCAL_PUSH_BACKGROUND_COLOR", Color.RED);
		// Writes the meta-data straight into the package info the receiver reads, with no manifest
		// change.
		shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
				.applicationInfo.metaData = metaData;
		NotificationReceiver receiver = new NotificationReceiver();
		receiver.onReceive(application, new Intent("OTHER"));
		// Any action other than LOCAL_PUSH is ignored and posts nothing.
		assertEquals(0, shadowOf(notifications).size());

		// PRIMARY_KEY supplies the notification id, here 2, and the meta-data replace the icon and
		// set the colour.
		receiver.onReceive(application, new Intent("LOCAL_PUSH").putExtra("PRIMARY_KEY", 2).putExtra("SOUND_PATH", "Default"));
		Notification notification = shadowOf(notifications).getNotification(2);
		assertEquals(android.R.drawable.star_on, notification.getSmallIcon().getResId());
		assertEquals(Color.RED, notification.color);
	}
}
