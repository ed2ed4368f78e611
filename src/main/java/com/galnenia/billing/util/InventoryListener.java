package com.galnenia.billing.util;

import java.util.List;

/**
 * 在庫数量確認
 */
class InventoryListener implements QueryFinishedListener {
	final BillingManager manager;

	InventoryListener (BillingManager billingmanager) {
		manager = billingmanager;
	}
 
    @Override
    public void onQueryFinished(BillingResult result, Inventory inventory) {
        if (manager.billingService == null) {
            return;
        }
 
        if (result.isSuccess()) {
        	// 再取得した購入情報で置き換える
        	List<Purchase> purchases = inventory.getAllPurchases();
        	// SKU details stored by init or refresh are left as they are; with none stored, the
        	// purchases go into a new inventory.
        	if (manager.inventory == null) manager.inventory = new Inventory();
        	manager.inventory.purchases.clear();
    		for (Purchase purchase : purchases) {
    			manager.inventory.addPurchase(purchase);
			}

			// 所有アイテムを送出
			manager.sendOwnedPurchases();	            	
        }
        else {
    		// Failure is reported as onRequestFailure with the response code.
    		manager.sendUnityMessage(BillingManager.onRequestFailureMessage, Integer.toString(result.response));
        }
   }
}
