/*
 * Holds the two permission names as string constants for code that checks or requests them.
 */
package com.lannerex.plugin.mediashare;

public final class Manifest {
    public static final class permission {
        public static final String KPNS_DEVICEID="com.eltarix.puddingface.permission.KPNS_DEVICEID";
        public static final String KPNS_MESSAGE="com.eltarix.puddingface.permission.KPNS_MESSAGE";
    }
}
