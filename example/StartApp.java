/*
 * The app's start, outside the tests: plays the host. It starts the launcher activity
 * com.eltarix.puddingface.Activity in Robolectric (the runtime stand-in WidgetActivity activates the
 * plug-ins of assets/plugins.properties), then plays the page: it sends each call of the calls file
 * (system property "calls"; lines "plugin method [parameters as a JSON array]", '#' starts a
 * comment) and prints its answer or error and every script function the runtime runs. While a call
 * waits, the main looper keeps running, as Android's UI thread would, and each service start the app
 * has asked for runs, as Android runs it. Before the calls, the files of the folder named by the system
 * property "pictures" are copied into the device's Pictures folder (virtual path pictures/...).
 *
 * Run: mvn -B -q -Pexample test [-Dcalls=example/calls.txt] [-Dpictures=folder]
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.eltarix.puddingface.Activity;
import com.lannerex.core.runtime.activity.PluginCall;
import com.lannerex.core.runtime.activity.WidgetActivity;
import com.lannerex.waikiki.filesystem.files.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/**
	 * How long send waits for one call before it prints "no answer".
	 */
	private static final long TIMEOUT_MS = 30000;
	/** The running services, one per class, as Android keeps them. */
	private static final Map<String, ServiceController<?>> SERVICES = new HashMap<String, ServiceController<?>>();
	/**
	 * Start ids count up from 1 across the whole run and are never reset between calls.
	 */
	private static int startId;

	@Test
	public void run() throws Exception {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
		Activity activity = controller.get();
		// Set before setup, so the scripts run while the activity is created are printed too.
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
		String pictures = System.getProperty("pictures");
		if (pictures != null) {
			FileUtils.copyDirectory(new File(pictures),
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		}

		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")),
				StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			// At most three parts, so the JSON parameters keep their spaces: "a b [1, 2]" gives
			// params "[1, 2]". A line with only a plug-in name gives method "" and params "[]".
			String[] parts = line.split("\\s+", 3);
			String params = parts.length > 2 ? parts[2] : "[]";
			System.out.println("> " + parts[0] + "." + (parts.length > 1 ? parts[1] : "") + " " + params);
			System.out.println("< " + send(activity, parts[0], parts.length > 1 ? parts[1] : "", params));
		}
		controller.pause().stop().destroy();
	}

	/**
	 * Sends one call and runs the main looper and the asked service starts until it is answered and
	 * its method has returned.
	 */
	private static String send(WidgetActivity activity, String plugin, String method, String params)
			throws Exception {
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
		// An answer alone does not end the wait: the loop goes on while the called method is still
		// running, until the deadline.
		while ((answer.get() == null || activity.runningCalls() > 0) && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			runStartedServices();
			// A short sleep lets background threads of the app move on between passes.
			Thread.sleep(5);
		}
		// One more pass after the loop, so work posted as the call finished runs before the next
		// call is sent.
		shadowOf(Looper.getMainLooper()).idle();
		runStartedServices();
		return answer.get() != null ? answer.get() : "no answer";
	}

	/**
	 * Runs each service start the app has asked for, as Android does: the service is built and
	 * created at its first start, and each start is handed to it.
	 */
	private static void runStartedServices() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		// Takes started services off the queue until it is empty.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			String name = intent.getComponent().getClassName();
			ServiceController<?> service = SERVICES.get(name);
			// One controller per class name: onCreate runs only at the first start, and later
			// starts reuse the controller.
			if (service == null) {
				service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				SERVICES.put(name, service);
			}
			System.out.println("  service: " + name + " " + intent.getAction());
			service.withIntent(intent).startCommand(0, ++startId);
		}
	}
}
