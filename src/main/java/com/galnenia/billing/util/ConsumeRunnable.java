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
    	// consumeListener.
    	manager.billingService.consumeAsync(purchase, manager.consumeListener);
    }
}
