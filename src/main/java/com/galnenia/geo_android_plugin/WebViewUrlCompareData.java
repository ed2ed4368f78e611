/*
 * Holds one URL pattern and a match mode taken from WebViewUrlCompareType; Compare tests a loading
 * URL against it, and Equal finds the entry to delete.
 */
package com.galnenia.geo_android_plugin;

class WebViewUrlCompareData {
	//フィールド
	private String m_compareURL;
	private int	m_compareType;

	//コンストラクタ
	public WebViewUrlCompareData(String url,int compareType) {
		m_compareURL = url;
		m_compareType = compareType;
	}
	
	//比較方法に従ってURLが一致するか判定
	public boolean Compare(String url) {
		boolean isHit = false;
		if( url != null ) {
			// A null url or an unknown type code never matches.
			switch(m_compareType) {
			case WebViewUrlCompareType.Equal:
				if(url.equals(m_compareURL)) {
					isHit = true;
				}
				break;
			case WebViewUrlCompareType.StartsWith:
				if(url.startsWith(m_compareURL)) {
					isHit = true;
				}
				break;
			case WebViewUrlCompareType.EndsWith:
				if(url.endsWith(m_compareURL)) {
					isHit = true;
				}
				break;
			case WebViewUrlCompareType.Matches:
				// String.matches needs the whole URL to match the regex, so ".*\\.pdf" hits
				// "a.pdf" but "pdf" alone does not.
				if(url.matches(m_compareURL)) {
					isHit = true;
				}
				break;
			}
		}
		return isHit;
	}
	
	//イコール
	public boolean Equal(String compareURL,int compareType) {
		// Null-safe, so an entry registered with a null URL can still be removed.
		boolean sameURL = (m_compareURL == null) ? (compareURL == null) : m_compareURL.equals(compareURL);
		return sameURL && m_compareType == compareType;
	}
}
