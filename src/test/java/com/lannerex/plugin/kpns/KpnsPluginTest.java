/*
 * Runs the kpns plug-in inside a Robolectric-built Activity against KpnsPushServers on loopback,
 * reached through the http.proxyHost and http.proxyPort system properties. connect() starts the
 * servers, the app and the KPNSMessageService whose start the app recorded, then waits until the
 * servers see the device id the client saved. Push tests have the servers send a message, take the
 * KpnsService start it causes and run it with deliver(), which waits for exactly one notification.
 * Static singletons and proxy properties outlive a test, so singletons are cleared before each
 * test and again in tearDown.
 */
package com.lannerex.plugin.kpns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.eltarix.kpns.manager.KPNSConfig;
import com.eltarix.kpns.manager.KPNSManager;
import com.eltarix.kpns.manager.KPNSSystemController;
import com.eltarix.kpns.manager.util.KPNSAesUtil;
import com.eltarix.kpns.service.KPNSMessageService;
import com.eltarix.puddingface.Activity;
import com.lannerex.core.runtime.activity.Scripts;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import stubs.kpns.KpnsPushServers;

/** The kpns plug-in's jobs, through the runtime, against the push servers' stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class KpnsPluginTest {
  /**
   * Payload with notification texts and id 7; kpnsReceived must answer it back, compared after
   * both sides pass through JSONObject.
   */
  private static final String NOTI = "{\"noti\":{\"tickerText\":\"tick\",\"contentTitle\":\"Title\","
      + "\"contentText\":\"Text\"},\"id\":7}";

  /**
   * Set only by connect(), so it stays null in tests that never start the servers.
   */
  private KpnsPushServers servers;
  /**
   * Set only by the connectivity test, which answers registration requests itself.
   */
  private HttpServer drs;
  /**
   * Set by start(); activity() reads the running Activity from it.
   */
  private ActivityController<Activity> controller;
  /**
   * Set by connect() and the connectivity test; tearDown destroys it when present.
   */
  private ServiceController<KPNSMessageService> messageService;

  /**
   * Destroys the message service and closes KPNSManager's network before the servers stop. It then
   * clears the proxy properties, so later tests in the same JVM do not reach a stopped port.
   */
  @After
  public void tearDown() throws Exception {
    if (messageService != null) {
      messageService.destroy();
    }
    KPNSManager.closeNetwork();
    if (servers != null) {
      servers.stop();
    }
    if (drs != null) {
      drs.stop(0);
    }
    System.clearProperty("http.proxyHost");
    System.clearProperty("http.proxyPort");
    resetSingletons();
  }

  /** The singletons keep the first context they are given; each test has a new application. */
  @Before
  public void resetSingletons() throws Exception {
    // Each field is static, so it is set to null with a null target object.
    reset(AxKpns.class, "INSTANCE");
    reset(KPNSSystemController.class, "mInstance");
    reset(AxNotificationManager.class, "INSTANCE");
  }

  @Test
  public void registerAnswersTheDeviceIdAndRegistersIt() throws Exception {
    // register answers the device id that the servers issued during connect.
    String did = connect();
    assertEquals(did, Scripts.call(activity(), "kpns", "register", "[]"));
    assertTrue(servers.isRegistered(did));
  }

  @Test
  public void isItRegistIsTrueOnceRegistered() throws Exception {
    connect();
    // A live push connection alone does not count as registered.
    assertEquals(false, Scripts.call(activity(), "kpns", "isItRegist", "[]"));
    Scripts.call(activity(), "kpns", "register", "[]");
    assertEquals(true, Scripts.call(activity(), "kpns", "isItRegist", "[]"));
  }

  @Test
  public void groupRegisterAddsTheGroup() throws Exception {
    String did = connect();
    Scripts.call(activity(), "kpns", "register", "[]");
    // The group is added only after the device itself is registered.
    assertEquals(true, Scripts.call(activity(), "kpns", "groupRegister", "[\"sports\"]"));
    assertTrue(servers.getGroups(did).contains("sports"));
  }

  @Test
  public void groupUnregisterRemovesTheGroup() throws Exception {
    String did = connect();
    Scripts.call(activity(), "kpns", "register", "[]");
    Scripts.call(activity(), "kpns", "groupRegister", "[\"sports\"]");
    assertEquals(true, Scripts.call(activity(), "kpns", "groupUnregister", "[\"sports\"]"));
    // After removing the single group, the servers hold none for the device.
    assertTrue(servers.getGroups(did).isEmpty());
  }

  @Test
  public void pushShowsANotificationWithItsTexts() throws Exception {
    String did = connect();
    // The servers answer a transaction id; the test ends by waiting for the client's reply to it.
    final int transId = servers.sendPush(did, NOTI, true);
    // The push reaches the app as a start of KpnsService with the receive action; that intent is
    // taken from the recorded starts and run.
    Notification n = deliver(startedService(KpnsService.class, "com.eltarix.kpns.receiver.intent.RECEIVE_MESSAGE"));
    assertEquals("tick", n.tickerText.toString());
    assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("Text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    Scripts.waitFor("the push client", 10000, new Callable<Boolean>() {
      public Boolean call() {
        return servers.hasReply(transId);
      }
    });
  }

  @Test
  public void kpnsReceivedAnswersTheOpenedMessageOnce() throws Exception {
    String did = connect();
    servers.sendPush(did, NOTI, false);
    Notification n = deliver(startedService(KpnsService.class, "com.eltarix.kpns.receiver.intent.RECEIVE_MESSAGE"));
    // opening it: the running activity is paused, gets the new intent and resumes, as on Android
    controller.pause().newIntent(shadowOf(n.contentIntent).getSavedIntent()).resume();

    // The first read answers the opened message under "kpns"; the next answers null, so it is
    // handed out once.
    Map<?, ?> result = (Map<?, ?>) Scripts.call(activity(), "kpns", "kpnsReceived", "[]");
    assertEquals(new JSONObject(NOTI).toString(), result.get("kpns").toString());
    assertNull(Scripts.call(activity(), "kpns", "kpnsReceived", "[]"));
    // A pause and resume without a new intent does not bring the message back.
    controller.pause().resume();
    assertNull(Scripts.call(activity(), "kpns", "kpnsReceived", "[]"));
  }

  /** Network changes while the service works on one: each is handled, none stops the service's thread. */
  @Test
  public void everyConnectivityChangeIsHandled() throws Exception {
    // Each exchange is queued without an answer, so the test decides when and how the registration
    // server replies.
    final BlockingQueue<HttpExchange> requests = new LinkedBlockingQueue<HttpExchange>();
    drs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    drs.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) {
        requests.add(exchange);
      }
    });
    drs.start();
    // Points the client's HTTP traffic at this server, so registration requests land in the queue.
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(drs.getAddress().getPort()));
    start();
    messageService = Robolectric.buildService(KPNSMessageService.class,
        startedService(KPNSMessageService.class, null)).create().startCommand(0, 1);
    KPNSMessageService service = messageService.get();
    // Refuses the request caused by the service's first start.
    refuse(requests);
    // Wi-Fi comes twice, the second while the first waits for the registration server
    service.onStartCommand(connectivityChange(ConnectivityManager.TYPE_WIFI), 0, 2);
    HttpExchange first = next(requests);
    // This start arrives while the first exchange is still held; refusing that exchange lets the
    // service move on to this one.
    service.onStartCommand(connectivityChange(ConnectivityManager.TYPE_WIFI), 0, 3);
    refuse(first);
    // then the mobile network, while the second Wi-Fi change waits
    HttpExchange second = next(requests);
    service.onStartCommand(connectivityChange(ConnectivityManager.TYPE_MOBILE), 0, 4);
    refuse(second);
    // Expects one more request for the mobile change; if a change were dropped or the thread had
    // stopped, next() would fail after 10 seconds.
    refuse(requests);
  }

  /** A start with no app id given or saved stops the service before it uses the settings. */
  @Test
  public void serviceWithoutAnAppIdStopsItself() {
    // a new process: no settings in memory either
    KPNSConfig.appId = null;
    // keyValue and dfid are cleared too; dfid staying null afterwards shows the settings were
    // never loaded.
    KPNSConfig.keyValue = null;
    KPNSConfig.dfid = null;
    ServiceController<KPNSMessageService> service = Robolectric.buildService(KPNSMessageService.class,
        new Intent(RuntimeEnvironment.getApplication(), KPNSMessageService.class)
            .setAction(RuntimeEnvironment.getApplication().getPackageName() + ".kpns.START_SERVICE"));
    service.create().startCommand(0, 1);
    assertTrue(shadowOf(service.get()).isStoppedBySelf());
    assertNull(KPNSConfig.dfid);
  }

  @Test
  public void cancelAllClearsTheNotifications() throws Exception {
    start();
    // A locally built message needs no servers, since its payload is encrypted here with the
    // client's own util.
    deliver(messageIntent(7, "{\"id\":7}"));
    Scripts.call(activity(), "kpns", "cancelAll", "[]");
    assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
  }

  @Test
  public void unregisterEndsTheRegistration() throws Exception {
    String did = connect();
    Scripts.call(activity(), "kpns", "register", "[]");
    // unregister answers true, removes the device on the servers and turns isItRegist back to
    // false.
    assertEquals(true, Scripts.call(activity(), "kpns", "unregister", "[]"));
    assertFalse(servers.isRegistered(did));
    assertEquals(false, Scripts.call(activity(), "kpns", "isItRegist", "[]"));
  }

  @Test
  public void payloadWithoutNotiGetsTheDefaultTexts() throws Exception {
    start();
    // With no "noti" object the notification gets default texts, and the ticker and title are the
    // same string.
    Notification n = deliver(messageIntent(8, "{\"id\":8}"));
    assertEquals("메시지 도착", n.tickerText.toString());
    assertEquals("메시지 도착", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("새 메시지가 도착하였습니다.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
  }

  @Test
  public void foreignAesTextGivesNull() {
    start();
    Context context = RuntimeEnvironment.getApplication();
    // Base64 text the util did not produce, and a string that is not Base64 at all, both decrypt
    // to null instead of throwing.
    assertNull(KPNSAesUtil.getAESDecrypt(context, "bm90IGEgY2lwaGVyIHRleHQ="));
    assertNull(KPNSAesUtil.getAESDecrypt(context, "%%%"));
  }

  private Activity activity() {
    return controller.get();
  }

  /** Starts the app: the kpns plug-in activates and asks for its message service. */
  private void start() {
    // setup() takes the activity through create, start and resume, which lets the plug-in activate
    // and request its service.
    controller = Robolectric.buildActivity(Activity.class).setup();
  }

  /**
   * Starts the stand-in, points the HTTP proxy at it, starts the app and its message service as
   * Android would, and waits until the push connection is registered.
   *
   * @return the device id the stand-in issued
   */
  private String connect() throws Exception {
    // The config is read from the source assets by a path relative to the working directory.
    servers = new KpnsPushServers(new File("src/main/assets/ax_www/kpns/config.xml"));
    servers.start(0, 0);
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(servers.getHttpPort()));
    start();
    messageService = Robolectric.buildService(KPNSMessageService.class,
        startedService(KPNSMessageService.class, null)).create().startCommand(0, 1);
    Scripts.waitFor("the push client", 10000, new Callable<Boolean>() {
      public Boolean call() {
        return servers.isConnected(deviceId());
      }
    });
    return deviceId();
  }

  private String deviceId() {
    // Reads the id the client saved in its preferences, with mode 0 for private access; it is null
    // until the client saves it.
    return RuntimeEnvironment.getApplication().getSharedPreferences("KPNS_105", 0).getString("DeviceID", null);
  }

  /** The next recorded start of that service (with that action, when given). */
  private Intent startedService(final Class<?> service, final String action) throws Exception {
    final Application app = RuntimeEnvironment.getApplication();
    final Intent[] found = new Intent[1];
    Scripts.waitFor("the push client", 10000, new Callable<Boolean>() {
      public Boolean call() {
        // Each call consumes recorded starts, so non-matching ones are dropped and later searches
        // will not see them.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
          if (i.getComponent().getClassName().equals(service.getName())
              && (action == null || action.equals(i.getAction()))) {
            found[0] = i;
            return true;
          }
        }
        // An empty queue answers false, so waitFor polls again until a matching start is recorded.
        return false;
      }
    });
    // The one-slot array lets the anonymous callable hand its match back to this method.
    return found[0];
  }

  private Intent connectivityChange(int networkType) {
    Application app = RuntimeEnvironment.getApplication();
    // The network_type extra carries the ConnectivityManager type that changed.
    return new Intent(app, KPNSMessageService.class).setAction(app.getPackageName() + ".kpns.CONNECTIVITY_CHANGE")
        .putExtra("network_type", networkType);
  }

  /** The next request to the registration server, left waiting for its answer. */
  private static HttpExchange next(BlockingQueue<HttpExchange> requests) throws Exception {
    // A null after 10 seconds means the service sent nothing, which fails with this message.
    HttpExchange exchange = requests.poll(10, TimeUnit.SECONDS);
    assertNotNull("no request to the registration server", exchange);
    return exchange;
  }

  private static void refuse(BlockingQueue<HttpExchange> requests) throws Exception {
    refuse(next(requests));
  }

  /** Answers a registration request with a server error. */
  private static void refuse(HttpExchange exchange) throws Exception {
    // A length of -1 sends the 500 status with no body; close then ends the exchange.
    exchange.sendResponseHeaders(500, -1);
    exchange.close();
  }

  private Intent messageIntent(int transId, String payload) {
    return new Intent(RuntimeEnvironment.getApplication(), KpnsService.class)
        .setAction("com.eltarix.kpns.receiver.intent.RECEIVE_MESSAGE").putExtra("trans_id", transId)
        .putExtra("payload", KPNSAesUtil.getAESEncrypt(RuntimeEnvironment.getApplication(), payload));
  }

  /** Runs KpnsService with the intent, as Android would, and answers the notification it shows. */
  private Notification deliver(Intent intent) throws Exception {
    // Start flags 0 and start id 1, as for a first start.
    Robolectric.buildService(KpnsService.class, intent).create().startCommand(0, 1);
    Scripts.waitFor("the push client", 10000, new Callable<Boolean>() {
      public Boolean call() {
        return !shadowOf(notificationManager()).getAllNotifications().isEmpty();
      }
    });
    List<Notification> all = shadowOf(notificationManager()).getAllNotifications();
    // Exactly one notification is expected, since each test has a new application.
    assertEquals(1, all.size());
    assertNotNull(all.get(0).contentIntent);
    return all.get(0);
  }

  private NotificationManager notificationManager() {
    return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /**
   * Needs the field's declared name; setAccessible lets a private static field be cleared.
   */
  private static void reset(Class<?> type, String field) throws Exception {
    Field f = type.getDeclaredField(field);
    f.setAccessible(true);
    f.set(null, null);
  }
}
