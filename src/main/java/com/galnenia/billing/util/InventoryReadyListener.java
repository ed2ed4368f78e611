/*
 * Called once per startSetup: either at once when binding fails, or from onServiceConnected.
 */
package com.galnenia.billing.util;

/**
 * Told the result of BillingService.startSetup.
 */
interface InventoryReadyListener {
	void onInventoryQueried(BillingResult result);
}
