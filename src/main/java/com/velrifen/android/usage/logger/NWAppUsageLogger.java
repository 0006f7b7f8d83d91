package com.velrifen.android.usage.logger;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.UUID;

public class NWAppUsageLogger {

	private volatile static NWAppUsageLogger INSTANCE = null; // singleton

	/**
	 * initialized with default url , but it can be changed dynamically from outside
	 */
	private String loggerWithUsageWebUrl = "http://statlog.example/usagelog.html";
	private String appName;
   
	private String xtVid;
	private String xtLid = "";
	
	public void setXtLid(String xtLid){
		this.xtLid = xtLid;
	}
	
	public void init(String loggerWithUsageWebUrl, String appName, Activity act){
		this.loggerWithUsageWebUrl  = loggerWithUsageWebUrl;	
		this.appName = appName;
		xtVid = getUniqueDeviceId(act);
	}
	
	public void init(String appName, Activity act){
		this.appName = appName;
		xtVid = getUniqueDeviceId(act);
	}
	
	/**
	 * loads an instance of UsageLogger as a singleton pattern
	 */
	public static NWAppUsageLogger getInstance() {
		// The volatile field with a second check under the lock keeps two threads from both
		// creating an instance.
		if (INSTANCE == null) {
			synchronized (NWAppUsageLogger.class) {
				if (INSTANCE == null)
					INSTANCE = new NWAppUsageLogger();
			}
		}
		return INSTANCE;
	}
	
	private static final String HEXES = "0123456789abcdef";
	private static String getHex( byte [] raw ) {
	    final StringBuilder hex = new StringBuilder( 2 * raw.length );
	    for ( final byte b : raw ) {
	    	// Each byte becomes two lowercase hex digits, high nibble first; for example 0xA3
	    	// gives "a3".
	    	hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F))); 
	    }
	    return hex.toString();
	  }

	/**
	 * fire a usage log event
	 * 
	 * @param eventType
	 *            Event Type : PageView | Action | ExceptionCatch
	 * @param eventDesc
	 *            Event Description : Event 성격에 따라 Page URI | Action Name |
	 *            Exception name 혹은 Exception Message 입력
	 * @param categoryId
	 *            Category ID : 1 : 뉴스, 2 : 애플리케이션 등과 같은 식으로 입력
	 */
	public void fireUsageLog(String eventType, String eventDesc,
			String categoryId) {		
		// The literal text "null", in any case, counts as absent and becomes an empty field.
		if (!"null".equalsIgnoreCase(eventDesc) && null != eventDesc) {
			try {
				eventDesc = URLEncoder.encode(eventDesc, "UTF-8");
			} catch (UnsupportedEncodingException ex) {				
				ex.printStackTrace();
			}
		} else {
			eventDesc = "";
		}

		if ("null".equalsIgnoreCase(categoryId) || null == categoryId) {
			categoryId = "";
		}
		
		// "UnknownDevice" means the id lookup threw, and nothing is sent then.
		if(!"UnknownDevice".equals(xtVid)){

			try {		
				// Fields are joined by ';' with a trailing ';'. eventDesc was already encoded
				// above, so it is not encoded again.
				final URL url = new URL(loggerWithUsageWebUrl + "?log=" + encodeParam(appName)+";"+xtVid+";"+encodeParam(xtLid)+";"+encodeParam(eventType)+";"+eventDesc+";"+encodeParam(categoryId)+";" );
				url.openConnection();
				
				// 별도의 thread를 생성	
				new Thread(new Runnable(){
					@Override
					public void run() {
						try {
							// Opening the stream performs the GET off the caller's thread. The
							// response is never read; the stream is closed at once.
							url.openStream().close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}).start();

				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		
		}
	}
	private static String encodeParam(String value) {
		if (value == null) {
			// A null value is sent as the text "null", not as an empty field.
			return "null";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
			return value;
		}
	}

	/**
	 * clear as a destruction pattern in single-ton pattern
	 */
	public void clear(){
		// Only the static reference is cleared. Callers still holding this object can keep using
		// it.
		INSTANCE = null;
	}

	/**
	 * private constructor
	 */
	private NWAppUsageLogger() {}

  private String getUniqueDeviceId(Activity act) {
  	String uniqueDeviceId = "UnknownDevice";
  	
  	try {
    	TelephonyManager tm = null;
    	
        tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
      	String tmDevice = "" + tm.getDeviceId();
        
      	try{
          	
          	// String concatenation turns a null from the telephony service into "null", so only
          	// androidId can raise the NullPointerException caught below.
          	String tmSerial = "" + tm.getSimSerialNumber();
          	String androidId = android.provider.Settings.Secure.getString(act.getContentResolver(),
                          android.provider.Settings.Secure.ANDROID_ID);
          	
          	// The high 64 bits come from the ANDROID_ID hash, the low 64 from the device id hash
          	// shifted left 32 ORed with the SIM serial hash.
          	UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xFFFFFFFFL));
          	
          	return deviceUuid.toString();
      		
      	}catch (NullPointerException npe){
      		// no ANDROID_ID available: fall back to an MD5 hash of the device id
      		MessageDigest md = MessageDigest.getInstance("MD5");
      		md.update(tmDevice.getBytes());
      		return getHex(md.digest());
      	}
        
    } catch (Exception ignored) {
    }
    
    return uniqueDeviceId;
  }
}
