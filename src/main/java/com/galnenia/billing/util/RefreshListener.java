/*
 * Receives the query started by BillingManager.refresh. On success it replaces the whole inventory
 * and sends the same onInit and onPurchase messages as InitListener; on failure it sends
 * onRefreshFailure with the response code.
 */
package com.galnenia.billing.util;

/**
 * 在庫数量確認
 */
class RefreshListener implements QueryFinishedListener {
	final BillingManager manager;

	RefreshListener (BillingManager billingmanager) {
		manager = billingmanager;
	}
 
    @Override
    public void onQueryFinished(BillingResult result, Inventory inventory) {
        if (manager.billingService == null) {
            return;
        }
 
        if (result.isSuccess()) {
        	manager.inventory = inventory;
        	
    		// 成功時はonInitを送出
    		manager.sendUnityMessage(BillingManager.onInitMessage, "");
	
    		// 所有アイテムを送出
			manager.sendOwnedPurchases();	            	
        }
        else {
    		manager.sendUnityMessage(BillingManager.onRefreshFailureMessage, Integer.toString(result.response));
       }
   }
}
