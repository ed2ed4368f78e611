/*
 * Declares the operations a web view plugin offers Unity: setup with a game object name, layout,
 * navigation, JavaScript evaluation, URL-loading callbacks matched by a compare type, bitmap
 * capture and POST requests.
 */
package com.galnenia.geo_android_plugin;

interface IWebViewPlugin {
	void Initialize(String gameObjectName);
	void Uninitialize();
	
	void SetRect(int left, int top, int width, int height);
	void SetMargins(int left, int top, int right, int bottom);
	
	void LoadURL(String url);
	void SetVisibility(boolean visibility);
	void ReloadPage();
	void GoBackPage();
	void GoForwardPage();
	void EvaluateJS(String js);
	void AddOnUrlLoadingCallbackURL(String compareURL, int compareType);
	void RemoveOnUrlLoadingCallbackURL(String compareURL, int compareType);
	void GetWebViewBitmap();
	void PostURL(String url, byte[] data);
}
