/*
 * Gets back the very Purchase passed to consumeAsync, so the caller can match each result to its
 * consume.
 */
package com.galnenia.billing.util;

/**
 * Told the result of BillingService.consumeAsync, on the main thread.
 */
interface ConsumeFinishedListener {
	void onConsumeFinished(Purchase purchase, BillingResult result);
}
