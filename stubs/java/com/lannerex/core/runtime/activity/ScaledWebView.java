/*
 * Stand-in for the hybrid runtime's web view (part of the runtime stand-in WidgetActivity): a
 * WebView whose page scale is that of a page at 100 % zoom, the display's density.
 */
package com.lannerex.core.runtime.activity;

import android.content.Context;
import android.webkit.WebView;

class ScaledWebView extends WebView {

	ScaledWebView(Context context) {
		super(context);
	}

	@Override
	@SuppressWarnings("deprecation")
	public float getScale() {
		return getResources().getDisplayMetrics().density;
	}
}
