package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play's billing service (API 3), a store that cannot be had here: an
 * in-memory store of the products that its host adds, installed by handing it to bindService.
 * It answers unpaid: its purchase screen ends cancelled, until a test's own call to setPaid(true)
 * lets a buy through, which is then owned until consumed. The host delivers the screen's result,
 * finishPurchaseScreen(), to the activity's onActivityResult.
 */
public class BillingStore extends IInAppBillingService.Stub {
	private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4,
			ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

	private final Context context;
	/** Details JSON of each listed product, and purchase JSON of each owned one, by SKU. */
	private final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
	private boolean paid = false;
	private boolean subscriptionsSupported = true;
	/** The purchase JSON that the open purchase screen gives when paid, or null. */
	private JSONObject pendingPurchase;
	private int orderCount = 0;

	public BillingStore(Context context) {
		this.context = context;
	}

	public synchronized void addProduct(String sku, String type, String price, String title, String description)
			throws JSONException {
		products.put(sku, new JSONObject().put("productId", sku).put("type", type).put("price", price)
				.put("title", title).put("description", description));
	}

	public synchronized void setPaid(boolean paid) {
		this.paid = paid;
	}

	public synchronized void setSubscriptionsSupported(boolean supported) {
		subscriptionsSupported = supported;
	}

	/**
	 * Closes the purchase screen that getBuyIntent opened and gives its result Intent: cancelled
	 * when unpaid, else the new purchase, now owned.
	 */
	public synchronized Intent finishPurchaseScreen() {
		Intent result = new Intent();
		JSONObject purchase = pendingPurchase;
		pendingPurchase = null;
		if (!paid || purchase == null) return result.putExtra("RESPONSE_CODE", USER_CANCELED);

		owned.put(purchase.optString("productId"), purchase);
		// INAPP_DATA_SIGNATURE is an empty string here, whereas Google Play returns a Base64
		// signature of the purchase data.
		return result.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", purchase.toString())
				.putExtra("INAPP_DATA_SIGNATURE", "");
	}

	@Override
	public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
		boolean supported = "inapp".equals(type) || ("subs".equals(type) && subscriptionsSupported);
		return (apiVersion >= 3 && supported) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (typeOf(sku).equals(type)) details.add(products.get(sku).toString());
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) throws RemoteException {
		Bundle answer = new Bundle();
		if (!typeOf(sku).equals(type)) {
			answer.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
		}
		else if (owned.containsKey(sku)) {
			answer.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
		}
		else {
			orderCount++;
			try {
				pendingPurchase = new JSONObject().put("orderId", "order." + orderCount)
						.put("packageName", packageName).put("productId", sku)
						.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
						.put("developerPayload", developerPayload).put("purchaseToken", "token." + orderCount);
			}
			catch (JSONException e) {
				throw new RemoteException(e.getMessage());
			}
			Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku);
			answer.putInt("RESPONSE_CODE", OK);
			answer.putParcelable("BUY_INTENT",
					PendingIntent.getActivity(context, orderCount, screen, PendingIntent.FLAG_IMMUTABLE));
		}
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(),
				signatures = new ArrayList<String>();
		for (JSONObject purchase : owned.values()) {
			String sku = purchase.optString("productId");
			if (typeOf(sku).equals(type)) {
				skus.add(sku);
				data.add(purchase.toString());
				// Each owned item's signature is empty here, unlike Google Play, which signs the
				// data of every purchase.
				signatures.add("");
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		// All owned items come back in one answer with a null continuation token; Google Play can
		// split a long list across calls and give a token for the rest.
		answer.putString("INAPP_CONTINUATION_TOKEN", null);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Iterator<JSONObject> i = owned.values().iterator(); i.hasNext();) {
			if (i.next().optString("purchaseToken").equals(purchaseToken)) {
				i.remove();
				return OK;
			}
		}
		return ITEM_NOT_OWNED;
	}

	/** The type of a listed product, or "" for one that is not listed. */
	private String typeOf(String sku) {
		JSONObject product = products.get(sku);
		return (product == null) ? "" : product.optString("type");
	}
}
