package com.wellbia.xigncode;

import android.app.Activity;

/**
 * Stand-in for the XIGNCODE anti-cheat client, a licensed service that cannot be had here. It
 * holds no licence, so initialize always refuses; the other calls do nothing and no cookie is
 * given.
 */
public class XigncodeClient {
	/** The code initialize answers with, chosen here: no valid licence. */
	public static final int NO_LICENSE = -1;

	private static final XigncodeClient instance = new XigncodeClient();

	public static XigncodeClient getInstance() {
		return instance;
	}

	public int initialize(Activity activity, String license, String param, XigncodeClientSystem.Callback callback) {
		return NO_LICENSE;
	}

	public void cleanup() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public String getCookie2(String key) {
		return null;
	}

	public void setUserInfo(String userInfo) {
	}
}
