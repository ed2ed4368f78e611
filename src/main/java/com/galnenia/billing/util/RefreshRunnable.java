/*
 * Posted to the UI thread by requestQueryInventory. It queries without SKU lists and hands the
 * result to inventoryListener, unless the service has been disposed.
 */
package com.galnenia.billing.util;

/**
 * 在庫数量の取得。
 */
class RefreshRunnable implements Runnable {
	final BillingManager manager;

	RefreshRunnable (BillingManager billingmanager) {
		manager = billingmanager;
	}
 
    @Override
    public void run() {
    	if (manager.billingService != null) manager.billingService.queryInventoryAsync(false, manager.inventoryListener);
    }
}
