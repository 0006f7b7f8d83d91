/*
 * Holds two permission name strings as constants, each prefixed with this package's name.
 */
package com.eltarix.puddingface;

public final class Manifest {
	public static final class permission {
		public static final String KPNS_DEVICEID = "com.eltarix.puddingface.permission.KPNS_DEVICEID";
		public static final String KPNS_MESSAGE = "com.eltarix.puddingface.permission.KPNS_MESSAGE";
	}
}
