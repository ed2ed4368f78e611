/*
 * Tests NativeDialogPlugin's AlertDialog. The dialog cannot be cancelled, and displaying it sends
 * OnDisplayDialog. Each button sends its own message to whatever object name the plugin holds when
 * that button is clicked, not the name it held when the dialog was shown.
 */
package com.galnenia.geo_android_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeDialogPluginTest {
	@Before
	public void setUp() {
		UnityPlayer.messages.clear();
		Robolectric.buildActivity(ExtendedNativeActivity.class).setup();
	}

	@Test
	public void dialogCannotBeCancelledAndEachButtonReportsToTheObjectNamedAtClickTime() {
		NativeDialogPlugin plugin = new NativeDialogPlugin();
		plugin.Initialize("Dialog");
		plugin.DisplayDialog("Title", "Message", "Yes", "No", "Later");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("Message", shadowOf(dialog).getMessage());

		click(dialog, DialogInterface.BUTTON_POSITIVE);
		click(dialog, DialogInterface.BUTTON_NEUTRAL);
		// Renaming after the dialog is shown redirects later clicks to the new object.
		plugin.Initialize("Other");
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		plugin.Uninitialize();
		// After Uninitialize the name is empty, so the message still goes out, with an empty
		// target.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("Dialog.OnDisplayDialog(茸のまんま)", "Dialog.OnSelectPositive()", "Dialog.OnSelectNeutral()",
				"Other.OnSelectNegative()", ".OnSelectPositive()"), UnityPlayer.messages);
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling after each click runs any work the click posted to the main looper before the
		// next step.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
