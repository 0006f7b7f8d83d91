package com.lannerex.waikiki.devicestatus;

/** Wrapper class that exposes the Manifest attributes
    defined in the existing project.
    This covers: permission.*
 */
public final class Manifest
{
	/**
	 * Each constant is the full name of a custom permission, so it has to match the declared
	 * permission name exactly.
	 */
	public static final class permission 
	{
		public static final String KPNS_DEVICEID="com.eltarix.puddingface.permission.KPNS_DEVICEID";
		public static final String KPNS_MESSAGE="com.eltarix.puddingface.permission.KPNS_MESSAGE";
	}
}
