/*
 * Declares callbacks with the same parameters as android.webkit.WebViewClient's navigation and
 * loading events: URL and key overrides, page start and finish, resource loads, history updates,
 * load errors, SSL and HTTP-auth challenges, form resubmission and scale changes.
 */
package com.lannerex.api.view;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

public interface WebViewClientListener {
	
	public boolean shouldOverrideUrlLoading(WebView view, String urlString);	
	
	public void onLoadResource(WebView view, String url);
	
	public void onPageStarted(WebView view, String url, Bitmap favicon);

	public void onPageFinished(WebView view, String url);	
	
	public void onUnhandledKeyEvent(WebView view, KeyEvent event);
	
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event);
	
	public void onFormResubmission(WebView view, Message dontResend, Message resend);
	
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload);
	
	/**
	 * The load waits on the SslErrorHandler, and calling proceed or cancel on it settles the
	 * error.
	 */
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
	
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm);
	
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
	
	public void onScaleChanged(WebView view, float oldScale, float newScale);
}
