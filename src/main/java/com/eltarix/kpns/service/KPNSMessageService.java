/*
 * Keeps a connection to a push server alive in the background. onStartCommand first fills the
 * static KPNSConfig fields from the intent extras, or from saved preferences when they are
 * incomplete. It then maps the intent action to a message code, passes that code through a static
 * queue filter, and posts it to a handler on a HandlerThread that is created once and reused. The
 * handler runs the codes one at a time. Reconnect codes call stop() to cancel the keepalive alarm
 * and close the connection, pick a heartbeat interval, and reconnect through realStart, which also
 * schedules a repeating KEEPALIVE alarm back to this service. The keepalive code sends an alive
 * packet and asks KPNSStateReceiver to arm its restart alarm. onDestroy clears the queue, tears
 * everything down, and schedules a restart in 5 seconds if KPNS messages are on.
 */
package com.eltarix.kpns.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.eltarix.kpns.manager.KPNSConfig;
import com.eltarix.kpns.manager.KPNSManager;
import com.eltarix.kpns.manager.KPNSServerInfo;
import com.eltarix.kpns.manager.KPNSSystemController;
import com.eltarix.kpns.manager.util.KPNSAesUtil;
import com.eltarix.kpns.manager.util.KPNSLog;
import com.eltarix.kpns.manager.util.KPNSUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * This service for message receive that is activating in background.
 * This provides constructing socket and message receive, service restart.
 */
public class KPNSMessageService extends Service {
	private Context mContext;
	/**
	 * Volatile because onStartCommand creates these on the main thread and onDestroy nulls them.
	 */
	private volatile HandlerThread messageThread = null;
	private volatile MessageHandler messageHandler = null;	
	/**
	 * Static queue of pending message codes that is shared by validEnqueueCheck and
	 * handleMessage's finally block, which removes entries again; both hold the class lock.
	 */
	private static ArrayList<Integer> list = new ArrayList<Integer>();
	
	//Message for start service with service init 
	private final int MESSAGE_WHAT_SERVICE_START_INIT = 0;
	
	//Message for start service without service init 
	private final int MESSAGE_WHAT_SERVICE_START_WITHOUT_INIT = 1;
	
	//Message for to check server message and to check keep alive message
	private final int MESSAGE_WHAT_KEEPALIVE = 2;
	
	//Message for to check wifi connection
	private final int MESSAGE_WHAT_CONNECTIVITY_CHANGE_WIFI = 3;
	
	//Message for to check not wifi connection
	private final int MESSAGE_WHAT_CONNECTIVITY_CHANGE_NONWIFI = 4;
	
	/**
	 * Accepts a code unless it already sits in the list twice, or once somewhere other than the
	 * head; an accepted code is appended. Traces: [] + 2 gives [2]; [2] + 2 gives [2,2]; [2,3] + 2
	 * gives [2,3,2]; [2,3] + 3 is rejected because 3 is at index 1; [2,2] + 2 is rejected because
	 * lastIndexOf is 1. New codes are always appended, so the list can grow past two.
	 */
	private static synchronized boolean validEnqueueCheck(Integer msgWhat){
		
		//Receive Message Filter 
		boolean checkValid = false;
		// With fewer than two entries every code is accepted: if the list holds one entry and
		// contains msgWhat, that entry is at index 0.
		if(list.size() < 2){
			//Exception Case 
			if(list.contains(msgWhat)){
				if(list.get(0).equals(msgWhat)) {
					list.add(msgWhat);
					checkValid = true;
				}
			}else{
				list.add(msgWhat);
				checkValid = true;
			}
		} else {
			if(list.contains(msgWhat)){
				int index = list.indexOf(msgWhat);
				if(index == 0 && list.lastIndexOf(msgWhat) == 0){
					list.add(msgWhat);
					checkValid = true;
				}
			}else{
				list.add(msgWhat);
				checkValid = true;
			}
		}
			
		return checkValid;

	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Set on every start, before any branch, so later code reading KPNSConfig.packageName sees
		// it even when the intent is null.
		KPNSConfig.packageName = getPackageName();
				
						
		if (intent == null) {
			// Stops only this start ID; the method still returns START_NOT_STICKY below.
			stopSelf(startId);
		
		} else {
			
			Bundle bundle = intent.getExtras();
			
			if(bundle != null) {
				Log.e("XXXXY", "KPNSMessageService >>> bundle status >>> " + bundle.isEmpty());
				// Extras from the starter overwrite the static config; a missing key makes
				// getString return null, which sends the check below to the preference branch.
				KPNSConfig.appId = bundle.getString("app_id");
				KPNSConfig.isDebug = bundle.getBoolean("is_debug", false);
				KPNSConfig.serverType = bundle.getInt("server_type", 0);
				KPNSConfig.keyValue = bundle.getString("aes_key");
				KPNSConfig.returnType = bundle.getString("return_type");
				KPNSConfig.version = bundle.getString("version");
								
				Log.e("XXXXY", "KPNSMessageService >>> INIT >>> Appid >>> " + KPNSConfig.appId);
				Log.e("XXXXY", "KPNSMessageService >>> INIT >>> isDebug >>> " + KPNSConfig.isDebug);
				Log.e("XXXXY", "KPNSMessageService >>> INIT >>> ServerType >>> " + KPNSConfig.serverType);
				Log.e("XXXXY", "KPNSMessageService >>> INIT >>> KeyValue >>> " + (KPNSConfig.keyValue != null ? "****" : null));
				Log.e("XXXXY", "KPNSMessageService >>> INIT >>> ReturnType >>> " + KPNSConfig.returnType);
				Log.e("XXXXY", "KPNSMessageService >>> INIT >>> version >>> " + KPNSConfig.version);
			}
			
			// All four strings must be valid before anything is saved; isDebug is never saved, so
			// after a reload it keeps its current static value.
			if(KPNSUtil.checkStringValidation(KPNSConfig.appId)
					&& KPNSUtil.checkStringValidation(KPNSConfig.keyValue)
					&& KPNSUtil.checkStringValidation(KPNSConfig.version)
					&& KPNSUtil.checkStringValidation(KPNSConfig.returnType)) {
				
				Log.e("XXXXX", "Service Start >>> Config is saved.");
				KPNSManager.savePreferenceVaildInfo(mContext, KPNSConfig.appId, "app_id");
				KPNSManager.savePreferenceVaildInfo(mContext, String.valueOf(KPNSConfig.serverType), "server_type");
				KPNSManager.savePreferenceVaildInfo(mContext, KPNSConfig.keyValue, "aes_key");
				KPNSManager.savePreferenceVaildInfo(mContext, KPNSConfig.returnType, "return_type");
				KPNSManager.savePreferenceVaildInfo(mContext, KPNSConfig.version, "version");
				
				
				Log.e("XXXXY", "KPNSMessageService >>> YES >>> Appid >>> " + KPNSConfig.appId);
				Log.e("XXXXY", "KPNSMessageService >>> YES >>> isDebug >>> " + KPNSConfig.isDebug);
				Log.e("XXXXY", "KPNSMessageService >>> YES >>> ServerType >>> " + KPNSConfig.serverType);
				Log.e("XXXXY", "KPNSMessageService >>> YES >>> KeyValue >>> " + (KPNSConfig.keyValue != null ? "****" : null));
				Log.e("XXXXY", "KPNSMessageService >>> YES >>> ReturnType >>> " + KPNSConfig.returnType);
				Log.e("XXXXY", "KPNSMessageService >>> YES >>> version >>> " + KPNSConfig.version);
			
			} else {
				// Config변경이 없이 서비스내 재시작이거나, 시스템에 의한 서비스 재시작해 저장된 변수를 가져온다.
				Log.e("XXXXX", "Service Start >>> Config is not valid. so, load config from shared config.");
				
				// A null value reads the saved entry back rather than writing it.
				KPNSConfig.appId = KPNSManager.savePreferenceVaildInfo(mContext, null, "app_id");
				KPNSConfig.keyValue = KPNSManager.savePreferenceVaildInfo(mContext, null, "aes_key");
				KPNSConfig.returnType = KPNSManager.savePreferenceVaildInfo(mContext, null, "return_type");
				KPNSConfig.version = KPNSManager.savePreferenceVaildInfo(mContext, null, "version");
				
				String serverTypeStr = KPNSManager.savePreferenceVaildInfo(mContext, null, "server_type");
				
				Log.e("XXXXY", "KPNSMessageService >>> NO >>> Appid >>> " + KPNSConfig.appId);
				Log.e("XXXXY", "KPNSMessageService >>> NO >>> isDebug >>> " + KPNSConfig.isDebug);
				Log.e("XXXXY", "KPNSMessageService >>> NO >>> ServerType >>> " + KPNSConfig.serverType);
				Log.e("XXXXY", "KPNSMessageService >>> NO >>> KeyValue >>> " + (KPNSConfig.keyValue != null ? "****" : null));
				Log.e("XXXXY", "KPNSMessageService >>> NO >>> ReturnType >>> " + KPNSConfig.returnType);
				Log.e("XXXXY", "KPNSMessageService >>> NO >>> version >>> " + KPNSConfig.version);
				
				// "NotExist" marks a server type that was never saved, so the test server is used;
				// any other value goes through Integer.parseInt.
				if(serverTypeStr.equals("NotExist")) {
					KPNSConfig.serverType = KPNSServerInfo.URL_INFO_TEST_SERVER;
					Log.e("XXXXX", "ServerType is not saved.");

				} else {
					KPNSConfig.serverType = Integer.parseInt(serverTypeStr);
				}
				
				// Only appId is checked after the reload; without it the service shows a toast,
				// stops this start ID and returns.
				if(!KPNSUtil.checkStringValidation(KPNSConfig.appId)) {
					Log.e("XXXXX", "Service Start >>> Config is not valid. so, reload config from shared config. But no...");
					
					Toast.makeText(mContext, "Please configure KPNS config.", Toast.LENGTH_SHORT).show();
					stopSelf(startId);
					return START_NOT_STICKY;
				}
			}
		
			// The device ID is AES-encrypted, and every '+' becomes "%2B", the URL escape for '+'.
			KPNSConfig.dfid = KPNSAesUtil.getAESEncrypt(getApplicationContext(), KPNSUtil.getDeviceId(getApplicationContext())).replace("+", "%2B");

			String notiStatusValue = KPNSManager.savePreferenceVaildInfo(getApplicationContext(), null, "switch");
			KPNSLog.debug('d', "MessageHandler notiStatusValue = " + notiStatusValue);
			
			// Only "off" stops here; "NotExist" continues, unlike in KPNSStateReceiver, which
			// returns on either value.
			if(notiStatusValue.equals("off")) {
				stopSelf(startId);
				
			} else {
				// START_FLAG_RETRY is 2, so this test matches only when that bit is set.
				if((flags & START_FLAG_RETRY) != 0){
					KPNSLog.debug('i', ">>>>> restart Service by Android os System");
				}		
				String actionName = intent.getAction();
				
				KPNSLog.debug('i', ">>>>> Action Name = " + actionName + "\n>>>>> startId = "+startId + "\n>>>>> flags = " + flags);
							
				//Check the action and check the Filtering
				int msgWhat = convertActionToWhat(intent);
				// A rejected code is dropped with no message posted, so repeated starts collapse
				// to at most one waiting behind the one at the head.
				boolean checkVaild = validEnqueueCheck(msgWhat);
					
				KPNSLog.debug('i', "checkVaild = " + checkVaild);
					
				if(checkVaild) {
					// Created lazily on the first accepted code; messages then run one at a time
					// on this thread in the order they were posted.
					if(messageThread == null){
						messageThread = new HandlerThread("Message handler");
						messageThread.start();
					}
						
					if(messageHandler == null) {
						messageHandler = new MessageHandler(messageThread.getLooper());
					}
					Message message = messageHandler.obtainMessage(msgWhat);
					messageHandler.sendMessage(message);
					KPNSLog.debug('w', "recevice intent = " + intent.toString());
				}
			} 
		}
		
		return START_NOT_STICKY;
	}

	private int convertActionToWhat(Intent intent){
		// Any action not matched below, or START_SERVICE without the flag, maps to the no-init
		// start code.
		int returnWhat = MESSAGE_WHAT_SERVICE_START_WITHOUT_INIT;
		String actionName = intent.getAction();
		
		if(actionName.equals(getPackageName() + ".kpns.START_SERVICE")){
			// Check disconnceted server when go to re-real start.
			boolean disconnectedPps = intent.getBooleanExtra("disconnceted_pps_server", false);
			// The disconnected flag comes from the restart alarms in KPNSStateReceiver and
			// restartMessageService, and it selects the init start.
			if(disconnectedPps) {
				returnWhat = MESSAGE_WHAT_SERVICE_START_INIT;
			} else {
				returnWhat = MESSAGE_WHAT_SERVICE_START_WITHOUT_INIT;
			}
			
			int serverType = KPNSConfig.serverType;
			String message = null;
			
			if(KPNSConfig.isDebug) {
				message = "DEBUG MODE";
			}
			
			// In debug mode against the test server, the toast is "DEBUG MODE" followed by a
			// Korean notice; with debug off, no toast is shown.
			if(serverType == KPNSServerInfo.URL_INFO_TEST_SERVER && KPNSConfig.isDebug) {
				if(message != null) {
					message += ", 알림이 설정되었습니다.";
				} else {
					message = "알림이 설정되었습니다.";
				}
			}
			
			if(message != null) {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
			
		}else if(actionName.equals(getPackageName() + ".kpns.KEEPALIVE")){
			returnWhat = MESSAGE_WHAT_KEEPALIVE;
		
		}else if(actionName.equals(getPackageName() + ".kpns.CONNECTIVITY_CHANGE")){
			// A missing extra gives -1, which is not TYPE_WIFI, so it maps to the non-wifi code
			// (4); TYPE_WIFI maps to 3.
			int networkType = intent.getIntExtra("network_type", -1);
			KPNSLog.debug('i', "networkType = "+ networkType)	;		
			if(networkType == ConnectivityManager.TYPE_WIFI){
				returnWhat = MESSAGE_WHAT_CONNECTIVITY_CHANGE_WIFI;
			} else {
				returnWhat = MESSAGE_WHAT_CONNECTIVITY_CHANGE_NONWIFI;
			}			
		} 
		
		return returnWhat;
	}
	
	/**
	 * Closes any open connection, marks the service alive, then fetches DRS info; only a result of
	 * 0 leads to a connect attempt. On OutOfMemoryError it runs System.gc() and tries openNetwork
	 * once more. Keepalives are scheduled after a 0 result even if the connection did not come up.
	 * Any Exception is only logged.
	 */
	private void realStart(boolean bPPSServerDisconnect) {
		try {
			if(KPNSManager.isConnected()){
				KPNSManager.closeNetwork();			
			}
			
			KPNSConfig.isServiceAlive = true;
			
			KPNSLog.debug('e', "HEART_BEAT_TIME -> " + KPNSConfig.heartBeatTime + "minute");

			//Get DRS Info
			int drsResult = KPNSManager.setDRSInfo(getApplicationContext(), bPPSServerDisconnect);
			
			//Connect to PPS
			if(drsResult == 0){
				try {
					KPNSManager.openNetwork(getApplicationContext());
				} catch(OutOfMemoryError e) {
					KPNSLog.debug('e', e.getMessage());
					System.gc();
					KPNSManager.openNetwork(getApplicationContext());
				}
				
				if (KPNSManager.isConnected()) {
					KPNSLog.debug('i', "pps Connected success");
				}
					//Start the keep alive
					startKeepAlives();
					
			} else {
				KPNSLog.debug('w', "result = " + drsResult + ", getDrsInfo is null or Information error!");
			}
		}catch(Exception e) {
			KPNSLog.debug('e', e.getMessage());
		}
	}
	
	/**
	 * Sets KPNSConfig.heartBeatTime, which startKeepAlives reads as minutes: wifi gets its own
	 * default, and other networks get a Korea-specific or a general default.
	 */
	private void keepAliveTimeSetting(boolean bisWifi){
		if(bisWifi){
			KPNSConfig.heartBeatTime = KPNSConfig.DEFAULT_KPNS_HEARTBEAT_INTERVAL_WIFI;
			
			return;
		}
				
		Configuration configuration = getResources().getConfiguration();
		Locale currentUserLocale = configuration.locale;
		
		KPNSLog.debug('i',"country = " + currentUserLocale.getCountry() +  ", Locale.KOREA.getCountry() = " + Locale.KOREA.getCountry());
		
		// Compares the country code of the configuration locale with Locale.KOREA's country, "KR".
		if(Locale.KOREA.getCountry().equals(currentUserLocale.getCountry())){ 
			// country is KR
			KPNSConfig.heartBeatTime = KPNSConfig.DEFAULT_KPNS_HEARTBEAT_INTERVAL_ETC_WIFI_KOR;
		}else{ 
			// country is not KR
			KPNSConfig.heartBeatTime = KPNSConfig.DEFAULT_KPNS_HEARTBEAT_INTERVAL_ETC_WIFI;
		} 
	}
	
	@Override
	public void onDestroy() {
		// Takes the same class lock as validEnqueueCheck and the handler's finally block.
		synchronized (KPNSMessageService.class) {
			if (list != null) {
				list.clear();
			}
		}
		KPNSLog.debug('d', "onDestroy()");
		super.onDestroy();
		// stop() cancels the keepalive alarm and closes the connection; destroyHandler then quits
		// the looper and drops the queued messages.
		stop();
		destroyHandler();
		
		boolean isKpnsOn = KPNSSystemController.getInstance(this).isKpnsMessageOn();
		if (isKpnsOn) {
			restartMessageService();
		}
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}		
			
			try {
				// Every reconnecting case calls stop() first, so the old alarm and connection are
				// gone before the new ones start.
				switch(msg.what){
					case MESSAGE_WHAT_SERVICE_START_INIT:
						stop();
						startService(true);
						
						break;
					case MESSAGE_WHAT_SERVICE_START_WITHOUT_INIT:
						stop();
						startService(false);
						
						break;
					case MESSAGE_WHAT_KEEPALIVE:
						if(KPNSManager.isConnected()) {
							KPNSManager.sendAlive();
							
						}else {
							KPNSLog.debug('i', "KPNSManager.isConnected false");
						}
						
						// Ask the state receiver to register the restart alarm
						Intent intent = new Intent();
						// Sent with the package name as category and restricted to holders of the
						// package's KPNS_MESSAGE permission; KPNSStateReceiver handles this action
						// by setting its 20-second restart alarm.
						intent.setAction("com.eltarix.kpns.receiver.intent.PPS_RESTART_REG_RECEIVED").addCategory(getPackageName());
						sendBroadcast(intent, getPackageName() + ".permission.KPNS_MESSAGE");//퍼미션 체크용..접근제어
		    			
		    			break;
	
					case MESSAGE_WHAT_CONNECTIVITY_CHANGE_WIFI:
						stop();
						keepAliveTimeSetting(true);
						realStart(false);
						break;
					case MESSAGE_WHAT_CONNECTIVITY_CHANGE_NONWIFI:
						stop();
						keepAliveTimeSetting(false);
						realStart(false);
		    			break;
				}				

			} catch (Exception e) {
				KPNSLog.debug('e', e.getMessage());
				
			} finally {
	    		// Frees the filter slot for this code. If the same code occupies both slots they
	    		// are all cleared; otherwise one is removed. A code that is no longer in the list
	    		// is left alone.
	    		synchronized (KPNSMessageService.class) {
	    		if(list.size() != 0) {
					//처음 인덱스와 마지막 인덱스의 값이 다를경우를 판별한다
					if(list.size() == 2 && list.indexOf(msg.what) != list.lastIndexOf(msg.what)) {
						list.clear();
					} else {
						// Integer.valueOf selects remove(Object), which removes the first matching
						// value; a bare int would select remove(int index).
						list.remove(Integer.valueOf(msg.what));
					}
	    		}
	    		}
			}
		}
	}

	/**
	 * Synchronized on the instance because both the handler thread and onDestroy on the main
	 * thread call it.
	 */
	private synchronized void stop() {
		
		KPNSLog.debug('e', "stop()");
		
		//Stop Keepalive 
		stopKeepAlives();
		
		//Disconnect to pps
		KPNSManager.closeNetwork();		
	}
	
	/**
	 * Start the keep alive
	 */	
	
	private void startKeepAlives() {
		Intent intent = new Intent(getApplicationContext(), KPNSMessageService.class);
		intent.setAction(getPackageName() + ".kpns.KEEPALIVE");
		PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		Calendar cal = Calendar.getInstance();
		// The first trigger is heartBeatTime minutes from now, and it repeats at the same
		// interval; for example, 10 minutes gives 10 * 60 * 1000 = 600000 ms.
		cal.add(Calendar.MINUTE, KPNSConfig.heartBeatTime);
		
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), KPNSConfig.heartBeatTime * 60 * 1000, pendingIntent);

	}
	
	/**
	 * Cancel the keep alive
	 */
	private void stopKeepAlives() {
		// Builds the same component, action and request code as startKeepAlives.
		Intent intent = new Intent(getApplicationContext(), KPNSMessageService.class);
		intent.setAction(getPackageName() + ".kpns.KEEPALIVE");
		PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(pendingIntent);
	}

	/**
	 * Schedules a restart of this service, flagged as a disconnected PPS server, in 5 seconds.
	 */
	private void restartMessageService() {
		Intent intent = new Intent(getApplicationContext(), KPNSMessageService.class);
		intent.setAction(getPackageName() + ".kpns.START_SERVICE");
		intent.putExtra("disconnceted_pps_server", true);

		PendingIntent sender = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The delay is 5000 ms, shorter than KPNSStateReceiver's 20000 ms alarm, which uses the
		// same component, action, extra and request code.
		mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, sender);
	}
	
	/**
	 * Calls checkNetworkEnable with false, and calls it with true only if that first result is
	 * false. So isWifi, and with it the wifi heartbeat, can be true only when the first check
	 * failed; a true first result keeps the non-wifi heartbeat. If neither check passes, nothing
	 * connects.
	 */
	private void startService(boolean bAppInit) {
		//Check the network connection
		boolean networkStatus = KPNSUtil.checkNetworkEnable(getApplicationContext(), false);
				
		boolean isWifi = false;
		//if false is not network connection
		if(!networkStatus){
			isWifi = KPNSUtil.checkNetworkEnable(getApplicationContext(), true);
		}
				
		keepAliveTimeSetting(isWifi);
				
		//Start service or not
		if(networkStatus || isWifi){
			realStart(bAppInit);
					
		} else {
			KPNSLog.debug('w', "KPNSMEssageService handleMessage() -> Network Connection Fail!!");
		}
	}

	private void destroyHandler(){
		
		//Quit thread 
		if(messageThread != null){
			// Quitting the looper ends the thread; removeCallbacksAndMessages(null) then drops
			// every pending message and callback on the handler.
			messageThread.getLooper().quit();
			messageThread = null;
		}
		
		//Remove delayed and send messages
		if(messageHandler != null){
			messageHandler.removeCallbacksAndMessages(null);
			messageHandler = null;
		}		
	}
}
