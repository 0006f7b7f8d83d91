/*
 * Holds the KPNS device-id and message permission names as string constants.
 */
package com.lannerex.plugin.kpns;

public final class Manifest {
  public static final class permission {
    public static final String KPNS_DEVICEID = "com.eltarix.puddingface.permission.KPNS_DEVICEID";
    public static final String KPNS_MESSAGE = "com.eltarix.puddingface.permission.KPNS_MESSAGE";
  }
}
