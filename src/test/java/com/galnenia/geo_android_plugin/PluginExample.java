/*
 * Runs each plugin once, in turn, on one ExtendedNativeActivity: deep link and cookie reads, a
 * dialog, a web view, a local notification, then billing setup and a purchase. The activity
 * listener forwards onActivityResult to BillingManager, which is how the purchase screen's result
 * reaches billing. The store is registered before billing starts, so billing's bind can reach it.
 */
package com.galnenia.geo_android_plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.vending.billing.BillingStore;
import com.galnenia.billing.util.BillingManager;
import com.galnenia.billing.util.SkuDetails;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: does the game's part once for each plugin, under Robolectric as the Android host,
 * with Google Play's stand-in store installed, and prints what reaches Unity and what Android
 * shows. Run by the README's start command; values come from -D properties.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
	@Test
	public void run() throws Exception {
		Context application = RuntimeEnvironment.getApplication();
		// -Dskus and -Dsubs take comma-separated product ids, defaulting to gem,coin and vip; each
		// id becomes a store product priced $0.99 or $4.99.
		String[] skus = System.getProperty("skus", "gem,coin").split(","), subs = System.getProperty("subs", "vip").split(",");
		BillingStore store = new BillingStore(application);
		for (String sku : skus) store.addProduct(sku, "inapp", "$0.99", "Item " + sku, "An item");
		for (String sku : subs) store.addProduct(sku, "subs", "$4.99", "Subscription " + sku, "A month");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), store);

		final BillingManager billing = new BillingManager("Billing");
		GalneniaListenerManager.getInstance().setActivityListener(new GalneniaActivityListener() {
			public void onRestart() { System.out.println("listener: onRestart"); }
			public void onStart() { System.out.println("listener: onStart"); }
			public void onResume() { System.out.println("listener: onResume"); }
			public void onPause() { System.out.println("listener: onPause"); }
			public void onStop() { System.out.println("listener: onStop"); }
			public void onDestroy() { System.out.println("listener: onDestroy"); }
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				// Prints whether billing claimed the result; results under other codes show as
				// unclaimed.
				System.out.println("listener: onActivityResult " + requestCode + ", handled by billing: "
						+ billing.onActivityResult(requestCode, resultCode, data));
			}
		});
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("deepLink", "galnenia://open?item=1")));
		// The launch intent carries the -DdeepLink URI, which getIntentData reads back below.
		ActivityController<ExtendedNativeActivity> controller = Robolectric.buildActivity(ExtendedNativeActivity.class, link).setup();
		Activity activity = controller.get();

		System.out.println("getIntentData: " + ExtendedNativeActivity.getIntentData());
		System.out.println("Xigncode_GetCookieCode2: " + ExtendedNativeActivity.Xigncode_GetCookieCode2("key"));

		NativeDialogPlugin dialog = new NativeDialogPlugin();
		dialog.Initialize("Dialog");
		dialog.DisplayDialog("Notice", "Start the game?", "Yes", "No", "Later");
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog shown: " + shadowOf(shown).getTitle() + " / " + shadowOf(shown).getMessage());
		// Pressing Yes sends OnSelectPositive to the Dialog object; idling runs what the click
		// posts.
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		WebViewPlugin web = new WebViewPlugin();
		web.Initialize("Web");
		// The host's WebView loads each page successfully.
		ShadowWebView webView = shadowOf(web.m_webView);
		// Set before LoadURL so that the load below gets the success callbacks.
		webView.performSuccessfulPageLoadClientCallbacks();
		web.SetRect(0, 100, 640, 480);
		web.SetVisibility(true);
		web.LoadURL(System.getProperty("url", "https://example.com/"));
		idle();
		System.out.println("web view shows " + webView.getLastLoadedUrl());

		// Schedules notification 1 ten seconds ahead; firing the alarm at once and idling posts it
		// without waiting.
		new localNotification().sendNotificationFutureSecond(10, 1, "Ticker", "Stamina", "Your stamina is full");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		Notification notification = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		System.out.println("notification shown: " + notification.tickerText + " / " + shadowOf(notification).getContentTitle()
				+ " / " + shadowOf(notification).getContentText());

		billing.init(skus, subs);
		// Billing queries on a worker thread, so the main looper is idled until onInit arrives.
		waitForMessage("Billing.onInit()");
		for (String sku : skus) {
			SkuDetails details = billing.getSkuDetails(sku);
			System.out.println("product " + sku + ": " + details.getTitle() + ", " + details.getPrice());
		}
		// Starts buying the first SKU as in-app with payload example and prints whether the
		// request was sent.
		System.out.println("purchase started: " + billing.purchase(skus[0], "inapp", "example"));
		// The result is delivered under the code the purchase was started with and passes through
		// the listener to billing.
		shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
				Activity.RESULT_OK, store.finishPurchaseScreen());
		idle();

		// Ending the activity prints the remaining lifecycle calls through the listener.
		controller.pause().stop().destroy();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the billing thread, running the main looper, until Unity gets the message. */
	private static void waitForMessage(String message) throws InterruptedException {
		// Gives up after 500 rounds of 10 ms without failing, and the code after it runs whether
		// or not the message came.
		for (int i = 0; i < 500 && !UnityPlayer.messages.contains(message); i++) {
			Thread.sleep(10);
			idle();
		}
	}
}
