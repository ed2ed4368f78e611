package com.galnenia.billing.util;

/**
 * 消費。
 */
class ConsumeRunnable implements Runnable {
	final BillingManager manager;
	final Purchase purchase;

	ConsumeRunnable (BillingManager billingmanager, Purchase consume_purchase) {
		manager = billingmanager;
		purchase = consume_purchase;
	}
 
    @Override
    public void run() {
    	// Posted to the UI thread by BillingManager.consume; the result arrives at
    	// consumeListener. After a dispose in between, nothing is consumed.
    	if (manager.billingService != null) manager.billingService.consumeAsync(purchase, manager.consumeListener);
    }
}
