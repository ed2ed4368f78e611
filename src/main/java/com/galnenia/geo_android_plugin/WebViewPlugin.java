/*
 * Embeds an Android WebView in a full-screen FrameLayout that is added on top of the Unity
 * activity, and lets the game drive it: load or post URLs, navigate, show or hide it, position it,
 * run JavaScript and capture a PNG snapshot. Each public call that touches the view hands its work
 * to the UI thread with runOnUiThread, so Initialize must come first to create the view and attach
 * its client. Page events from the WebViewClient go back to the named game object through
 * UnitySendMessage. URLs registered with AddOnUrlLoadingCallbackURL are stopped before loading and
 * reported instead, and each such hit blocks all loads for UrlSchemeInterval milliseconds until a
 * navigation call clears the block.
 */
package com.galnenia.geo_android_plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebViewPlugin implements IWebViewPlugin { 
	
	//フィールド
	protected WebView m_webView;
	/**
	 * Created once and kept, so a later Initialize puts its new WebView into the same container
	 * instead of adding another one.
	 */
	protected FrameLayout m_layout = null;
	/**
	 * Every UnitySendMessage in this class targets this name.
	 */
	protected String m_gameObjectName; //コールバック対象のitem
	/**
	 * A copy-on-write list lets OnUrlLoading iterate on the UI thread while entries are added or
	 * removed from the calling thread, without a ConcurrentModificationException.
	 */
	protected List<WebViewUrlCompareData> m_onLoadingCallbackURLs = new CopyOnWriteArrayList<WebViewUrlCompareData>();
    long UrlSchemeInterval = 1000L;
    /**
     * Time of the last callback-URL hit, where 0 means none; now minus 0 is far above 1000, so 0
     * disables the block. Example: a hit at T, then a load at T+400 is blocked (400 < 1000), and a
     * load at T+1200 goes ahead.
     */
    long UrlSchemeTime = 0;
	
	//イニシャライズ
	@SuppressLint("SetJavaScriptEnabled")
	public void Initialize(final String gameObjectName) {
		m_gameObjectName = gameObjectName;
		final Activity activity = this.GetTargetActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				m_webView = new WebView(activity);
				// The view starts hidden until SetVisibility(true).
				m_webView.setVisibility(View.GONE);
				m_webView.setFocusable(true);
				m_webView.setFocusableInTouchMode(true); //これがないとキーボードイベントが処理されない
				
				if(m_layout == null) {
					m_layout = new FrameLayout(activity);
					activity.addContentView(m_layout, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

					m_layout.setFocusable(true);
					m_layout.setFocusableInTouchMode(true);//これがないとキーボードイベントが処理されない
				}
				
				// The view fills the layout until SetRect or SetMargins replace these params.
				m_layout.addView(m_webView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,Gravity.NO_GRAVITY));
				
				// The client is attached before any load so that no page event or callback URL is
				// missed.
				InitWebViewClient();
				WebSettings webSettings = m_webView.getSettings();
				webSettings.setSupportZoom(false);//スクロールの時のズームは処理しない
				webSettings.setJavaScriptEnabled(true); //JSを有効にする
			}
		});
	}
	
	//アンイニシャライズ
	public void Uninitialize() {
		final Activity activity = this.GetTargetActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(m_webView != null) {
					// Only the view is removed; the layout stays attached so Initialize can reuse
					// it.
					m_layout.removeView(m_webView);
					m_webView.destroy();
					m_webView = null;
				}
			}
		});
	}
	
	//ターゲットW域のURLを表示
	public void LoadURL(final String url) {
		final Activity activity = this.GetTargetActivity();
		// Clears the block window so this explicit load is not swallowed by an earlier callback
		// hit; the navigation methods below do the same.
		UrlSchemeTime = 0;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				m_webView.loadUrl(url);
			}
		});
	}
	
	@Override
	public void PostURL(final String url, final byte[] data) {
		final Activity activity = this.GetTargetActivity();
		UrlSchemeTime = 0;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				m_webView.postUrl(url, data);
			}
		});
	}
	
	//ワールドビューの表示、非表示を設定
	public void SetVisibility(final boolean visibility) {
		final Activity activity = this.GetTargetActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(visibility) {
					m_webView.setVisibility(View.VISIBLE);
					m_webView.requestFocus();  //ターゲットビューをフォーカスす
				}
				else {
					m_webView.setVisibility(View.GONE);
					// Hiding the view also asks the system to hide the navigation bar.
					activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				}
			}
		});
	}
	
	//マージンの設定
	public void SetMargins(int left, int top, int right, int bottom) {
		//レイアウトパラメータ
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,Gravity.NO_GRAVITY);
		// With MATCH_PARENT, the margins shrink the view inward from each edge of the layout.
		params.setMargins(left, top, right, bottom);
			
		final Activity activity = this.GetTargetActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				m_webView.setLayoutParams(params);
			}
		});
	}
	
	//矩形の設定
	@Override
	public void SetRect(int left, int top, int width, int height) {
		// Fixed size, placed from the top-left by margins. Example: SetRect(10,20,300,200) gives a
		// 300x200 view whose corner sits at (10,20).
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			width,height,Gravity.NO_GRAVITY);
		params.leftMargin = left;
		params.topMargin = top;
			
		final Activity activity = this.GetTargetActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				m_webView.setLayoutParams(params);
			}
		});
	}
	
	//一つ前のページに戻る
	public void GoBackPage() {
		final Activity activity = this.GetTargetActivity();
		UrlSchemeTime = 0;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Does nothing when there is no history to go back to.
				if( m_webView != null && m_webView.canGoBack() ) {
					m_webView.goBack();
				}
			}
		});
	}
	
	//一つ先のページに進む
	public void GoForwardPage() {
		final Activity activity = this.GetTargetActivity();
		UrlSchemeTime = 0;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if( m_webView != null && m_webView.canGoForward() ) {
					m_webView.goForward();
				}
			}
		});
	}
	
	//現在のページを再読込する
	public void ReloadPage() {
		final Activity activity = this.GetTargetActivity();
		UrlSchemeTime = 0;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(m_webView != null) {
					m_webView.reload();
				}
			}
		});
	}
	
	//指定したURLが読み込み前に実効されたらコールバック 
	public void AddOnUrlLoadingCallbackURL(String compareURL,int compareType) {
		// Duplicates are allowed, and each one needs its own Remove call.
		m_onLoadingCallbackURLs.add( new WebViewUrlCompareData(compareURL,compareType) );
	}
	
	//コールバック対象のURLを削除
	public void RemoveOnUrlLoadingCallbackURL(String compareURL,int compareType) {
		// Only the first entry equal in both URL and type is removed; the break stops the index
		// loop right after the list shrinks.
		for(int i=0;i < m_onLoadingCallbackURLs.size();i++) {
			WebViewUrlCompareData urlCompareData = m_onLoadingCallbackURLs.get(i);
			if( urlCompareData.Equal(compareURL, compareType) ) {
				m_onLoadingCallbackURLs.remove(i);
				break;
			}
		}
	}

	//Bitmap取得
	public void GetWebViewBitmap() {
		// ViewのBitmapを取得
		final Activity activity = this.GetTargetActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if( m_webView != null  ) {
					Bitmap b = loadBitmapFromView(m_webView);
					// A zero-sized view yields no bitmap, so the receiver gets an empty string.
					String s = (b != null) ? BitMapToString(b) : "";
					// コールバック
					UnityPlayer.UnitySendMessage(m_gameObjectName,WebViewCallbackName.WEB_VIEW_BITMAP,s);
				}
			}
		});
	}

	@Override
	public void EvaluateJS(final String js) {
		final Activity activity = this.GetTargetActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The javascript: URL runs the script in the current page; no result is returned
				// to the caller.
				m_webView.loadUrl("javascript:" + js);
			}
		});
	}

	//---------------------------------------------------------
	//以下非公開関数群
	//---------------------------------------------------------
	//URLの読み込み開始時に呼び出される
	//戻り値はtrueだとWebViewでのURL呼び出し実行をしない
	protected boolean OnUrlLoading(String url) {
		// The first matching entry wins: it sends one URL_LOADING message, starts the block window
		// and returns true, which cancels the WebView's own load.
		boolean result = false;
		for( WebViewUrlCompareData urlCompareData : m_onLoadingCallbackURLs ) {
			if( urlCompareData.Compare(url) ) {
				UnityPlayer.UnitySendMessage(m_gameObjectName,WebViewCallbackName.URL_LOADING,url);
				UrlSchemeTime = System.currentTimeMillis();
				result = true;
				break;
			}
		}
		return result;
	}

	//URLの読み込み開始時に呼び出される
	protected void OnPageStarted(String url) {
		UnityPlayer.UnitySendMessage(m_gameObjectName,WebViewCallbackName.PAGE_STARTED,url);
	}

	//URLの読み込み完了時に呼び出される
	protected void OnPageFinished(String url) {
		UnityPlayer.UnitySendMessage(m_gameObjectName,WebViewCallbackName.PAGE_FINISHED,url);
	}

	//URLの読み込みエラーが発生したときに呼び出される
	protected void OnReceivedError(String url) {
		UnityPlayer.UnitySendMessage(m_gameObjectName,WebViewCallbackName.RECEIVED_ERROR,url);
	}

	//コールバック郡初期化
	protected void InitWebViewClient() {
		m_webView.setWebViewClient( new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Block further loads for UrlSchemeInterval ms after a callback URL was hit.
            if (System.currentTimeMillis() - UrlSchemeTime < UrlSchemeInterval) {
                return true;
            }

            // URLs that match no entry return false, so the WebView loads them itself.
            return WebViewPlugin.this.OnUrlLoading(url);
        }

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			OnPageStarted(url);
		}
			
		//URLの読み込み完了時に呼び出される
		@Override
		public void onPageFinished(WebView view, String url) {
	    	OnPageFinished(url);
		}
			
		//URLの読み込みエラーが発生したときに呼び出される
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    	// Only the failing URL is forwarded; errorCode and description are dropped.
	    	OnReceivedError(failingUrl);
		}
		});
	}
		
		
	//targetViewのActivityを取得する
	protected Activity GetTargetActivity() {
		// Every UI-thread post in this class goes through this activity.
		return UnityPlayer.currentActivity;
	}
		
	
	// ViewのBitmapを所得
	private Bitmap loadBitmapFromView(View v) {
    	Bitmap b = null;
    	// The bitmap size comes from the layout params, that is, the width and height last given
    	// to SetRect; at MATCH_PARENT it is the view's laid-out size, which is 0 before any layout.
    	int width = (v.getLayoutParams().width < 0) ? v.getWidth() : v.getLayoutParams().width;
    	int height = (v.getLayoutParams().height < 0) ? v.getHeight() : v.getLayoutParams().height;
    	// Returning null here makes GetWebViewBitmap send an empty string.
    	if( width == 0 || height == 0 ) {
    		return b;
    	}
        b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Lays the view out at its current bounds, then draws it onto the canvas at the bitmap's
        // origin.
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(c);
        return b;
    }
	
	private String BitMapToString(Bitmap bitmap){
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	    // PNG is lossless, so the quality value 100 has no effect; Base64.DEFAULT wraps the output
	    // with line breaks.
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);  
	    return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}
}
