/*
 * A single shared controller turns the push service on and off and registers the device and its
 * groups with the push server. Register and unregister first update the "switch" preference and
 * may start KPNSMessageService. When the server is in use, they build a small JSON payload and
 * encrypt it with KPNSAesUtil. They then send it, with app id, version and return-type fields,
 * through KPNSManager.httpURLConnection to the URL KPNSServerInfo picks from the stored
 * "server_type". The device ID must already be stored before registering, and a successful server
 * unregister clears the "KPNS_105" preference file that holds it.
 */
package com.eltarix.kpns.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.eltarix.kpns.manager.util.KPNSAesUtil;
import com.eltarix.kpns.manager.util.KPNSLog;
import com.eltarix.kpns.manager.util.KPNSUtil;
import com.eltarix.kpns.service.KPNSMessageService;

import java.util.List;

public class KPNSSystemController {
	
	/**
	 * Created on the first getInstance call. Later calls return this same object and ignore the
	 * context they pass.
	 */
	private static KPNSSystemController mInstance;
	private final String SUCCESS_MESSAGE = "success";
	private Context mContext = null;
	
	private KPNSSystemController(Context con) {
		mContext = con;
	}
	
	public static KPNSSystemController getInstance(Context con) {
		if(mInstance == null) {
			mInstance = new KPNSSystemController(con);
		}
		return mInstance;
	}
	
	public void kpnsServiceStart() {
		Intent service = new Intent(mContext, KPNSMessageService.class);
		// The action is the app package plus a fixed suffix; for a package "a.b" it becomes
		// "a.b.kpns.START_SERVICE".
		service.setAction(mContext.getPackageName() + ".kpns.START_SERVICE");
		mContext.startService(service);
	}
	
	/**
	 * Same as the no-argument start, but first copies the bundle's entries into the intent as
	 * extras.
	 */
	public void kpnsServiceStart(Bundle extra) {
		Intent service = new Intent(mContext, KPNSMessageService.class);
		service.putExtras(extra);
		service.setAction(mContext.getPackageName() + ".kpns.START_SERVICE");
		mContext.startService(service);
	}
	
	/**
	 * Stopping matches only the component, so no action is set.
	 */
	public void kpnsServiceStop() {
		Intent service = new Intent(mContext, KPNSMessageService.class);
		mContext.stopService(service);
	}
	
	/**
	 * As used here, savePreferenceVaildInfo with a null value reads a key, and "NotExist" marks an
	 * absent key. If the service is not running or the switch is off or absent, the switch is
	 * written "on" and the service is started. Without the server it returns "success"; with it, a
	 * stored DeviceID is needed.
	 */
	public String kpnsDeviceRegister(boolean isUsingKPNSServer) throws Exception {
		String notiStatus = KPNSManager.savePreferenceVaildInfo(mContext, null, "switch");
		String vaildMessage = "";
		
		KPNSLog.debug('d', "kpnsServiceStart() 1 = " + notiStatus);
		
		if(!isServiceOn() || notiStatus.equals("off") || notiStatus.equals("NotExist")) {
			notiStatus = KPNSManager.savePreferenceVaildInfo(mContext, "on", "switch");
			KPNSLog.debug('d', "kpnsServiceStart() 2 = " + notiStatus);
			kpnsServiceStart();
		}
		
		if(!isUsingKPNSServer) {
			vaildMessage = "success";
		} else {
			String deviceId = KPNSManager.savePreferenceVaildInfo(mContext.getApplicationContext(), null, "DeviceID");
			String authID = "";
			KPNSLog.debug('d', "kpnsServiceStart() device id = " + deviceId);
			// A missing device ID returns an empty string without any network call, so callers can
			// tell it apart from "success" and from a server reply.
			if(deviceId.equals("NotExist")) {
				return "";
			} else {
				authID = KPNSUtil.getDeviceId(mContext);
				vaildMessage = kpnsDeviceRegister(deviceId, authID);
			}
		}
		return vaildMessage;
	}
	
	/**
	 * The switch is set "off" before anything else, so it stays off even if the server call fails.
	 * The service itself is not stopped here.
	 */
	public String kpnsDeviceUnRegister(boolean isUsingKPNSServer) throws Exception {
		String notiStatus = KPNSManager.savePreferenceVaildInfo(mContext, "off", "switch");
		KPNSLog.debug('d', "kpnsDeviceUnRegister() = " + notiStatus);
		String vaildMessage = "";
		if(!isUsingKPNSServer) {
			vaildMessage = "success";
		}else {
			vaildMessage = kpnsDeviceUnRegister(getKPNSDeviceId());
			// This is a substring match, so any reply containing "success" anywhere clears the
			// stored preferences.
			if(vaildMessage.contains("success")) {
				boolean deleteDeviceIdResult = deviceIdDelete();
				KPNSLog.debug('d', "delete result = " + deleteDeviceIdResult);
			}
		}
		
		return vaildMessage;
	}
	
	/**
	 * Both group calls send whatever getKPNSDeviceId returns, including "NotExist" when no ID is
	 * stored.
	 */
	public String kpnsGroupRegister(String group) throws Exception {
		return kpnsGroupRegister(getKPNSDeviceId(), group);
	}
	
	public String kpnsGroupUnRegister(String group) throws Exception {
		return kpnsGroupUnRegister(getKPNSDeviceId(), group);
	}
	
	/**
	 * True only when the switch value is exactly "on"; "off", "NotExist" or anything else gives
	 * false.
	 */
	public boolean isKpnsMessageOn() {
		boolean result = false;
		String notiStatusValue = KPNSManager.savePreferenceVaildInfo(mContext, null, "switch");
		KPNSLog.debug('i', "is KPNS Message on ::::: notiStatusValue = " + notiStatusValue);
		if(notiStatusValue.equals("on")) result = true;
		return result;
	}
	
	/**
	 * The payload keys are dt, id, f (always "a"), t (current millis) and pdt. Returns null when
	 * the encrypted data fails checkStringValidation, otherwise the reply from httpURLConnection.
	 */
	private String kpnsDeviceRegister(String dt, String id) throws Exception {
		String vaildMessage = null;
		String param, returnType, version, app_id, preDeviceID, encodeData;
		
		// A non-numeric stored server_type makes parseInt throw NumberFormatException, which
		// reaches the caller through the throws clause.
		int serverType = Integer.parseInt(KPNSManager.savePreferenceVaildInfo(mContext, null, "server_type"));
		returnType = KPNSManager.savePreferenceVaildInfo(mContext, null, "return_type");
		version = KPNSManager.savePreferenceVaildInfo(mContext, null, "version");
		app_id = KPNSManager.savePreferenceVaildInfo(mContext, null, "app_id");
		
		preDeviceID = KPNSManager.savePreferenceVaildInfo(mContext, null, "PreDeviceID");
		StringBuilder paramStringBuilder = new StringBuilder();
		paramStringBuilder.append("{\"dt\":\"").append(dt);
		paramStringBuilder.append("\", \"id\":\"").append(id);
		paramStringBuilder.append("\", \"f\":\"a\", \"t\":").append(System.currentTimeMillis());
		
		// pdt carries the previous ID only when it differs from dt. With dt="X" and
		// PreDeviceID="X", the payload is {"dt":"X", "id":"…", "f":"a", "t":123, "pdt":""}.
		if(!dt.equals(preDeviceID)) {
			paramStringBuilder.append(", \"pdt\":\"").append(preDeviceID);
		} else {
			paramStringBuilder.append(", \"pdt\":\"");
		}
		
		paramStringBuilder.append("\"}");
		
		encodeData = KPNSAesUtil.getAESEncrypt(mContext, paramStringBuilder.toString());
		// A literal '+' in form or query data is decoded as a space, so it is percent-encoded
		// here; no other character is escaped.
		encodeData = encodeData.replace("+", "%2B");
		
		if(KPNSUtil.checkStringValidation(encodeData)) {
			String requestURL = KPNSServerInfo.getDeviceRegisterURL(serverType);
			paramStringBuilder = new StringBuilder();
			// The resulting form looks like aid=7&v=1&rt=json&ed=<ciphertext>.
			paramStringBuilder.append("aid=").append(app_id);
			paramStringBuilder.append("&v=").append(version);
			paramStringBuilder.append("&rt=").append(returnType);
			paramStringBuilder.append("&ed=").append(encodeData);
			param = paramStringBuilder.toString();
			KPNSLog.debug('i', "param -> " + requestURL + "?" + param);
			KPNSLog.debug('i', "kpnsDeviceRegister network connecting");
			vaildMessage = KPNSManager.httpURLConnection(mContext, requestURL, param);
		}
		return vaildMessage;
	}
	
	/**
	 * Sends only the device ID and a millisecond timestamp, as {"dt":"…", "t":…}, in the same
	 * aid/v/rt/ed form as registration.
	 */
	private String kpnsDeviceUnRegister(String dt) throws Exception {
		String vaildMessage = null;
		String param, returnType, version, app_id, encodeData;
		
		int serverType = Integer.parseInt(KPNSManager.savePreferenceVaildInfo(mContext, null, "server_type"));
		returnType = KPNSManager.savePreferenceVaildInfo(mContext, null, "return_type");
		version = KPNSManager.savePreferenceVaildInfo(mContext, null, "version");
		app_id = KPNSManager.savePreferenceVaildInfo(mContext, null, "app_id");
		encodeData = "{\"dt\":\"" + dt + "\", \"t\":" + System.currentTimeMillis() + "}";
		encodeData = KPNSAesUtil.getAESEncrypt(mContext, encodeData);
		encodeData = encodeData.replace("+", "%2B");
		
		if(encodeData != null) {
			String requestURL = KPNSServerInfo.getDeviceUnregisterURL(serverType);
			param = "aid=" + app_id + "&v=" + version + "&rt=" + returnType + "&ed=" + encodeData;
			KPNSLog.debug('i', "param -> " + requestURL + "?" + param);
			KPNSLog.debug('i', "kpnsDeviceUnRegister network connecting");
			vaildMessage = KPNSManager.httpURLConnection(mContext, requestURL, param);
		}
		return vaildMessage;
	}
	
	/**
	 * Adds the group name under "g"; the request differs from group unregister only in the URL
	 * chosen.
	 */
	private String kpnsGroupRegister(String dt, String g) throws Exception {
		String vaildMessage = null;
		String param, returnType, version, app_id, encodeData;
		
		int serverType = Integer.parseInt(KPNSManager.savePreferenceVaildInfo(mContext, null, "server_type"));
		returnType = KPNSManager.savePreferenceVaildInfo(mContext, null, "return_type");
		version = KPNSManager.savePreferenceVaildInfo(mContext, null, "version");
		app_id = KPNSManager.savePreferenceVaildInfo(mContext, null, "app_id");
		encodeData = "{\"dt\":\"" + dt + "\", \"g\":\"" + g + "\", \"t\":" + System.currentTimeMillis() + "}";
		encodeData = KPNSAesUtil.getAESEncrypt(mContext, encodeData);
		encodeData = encodeData.replace("+", "%2B");
		if(encodeData != null) {
			String requestURL = KPNSServerInfo.getGroupRegisterURL(serverType);
			param = "aid=" + app_id + "&v=" + version + "&rt=" + returnType + "&ed=" + encodeData;
			KPNSLog.debug('i', "param -> " + requestURL + "?" + param);
			KPNSLog.debug('i', "kpnsGroupRegister network connecting");
			vaildMessage = KPNSManager.httpURLConnection(mContext, requestURL, param);
		}
		return vaildMessage;
	}
	
	/**
	 * Same payload and parameters as kpnsGroupRegister, sent to the group unregister URL.
	 */
	private String kpnsGroupUnRegister(String dt, String g) throws Exception {
		String vaildMessage = null;
		String param, returnType, version, app_id, encodeData;
		
		int serverType = Integer.parseInt(KPNSManager.savePreferenceVaildInfo(mContext, null, "server_type"));
		returnType = KPNSManager.savePreferenceVaildInfo(mContext, null, "return_type");
		version = KPNSManager.savePreferenceVaildInfo(mContext, null, "version");
		app_id = KPNSManager.savePreferenceVaildInfo(mContext, null, "app_id");
		encodeData = "{\"dt\":\"" + dt + "\", \"g\":\"" + g + "\", \"t\":" + System.currentTimeMillis() + "}";
		encodeData = KPNSAesUtil.getAESEncrypt(mContext, encodeData);
		
		encodeData = encodeData.replace("+", "%2B");
		if(encodeData != null) {
			String requestURL = KPNSServerInfo.getGroupUnregisterURL(serverType);
			param = "aid=" + app_id + "&v=" + version + "&rt=" + returnType + "&ed=" + encodeData;
			KPNSLog.debug('i', "param -> " + requestURL + "?" + param);
			KPNSLog.debug('i', "kpnsGroupUnRegister network connecting");
			vaildMessage = KPNSManager.httpURLConnection(mContext, requestURL, param);
		}
		
		return vaildMessage;
	}
	
	/**
	 * Reads DeviceID straight from the private "KPNS_105" file and returns "NotExist" when the key
	 * is absent.
	 */
	public String getKPNSDeviceId() {
		SharedPreferences pref = null;
		pref = mContext.getSharedPreferences("KPNS_105", Context.MODE_PRIVATE);
		String savedDeviceID = pref.getString("DeviceID", "NotExist");
		return savedDeviceID;
	}
	
	/**
	 * clear() removes every key in "KPNS_105", not just DeviceID. commit writes synchronously and
	 * returns whether the write succeeded.
	 */
	public boolean deviceIdDelete() {
		SharedPreferences pref = mContext.getSharedPreferences("KPNS_105", Context.MODE_PRIVATE);
		return pref.edit().clear().commit();
	}
	
	/**
	 * Scans every running service and reports true if any entry matches both this app's package
	 * and KPNSMessageService's class name.
	 */
	public boolean isServiceOn() {
		ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE); 
		
		List<ActivityManager.RunningServiceInfo> lists = am.getRunningServices(Integer.MAX_VALUE); 
		boolean result = false;
		
		for (int i = 0; i < lists.size(); i++) { 
			if (lists.get(i).service.getPackageName().equals(mContext.getPackageName()) 
					&& lists.get(i).service.getClassName().equals(KPNSMessageService.class.getCanonicalName())){
				// only counts when the service was explicitly started, not merely bound
				if((lists.get(i).flags & ActivityManager.RunningServiceInfo.FLAG_STARTED) == ActivityManager.RunningServiceInfo.FLAG_STARTED){
					result = true;
				}
			}
        }
		
		return result;
	}
}
