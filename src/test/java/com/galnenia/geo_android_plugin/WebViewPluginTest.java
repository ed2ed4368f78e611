/*
 * Robolectric tests of WebViewPlugin, which places a WebView inside its own FrameLayout over the
 * activity's content view, drives it from the game's calls, and answers through UnitySendMessage.
 * The UnityPlayer stub records each message as "gameObject.method(value)" in one static list, so
 * the tests check the plugin's output by comparing that list. setUp empties the list, starts an
 * ExtendedNativeActivity and only then initializes the plugin, because the plugin's layout is
 * attached to that activity's content view. Robolectric's WebView shadow records loads, reloads
 * and back steps without rendering anything, so page events are fed to the plugin's WebViewClient
 * by hand.
 */
package com.galnenia.geo_android_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewPluginTest {
	/**
	 * JUnit builds a new test object for every test, so each test gets its own plugin.
	 */
	WebViewPlugin plugin = new WebViewPlugin();

	@Before
	public void setUp() {
		// messages is static and lives across tests, so without this the list comparisons would
		// also see messages from earlier tests.
		UnityPlayer.messages.clear();
		Robolectric.buildActivity(ExtendedNativeActivity.class).setup();
		// "Web" is the game object name, and every message the plugin sends begins with it, as in
		// Web.OnPageStarted(...).
		plugin.Initialize("Web");
	}

	@Test
	public void webViewIsAddedHiddenOverTheActivityThenShownPlacedAndRemoved() {
		WebView first = plugin.m_webView;
		FrameLayout layout = plugin.m_layout;
		assertSame(layout, first.getParent());
		assertSame(UnityPlayer.currentActivity.findViewById(android.R.id.content), layout.getParent());
		assertEquals(View.GONE, first.getVisibility());

		plugin.SetVisibility(true);
		assertEquals(View.VISIBLE, first.getVisibility());
		// SetRect(x, y, width, height) becomes left and top margins plus a fixed size: (10, 20,
		// 300, 200) gives leftMargin 10, topMargin 20, width 300 and height 200.
		plugin.SetRect(10, 20, 300, 200);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) first.getLayoutParams();
		assertEquals(List.of(10, 20, 300, 200), List.of(params.leftMargin, params.topMargin, params.width, params.height));
		// SetMargins sets all four margins and puts the width back to MATCH_PARENT, so the view
		// fills the layout minus its margins.
		plugin.SetMargins(1, 2, 3, 4);
		params = (FrameLayout.LayoutParams) first.getLayoutParams();
		assertEquals(List.of(1, 2, 3, 4, ViewGroup.LayoutParams.MATCH_PARENT), List.of(params.leftMargin,
				params.topMargin, params.rightMargin, params.bottomMargin, params.width));
		plugin.SetVisibility(false);
		assertEquals(View.GONE, first.getVisibility());

		// Uninitialize takes the WebView out of the layout but leaves the layout attached to the
		// activity.
		plugin.Uninitialize();
		assertEquals(0, layout.getChildCount());
		plugin.Initialize("Web");
		// The layout is added to the activity once; the new WebView goes into it.
		assertEquals(1, layout.getChildCount());
		assertEquals(1, ((ViewGroup) layout.getParent()).getChildCount());
	}

	@Test
	public void navigationCallsDriveTheWebViewAndItsClientReportsPageEvents() {
		WebView webView = plugin.m_webView;
		plugin.LoadURL("https://example.com/a");
		assertEquals("https://example.com/a", shadowOf(webView).getLastLoadedUrl());
		plugin.EvaluateJS("go()");
		// EvaluateJS runs the script through loadUrl with a javascript: prefix, which is why the
		// shadow's last URL shows it.
		assertEquals("javascript:go()", shadowOf(webView).getLastLoadedUrl());
		plugin.ReloadPage();
		assertEquals(1, shadowOf(webView).getReloadInvocations());
		// By default the shadow reports no history, so it is told it can go back before GoBackPage
		// is called.
		shadowOf(webView).setCanGoBack(true);
		plugin.GoBackPage();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());

		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageStarted(webView, "https://example.com/a", null);
		client.onPageFinished(webView, "https://example.com/a");
		// Only the failing URL reaches Unity; the error code and its description are not sent.
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://example.com/b");
		assertEquals(List.of("Web.OnPageStarted(https://example.com/a)", "Web.OnPageFinished(https://example.com/a)",
				"Web.OnReceivedError(https://example.com/b)"), UnityPlayer.messages);
	}

	@Test
	public void matchingNavigationIsHeldBackAndBlocksLoadsUntilAnExplicitNavigation() {
		WebView webView = plugin.m_webView;
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Equal checks the whole URL, StartsWith a prefix, EndsWith a suffix, and Matches a
		// regular expression that must cover the whole URL.
		plugin.AddOnUrlLoadingCallbackURL("game://close", WebViewUrlCompareType.Equal);
		plugin.AddOnUrlLoadingCallbackURL("game://", WebViewUrlCompareType.StartsWith);
		plugin.AddOnUrlLoadingCallbackURL(".zip", WebViewUrlCompareType.EndsWith);
		plugin.AddOnUrlLoadingCallbackURL("https://shop\\.example\\.com/item/\\d+", WebViewUrlCompareType.Matches);

		// No pattern matches, so false is returned and the WebView loads the page itself.
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/"));
		for (String url : List.of("game://close", "game://open", "https://example.com/file.zip",
				"https://shop.example.com/item/42")) {
			// A match returns true, so the WebView skips the load, and the plugin sends
			// OnUrlLoading with the URL.
			assertTrue(client.shouldOverrideUrlLoading(webView, url));
			// Every load is held back for UrlSchemeInterval ms, until the game navigates.
			assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/"));
			// An explicit LoadURL from the game lifts the hold, so the next URL in the loop is
			// judged by the patterns again.
			plugin.LoadURL("https://example.com/");
		}
		// "item/x" fails \d+, and no hold is in effect after the last LoadURL, so the load goes
		// ahead.
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://shop.example.com/item/x"));

		plugin.RemoveOnUrlLoadingCallbackURL("game://", WebViewUrlCompareType.StartsWith);
		assertFalse(client.shouldOverrideUrlLoading(webView, "game://open"));
		// Only matched URLs send a message; loads that are held back send nothing.
		assertEquals(List.of("Web.OnUrlLoading(game://close)", "Web.OnUrlLoading(game://open)",
				"Web.OnUrlLoading(https://example.com/file.zip)", "Web.OnUrlLoading(https://shop.example.com/item/42)"),
				UnityPlayer.messages);
	}

	@Test
	public void bitmapOfTheViewReachesUnityAsBase64Png() {
		plugin.SetRect(0, 0, 40, 30);
		plugin.GetWebViewBitmap();
		String message = UnityPlayer.messages.get(0);
		String prefix = "Web.OnGetWebViewBitmap(";
		assertTrue(message.startsWith(prefix));
		// The value between the prefix and the closing parenthesis is Base64 of PNG bytes, and the
		// decoded image has the 40×30 size that SetRect gave.
		byte[] png = Base64.decode(message.substring(prefix.length(), message.length() - 1), Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(List.of(40, 30), List.of(bitmap.getWidth(), bitmap.getHeight()));

		// With no size there is no bitmap, and Unity gets an empty value: at MATCH_PARENT the size is
		// the view's laid-out one, which a view never shown lacks.
		UnityPlayer.messages.clear();
		plugin.SetMargins(0, 0, 0, 0);
		plugin.GetWebViewBitmap();
		// A zero height gives no bitmap either, just as a missing laid-out size does.
		plugin.SetRect(0, 0, 40, 0);
		plugin.GetWebViewBitmap();
		assertEquals(List.of("Web.OnGetWebViewBitmap()", "Web.OnGetWebViewBitmap()"), UnityPlayer.messages);
	}
}
