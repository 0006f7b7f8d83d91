/*
 * The app's start, outside the tests: plays the host. It starts the launcher activity
 * com.eltarix.puddingface.Activity in Robolectric (the runtime stand-in WidgetActivity activates the
 * plug-ins of assets/plugins.properties), then plays the page: it sends each call of the calls file
 * (system property "calls"; lines "plugin method [parameters as a JSON array]", '#' starts a
 * comment) and prints its answer or error and every script function the runtime runs. While a call
 * waits, the main looper keeps running, as Android's UI thread would.
 *
 * Run: mvn -B -q -Pexample test [-Dcalls=example/calls.txt]
 */
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eltarix.puddingface.Activity;
import com.lannerex.core.runtime.activity.PluginCall;
import com.lannerex.core.runtime.activity.WidgetActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private static final long TIMEOUT_MS = 30000;

	@Test
	public void run() throws Exception {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
		Activity activity = controller.get();
		activity.setScriptListener(new WidgetActivity.ScriptListener() {
			@Override
			public void onScript(String script) {
				System.out.println("  script: " + script);
			}
		});
		controller.setup();
		for (String name : new String[] { "puddingface", "admob", "kpns", "usagelog" }) {
			System.out.println("plug-in " + name + ": " + (activity.getPlugin(name) != null ? "activated" : "NOT ACTIVE"));
		}

		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")),
				StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\\s+", 3);
			String params = parts.length > 2 ? parts[2] : "[]";
			System.out.println("> " + parts[0] + "." + (parts.length > 1 ? parts[1] : "") + " " + params);
			System.out.println("< " + send(activity, parts[0], parts.length > 1 ? parts[1] : "", params));
		}
		controller.pause().stop().destroy();
	}

	/** Sends one call and runs the main looper until it is answered and its method has returned. */
	private static String send(WidgetActivity activity, String plugin, String method, String params)
			throws InterruptedException {
		final AtomicReference<String> answer = new AtomicReference<String>();
		activity.request(plugin, method, params, new WidgetActivity.Callback() {
			@Override
			public void onResult(Object result) {
				answer.set("result " + PluginCall.toJson(result));
			}

			@Override
			public void onError(int code, String message) {
				answer.set("error " + code + (message != null ? ": " + message : ""));
			}
		});
		long deadline = System.currentTimeMillis() + TIMEOUT_MS;
		while ((answer.get() == null || activity.runningCalls() > 0) && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return answer.get() != null ? answer.get() : "no answer";
	}
}
