/*
 * Receives the first inventory query, started by InventoryQueryListener. On success it stores the
 * inventory, sends onInit, then sends one onPurchase per owned item; on failure it sends
 * onInitFailure with the response code.
 */
package com.galnenia.billing.util;

/**
 * 在庫数量確認
 */
class InitListener implements QueryFinishedListener {
	final BillingManager manager;

	InitListener (BillingManager billingmanager) {
		manager = billingmanager;
	}
 
    @Override
    public void onQueryFinished(BillingResult result, Inventory inventory) {
        if (manager.billingService == null) {
            return;
        }
 
        if (result.isSuccess()) {
        	manager.inventory = inventory;
    		manager.sendUnityMessage(BillingManager.onInitMessage, "");
    		
    		manager.sendOwnedPurchases();
        }
        else {
    		manager.sendUnityMessage(BillingManager.onInitFailureMessage, Integer.toString(result.response));
        }
   }
}
