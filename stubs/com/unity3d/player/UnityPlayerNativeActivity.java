package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Unity's player activity. A plain Activity, not a NativeActivity, since no engine
 * library is loaded; it only makes itself UnityPlayer.currentActivity, as Unity's does.
 */
public class UnityPlayerNativeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
