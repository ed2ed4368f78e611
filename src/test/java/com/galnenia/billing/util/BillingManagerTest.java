/*
 * Drives BillingManager, which reports to the Unity object named at construction, against a
 * BillingStore registered for the Play billing component. The tests check both the messages sent
 * and the inventory the manager keeps. Each test builds an ExtendedNativeActivity, and purchase
 * screens are started from that activity. assertMessages waits for the billing threads and then
 * clears UnityPlayer.messages, so every assertion sees only the messages sent since the previous
 * one. installStore must come before init for setup to connect; without it, setup fails with code
 * 3.
 */
package com.galnenia.billing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.BillingStore;
import com.galnenia.geo_android_plugin.ExtendedNativeActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
	static final String[] SKUS = {"gem"}, SUBS = {"vip"};
	Activity activity;
	BillingStore store;
	/**
	 * The constructor's name is the Unity object that messages go to, seen as the Billing. prefix.
	 */
	BillingManager billing = new BillingManager("Billing");

	@Before
	public void setUp() throws Exception {
		UnityPlayer.messages.clear();
		activity = Robolectric.buildActivity(ExtendedNativeActivity.class).setup().get();
		// A fresh store per test, owning nothing and unpaid until setPaid, with one in-app and one
		// subscription product.
		store = new BillingStore(activity);
		store.addProduct("gem", "inapp", "$0.99", "Gem", "A gem");
		store.addProduct("vip", "subs", "$4.99", "VIP", "A month of VIP");
	}

	private void installStore() {
		// Registers the store for the billing component so the bind reaches it; tests that skip
		// this see setup fail.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), store);
	}

	/** Buys sku in the store directly, as if on another device. */
	private void ownInStore(String sku, String type) throws Exception {
		store.setPaid(true);
		// Buys through the store alone, so the item becomes owned without any message being sent.
		store.getBuyIntent(3, "com.galnenia.sample", sku, type, "");
		store.finishPurchaseScreen();
	}

	/** Waits for the billing threads and the main looper until the expected messages came. */
	private void assertMessages(String... expected) throws InterruptedException {
		// Polls for up to 500 rounds of 10 ms, running posted main-looper work each round, and
		// stops once enough messages have arrived.
		for (int i = 0; i < 500 && UnityPlayer.messages.size() < expected.length; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle lets surplus messages arrive, so the exact-list check also catches extras;
		// with nothing expected, it checks that nothing was sent.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(expected), UnityPlayer.messages);
		UnityPlayer.messages.clear();
	}

	@Test
	public void initReportsOwnedPurchasesAndStoresDetailsAndRefreshRepeatsIt() throws Exception {
		billing.refresh(SKUS, SUBS);
		// With no store installed yet, refresh reports failure, with no code.
		assertMessages("Billing.onRefreshFailure()");

		installStore();
		ownInStore("vip", "subs");
		billing.init(SKUS, SUBS);
		// The subscription owned beforehand is reported as a purchase right after init succeeds.
		assertMessages("Billing.onInit()", "Billing.onPurchase(vip)");
		SkuDetails gem = billing.getSkuDetails("gem");
		assertEquals(List.of("gem", "inapp", "$0.99", "Gem", "A gem"),
				List.of(gem.getSku(), gem.getType(), gem.getPrice(), gem.getTitle(), gem.getDescription()));
		assertEquals("subs", billing.getSkuDetails("vip").getType());
		// Unknown products and unowned items give null rather than throwing.
		assertNull(billing.getSkuDetails("coin"));
		assertEquals("subs", billing.getPurchase("vip").getItemType());
		assertNull(billing.getPurchase("gem"));

		// Reloads the purchases only, keeping the details.
		billing.requestQueryInventory();
		assertMessages("Billing.onPurchase(vip)");
		assertEquals("$0.99", billing.getSkuDetails("gem").getPrice());

		// Null lists request no details, so the earlier details are dropped while owned purchases
		// are still reported.
		billing.refresh(null, null);
		assertMessages("Billing.onInit()", "Billing.onPurchase(vip)");
		assertNull(billing.getSkuDetails("gem"));
	}

	@Test
	public void failedSetupSendsInitFailure() throws Exception {
		billing.init(SKUS, SUBS);
		assertMessages("Billing.onInitFailure(3)");
		// With setup failed, purchase refuses at once and returns false.
		assertFalse(billing.purchase("gem", "inapp", ""));
	}

	@Test
	public void purchaseIsCancelledUnpaidThenOwnedWhenPaidAndConsumedOnce() throws Exception {
		installStore();
		billing.setDebugLoggingFlag(true);
		billing.setRequestCode(7);
		billing.init(SKUS, SUBS);
		assertMessages("Billing.onInit()");

		assertTrue(billing.purchase("gem", "inapp", "payload"));
		// The purchase screen is started with the code chosen by setRequestCode.
		assertEquals(7, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		// A result under another request code is not claimed and sends nothing.
		assertFalse(billing.onActivityResult(8, Activity.RESULT_OK, store.finishPurchaseScreen()));
		assertMessages();
		assertTrue(billing.purchase("gem", "inapp", "payload"));
		// While the store is unpaid, even a RESULT_OK screen ends as failure 1, USER_CANCELED.
		assertTrue(billing.onActivityResult(7, Activity.RESULT_OK, store.finishPurchaseScreen()));
		assertMessages("Billing.onPurchaseFailure(1)");

		store.setPaid(true);
		assertTrue(billing.purchase("gem", "inapp", "payload"));
		assertTrue(billing.onActivityResult(7, Activity.RESULT_OK, store.finishPurchaseScreen()));
		assertMessages("Billing.onPurchase(gem)");
		Purchase gem = billing.getPurchase("gem");
		// The developer payload given to purchase comes back in the parsed purchase.
		assertEquals("payload", gem.getDeveloperPayload());
		// purchase still returns true once the request is sent; the store refuses gem, which is
		// already owned, with code 7, and that code reaches the game unchanged.
		assertTrue(billing.purchase("gem", "inapp", null));
		assertMessages("Billing.onPurchaseFailure(7)");

		billing.consume(gem);
		assertMessages("Billing.onConsume(gem)");
		// A consumed item leaves the manager's purchases, and consuming it again fails with the
		// store's code 8.
		assertNull(billing.getPurchase("gem"));
		billing.consume(gem);
		assertMessages("Billing.onConsumeFailure(8)");

		billing.dispose();
		// After dispose, no result is claimed any more, even under the configured code.
		assertFalse(billing.onActivityResult(7, Activity.RESULT_OK, store.finishPurchaseScreen()));
	}

	@Test
	public void afterAFailedInitQueryOwnedAndNewPurchasesStillReachTheGame() throws Exception {
		// A store whose product details query fails, so init stores no inventory.
		store = new BillingStore(activity) {
			@Override
			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
				Bundle answer = new Bundle();
				answer.putInt("RESPONSE_CODE", 6);
				return answer;
			}
		};
		store.addProduct("gem", "inapp", "$0.99", "Gem", "A gem");
		store.addProduct("vip", "subs", "$4.99", "VIP", "A month of VIP");
		installStore();
		ownInStore("gem", "inapp");
		billing.init(SKUS, SUBS);
		// Setup succeeds, but the failing details query makes init report code 6 before any
		// purchase is reported.
		assertMessages("Billing.onInitFailure(6)");
		billing.requestQueryInventory();
		// requestQueryInventory reads purchases without details, so the owned gem still reaches
		// the game.
		assertMessages("Billing.onPurchase(gem)");

		// Setup records subscription support before the query fails, so purchases still work after
		// a failed init.
		billing = new BillingManager("Billing");
		billing.init(SKUS, SUBS);
		assertMessages("Billing.onInitFailure(6)");
		assertTrue(billing.purchase("vip", "subs", ""));
		// 100001 is the code a manager uses when setRequestCode was never called; any other code
		// would not be claimed.
		assertTrue(billing.onActivityResult(100001, Activity.RESULT_OK, store.finishPurchaseScreen()));
		assertMessages("Billing.onPurchase(vip)");
		assertEquals("subs", billing.getPurchase("vip").getItemType());
	}

	@Test
	public void subscriptionIsRefusedOnlyWhereTheStoreDoesNotSupportThem() throws Exception {
		installStore();
		billing.init(SKUS, SUBS);
		assertMessages("Billing.onInit()");
		assertTrue(billing.purchase("vip", "subs", ""));

		// Re-initialising after the store drops subscriptions still succeeds, because only in-app
		// support is required.
		store.setSubscriptionsSupported(false);
		billing.init(SKUS, SUBS);
		assertMessages("Billing.onInit()");
		// A distinct String object is passed, so the refusal cannot rest on reference equality
		// with the subs literal; subscription details are no longer loaded either.
		assertFalse(billing.purchase("vip", new String("subs"), ""));
		assertNull(billing.getSkuDetails("vip"));
	}
}
