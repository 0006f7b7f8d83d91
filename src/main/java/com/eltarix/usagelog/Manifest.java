/*
 * Exposes two permission name strings as compile-time constants, grouped in a nested permission
 * class.
 */
package com.eltarix.usagelog;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest { 
	/**
	 * Static nested, so callers reference the constants as Manifest.permission.NAME without any
	 * instance.
	 */
	public static final class permission { 
		public static final String KPNS_DEVICEID="com.eltarix.puddingface.permission.KPNS_DEVICEID"; 
		public static final String KPNS_MESSAGE="com.eltarix.puddingface.permission.KPNS_MESSAGE"; 
	} 
}
