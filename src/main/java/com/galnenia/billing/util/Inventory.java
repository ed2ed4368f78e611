/*
 * Holds the results of one inventory query in two maps keyed by SKU. BillingService fills them
 * while querying, and callers read them afterwards. Adding an entry whose SKU is already there
 * replaces it, and the getters return null for unknown SKUs. getAllPurchases returns a new list,
 * so changing that list leaves the map alone.
 */
package com.galnenia.billing.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Product details and owned purchases, each by SKU.
 */
class Inventory {
	final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	SkuDetails getSkuDetails(String sku) {
		return skuDetails.get(sku);
	}

	Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	boolean hasDetails(String sku) {
		return skuDetails.containsKey(sku);
	}

	boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	void removePurchase(String sku) {
		purchases.remove(sku);
	}

	List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchases.values());
	}

	void addSkuDetails(SkuDetails details) {
		skuDetails.put(details.getSku(), details);
	}

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}
}
