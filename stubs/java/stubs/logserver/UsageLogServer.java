/*
 * Stand-in for the usage log server that com.velrifen.android.usage.logger.NWAppUsageLogger sends
 * to (the real server can't be had). It takes, on loopback, each
 *   GET /usagelog.html?log=<app>;<device id>;<xtLid>;<type>;<desc>;<category>;
 * and keeps and prints the line's fields, URL-decoded. Point the logger at it with the usagelog
 * plug-in's init(appName, <url()>, xtLid).
 *
 * Start by hand (after `mvn -B -q compile`): java -cp target/classes stubs.logserver.UsageLogServer [port]
 */
package stubs.logserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class UsageLogServer {

	public static final String PATH = "/usagelog.html";
	private static final String[] NAMES = { "app", "device", "xtLid", "type", "desc", "category" };

	private final HttpServer server;
	private final List<String[]> lines = new ArrayList<String[]>();

	/** Listens on 127.0.0.1:port (0 takes a free port). */
	public UsageLogServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	/** Waits up to timeoutMillis for the n-th log line (from 1) and returns its fields, or null. */
	public synchronized String[] await(int n, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (lines.size() < n && System.currentTimeMillis() < end)
			wait(Math.max(1, end - System.currentTimeMillis()));
		return lines.size() >= n ? lines.get(n - 1) : null;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String log = null;
		for (String param : query == null ? new String[0] : query.split("&"))
			if (param.startsWith("log="))
				log = param.substring(4);
		int status = 400;
		if (log != null) {
			// Fields end with ';' each; a ';' inside a field arrives encoded, so the raw split is safe.
			String[] raw = log.split(";", -1);
			String[] fields = new String[Math.max(0, raw.length - 1)];
			for (int i = 0; i < fields.length; i++)
				fields[i] = URLDecoder.decode(raw[i], StandardCharsets.UTF_8);
			StringBuilder sb = new StringBuilder("usage log:");
			for (int i = 0; i < fields.length; i++)
				sb.append(' ').append(i < NAMES.length ? NAMES[i] : "field" + i).append('=').append(fields[i]);
			System.out.println(sb);
			synchronized (this) {
				lines.add(fields);
				notifyAll();
			}
			status = 200;
		}
		byte[] body = (status == 200 ? "OK" : "no log parameter").getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		UsageLogServer s = new UsageLogServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("usage log server on " + s.url() + " (Ctrl-C stops it)");
	}
}
