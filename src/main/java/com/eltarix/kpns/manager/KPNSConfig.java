/*
 * Holds the push client's settings in one place: fixed heartbeat intervals, HTTP timeouts, retry
 * delays and name suffixes, plus mutable static fields shared by every caller in the class loader.
 * The mutable fields are filled through the static setters or by direct assignment. Until
 * something sets them they keep Java defaults: null, 0 or false.
 */
package com.eltarix.kpns.manager;

public class KPNSConfig {

	/*설정 값*/

	public static final int DEFAULT_KPNS_HEARTBEAT_INTERVAL_ETC_WIFI_KOR = 58; //분 단위
	public static final int DEFAULT_KPNS_HEARTBEAT_INTERVAL_ETC_WIFI = 28; //분 단위
	public static final int DEFAULT_KPNS_HEARTBEAT_INTERVAL_WIFI = 15; //분 단위
	public static final int HTTP_CONNECT_TIMEOUT = 15000; //milisecond
	public static final int HTTP_READ_TIMEOUT = 15000; //milisecond
	/**
	 * Retry delays are in seconds, while the HTTP timeouts above are in milliseconds.
	 */
	public static final int RETRY_PPS_FIRST_DELAY = 30; //second
	public static final int RETRY_NETCHANGE_FIRST_DELAY = 5; //second

	public static final int NETWORK_RETRY_TIMES = 3;

	/**
	 * Each suffix begins with a dot and holds no prefix of its own, so callers must join it to
	 * some leading name before use.
	 */
	public static final String SUFFIX_CONFIG_CLASS = ".kpns.config.Config";
	
	public static final String SUFFIX_START_SERVICE = ".kpns.START_SERVICE";
	public static final String SUFFIX_CONNECTIVITY_CHANGE = ".kpns.CONNECTIVITY_CHANGE";
	public static final String SUFFIX_DEVICEID_PERMISSION = ".permission.KPNS_DEVICEID";
	public static final String SUFFIX_MESSAGE_PERMISSION = ".permission.KPNS_MESSAGE";
	public static final String SUFFIX_KEEPALIVE = ".kpns.KEEPALIVE";
	
	public static final int COMMON_THREAD_SLEEPTIME = 5000; //milisecond

	/**
	 * Runtime state with no unit or range given here; nothing in this class validates these
	 * values.
	 */
	public static String host;
	public static int port;
	public static String version;
	public static int transId;
	public static String appId;
	public static String did;
	public static String dfid;
	public static String packageName;
	public static String keyValue;
	public static String returnType;
	public static int serverType;

	public static boolean isDebug;
	public static boolean isNetStatusChange;
	public static boolean isServiceAlive;
	/**
	 * Unlike the heartbeat constants above, this field carries no unit comment and is never set by
	 * this class.
	 */
	public static int heartBeatTime;

	public static void setKeyValue(String keyStr) {
		keyValue = keyStr;
	}

	public static void setReturnType(String typeStr) {
		returnType = typeStr;
	}

	public static void setVersion(String version) {
		KPNSConfig.version = version;
	}

	public static void setServerType(int type) {
		serverType = type;
	}

	public static void setIsDebugable(boolean debugable) {
		isDebug = debugable;
	}

	public static void setAppId(int appId) {
		// The int is kept as its decimal text, e.g. 42 becomes "42", so appId stays a String like
		// the other identifiers.
		KPNSConfig.appId = String.valueOf(appId);
	}


}
