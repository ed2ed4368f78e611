/*
 * Checks what the game sees of ExtendedNativeActivity. Lifecycle calls and activity results are
 * forwarded to the listener set on GalneniaListenerManager. XigncodeClient starts only for a
 * listed package and reports failures to OnHackDetected. getIntentData hands out deep links. All
 * recordings go to the static calls list, so tearDown clears it and unsets the shared listener to
 * keep the tests independent.
 */
package com.galnenia.geo_android_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.wellbia.xigncode.XigncodeClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExtendedNativeActivityTest {
	/**
	 * Static so that both the listener and the HackRecordingActivity subclass, which Robolectric
	 * instantiates, can record into it.
	 */
	static final List<String> calls = new ArrayList<String>();

	/** The game's part: a listener that records what reaches it. */
	static class RecordingListener implements GalneniaActivityListener {
		public void onRestart() { calls.add("onRestart"); }
		public void onStart() { calls.add("onStart"); }
		public void onResume() { calls.add("onResume"); }
		public void onPause() { calls.add("onPause"); }
		public void onStop() { calls.add("onStop"); }
		public void onDestroy() { calls.add("onDestroy"); }
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			calls.add("onActivityResult " + requestCode + " " + resultCode + " " + data.getAction());
		}
	}

	/** A game's activity that sees what reaches OnHackDetected. */
	public static class HackRecordingActivity extends ExtendedNativeActivity {
		@Override
		public void OnHackDetected(int code, String key) {
			calls.add("OnHackDetected " + code + " " + key);
		}
	}

	/** An app whose package is not one that IsEnableXIGNCODE lists. */
	public static class OtherPackageApplication extends Application {
		@Override
		public String getPackageName() {
			return "com.example.other";
		}
	}

	@After
	public void tearDown() {
		calls.clear();
		// The listener manager is a process-wide singleton, so a listener left set would receive
		// later tests' activity calls.
		GalneniaListenerManager.getInstance().setActivityListener(null);
	}

	@Test
	public void lifecycleAndResultsReachTheListenerOnlyWhileOneIsSet() {
		GalneniaListenerManager.getInstance().setActivityListener(new RecordingListener());
		// setup runs create, start and resume; with no onCreate callback, the first recorded call
		// is onStart.
		ActivityController<ExtendedNativeActivity> controller = Robolectric.buildActivity(ExtendedNativeActivity.class).setup();
		controller.pause().stop().restart().resume();
		// -1 is Activity.RESULT_OK; the intent's action is recorded to show that the same data
		// arrives.
		shadowOf(controller.get()).callOnActivityResult(7, -1, new Intent("result"));
		controller.pause().stop().destroy();
		assertEquals(List.of("onStart", "onResume", "onPause", "onStop", "onRestart", "onStart", "onResume",
				"onActivityResult 7 -1 result", "onPause", "onStop", "onDestroy"), calls);

		calls.clear();
		GalneniaListenerManager.getInstance().setActivityListener(null);
		// With the listener unset, a full lifecycle must run and record nothing.
		Robolectric.buildActivity(ExtendedNativeActivity.class).setup().pause().stop().destroy();
		assertTrue(calls.isEmpty());
	}

	@Test
	public void xigncodeRunsForTheListedPackageAndItsRefusalReachesOnHackDetected() {
		Robolectric.buildActivity(HackRecordingActivity.class).setup();
		// The default test package is listed, so the client starts, fails with NO_LICENSE, and
		// that code reaches OnHackDetected with key InitFail.
		assertEquals(List.of("OnHackDetected " + XigncodeClient.NO_LICENSE + " InitFail"), calls);
		// The cookie is the client's (the stand-in has none), not the developer's.
		assertNull(ExtendedNativeActivity.Xigncode_GetCookieCode2("key2"));
		// Setting user info after a failed start is only checked not to throw.
		ExtendedNativeActivity.Xigncode_SetUserInfo("user");
	}

	@Test
	@Config(application = OtherPackageApplication.class)
	public void anotherPackageRunsWithoutXigncode() {
		Robolectric.buildActivity(HackRecordingActivity.class).setup();
		assertTrue(calls.isEmpty());
		// Without the client, the cookie call answers DEVELOPER.
		assertEquals("DEVELOPER", ExtendedNativeActivity.Xigncode_GetCookieCode2("key2"));
	}

	@Test
	public void getIntentDataGivesEachDeepLinkOnce() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("galnenia://open?item=1"));
		ActivityController<ExtendedNativeActivity> controller = Robolectric.buildActivity(ExtendedNativeActivity.class, link).setup();
		// The first read returns the launch URI as text and the second returns null, so each link
		// is read once.
		assertEquals("galnenia://open?item=1", ExtendedNativeActivity.getIntentData());
		assertNull(ExtendedNativeActivity.getIntentData());

		// An intent delivered through onNewIntent supplies a new link to read.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("galnenia://open?item=2")));
		assertEquals("galnenia://open?item=2", ExtendedNativeActivity.getIntentData());
	}
}
