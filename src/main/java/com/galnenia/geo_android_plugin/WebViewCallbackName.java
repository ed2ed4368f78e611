/*
 * Unity method names for web view events: page start, page finish, load errors, URL loading and a
 * captured bitmap.
 */
package com.galnenia.geo_android_plugin;

class WebViewCallbackName {
    public static final String PAGE_STARTED = "OnPageStarted"; 
    public static final String PAGE_FINISHED = "OnPageFinished"; 
    public static final String RECEIVED_ERROR = "OnReceivedError"; 
    public static final String URL_LOADING = "OnUrlLoading";
    public static final String WEB_VIEW_BITMAP = "OnGetWebViewBitmap";
}
