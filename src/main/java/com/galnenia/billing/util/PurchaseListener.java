/*
 * Handles a finished purchase. On success it adds the purchase to the manager's inventory,
 * creating one if none is stored, and sends onPurchase with the SKU; otherwise it sends
 * onPurchaseFailure with the response code.
 */
package com.galnenia.billing.util;

/**
 * 購入処理の結果を受け取る。
 */
class PurchaseListener implements PurchaseFinishedListener {
	final BillingManager manager;

	PurchaseListener (BillingManager billingmanager) {
		manager = billingmanager;
	}
 
    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
    	if (result.isSuccess()) {
    		// ここでリストに対して手動で追加
    		if (manager.inventory == null) manager.inventory = new Inventory();
    		manager.inventory.addPurchase(purchase);

    		manager.sendUnityMessage(BillingManager.onPurchaseMessage, purchase.getSku());
    	} else {
    		manager.sendUnityMessage(BillingManager.onPurchaseFailureMessage, Integer.toString(result.response));
    	}
    }
}
