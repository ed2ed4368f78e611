/*
 * Unity method names that NativeDialogPlugin sends to its game object when a dialog shows and when
 * each button is pressed.
 */
package com.galnenia.geo_android_plugin;

class NativeDialogCallbackName {
	public static final String DisplayDialog = "OnDisplayDialog"; 
	public static final String SelectPositive = "OnSelectPositive"; 
	public static final String SelectNegative = "OnSelectNegative"; 
	public static final String SelectNeutral = "OnSelectNeutral"; 
}
