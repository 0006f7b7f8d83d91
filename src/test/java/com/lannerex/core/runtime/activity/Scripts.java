package com.lannerex.core.runtime.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lannerex.api.AxError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the page's script for tests: starts the launcher activity, sends plug-in calls through the
 * runtime (WidgetActivity.request) and keeps the scripts the runtime runs.
 */
public final class Scripts {
	private static final long TIMEOUT_MS = 30000;
	/**
	 * Weak keys let finished activities go. Each list is synchronized because scripts may be added
	 * while a test copies it.
	 */
	private static final Map<WidgetActivity, List<String>> SCRIPTS = new WeakHashMap<WidgetActivity, List<String>>();

	private Scripts() {
	}

	/** Builds and sets up the launcher activity (create, start, resume, visible). */
	public static com.eltarix.puddingface.Activity start() {
		ActivityController<com.eltarix.puddingface.Activity> controller =
				Robolectric.buildActivity(com.eltarix.puddingface.Activity.class);
		// Recorded before setup, so scripts run while the activity is created are kept.
		record(controller.get());
		return controller.setup().get();
	}

	/**
	 * Sends one call, idling the main looper until it is answered and its plug-in method has
	 * returned; returns the result or throws AxError with the answered code and message.
	 */
	public static Object call(final WidgetActivity a, String plugin, String method, String paramsJson) {
		record(a);
		final AtomicReference<Object[]> answer = new AtomicReference<Object[]>();
		a.request(plugin, method, paramsJson, new WidgetActivity.Callback() {
			@Override
			public void onResult(Object result) {
				answer.set(new Object[] { result });
			}

			@Override
			public void onError(int code, String message) {
				answer.set(new Object[] { new AxError(code, message) });
			}
		});
		waitFor("an answer to " + plugin + "." + method, TIMEOUT_MS, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait also requires runningCalls() to be 0, so the plug-in method has
				// returned and not only answered.
				return answer.get() != null && a.runningCalls() == 0;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		// The answer is wrapped in an array, so a null result is told apart from no answer yet.
		Object value = answer.get()[0];
		if (value instanceof AxError) {
			throw (AxError) value;
		}
		return value;
	}

	/** Idles the main looper until the condition holds; fails when it has not within timeoutMs. */
	public static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) {
		long deadline = System.currentTimeMillis() + timeoutMs;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > deadline) {
					throw new AssertionError("timed out waiting for " + what);
				}
				shadowOf(Looper.getMainLooper()).idle();
				// The sleep gives background threads time between idles.
				Thread.sleep(5);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The scripts the runtime has run so far in a. */
	public static List<String> scripts(WidgetActivity a) {
		List<String> scripts = record(a);
		synchronized (scripts) {
			// Copied under the list's lock, so a script added meanwhile cannot break the copy.
			return new ArrayList<String>(scripts);
		}
	}

	private static List<String> record(WidgetActivity a) {
		synchronized (SCRIPTS) {
			List<String> scripts = SCRIPTS.get(a);
			if (scripts == null) {
				final List<String> list = Collections.synchronizedList(new ArrayList<String>());
				a.setScriptListener(new WidgetActivity.ScriptListener() {
					@Override
					public void onScript(String script) {
						list.add(script);
					}
				});
				SCRIPTS.put(a, list);
				scripts = list;
			}
			return scripts;
		}
	}
}
