package com.lannerex.waikiki.deviceinteraction;

/**
 * Holds permission name strings used by the push service declarations; the values must match the
 * manifest exactly.
 */
public final class Manifest {
	public static final class permission {

		/** KPNS 푸시서비스 MESSAGE 권한 */
		public static final String KPNS_MESSAGE = "com.eltarix.puddingface.permission.KPNS_MESSAGE";

		/** KPNS 푸시서비스 DEVICEID 권한 */
		public static final String KPNS_DEVICEID = "com.eltarix.puddingface.permission.KPNS_DEVICEID";
	}
}
