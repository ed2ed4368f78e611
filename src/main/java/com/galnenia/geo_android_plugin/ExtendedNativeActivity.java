/*
 * Stores the running activity, its application context and the GalneniaListenerManager singleton
 * in static fields during onCreate, so the static methods Unity calls can reach them. The start,
 * restart, pause, resume, stop and destroy overrides forward to the listener manager before
 * calling the superclass. Pause, resume and destroy then drive the XIGNCODE client. getIntentData
 * hands Unity a deep link URI once and then clears the intent.
 */
package com.galnenia.geo_android_plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerNativeActivity;
import com.wellbia.xigncode.XigncodeClient;
import com.wellbia.xigncode.XigncodeClientSystem;

import java.util.Arrays;
import java.util.List;

/**
 * Unity activity that passes lifecycle events to GalneniaListenerManager and drives the XIGNCODE
 * client only for the packages listed in IsEnableXIGNCODE.
 */
public class ExtendedNativeActivity extends UnityPlayerNativeActivity implements XigncodeClientSystem.Callback {

	/**
	 * Set in onCreate; getIntentData depends on it.
	 */
	private static ExtendedNativeActivity activity;
	/**
	 * IsEnableXIGNCODE reads this context's package name, so every XIGNCODE method needs onCreate
	 * to have run first.
	 */
	private static Context context;
	/**
	 * The lifecycle overrides use this without a null check and rely on onCreate having set it.
	 */
	private static GalneniaListenerManager listener;
	private static String DEBUG_LOG_TAG = "ExtendNativeActivityLog";


//------------------------------------------------------------------------------------------
// Activity系メソッド
//------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Each log call passes a new Throwable, so the call stack is logged with the message.
		Log.d(DEBUG_LOG_TAG, "OnCreate begin.", new Throwable());
	    super.onCreate(savedInstanceState);
	    activity = this;
	    context = getApplicationContext();
	    listener = GalneniaListenerManager.getInstance();
	    
	    // The client is set up only when the package name is in IsEnableXIGNCODE's list; otherwise
	    // every client call is skipped.
	    if (IsEnableXIGNCODE())
	    {
			// インスタンス初期化
			int rc = XigncodeClient.getInstance().initialize(this, "YOUR_XIGNCODE_LICENSE_KEY", "", this);
			// A nonzero return code is reported through OnHackDetected with the key InitFail.
			if (rc != 0) {
				OnHackDetected(rc, "InitFail");
			}
	    }
		
		Log.d(DEBUG_LOG_TAG, "OnCreate end.", new Throwable());
	    }
		
	    @Override
		public void onStart() {
			Log.d(DEBUG_LOG_TAG, "OnStart begin.", new Throwable());
			listener.onStart();
		    super.onStart();
			Log.d(DEBUG_LOG_TAG, "OnStart end.", new Throwable());
		}

	    @Override
		public void onRestart() {
			Log.d(DEBUG_LOG_TAG, "OnRestart begin.", new Throwable());
			listener.onRestart();
		    super.onRestart();
			Log.d(DEBUG_LOG_TAG, "OnRestart end.", new Throwable());
		}

	
//------------------------------------------------------------------------------------------
// XigncodeClientSystem系メソッド
//------------------------------------------------------------------------------------------
	/**
	 * ハックが検出された際に呼ばれるメソッド。
	 */
	@Override
	public void OnHackDetected(int HCode, String szKey)
	{
		
	}

	// ログ出力用コールバック
	@Override
	public void OnLog(String str)
	{
	}

	// データ送信用コールバック
	@Override
	public int SendPacket(byte[] packet)
	{
		return 0;
	}

	
//------------------------------------------------------------------------------------------
// Activity Lifecycle Methods
//------------------------------------------------------------------------------------------
	@Override
	protected void onDestroy() {
		Log.d(DEBUG_LOG_TAG, "OnDestroy begin.", new Throwable());
		listener.onDestroy();
		super.onDestroy();

		// Cleanup runs after the superclass onDestroy, under the same package check as initialize
		// in onCreate.
		if (IsEnableXIGNCODE()) XigncodeClient.getInstance().cleanup();
		Log.d(DEBUG_LOG_TAG, "OnDestroy end.", new Throwable());
	}

	@Override
    protected void onPause() {
		Log.d(DEBUG_LOG_TAG, "OnPause begin.", new Throwable());
		listener.onPause();
        super.onPause();

        if (IsEnableXIGNCODE()) XigncodeClient.getInstance().onPause();
		Log.d(DEBUG_LOG_TAG, "OnPause end.", new Throwable());
	}

    @Override
    protected void onResume() {
		Log.d(DEBUG_LOG_TAG, "OnResume begin.", new Throwable());
		listener.onResume();
        super.onResume();

        if (IsEnableXIGNCODE()) XigncodeClient.getInstance().onResume();
		Log.d(DEBUG_LOG_TAG, "OnResume end.", new Throwable());
    }

    @Override
    protected void onStop() {
		Log.d(DEBUG_LOG_TAG, "OnStop begin.", new Throwable());
		listener.onStop();
        super.onStop();
		Log.d(DEBUG_LOG_TAG, "OnStop end.", new Throwable());
    }

    @Override
    protected void onNewIntent(Intent intent) {
		Log.d(DEBUG_LOG_TAG, "OnNewIntent begin.", new Throwable());
		// Only stores the new intent, so getIntentData's next call reads the new link; the
		// listener manager is not told.
		setIntent(intent);

		Log.d(DEBUG_LOG_TAG, "OnNewIntent end.", new Throwable());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(DEBUG_LOG_TAG, "OnActivityResult begin.", new Throwable());
		// The result goes only to the listener manager; the superclass onActivityResult is not
		// called.
		listener.onActivityResult(requestCode, resultCode, data);
		Log.d(DEBUG_LOG_TAG, "OnActivityResult end.", new Throwable());
    }

    
//------------------------------------------------------------------------------------------
// XIGNCODE Access Methods
//------------------------------------------------------------------------------------------
	// Unityから呼び出し可能にするためstaticメソッドとした
	public static String Xigncode_GetCookieCode2(String key2) {
		// Returns a fixed default for packages outside the XIGNCODE list; otherwise it returns the
		// client's cookie for key2.
		String _cookie = "DEVELOPER";
		if (IsEnableXIGNCODE()) _cookie = XigncodeClient.getInstance().getCookie2(key2);
		return _cookie;
	}

	public static void Xigncode_SetUserInfo(String aso_id) {
	    if (IsEnableXIGNCODE()) XigncodeClient.getInstance().setUserInfo(aso_id);
	}

	private static boolean IsEnableXIGNCODE() {
		// The list is rebuilt on each call and checked against the running package name.
		List<String> XCPkgs = Arrays.asList("com.galnenia.sample", "com.bandainamcoent.godeateronline");
		return XCPkgs.contains(context.getPackageName());
	}	
	
	
//------------------------------------------------------------------------------------------
// Deeplink Access Methods
//------------------------------------------------------------------------------------------
	/**
	 * Get IntentData from Deeplink
	 */
	public static String getIntentData() {
		String data = null;
		Intent intent = activity.getIntent();
		if (intent != null) {
			Uri uri = intent.getData();
			if (uri != null) {
				// 一度Intentを読み込んだらクリアさせる
				activity.setIntent(null);
				data = uri.toString();
			}
		}
		return data;
	}
}
