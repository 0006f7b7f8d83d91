/*
 * Stand-in for the hybrid runtime's context (the runtime itself is not part of this project): what
 * a plug-in reaches of the hosting activity, its web view and its file systems.
 */
package com.lannerex.api;

import android.app.Activity;
import android.webkit.WebView;

import com.lannerex.api.activity.ActivityListener;
import com.lannerex.api.fs.AxFileSystemManager;

public interface AxRuntimeContext {
	Activity getActivity();

	WebView getWebView();

	AxFileSystemManager getFileSystemManager();

	void addActivityListener(ActivityListener listener);

	void removeActivityListener(ActivityListener listener);

	/** Runs the script function name with args, given as JSON, in the web view. */
	void invokeJavaScriptFunction(String name, Object... args);
}
