/*
 * There is no onCreate, so a listener set before launch first receives onStart, as
 * ExtendedNativeActivityTest shows.
 */
package com.galnenia.geo_android_plugin;

import android.content.Intent;

/**
 * Implemented by the game and set with GalneniaListenerManager.setActivityListener to receive the
 * lifecycle calls and results of ExtendedNativeActivity.
 */
public interface GalneniaActivityListener {
	void onRestart();
	void onStart();
	void onResume();
	void onPause();
	void onStop();
	void onDestroy();
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
