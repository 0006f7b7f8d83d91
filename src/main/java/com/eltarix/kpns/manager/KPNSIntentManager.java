/*
 * Defines the fixed intent action names and extra keys used to pass device ids, message payloads
 * and server results between components.
 */
package com.eltarix.kpns.manager;

public class KPNSIntentManager {
	
	/**
	 * Unlike the suffixes in KPNSConfig, these actions are complete strings with a fixed package
	 * prefix.
	 */
	public static final String ACTION_DEVICEID_RECEIVED="com.eltarix.kpns.receiver.intent.RECEIVE_DEVICEID";
	public static final String ACTION_DEVICE_REGISTER = "com.eltarix.kpns.receiver.intent.DEVICE_REGISTER";
	public static final String ACTION_MESSAGE_RECEIVED = "com.eltarix.kpns.receiver.intent.RECEIVE_MESSAGE"; 
	public static final String ACTION_KPNS_PPS_RESULT_RECEIVED = "com.eltarix.kpns.receiver.intent.PPS_RESULT_RECEIVED";
	public static final String ACTION_KPNS_PPS_RESTART_REGISTRY_RECEIVED = "com.eltarix.kpns.receiver.intent.PPS_RESTART_REG_RECEIVED"; 
	public static final String ACTION_KPNS_PPS_RESTART_UNREGISTRY_RECEIVED = "com.eltarix.kpns.receiver.intent.PPS_RESTART_UNREG_RECEIVED"; 
	
	/**
	 * Extra keys are short lowercase names; senders and receivers must use these exact strings for
	 * a value to be found.
	 */
	public static final String EXTRA_NAME_DEVICE_ID="did";
	public static final String EXTRA_NAME_PRE_DEVICE_ID="pre_did";
	public static final String EXTRA_NAME_MESSAGE_PAYLOAD="payload";
	public static final String EXTRA_NAME_MESSAGE_TRANSATION_ID="trans_id";
	public static final String EXTRA_NAME_KPNS_SERVER_REGISTRY="registry"; 
	public static final String EXTRA_NAME_KPNS_SERVER_RESULT="result";
	
}
