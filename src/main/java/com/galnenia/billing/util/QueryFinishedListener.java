/*
 * The inventory is passed even on failure, holding whatever the query read before it stopped.
 */
package com.galnenia.billing.util;

/**
 * Told the result of BillingService.queryInventoryAsync, on the main thread.
 */
interface QueryFinishedListener {
	void onQueryFinished(BillingResult result, Inventory inventory);
}
