package com.galnenia.geo_android_plugin;

/**
 * These are int constants stored in WebViewUrlCompareData. Any other value never matches.
 */
class WebViewUrlCompareType{
	//Enum
	//指定したURLならコールバックを呼び出す
	static final int Equal = 1; //同じ文字列
	static final int StartsWith = 2; //始まりがマッチ
	static final int EndsWith = 3; //終わりがマッチ 
	static final int Matches = 4; //正規表現検索でマッチ
}
