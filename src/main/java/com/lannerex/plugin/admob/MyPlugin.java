/*
 * Exposes show, refresh and hide calls for a single banner ad over the web view. Each call runs
 * its view work on the UI thread while the calling thread blocks on a fresh semaphore for up to
 * five seconds. The shared axAdMob field is created and cleared inside UI-thread runnables and
 * read by the caller after the wait, and the synchronized methods keep these calls from
 * overlapping. Positions and sizes are converted between web-view units and physical pixels using
 * the scale captured at show time. Results go back through the plugin context; errors are thrown
 * as AxError.
 */
package com.lannerex.plugin.admob;

import android.view.ViewGroup;

import com.lannerex.api.AxError;
import com.lannerex.api.AxLog;
import com.lannerex.api.AxPluginContext;
import com.lannerex.api.DefaultAxPlugin;
import com.google.ads.AdSize;

import java.util.HashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;

/**
 * Plugin JavaScript layer can invoke
 *
 * Prepare JavaScript layer first
 * Then Plugin Java Class method will be executed according to JavaScript layer call
 *
 */
public class MyPlugin extends DefaultAxPlugin {
	private static final Log L = AxLog.getLog(MyPlugin.class);

	private AxAdMob axAdMob;
	/**
	 * Web view scale read during the last show; it is used both to convert left/top into pixels
	 * and to convert the measured size back.
	 */
	private float scale;

	public synchronized void showAdmob(AxPluginContext context) {
		// Get parameter
		final String pubId = context.getParamAsString(0);

		// Options come from named entries of parameter 1: type defaults to a smart banner, and a
		// position of -1 means the ad is placed by left/top.
		final int type = context.getNamedParamAsNumber(1, "type", 0).intValue();
		final int position = context.getNamedParamAsNumber(1, "position", -1).intValue();
		final int left = context.getNamedParamAsNumber(1, "left", 0).intValue();
		final int top = context.getNamedParamAsNumber(1, "top", 0).intValue();

		final Semaphore lock = new Semaphore(0);
		runtimeContext.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any earlier ad is removed first, so at most one is attached.
				if (axAdMob != null) {
					axAdMob.hide();
					axAdMob = null;
				}

				scale = runtimeContext.getWebView().getScale();
				L.trace("webview scale : " + scale);

				AdSize adSize = null;
				// A type outside 0 to 4 leaves adSize null.
				switch (type) {
				case 0:
					adSize = AdSize.SMART_BANNER;
					break;
				case 1:
					adSize = AdSize.BANNER;
					break;
				case 2:
					adSize = AdSize.IAB_MRECT;
					break;
				case 3:
					adSize = AdSize.IAB_BANNER;
					break;
				case 4:
					adSize = AdSize.IAB_LEADERBOARD;
					break;
				}

				axAdMob = new AxAdMob((ViewGroup) runtimeContext.getWebView().getParent(), pubId, adSize);
                // 1 = top, 2 = bottom; otherwise place at the given left/top
                if ((position == 1) || (position == 2)) {
                    axAdMob.show(lock, position);
                } else {
                    // Converts web-view units to pixels; at scale 1.5, a left of 10 becomes 15.
                    int physicalLeft = Math.round(left * scale);
                    int physicalTop = Math.round(top * scale);
                    L.trace("left : " + left + ", top : " + top);
                    L.trace("physical left : " + physicalLeft + ", top : " + physicalTop);
                    axAdMob.show(lock, physicalLeft, physicalTop);
                }
			}
		});

		try {
			// Needs two permits: either a received ad plus a size change, or a failure, which
			// releases both at once.
			if (!lock.tryAcquire(2, 5000, TimeUnit.MILLISECONDS)) {
				throw new AxError(0, "Timeout has occurred.");
			}
		} catch (InterruptedException e) {
			throw new AxError(0, "InterruptedException has occurred.");
		}
		// Read only after the acquire, by which point the UI thread has created axAdMob and
		// recorded any error.
		String error = axAdMob.getError();
		if (error != null) {
			throw new AxError(0, error);
		}

		int physicalWidth = axAdMob.getWidth();
		int physicalHeight = axAdMob.getHeight();
		// Converts back to web-view units; for example, 480 px at scale 1.5 is reported as 320.
		int width = Math.round(physicalWidth / scale);
		int height = Math.round(physicalHeight / scale);
        L.trace("physical width : " + physicalWidth + ", height : " + physicalHeight);
        L.trace("width : " + width + ", height : " + height);

        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("width", width);
        result.put("height", height);
        
        context.sendResult(result);
	}

	public synchronized void refreshAdmob(AxPluginContext context) {
		if (axAdMob == null) {
			throw new AxError(0, "cannot refresh AdMob");
		}

		final Semaphore lock = new Semaphore(0);
		runtimeContext.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				axAdMob.refresh(lock);
			}
		});

		try {
			// A refresh waits for only one permit, because the receive callback alone answers for
			// a view that is already laid out.
			if (!lock.tryAcquire(1, 5000, TimeUnit.MILLISECONDS)) {
				throw new AxError(0, "Timeout has occurred.");
			}
		} catch (InterruptedException e) {
			throw new AxError(0, "InterruptedException has occurred.");
		}
		String error = axAdMob.getError();
		if (error != null) {
			throw new AxError(0, error);
		}

		context.sendResult();
	}

	public synchronized void hideAdmob(AxPluginContext context) {
		if (axAdMob == null) {
			throw new AxError(0, "cannot hide AdMob");
		}

		final Semaphore lock = new Semaphore(0);
		runtimeContext.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				axAdMob.hide();
				axAdMob = null;

				lock.release(1);
			}
		});

		try {
			// Waits up to five seconds for the UI-thread hide to complete before replying.
			lock.tryAcquire(1, 5000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			throw new AxError(0, "InterruptedException has occurred.");
		}

		context.sendResult();
	}

}
