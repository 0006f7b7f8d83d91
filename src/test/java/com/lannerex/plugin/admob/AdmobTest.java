/*
 * Drives the admob plug-in through Scripts.call on a started WidgetActivity and inspects the
 * AdView it puts beside the runtime's WebView. Results and positions given to the plug-in are in
 * WebView units, while the view's own bounds are in pixels, twice as large here. Failures are
 * checked by their AxError message text through assertError. The timeout test instead calls
 * activity.request with a callback and leaves the main looper idle, so the plug-in's UI work
 * cannot run.
 */
package com.lannerex.plugin.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdView;
import com.lannerex.api.AxError;
import com.lannerex.core.runtime.activity.Scripts;
import com.lannerex.core.runtime.activity.WidgetActivity;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

/** The admob plug-in's jobs through the runtime, on a 400 dp wide screen at density 2. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
public class AdmobTest {

	/**
	 * A fresh activity is started before each test, so no banner is left over from an earlier one.
	 */
	private WidgetActivity activity;

	@Before
	public void setUp() {
		activity = Scripts.start();
	}

	private Object call(String method, String params) {
		return Scripts.call(activity, "admob", method, params);
	}

	/**
	 * Searches from the WebView's parent downward, so it answers null once the banner has been
	 * removed from that tree.
	 */
	private AdView banner() {
		return find((ViewGroup) activity.getRuntimeContext().getWebView().getParent());
	}

	private static AdView find(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof AdView)
				return (AdView) child;
			// Recurses into nested groups and runs the search a second time to return the hit, so
			// the first AdView in depth-first order wins.
			if (child instanceof ViewGroup && find((ViewGroup) child) != null)
				return find((ViewGroup) child);
		}
		return null;
	}

	/**
	 * Passes only if the call throws AxError with exactly this message; a normal answer fails with
	 * the method name.
	 */
	private void assertError(String message, String method, String params) {
		try {
			call(method, params);
			fail(method + " answered");
		} catch (AxError e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void showAdmobPlacesBannerAndAnswersItsSizeInWebViewUnits() {
		// Type 1 answers a 320 by 50 size in WebView units, and position 2 puts the banner's
		// bottom on its parent's bottom, as checked below.
		Map<?, ?> size = (Map<?, ?>) call("showAdmob", "[\"pub\", {\"type\":1, \"position\":2}]");
		assertEquals(320, ((Number) size.get("width")).intValue());
		assertEquals(50, ((Number) size.get("height")).intValue());
		View parent = (View) banner().getParent();
		assertEquals(parent.getHeight(), banner().getBottom());

		// With left and top instead of a position, the offsets are WebView units: 10 and 20 become
		// pixels 20 and 40 at density 2.
		call("showAdmob", "[\"pub\", {\"type\":1, \"left\":10, \"top\":20}]");
		assertEquals(20, banner().getLeft());
		assertEquals(40, banner().getTop());
	}

	@Test
	public void refreshAdmobReloadsTheBanner() {
		call("showAdmob", "[\"pub\", {\"type\":0, \"position\":1}]");
		// Refresh answers null, and the banner placed at position 1 stays at the top edge.
		assertNull(call("refreshAdmob", "[]"));
		assertEquals(0, banner().getTop());
	}

	@Test
	public void hideAdmobRemovesTheBanner() {
		call("showAdmob", "[\"pub\", {\"type\":2, \"position\":1}]");
		assertNotNull(banner());
		call("hideAdmob", "[]");
		assertNull(banner());
		// A second hide, with no banner left, answers this error.
		assertError("cannot hide AdMob", "hideAdmob", "[]");
	}

	@Test
	public void refreshAfterAFailedLoadAnswersTheNewLoad() {
		// a 468 dp banner on a 400 dp wide screen, which then turns to 700 dp wide
		assertError("Not enough space to show ad.", "showAdmob", "[\"pub\", {\"type\":3, \"position\":2}]");
		// Changing qualifiers alone does not relayout. The resize dispatch and the looper idle let
		// the plug-in load again, and the 468 dp banner now measures 936 pixels.
		RuntimeEnvironment.setQualifiers("w700dp-h400dp-xhdpi");
		((ShadowViewRootImpl) Shadow.extract(activity.getWindow().getDecorView().getViewRootImpl())).callDispatchResized();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(936, banner().getWidth());
		// Refresh now answers null, the outcome of the new load rather than of the earlier
		// failure.
		assertNull(call("refreshAdmob", "[]"));
	}

	@Test
	public void uiThreadBusyBeyondFiveSecondsGivesAnError() throws Exception {
		// The main looper is not run while waiting, so the plug-in's own wait expires first and
		// answers this message through onError.
		assertEquals("Timeout has occurred.", answerWithoutUiThread("showAdmob", "[\"pub\", {\"type\":1, \"position\":2}]"));
		// Runs the UI work left by the timed-out call before the refresh is tried the same way.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Timeout has occurred.", answerWithoutUiThread("refreshAdmob", "[]"));
	}

	/** Sends a call and returns its answer while the main looper does not run, as a busy UI thread. */
	private String answerWithoutUiThread(String method, String params) throws InterruptedException {
		// Holds one answer; poll gives null if neither callback runs within 10 seconds, which then
		// fails the comparison.
		final ArrayBlockingQueue<String> answer = new ArrayBlockingQueue<String>(1);
		activity.request("admob", method, params, new WidgetActivity.Callback() {
			@Override
			public void onResult(Object result) {
				// The prefix keeps a result from ever equalling an error message.
				answer.add("result " + result);
			}

			@Override
			public void onError(int code, String message) {
				answer.add(message);
			}
		});
		return answer.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void errors() {
		// Refresh before any banner was shown fails, and type 7 is rejected as an invalid request.
		assertError("cannot refresh AdMob", "refreshAdmob", "[]");
		assertError("INVALID_REQUEST", "showAdmob", "[\"pub\", {\"type\":7, \"position\":2}]");
		// a 728 dp leaderboard on a 400 dp screen
		assertError("Not enough space to show ad.", "showAdmob", "[\"pub\", {\"type\":4, \"position\":2}]");
	}
}
