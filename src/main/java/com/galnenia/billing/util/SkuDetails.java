/*
 * Parses one entry of the getSkuDetails DETAILS_LIST; Inventory keys it by productId.
 */
package com.galnenia.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details, read from the store's details JSON.
 */
public class SkuDetails {
	private final String sku;
	private final String type;
	private final String price;
	private final String title;
	private final String description;

	SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		// productId is required, so a missing one throws JSONException; the other fields default
		// to empty strings, and price is kept as the store's text, such as $0.99.
		sku = o.getString("productId");
		type = o.optString("type");
		price = o.optString("price");
		title = o.optString("title");
		description = o.optString("description");
	}

	public String getSku() { return sku; }
	public String getType() { return type; }
	public String getPrice() { return price; }
	public String getTitle() { return title; }
	public String getDescription() { return description; }
}
