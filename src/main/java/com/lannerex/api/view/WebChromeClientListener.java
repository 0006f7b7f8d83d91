/*
 * Declares callbacks with the same parameters as android.webkit.WebChromeClient's page-chrome
 * events: load progress, titles and icons, JavaScript dialogs, window creation and closing,
 * storage quotas, geolocation prompts, console output and fullscreen custom views. Several methods
 * hand the implementer a callback object (QuotaUpdater, GeolocationPermissions.Callback, JsResult,
 * JsPromptResult, CustomViewCallback) through which it answers the request.
 */
package com.lannerex.api.view;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

public interface WebChromeClientListener {

	public void onProgressChanged(WebView view, int newProgress);

	/**
	 * Takes the console text, line and source apart, while the overload at the end takes the whole
	 * ConsoleMessage.
	 */
	public void onConsoleMessage(String message, int lineNumber,
			String sourceID);

	/**
	 * Unlike most of the other callbacks it takes no WebView, so the arguments do not say which
	 * view's script timed out.
	 */
	public boolean onJsTimeout();

	public void onReceivedTitle(WebView view, String title);
	
	public void onReceivedIcon(WebView view, Bitmap icon);
	
	public void onReceivedTouchIconUrl(WebView view, String url, final boolean precomposed);
	
	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater);
	
	/**
	 * resultMsg is the Message that carries a newly created WebView back to WebView.
	 */
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,  Message resultMsg);
	
	public void onRequestFocus(WebView view);
	
	public void onCloseWindow(WebView window);
	
	/**
	 * Whoever takes over a dialog must call confirm or cancel on the JsResult, or the page's
	 * script stays blocked waiting for it.
	 */
	public boolean onJsAlert(WebView view, String url, String message, JsResult result);
	
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result);
	
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result);
	
	public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result);
	
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback);
	
	public void onGeolocationPermissionsHidePrompt();
	
	public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater);
	
	public Bitmap getDefaultVideoPoster();
	
	public View getVideoLoadingProgressView();
	
	/**
	 * The callback passed here is what ends the custom view, which pairs with onHideCustomView.
	 */
	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);
	
	public void onHideCustomView();
	
	public boolean onConsoleMessage(ConsoleMessage consoleMessage);
	
    
}
