/*
 * Wraps one store response code; isSuccess compares it with BILLING_RESPONSE_RESULT_OK, so every
 * other code, known or not, counts as failure.
 */
package com.galnenia.billing.util;

/**
 * The outcome of a billing call: the store's response code (0 is OK).
 */
class BillingResult {
	final int response;

	BillingResult(int response) {
		this.response = response;
	}

	boolean isSuccess() {
		return response == BillingService.BILLING_RESPONSE_RESULT_OK;
	}

	boolean isFailure() {
		return !isSuccess();
	}
}
