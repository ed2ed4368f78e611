/*
 * Bridges in-app billing to a Unity game object. Unity calls init, refresh, purchase and consume,
 * and each result comes back as a UnitySendMessage call to the object named in the constructor.
 * init creates the BillingService and starts setup; InventoryQueryListener then queries the given
 * SKUs, and initListener stores the Inventory and reports owned items. The listener classes share
 * the package-private billingService and inventory fields: purchases add to the inventory,
 * consumes remove from it, and refreshes replace it. dispose nulls billingService, which the query
 * listeners and runnables check before acting.
 */
package com.galnenia.billing.util;

import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class BillingManager {
	private static final String logTag = "BillingManager";
	/**
	 * The names of the messages sent to the game object, also by the listener classes.
	 */
	static final String onInitMessage = "onInit";
	static final String onPurchaseMessage = "onPurchase";
	static final String onConsumeMessage = "onConsume";
	/**
	 * Failure messages carry the billing response code as a decimal string. The one exception is
	 * the onRefreshFailure that refresh sends itself when there is no service, which carries an
	 * empty string.
	 */
	static final String onInitFailureMessage = "onInitFailure";
	static final String onRefreshFailureMessage = "onRefreshFailure";
	static final String onRequestFailureMessage = "onRequestFailure";
	static final String onPurchaseFailureMessage = "onPurchaseFailure";
	static final String onConsumeFailureMessage = "onConsumeFailure";
	
	/**
	 * Stored so that init can apply it to a BillingService created later.
	 */
	private boolean debugLogging = false;
	private String gameObjectName = "";
	/**
	 * Passed to launchPurchaseFlow; the purchase activity's result returns with this code through
	 * onActivityResult.
	 */
	private int requestCode = 100001;
	
	/**
	 * Null until init and again after dispose.
	 */
	BillingService billingService;
	/**
	 * Null until a query succeeds or a purchase is added; the listeners set, replace and edit it.
	 */
	Inventory inventory;
	
	
    // コンストラクタ
    public BillingManager(String gameObject) {
        super();
        gameObjectName = gameObject;
    }

    //------------------------------------------------------------------------------------------
    // デバッグログ設定
    //------------------------------------------------------------------------------------------
	public void setDebugLoggingFlag(boolean isEnabled) {
		debugLogging = isEnabled;
        // Applies the flag at once to an existing service; otherwise init applies the stored
        // value.
        if (billingService != null) billingService.enableDebugLogging(isEnabled);
	}

    //------------------------------------------------------------------------------------------
    // 購入リクエストコード設定
    //------------------------------------------------------------------------------------------
	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	//------------------------------------------------------------------------------------------
	// Unity向け所有アイテム送信
	//------------------------------------------------------------------------------------------
	final void sendOwnedPurchases() {
		// Sends one onPurchase per owned purchase, with its SKU, and nothing when no inventory is
		// stored. Unity therefore gets onPurchase both for items owned at init or refresh and for
		// new ones from PurchaseListener.
		if (inventory != null) {
			for (Purchase purchase : inventory.getAllPurchases()) {
				sendUnityMessage(onPurchaseMessage, purchase.getSku());
			}	
		}
		
	}

	//------------------------------------------------------------------------------------------
	// BillingManager ログ出力
	//------------------------------------------------------------------------------------------
	final void logDebug(String msg) {
		if (debugLogging) {
			Log.d(logTag, msg);
		}
	}

	//------------------------------------------------------------------------------------------
	// Unity向け送信用ブリッジ
	//------------------------------------------------------------------------------------------
	final void sendUnityMessage(String name, String value) {
        // A null name or value drops the message, while an empty value such as the one onInit uses
        // is still sent.
        if (name != null && value != null) {
			UnityPlayer.UnitySendMessage(gameObjectName, name, value);
        }
	}

    //------------------------------------------------------------------------------------------
    // 消費
    //------------------------------------------------------------------------------------------
    public void consume(Purchase purchase) {
    	// Only in-app items are consumed; a subscription, a null purchase or a missing service is
    	// ignored and no message is sent. The consume runs on the UI thread through
    	// ConsumeRunnable, and its result reaches consumeListener.
    	if ((billingService != null) && (purchase != null)
    			&& (purchase.getItemType().equals(BillingService.ITEM_TYPE_INAPP))) {
    		UnityPlayer.currentActivity.runOnUiThread(new ConsumeRunnable(this, purchase));
    	}
    }
    
    //------------------------------------------------------------------------------------------
    // ライフサイクルメソッド
    //------------------------------------------------------------------------------------------

    /**
     * リソースを解放する。
     */
    public void dispose() {
        // With billingService null, later query callbacks and both runnables return without
        // acting.
        if (billingService != null) {
        	billingService.dispose();
            billingService = null;
        }
        
        inventory = null;
        gameObjectName = null;
    }
    
    //------------------------------------------------------------------------------------------
    // GooglePlay反映用メソッド
    //------------------------------------------------------------------------------------------
    /**
     * 商品情報取得
     * @param itemId
     * @return SkuDetails、無ければnull
     */
    public SkuDetails getSkuDetails(String itemId) {
    	// Null when no inventory is stored yet or it has no details for the item.
    	if ((inventory != null) && (inventory.hasDetails(itemId))) {
	    	return inventory.getSkuDetails(itemId);
    	}
    	
    	return null;
    }
    
    /**
     * 購入情報取得
     * @param itemId
     * @return Purchase、無ければnull
     */
    public Purchase getPurchase(String itemId) {
    	if ((inventory != null) && (inventory.hasPurchase(itemId))) {
	    	return inventory.getPurchase(itemId);
    	}
    	
    	return null;
    }
    
    /**
     * 初回時の在庫検査
     */
    public void init(String[] skus, String[] subs) {
		// initComponent
		billingService = new BillingService(UnityPlayer.currentActivity, null);
        billingService.enableDebugLogging(debugLogging);
		// Setup reports to InventoryQueryListener, which queries the skus and subs and passes the
		// inventory to initListener. Each call replaces billingService with a new instance.
		billingService.startSetup(new InventoryQueryListener(this, skus, subs));
    }

    /**
     * 購入時の結果呼び出し
     * @param requestCode
     * @param resultCode
     * @param data
     * @return 処理された場合true
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (billingService != null) {
    		// False while there is no service.
    		return (billingService.handleActivityResult(requestCode, resultCode, data));
    	}
    	
    	return false;
    }

    /**
     * GooglePlay用購入要求
     * @param sku
     * @param itemType
     * @param extraData
     * @return 購入フローを開始できた場合true
     */
    public boolean purchase(String sku, String itemType, String extraData) {
    	boolean result = false;
    	// Returns false with no service, when subscriptions are requested but unsupported, or when
    	// launchPurchaseFlow throws. True only means the flow started; the outcome arrives later
    	// at purchaseListener.
    	if (billingService == null) return result;
    	
        if (BillingService.ITEM_TYPE_SUBS.equals(itemType) && !billingService.isSubscriptionSupported()) {
        	return result;
        }
		// A null extraData is passed on as an empty string.
		if (extraData == null) extraData = "";

        try {
        	billingService.launchPurchaseFlow(UnityPlayer.currentActivity, sku, itemType,
        									  requestCode, purchaseListener, extraData);
        	result = true;
        }
        catch (Exception e) {
        }

        return result;
    }
    
    // リフレッシュ
    public void refresh(String[] skus, String[] subs) {
    	if (billingService == null) sendUnityMessage(onRefreshFailureMessage, "");
    	else {
    		// A null or empty array leaves its list null. For example, skus {"a","b"} and subs {}
    		// give list [a, b] and a null subsList.
    		List<String> list = null, subsList = null;
    	    if (skus != null && skus.length > 0) {
	    	    list = new ArrayList<String>(skus.length);
	    	    for (String sku : skus) {
		    	    list.add(sku);
		    		logDebug("inapp item :"+sku);
	    	    }
    	    }
    	    
    	    if (subs != null && subs.length > 0) {
	    	    subsList = new ArrayList<String>(subs.length);
	    	    for (String sku : subs) {
		    	    subsList.add(sku);
		    		logDebug("subs item :"+sku);
	    	    }
    	    }

    		// refreshListener receives the result and replaces the whole inventory.
    		billingService.queryInventoryAsync(true, list, subsList, refreshListener);
		}
    }
    
    // UIスレッドで在庫を再取得する
    public void requestQueryInventory() {
    	// Reloads purchases only; InventoryListener writes them into the stored inventory, or a new
    	// one when init stored none.
    	if (billingService != null) UnityPlayer.currentActivity.runOnUiThread(new RefreshRunnable(this));
    }

    //------------------------------------------------------------------------------------------
    // 各種リスナークラス
    //------------------------------------------------------------------------------------------
	/**
	 * 課金機能の初期化判定を取得する。
	 */
    QueryFinishedListener initListener = new InitListener(this);
    
    // リフレッシュ結果の取得
    private QueryFinishedListener refreshListener = new RefreshListener(this);
    
    /**
     * 在庫の検査
     */
    QueryFinishedListener inventoryListener = new InventoryListener(this);
    

	/**
	 * 購入処理の結果を取得する。
	 */
    private PurchaseFinishedListener purchaseListener = new PurchaseListener(this);
    
	/**
	 * 消費処理の結果を取得する。
	 */
    ConsumeFinishedListener consumeListener = new ConsumeListener(this);
}
