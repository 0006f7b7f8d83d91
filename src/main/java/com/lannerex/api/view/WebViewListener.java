/*
 * Declares hooks for a WebView's own key, touch, trackball, scroll and redraw events, each given
 * the WebView it came from; WebViewAdapter supplies do-nothing defaults.
 */
package com.lannerex.api.view;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

public interface WebViewListener {
	
	public void invalidate(WebView webview);
	
	public boolean onKeyDown(WebView webview, int keyCode, KeyEvent event);
	
	public boolean onKeyUp(WebView webview, int keyCode, KeyEvent event);
	
	public void onScrollChanged(WebView webview, int l, int t, int oldl, int oldt);
	
	public boolean onTouchEvent(WebView webview, MotionEvent ev);
	
	public boolean onTrackballEvent(WebView webview, MotionEvent ev);
	
}
