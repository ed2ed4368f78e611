/*
 * Handles a finished consume. On success it removes the SKU from the manager's inventory and sends
 * onConsume with the SKU; on failure it sends onConsumeFailure with the response code.
 */
package com.galnenia.billing.util;

/**
 * 消費処理の結果を取得する。
 */
class ConsumeListener implements ConsumeFinishedListener {
	final BillingManager manager;

	ConsumeListener (BillingManager billingmanager) {
		manager = billingmanager;
	}

    @Override
    public void onConsumeFinished(Purchase purchase, BillingResult result) {
    	if (result.isSuccess()) {
    		// ここでリストから手動で削除
    		if (manager.inventory != null) manager.inventory.removePurchase(purchase.getSku());

    		manager.sendUnityMessage(BillingManager.onConsumeMessage, purchase.getSku());
    	} else {
    		manager.sendUnityMessage(BillingManager.onConsumeFailureMessage, Integer.toString(result.response));
    	}
    }
}
