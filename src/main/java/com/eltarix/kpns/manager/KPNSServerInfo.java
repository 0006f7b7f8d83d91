/*
 * Maps a numeric server type to the push-server endpoint URL for each operation: device register
 * and unregister, group register and unregister, and device-ID lookup. Each URL constant is built
 * once, at class load, by joining a base host with a relative path. getServerType turns a config
 * string into one of the four numeric codes, and the controller passes such a code to the getters.
 * Any code the getters do not know falls back to the real-server URL.
 */
package com.eltarix.kpns.manager;

public class KPNSServerInfo {

	/**
	 * These three strings are the only inputs getServerType maps. The match is exact and
	 * case-sensitive.
	 */
	public static final String DEV = "dev";
	public static final String REAL = "real";
	public static final String TEST = "test";
	private static final String REAL_KPNS_SERVER = "http://push-real.example/";
	private static final String TEST_KPNS_SERVER = "http://push-test.example/";
	private static final String AWS_REAL_KPNS_SERVER = "http://push-aws.example/";
	private static final String DEV_KPNS_SERVER = "http://push-dev.example/";
	private static final String REAL_KC2DM_SERVER = "http://reg-real.example/";
	private static final String TEST_KC2DM_SERVER = "http://reg-test.example/";
	private static final String AWS_REAL_KC2DM_SERVER = "http://reg-aws.example/";
	private static final String DEV_KC2DM_SERVER = "http://reg-dev.example/";
	private static final String DEVICE_REGISTER_PATH = "device/register.php";
	private static final String DEVICE_UNREGISTER_PATH = "device/unregister.php";
	private static final String GROUP_REGISTER_PATH = "group/register.php";
	private static final String GROUP_UNREGISTER_PATH = "group/unregister.php";
	private static final String GET_DEVICE_ID_PATH = "api/deviceRegister.php";
	/**
	 * Each base host ends with '/' and no path starts with one, so joining them gives a single
	 * slash. For example, DEV_KPNS_SERVER + "device/register.php" gives the dev host followed by
	 * device/register.php.
	 */
	private static final String DEV_DEVICE_REGISTER_URL = DEV_KPNS_SERVER + DEVICE_REGISTER_PATH;
	private static final String DEV_DEVICE_UNREGISTER_URL = DEV_KPNS_SERVER + DEVICE_UNREGISTER_PATH;
	private static final String DEV_GROUP_REGISTER_URL = DEV_KPNS_SERVER + GROUP_REGISTER_PATH;
	private static final String DEV_GROUP_UNREGISTER_URL = DEV_KPNS_SERVER + GROUP_UNREGISTER_PATH;
    private static final String REAL_DEVICE_REGISTER_URL = REAL_KPNS_SERVER + DEVICE_REGISTER_PATH;
	private static final String REAL_DEVICE_UNREGISTER_URL = REAL_KPNS_SERVER + DEVICE_UNREGISTER_PATH;
	private static final String REAL_GROUP_REGISTER_URL = REAL_KPNS_SERVER + GROUP_REGISTER_PATH;
	private static final String REAL_GROUP_UNREGISTER_URL = REAL_KPNS_SERVER + GROUP_UNREGISTER_PATH;
	private static final String TEST_DEVICE_REGISTER_URL = TEST_KPNS_SERVER + DEVICE_REGISTER_PATH;
	private static final String TEST_DEVICE_UNREGISTER_URL = TEST_KPNS_SERVER + DEVICE_UNREGISTER_PATH;
	private static final String TEST_GROUP_REGISTER_URL = TEST_KPNS_SERVER + GROUP_REGISTER_PATH;
	private static final String TEST_GROUP_UNREGISTER_URL = TEST_KPNS_SERVER + GROUP_UNREGISTER_PATH;
	// AWS PATH
	private static final String AWS_REAL_DEVICE_REGISTER_URL = AWS_REAL_KPNS_SERVER + DEVICE_REGISTER_PATH;
	private static final String AWS_REAL_DEVICE_UNREGISTER_URL = AWS_REAL_KPNS_SERVER + DEVICE_UNREGISTER_PATH;
	private static final String AWS_REAL_GROUP_REGISTER_URL = AWS_REAL_KPNS_SERVER + GROUP_REGISTER_PATH;
	private static final String AWS_REAL_GROUP_UNREGISTER_URL = AWS_REAL_KPNS_SERVER + GROUP_UNREGISTER_PATH;
	/**
	 * Device-ID lookups use the KC2DM hosts, while register and unregister calls use the KPNS
	 * hosts.
	 */
	private static final String AWS_REAL_GET_DEVICE_ID_URL = AWS_REAL_KC2DM_SERVER + GET_DEVICE_ID_PATH;
	/**
	 * Despite its name, this constant is built on DEV_KC2DM_SERVER, and getDeviceIDURL returns it
	 * for URL_INFO_DEV_SERVER.
	 */
	private static final String NEW_REAL_GET_DEVICE_ID_URL = DEV_KC2DM_SERVER +GET_DEVICE_ID_PATH;
	private static final String REAL_GET_DEVICE_ID_URL = REAL_KC2DM_SERVER +GET_DEVICE_ID_PATH;
	private static final String TB_GET_DEVICE_ID_URL = TEST_KC2DM_SERVER + GET_DEVICE_ID_PATH;

	/**
	 * These codes are the switch keys for every getter. The controller reads them by
	 * Integer.parseInt of the stored "server_type" preference, so renumbering them changes which
	 * host a stored value selects.
	 */
	public static final int URL_INFO_REAL_SERVER = 0;
	public static final int URL_INFO_TEST_SERVER = 1;
	public static final int URL_INFO_REAL_SERVER_AWS = 2;
	public static final int URL_INFO_DEV_SERVER = 3;
	 
	/**
	 * Every member is static, so an instance carries no state.
	 */
	public KPNSServerInfo() {
	}
	
	/**
	 * A code outside 0–3, such as -1 or 7, reaches the default branch and gets the same URL as
	 * URL_INFO_REAL_SERVER (0).
	 */
	public static String getDeviceRegisterURL(int servertype) {
		switch(servertype) {
		case URL_INFO_REAL_SERVER:
			return REAL_DEVICE_REGISTER_URL;
		case URL_INFO_TEST_SERVER:
			return TEST_DEVICE_REGISTER_URL;
		case URL_INFO_REAL_SERVER_AWS:
			return AWS_REAL_DEVICE_REGISTER_URL;
		case URL_INFO_DEV_SERVER:
			return DEV_DEVICE_REGISTER_URL;
		default:
			return REAL_DEVICE_REGISTER_URL;
		}
	}
	
	/**
	 * Uses the same code-to-host mapping and real-server fallback as getDeviceRegisterURL, with
	 * the device unregister path.
	 */
	public static String getDeviceUnregisterURL(int servertype) {
		switch(servertype) {
		case URL_INFO_REAL_SERVER:
			return REAL_DEVICE_UNREGISTER_URL;
		case URL_INFO_TEST_SERVER:
			return TEST_DEVICE_UNREGISTER_URL;
		case URL_INFO_REAL_SERVER_AWS:
			return AWS_REAL_DEVICE_UNREGISTER_URL;
		case URL_INFO_DEV_SERVER:
			return DEV_DEVICE_UNREGISTER_URL;
		default:
			return REAL_DEVICE_UNREGISTER_URL;
		}
	}
	
	/**
	 * Group registration follows the same four-way mapping, with unknown codes sent to the real
	 * host.
	 */
	public static String getGroupRegisterURL(int servertype) {
		switch(servertype) {
		case URL_INFO_REAL_SERVER:
			return REAL_GROUP_REGISTER_URL;
		case URL_INFO_TEST_SERVER:
			return TEST_GROUP_REGISTER_URL;
		case URL_INFO_REAL_SERVER_AWS:
			return AWS_REAL_GROUP_REGISTER_URL;
		case URL_INFO_DEV_SERVER:
			return DEV_GROUP_REGISTER_URL;
		default:
			return REAL_GROUP_REGISTER_URL;
		}
	}
	
	public static String getGroupUnregisterURL(int servertype) {
		switch(servertype) {
		case URL_INFO_REAL_SERVER:
			return REAL_GROUP_UNREGISTER_URL;
		case URL_INFO_TEST_SERVER:
			return TEST_GROUP_UNREGISTER_URL;
		case URL_INFO_REAL_SERVER_AWS:
			return AWS_REAL_GROUP_UNREGISTER_URL;
		case URL_INFO_DEV_SERVER:
			return DEV_GROUP_UNREGISTER_URL;
		default:
			return REAL_GROUP_UNREGISTER_URL;
		}
	}
	
	/**
	 * Code 1 gives TB_GET_DEVICE_ID_URL on the test KC2DM host, code 3 gives the URL built on the
	 * dev KC2DM host, and any other unknown code gives REAL_GET_DEVICE_ID_URL.
	 */
	public static String getDeviceIDURL(int servertype) {
		switch(servertype) {
		case URL_INFO_REAL_SERVER:
			return REAL_GET_DEVICE_ID_URL;
		case URL_INFO_TEST_SERVER:
			return TB_GET_DEVICE_ID_URL;
		case URL_INFO_REAL_SERVER_AWS:
			return AWS_REAL_GET_DEVICE_ID_URL;
		case URL_INFO_DEV_SERVER:
			return NEW_REAL_GET_DEVICE_ID_URL;
		default:
			return REAL_GET_DEVICE_ID_URL;
		}
	}
	
	/**
	 * This default differs from the URL getters: null or an unrecognised string such as "REAL"
	 * returns URL_INFO_TEST_SERVER (1), not the real server. Because each constant is the receiver
	 * of equals, null gives no exception. No string maps to URL_INFO_REAL_SERVER_AWS.
	 */
	public static int getServerType(String serverTypeStr) {
		int type = URL_INFO_TEST_SERVER;
		if (DEV.equals(serverTypeStr)) {
			type = URL_INFO_DEV_SERVER;
		} else if(REAL.equals(serverTypeStr)) {
			type = URL_INFO_REAL_SERVER;
		} else if(TEST.equals(serverTypeStr)) {
			type = URL_INFO_TEST_SERVER;
		}
		
		return type;
	}
}
