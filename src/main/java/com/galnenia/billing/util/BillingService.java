/*
 * Talks to the Play billing service through an AIDL binder. startSetup binds it and, once it
 * connects, checks in-app and subscription support. Queries, the purchase flow and consumes all
 * call the binder, so setup must have connected before any of them runs. Inventory queries and
 * consumes each run on a new thread and hand their result to the listener through a main-looper
 * Handler. A purchase flow keeps its request code, item type and listener in fields until
 * handleActivityResult matches the returned request code, so only one flow can be pending at a
 * time.
 */
package com.galnenia.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of Google Play's billing service (API 3). Queries and consumes run off the UI thread,
 * and their listeners are called on the main thread.
 */
class BillingService {
	/**
	 * Passed as the first argument of every service call.
	 */
	static final int API_VERSION = 3;
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String ITEM_TYPE_SUBS = "subs";
	private static final String logTag = "BillingService";

	private final Context context;
	/**
	 * Bound to the main looper, so every posted listener call runs on the main thread, whichever
	 * thread did the work.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debugLogging = false;
	/**
	 * Set when the binder connects and cleared on disconnect; every method but
	 * checkBillingSupported uses it unchecked, so they may run only after onServiceConnected.
	 */
	private IInAppBillingService service;
	private ServiceConnection serviceConnection;
	/**
	 * Written only when in-app billing is supported; while it is false, queryInventory skips
	 * subscriptions entirely.
	 */
	private boolean subscriptionSupported = false;

	/** The purchase flow waiting for its result in handleActivityResult. */
	private int purchaseRequestCode;
	private String purchaseItemType;
	/**
	 * Cleared once a result is handled; while it is null, handleActivityResult claims no result,
	 * even one with a matching request code.
	 */
	private PurchaseFinishedListener purchaseListener;

	/**
	 * @param base64PublicKey the app's key for checking purchase signatures; none is checked
	 */
	BillingService(Context context, String base64PublicKey) {
		this.context = context;
	}

	void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	private void logDebug(String msg) {
		if (debugLogging) Log.d(logTag, msg);
	}

	boolean isSubscriptionSupported() {
		return subscriptionSupported;
	}

	/**
	 * Binds the billing service, then checks that it supports billing.
	 */
	void startSetup(final InventoryReadyListener listener) {
		// Kept in a field so that dispose can unbind this connection later.
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				// The support check runs inside the connection callback, so the listener hears
				// only after both support queries have answered.
				listener.onInventoryQueried(checkBillingSupported());
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
			// If the bind cannot even start, onServiceConnected never runs, so the listener is
			// told BILLING_UNAVAILABLE (3) at once, before startSetup returns.
			listener.onInventoryQueried(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
		}
	}

	private BillingResult checkBillingSupported() {
		// A null binder, which asInterface returns for a null IBinder, counts as unavailable.
		if (service == null) return new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
		try {
			String packageName = context.getPackageName();
			int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
			logDebug("isBillingSupported inapp: " + response);
			// Subscriptions are asked about only when in-app works: in-app 0 with subs 3 gives an
			// OK result and subscriptionSupported false, while in-app 3 returns 3 and leaves the
			// flag as it was.
			if (response == BILLING_RESPONSE_RESULT_OK) {
				subscriptionSupported = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS)
						== BILLING_RESPONSE_RESULT_OK;
			}
			return new BillingResult(response);
		}
		catch (RemoteException e) {
			return new BillingResult(BILLING_RESPONSE_RESULT_ERROR);
		}
	}

	void dispose() {
		if (serviceConnection != null) context.unbindService(serviceConnection);
		// Clearing the connection makes a second dispose skip unbindService; the service field
		// itself is not cleared.
		serviceConnection = null;
	}

	void queryInventoryAsync(boolean querySkuDetails, QueryFinishedListener listener) {
		// Passes null product lists, so even with querySkuDetails true no details are requested
		// and only purchases are read.
		queryInventoryAsync(querySkuDetails, null, null, listener);
	}

	/**
	 * Reads the owned purchases of both types and, when querySkuDetails is set, the details of the
	 * given products, off the UI thread.
	 */
	void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus, final List<String> subs,
			final QueryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A fresh Inventory per query, filled on this worker thread and handed on only
				// after the query ends.
				final Inventory inventory = new Inventory();
				final BillingResult result = queryInventory(inventory, querySkuDetails, skus, subs);
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryFinished(result, inventory);
					}
				});
			}
		}).start();
	}

	private BillingResult queryInventory(Inventory inventory, boolean querySkuDetails, List<String> skus,
			List<String> subs) {
		try {
			// The steps run in order: in-app purchases, in-app details, subscription purchases,
			// subscription details. The first non-OK code ends the query. For example, in-app
			// details answering 6 returns 6, with in-app purchases already stored and no
			// subscription call made.
			int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
			if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
				response = querySkuDetails(inventory, ITEM_TYPE_INAPP, skus);
			}
			if (response == BILLING_RESPONSE_RESULT_OK && subscriptionSupported) {
				response = queryPurchases(inventory, ITEM_TYPE_SUBS);
				if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
					response = querySkuDetails(inventory, ITEM_TYPE_SUBS, subs);
				}
			}
			return new BillingResult(response);
		}
		catch (RemoteException | JSONException e) {
			// Binder failures and unparsable JSON both end the whole query as
			// BILLING_RESPONSE_RESULT_ERROR (6).
			return new BillingResult(BILLING_RESPONSE_RESULT_ERROR);
		}
	}

	private int queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException {
		String continuationToken = null;
		// Reads owned items page by page: each answer may carry INAPP_CONTINUATION_TOKEN, which is
		// sent back for the next page until the store returns none.
		do {
			Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), itemType, continuationToken);
			int response = owned.getInt("RESPONSE_CODE");
			logDebug("getPurchases " + itemType + ": " + response);
			if (response != BILLING_RESPONSE_RESULT_OK) return response;

			List<String> purchaseData = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The data and signature lists are read at the same index, so they must match in order
			// and length; a repeated SKU replaces the earlier Purchase.
			for (int i = 0; i < purchaseData.size(); i++) {
				inventory.addPurchase(new Purchase(itemType, purchaseData.get(i), signatures.get(i)));
			}
			continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (continuationToken != null);
		return BILLING_RESPONSE_RESULT_OK;
	}

	private int querySkuDetails(Inventory inventory, String itemType, List<String> skus)
			throws RemoteException, JSONException {
		// Null means there are no products to look up, which is success, not an error.
		if (skus == null) return BILLING_RESPONSE_RESULT_OK;

		Bundle query = new Bundle();
		// Bundle.putStringArrayList takes an ArrayList, hence the copy of whatever List was given.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), itemType, query);
		int response = details.getInt("RESPONSE_CODE");
		logDebug("getSkuDetails " + itemType + ": " + response);
		if (response != BILLING_RESPONSE_RESULT_OK) return response;

		for (String json : details.getStringArrayList("DETAILS_LIST")) {
			inventory.addSkuDetails(new SkuDetails(json));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * Starts the store's purchase screen; its result comes back through handleActivityResult. A
	 * refusal goes to the listener at once.
	 */
	void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
			PurchaseFinishedListener listener, String extraData) {
		try {
			Bundle buyIntent = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
			int response = buyIntent.getInt("RESPONSE_CODE");
			logDebug("getBuyIntent " + sku + ": " + response);
			// A refused buy intent reaches the listener synchronously, on the calling thread, and
			// leaves the pending-flow fields untouched.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onPurchaseFinished(new BillingResult(response), null);
				return;
			}

			PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
			// The pending flow is recorded only after the store grants an intent and before the
			// screen starts; a second launch overwrites the first.
			purchaseRequestCode = requestCode;
			purchaseItemType = itemType;
			purchaseListener = listener;
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (RemoteException | IntentSender.SendIntentException e) {
			listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_ERROR), null);
		}
	}

	/**
	 * Reads the purchase screen's result.
	 * @return false when requestCode is not that of the purchase flow
	 */
	boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != purchaseRequestCode || purchaseListener == null) return false;

		PurchaseFinishedListener listener = purchaseListener;
		// The listener is cleared before it is called, so a repeated result for the same code is
		// ignored, and a callback that launches a new flow keeps its own listener.
		purchaseListener = null;
		// A null intent counts as an error, while an intent without RESPONSE_CODE counts as OK.
		int response = (data == null) ? BILLING_RESPONSE_RESULT_ERROR
				: data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		// A non-OK activity result turns an OK code into USER_CANCELED: RESULT_CANCELED with code
		// 0 gives 1, but a store code such as 7 is kept as it is.
		if (response == BILLING_RESPONSE_RESULT_OK && resultCode != Activity.RESULT_OK) {
			response = BILLING_RESPONSE_RESULT_USER_CANCELED;
		}
		logDebug("purchase result: " + resultCode + ", " + response);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onPurchaseFinished(new BillingResult(response), null);
			return true;
		}

		try {
			// The item type is the one recorded at launch, not one read from the extras.
			Purchase purchase = new Purchase(purchaseItemType, data.getStringExtra("INAPP_PURCHASE_DATA"),
					data.getStringExtra("INAPP_DATA_SIGNATURE"));
			listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK), purchase);
		}
		catch (JSONException e) {
			listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_ERROR), null);
		}
		return true;
	}

	/**
	 * Consumes an owned purchase by its token, off the UI thread.
	 */
	void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int response;
				try {
					// Consumes by purchase token; the response code comes back directly, not in a
					// Bundle.
					response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
				}
				catch (RemoteException e) {
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				logDebug("consumePurchase " + purchase.getSku() + ": " + response);
				final BillingResult result = new BillingResult(response);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The same Purchase object comes back with the result, so the listener can
						// tell which consume finished.
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}
}
