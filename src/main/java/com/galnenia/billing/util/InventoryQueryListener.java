/*
 * Runs when billing setup ends. With a live service and no failure, it turns the SKU and
 * subscription arrays from init into lists and queries the inventory, and the result goes to the
 * manager's initListener.
 */
package com.galnenia.billing.util;

import java.util.ArrayList;
import java.util.List;

/**
 * セットアップ完了後に商品リストの在庫を問い合わせる。
 */
class InventoryQueryListener implements InventoryReadyListener {
	final BillingManager manager;
	final String[] skus;
	final String[] subs;
	
	InventoryQueryListener (BillingManager billingmanager, String[] inapps, String[] subitems) {
		manager = billingmanager;
		skus = inapps;
		subs = subitems;
	}
 
    @Override
    public void onInventoryQueried(BillingResult result) {
   		// A disposed manager ends here; a setup failure sends onInitFailure with the response code.
   		if ((manager.billingService != null) && (!result.isFailure())) {
     		// A null or empty array leaves its list null; each name is logged only when debug
     		// logging is on.
     		List<String> skulist = null, subslist = null;
   	    	if (skus != null && skus.length > 0) {
   	       		skulist = new ArrayList<String>(skus.length);
   	    	    for (String sku : skus) {
   		    		skulist.add(sku);
   		    		manager.logDebug("inapp item :"+sku);
   		    	}
    	    }
   	   	    	    
      		if (subs != null && subs.length > 0) {
      			subslist = new ArrayList<String>(subs.length);
       	    	for (String sub : subs) {
       	   			subslist.add(sub);
       	   			manager.logDebug("subs item :"+sub);
       	    	}
    	    }
   			
			// Same query as BillingManager.refresh, but it reports to initListener, so the result
			// is handled as init.
			manager.billingService.queryInventoryAsync(true, skulist, subslist, manager.initListener);
   		}
   		else if (manager.billingService != null) {
   			manager.sendUnityMessage(BillingManager.onInitFailureMessage, Integer.toString(result.response));
   		}
    }
}
