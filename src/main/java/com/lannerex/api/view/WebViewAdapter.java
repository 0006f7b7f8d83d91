/*
 * Gives no-op defaults for all six WebViewListener methods: each boolean method returns false and
 * each void one does nothing, so a subclass overrides only the events it needs.
 */
package com.lannerex.api.view;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

public class WebViewAdapter implements WebViewListener{
	
	public boolean onKeyDown(WebView webview, int keyCode, KeyEvent event){
		return false;
	}
	
	public boolean onKeyUp(WebView webview, int keyCode, KeyEvent event){
		return false;
	}

	public void onScrollChanged(WebView webview, int l, int t, int oldl, int oldt) {
		
	}
	
	public boolean onTouchEvent(WebView webview, MotionEvent ev){
		return false;
	}
	
	public boolean onTrackballEvent(WebView webview, MotionEvent ev){
		return false;
	}
	
	public void invalidate(WebView webview) {
		
	}
}
