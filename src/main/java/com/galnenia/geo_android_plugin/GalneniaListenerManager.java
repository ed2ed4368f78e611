package com.galnenia.geo_android_plugin;

import android.content.Intent;

/**
 * A lazily created singleton that holds one GalneniaActivityListener and forwards the activity's
 * lifecycle calls and activity results to it. While no listener is set, each forward does nothing.
 * ExtendedNativeActivity gets it in onCreate and calls it from its overrides.
 */
public class GalneniaListenerManager {
	private static GalneniaListenerManager _instance = null;
	
	private GalneniaActivityListener activityListener;

	
	/**
	 * シングルトン化用 singleton getter
	 * @return instance of GalneniaListenerManager
	 */
	public static GalneniaListenerManager getInstance() {
		if (_instance == null)
		{
			_instance = new GalneniaListenerManager();
		}
		return _instance;
	}
	
	/**
	 * 新規作成の禁止。
	 */
	private GalneniaListenerManager(){
	}
	
	/**
	 * リスナーの追加
	 * @param listener
	 */
	public void setActivityListener(GalneniaActivityListener listener)
	{
		// Replaces any earlier listener; passing null stops all forwarding.
		activityListener = listener;
	}

	public void onRestart()
	{
		if (activityListener != null) activityListener.onRestart();
	}

	public void onStart()
	{
		if (activityListener != null) activityListener.onStart();
	}

	public void onResume()
	{
		if (activityListener != null) activityListener.onResume();
	}

	public void onPause()
	{
		if (activityListener != null) activityListener.onPause();
	}

	public void onStop()
	{
		if (activityListener != null) activityListener.onStop();
	}

	public void onDestroy()
	{
		if (activityListener != null) activityListener.onDestroy();
	}

	/**
	 * リスナーの送出
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (activityListener != null) activityListener.onActivityResult(requestCode, resultCode, data);
	}
}
