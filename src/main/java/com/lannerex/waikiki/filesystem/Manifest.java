/*
 * Holds two permission name strings as public constants in a nested class.
 */
package com.lannerex.waikiki.filesystem;

public final class Manifest {

    public static final class permission {
        public static final String KPNS_DEVICEID = "com.eltarix.puddingface.permission.KPNS_DEVICEID";
        public static final String KPNS_MESSAGE = "com.eltarix.puddingface.permission.KPNS_MESSAGE";
    }
}
