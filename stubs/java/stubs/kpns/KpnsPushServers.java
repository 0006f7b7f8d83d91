/*
 * Stand-in for the KPNS push servers, which can't be had: the registration server (DRS,
 * api/deviceRegister.php), the push server's device/group pages (device/register.php,
 * device/unregister.php, group/register.php, group/unregister.php) and the push server (PPS), the
 * TCP server that keeps the devices' KC2DM connections and sends them pushes.
 *
 * The HTTP side listens on loopback and serves by path whatever host the request names, so the
 * client's fixed server names reach it when the JVM's proxy settings point at it
 * (http.proxyHost=127.0.0.1, http.proxyPort=<http port>). The PPS listens on loopback too; its
 * address goes out in the DRS answer. `ed`, `dfid` and push payloads use AES with the app's key
 * from ax_www/kpns/config.xml.
 *
 * By hand: java stubs.kpns.KpnsPushServers [config.xml] [http port] [pps port]; a push is then
 * asked for with POST /push.php (did=<device id>&payload=<json text>).
 */
package stubs.kpns;

import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.KC2DM;
import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.KC2DM.Body;
import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.KC2DM.Body.Push;
import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.KC2DM.Header;
import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.KC2DM.Header.Trans;
import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.MsgType;
import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.TransType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.protobuf.ProtobufDecoder;
import org.jboss.netty.handler.codec.protobuf.ProtobufEncoder;
import org.jboss.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import org.jboss.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;
import org.w3c.dom.Element;

public class KpnsPushServers {

	public static final String SUCCESS = "success";
	public static final String FAIL = "fail";

	private final String appId;
	private final String packageName;
	private final SecretKeySpec key;

	private HttpServer http;
	private ServerBootstrap pps;
	private Channel ppsChannel;

	/** device id issued by the DRS, by decrypted device fingerprint (dfid) */
	private final Map<String, String> issued = new ConcurrentHashMap<String, String>();
	/** registered devices (device/register.php) and their groups */
	private final Map<String, Set<String>> devices = new ConcurrentHashMap<String, Set<String>>();
	/** open push connections by device id (after eRegisterCon) */
	private final Map<String, Channel> connections = new ConcurrentHashMap<String, Channel>();
	/** push transaction ids the devices answered (mreply) */
	private final Set<Integer> replies = new TreeSet<Integer>();
	/** push transaction ids, never issued twice in one JVM (clients drop a repeated id as a duplicate) */
	private static final AtomicInteger transIds = new AtomicInteger(1000);

	/**
	 * @param configXml the app's ax_www/kpns/config.xml (app id, package and AES key)
	 */
	public KpnsPushServers(File configXml) throws Exception {
		Element app = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(configXml)
				.getDocumentElement().getElementsByTagName("app").item(0);
		appId = app.getAttribute("id");
		packageName = app.getAttribute("package");
		key = new SecretKeySpec(app.getAttribute("key").getBytes(StandardCharsets.UTF_8), "AES");
	}

	/** Starts both servers on loopback; port 0 takes a free port. */
	public void start(int httpPort, int ppsPort) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		pps = new ServerBootstrap(new NioServerSocketChannelFactory(
				Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		pps.setPipelineFactory(new ChannelPipelineFactory() {
			public ChannelPipeline getPipeline() {
				return Channels.pipeline(new ProtobufVarint32FrameDecoder(),
						new ProtobufDecoder(KC2DM.getDefaultInstance()),
						new ProtobufVarint32LengthFieldPrepender(), new ProtobufEncoder(), new PpsHandler());
			}
		});
		ppsChannel = pps.bind(new InetSocketAddress(loopback, ppsPort));

		http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	public void stop() {
		if (http != null) http.stop(0);
		for (Channel c : connections.values()) c.close().awaitUninterruptibly();
		if (ppsChannel != null) ppsChannel.close().awaitUninterruptibly();
		if (pps != null) pps.releaseExternalResources();
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	public int getPpsPort() {
		return ((InetSocketAddress) ppsChannel.getLocalAddress()).getPort();
	}

	public boolean isConnected(String deviceId) {
		return deviceId != null && connections.containsKey(deviceId);
	}

	public boolean isRegistered(String deviceId) {
		return devices.containsKey(deviceId);
	}

	/** The groups of a registered device, or null. */
	public Set<String> getGroups(String deviceId) {
		return devices.get(deviceId);
	}

	public boolean hasReply(int transId) {
		synchronized (replies) {
			return replies.contains(transId);
		}
	}

	/**
	 * Sends a push (eSendPush) with the payload encrypted by the app's key to a connected device.
	 *
	 * @return the push's transaction id, or -1 when the device is not connected
	 */
	public int sendPush(String deviceId, String payload, boolean mreply) throws Exception {
		Channel channel = connections.get(deviceId);
		if (channel == null) return -1;
		int transId = transIds.incrementAndGet();
		KC2DM push = KC2DM.newBuilder()
				.setMsgtype(MsgType.eSendPush)
				.setTranstype(TransType.eRequest)
				.setHeader(Header.newBuilder().setDeviceid(deviceId).setTrans(Trans.newBuilder().setId(transId)))
				.setBody(Body.newBuilder().setPush(Push.newBuilder()
						.setAppid(Integer.parseInt(appId))
						.setPkgname(packageName)
						.setPayload(encrypt(payload))
						.setMreply(mreply ? 1 : 0)))
				.build();
		channel.write(push).awaitUninterruptibly();
		return transId;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String answer;
		try {
			Map<String, String> form = readForm(exchange.getRequestBody());
			String path = exchange.getRequestURI().getPath();
			if (path.endsWith("/api/deviceRegister.php")) {
				answer = deviceId(form);
			} else if (path.endsWith("/push.php")) {
				answer = sendPush(form.get("did"), form.get("payload"), true) == -1 ? FAIL : SUCCESS;
			} else if (path.endsWith("/device/register.php") || path.endsWith("/device/unregister.php")
					|| path.endsWith("/group/register.php") || path.endsWith("/group/unregister.php")) {
				answer = page(path, form);
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
		} catch (Exception e) {
			answer = FAIL;
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** DRS: issues a device id for the decrypted dfid and names this machine's PPS. */
	private String deviceId(Map<String, String> form) {
		String fingerprint = decrypt(form.get("dfid"));
		if (fingerprint == null || !appId.equals(form.get("appid"))) {
			return "{\"result\":\"1\"}";
		}
		String did = issued.get(fingerprint);
		if (did == null) {
			// 32 characters of id, then the PPS id the client hands back as "ppsid"
			did = UUID.randomUUID().toString().replace("-", "") + "pps1";
			issued.put(fingerprint, did);
		}
		return "{\"result\":\"0\",\"ppsInfo\":{\"did\":\"" + did + "\",\"host\":\""
				+ InetAddress.getLoopbackAddress().getHostAddress() + "\",\"port\":" + getPpsPort() + "}}";
	}

	/** device/… and group/… pages: the data is in `ed`, AES-encrypted JSON. */
	private String page(String path, Map<String, String> form) {
		String data = decrypt(form.get("ed"));
		String dt = data == null ? null : field(data, "dt");
		if (dt == null || !appId.equals(form.get("aid")) || !issued.containsValue(dt)) {
			return FAIL;
		}
		if (path.endsWith("/device/register.php")) {
			devices.putIfAbsent(dt, new TreeSet<String>());
			return SUCCESS;
		}
		if (path.endsWith("/device/unregister.php")) {
			return devices.remove(dt) != null ? SUCCESS : FAIL;
		}
		Set<String> groups = devices.get(dt);
		String group = field(data, "g");
		if (groups == null || group == null || group.length() == 0) {
			return FAIL;
		}
		boolean changed = path.endsWith("/group/register.php") ? groups.add(group) : groups.remove(group);
		return changed ? SUCCESS : FAIL;
	}

	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	private static Map<String, String> readForm(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) buf.write(b, 0, n);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : buf.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** @return the plain text, or null when it does not decrypt with the app's key */
	String decrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** One device's push connection. */
	private class PpsHandler extends SimpleChannelHandler {
		private String deviceId;

		@Override
		public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
			KC2DM in = (KC2DM) e.getMessage();
			Channel channel = e.getChannel();
			if (in.getMsgtype() == MsgType.eRegisterCon && in.getTranstype() == TransType.eRequest) {
				String did = in.getHeader().getDeviceid();
				boolean known = issued.containsValue(did)
						&& String.valueOf(in.getBody().getPush().getAppid()).equals(appId);
				if (known) {
					deviceId = did;
					connections.put(did, channel);
				}
				channel.write(KC2DM.newBuilder().setMsgtype(MsgType.eRegisterCon).setTranstype(TransType.eResponse)
						.setHeader(in.getHeader())
						.setBody(Body.newBuilder().setResult(known ? 0 : 204)).build());
			} else if (in.getMsgtype() == MsgType.eAlive && in.getTranstype() == TransType.eRequest) {
				channel.write(KC2DM.newBuilder().setMsgtype(MsgType.eAlive).setTranstype(TransType.eResponse)
						.setHeader(in.getHeader()).build());
			} else if (in.getMsgtype() == MsgType.eSendPush && in.getTranstype() == TransType.eResponse) {
				synchronized (replies) {
					replies.add(in.getHeader().getTrans().getId());
				}
			}
		}

		@Override
		public void channelClosed(ChannelHandlerContext ctx, org.jboss.netty.channel.ChannelStateEvent e) {
			if (deviceId != null) connections.remove(deviceId, e.getChannel());
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
			e.getChannel().close();
		}
	}

	public static void main(String[] args) throws Exception {
		File config = new File(args.length > 0 ? args[0] : "src/main/assets/ax_www/kpns/config.xml");
		KpnsPushServers servers = new KpnsPushServers(config);
		servers.start(args.length > 1 ? Integer.parseInt(args[1]) : 8088, args.length > 2 ? Integer.parseInt(args[2]) : 0);
		System.out.println("KPNS stand-in: HTTP on 127.0.0.1:" + servers.getHttpPort()
				+ " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + servers.getHttpPort()
				+ "), PPS on 127.0.0.1:" + servers.getPpsPort());
	}
}
