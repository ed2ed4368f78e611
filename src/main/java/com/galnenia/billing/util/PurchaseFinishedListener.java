/*
 * On a store refusal, launchPurchaseFlow calls this before returning, on the caller's thread.
 */
package com.galnenia.billing.util;

/**
 * Told the result of a purchase flow; the purchase is null on failure.
 */
interface PurchaseFinishedListener {
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
