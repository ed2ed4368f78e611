/*
 * Parses one purchase record into immutable fields. BillingService builds it from getPurchases
 * pages and from the purchase screen's result extras, and Inventory keys it by its SKU.
 */
package com.galnenia.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item, read from the store's purchase JSON and its signature.
 */
public class Purchase {
	private final String itemType;
	private final String orderId;
	private final String packageName;
	private final String sku;
	private final long purchaseTime;
	private final int purchaseState;
	private final String developerPayload;
	private final String token;
	private final String signature;

	Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		// Malformed JSON throws JSONException here, which both BillingService callers turn into
		// BILLING_RESPONSE_RESULT_ERROR.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// The item type comes from the caller, not from the JSON.
		this.itemType = itemType;
		orderId = o.optString("orderId");
		packageName = o.optString("packageName");
		// productId and purchaseToken are required, and getString throws when either is missing;
		// the optional fields fall back to empty strings or zero.
		sku = o.getString("productId");
		purchaseTime = o.optLong("purchaseTime");
		purchaseState = o.optInt("purchaseState");
		developerPayload = o.optString("developerPayload");
		token = o.getString("purchaseToken");
		this.signature = signature;
	}

	public String getItemType() { return itemType; }
	public String getOrderId() { return orderId; }
	public String getPackageName() { return packageName; }
	public String getSku() { return sku; }
	public long getPurchaseTime() { return purchaseTime; }
	public int getPurchaseState() { return purchaseState; }
	public String getDeveloperPayload() { return developerPayload; }
	public String getToken() { return token; }
	public String getSignature() { return signature; }
}
