/*
 * Listens for broadcasts and turns them into starts of the message service or changes to its
 * restart alarm, doing nothing when the stored "switch" value is "NotExist" or "off". A
 * connectivity broadcast for a connected network starts a countdown, and when it ends the service
 * gets a CONNECTIVITY_CHANGE intent carrying the network type. Two custom actions set or cancel a
 * one-shot alarm that restarts the service. Any other action starts the service only if it is not
 * already running. The timer is static, so each new connected event cancels the one still pending.
 */
package com.eltarix.kpns.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;

import com.eltarix.kpns.manager.KPNSConfig;
import com.eltarix.kpns.manager.KPNSManager;
import com.eltarix.kpns.manager.KPNSSystemController;
import com.eltarix.kpns.manager.util.KPNSLog;
import com.eltarix.kpns.service.KPNSMessageService;

/**
 * This Broadcast Receiver is handled Network State.
 * Also, Network connection check and start service.
 */
public class KPNSStateReceiver extends BroadcastReceiver {
	/**
	 * Stored on the instance so the countdown's onFinish, which runs after onReceive returns, can
	 * put it into the service intent.
	 */
	int networkType;
	Thread thread = null;
	Context mContext = null;

	public void onReceive(Context context, Intent intent) {
		if(intent != null) {
			// A null value makes this call return the stored "switch" entry, which the checks
			// below compare against "NotExist" and "off".
			String notiStatusValue = KPNSManager.savePreferenceVaildInfo(context, null, "switch");
			
			KPNSLog.debug('d', "onReceive ::::: notiStatusValue = " + notiStatusValue);
					
			if(notiStatusValue.equals("NotExist") || notiStatusValue.equals("off")) {
				return;
			}
			mContext = context;
			String actionName = intent.getAction();
		
			Intent service;
			//network change
			if(actionName.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				if(networkInfo == null) {
					return;
				}
				networkType = networkInfo.getType();
				// On API > 7, these mobile subtypes are skipped
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1){
					int networkSubType = networkInfo.getSubtype();
					// Mobile connections on these four subtypes return early: no timer starts, and
					// a timer already pending is left running.
					if(networkType == ConnectivityManager.TYPE_MOBILE &&
					  (networkSubType == TelephonyManager.NETWORK_TYPE_UMTS ||
					   networkSubType == TelephonyManager.NETWORK_TYPE_EDGE ||
					   networkSubType == TelephonyManager.NETWORK_TYPE_EVDO_0 ||
					   networkSubType == TelephonyManager.NETWORK_TYPE_CDMA)) {
						return;
					}	
				}
				if(networkInfo != null && networkInfo.isConnected()) {
					// Cancelling the previous timer debounces bursts: only the last connected
					// event inside the delay reaches the service.
					if(mCdt != null){
						mCdt.cancel();
						mCdt = null;
					}
					// The delay comes from KPNSManager.restartTime; the 1000 ms tick is unused
					// because onTick is empty.
					mCdt = new CountDownTimer(KPNSManager.restartTime(1, KPNSConfig.RETRY_NETCHANGE_FIRST_DELAY), 1000L){
						public void onTick(long millisUntilFinished){}
						public void onFinish() {
							KPNSLog.debug('i', "CountDown onFinish");
							KPNSLog.debug('e', "\"" + networkType + "\" Connectivity Change, Call!!");
							// Uses mContext, not the onReceive parameter, because this callback
							// runs later; it holds the context of the latest broadcast.
							Intent intent = new Intent(mContext, KPNSMessageService.class);
							intent.setAction(mContext.getPackageName() + ".kpns.CONNECTIVITY_CHANGE");
							intent.putExtra("network_type", networkType);
							mContext.startService(intent);
						}
					};
					mCdt.start();
				}
			}
			//WakeUp
			else if("com.eltarix.kpns.receiver.intent.PPS_RESTART_REG_RECEIVED".equals(actionName)){
				setRestartAlarmRegister();
			}
			else if("com.eltarix.kpns.receiver.intent.PPS_RESTART_UNREG_RECEIVED".equals(actionName)){
				setRestartAlramUnRegister();
			}
			else {
				// Covers every action not matched above.
				boolean isServiceAlive = KPNSSystemController.getInstance(context).isServiceOn();
				
				if(isServiceAlive == false) {
					service = new Intent(context, KPNSMessageService.class);
					service.setAction(context.getPackageName() + ".kpns.START_SERVICE");
					context.startService(service);
				}
			}
		}
	}

	// Service Restart Start Receive
	private void setRestartAlarmRegister(){
		// Sets a one-shot RTC_WAKEUP alarm 20000 ms (20 s) from now that starts the service with
		// START_SERVICE and the disconnected flag set; request code 0 with FLAG_CANCEL_CURRENT
		// replaces an earlier PendingIntent of the same shape.
		KPNSLog.debug('i', "setRestartAlramRegister called");
		
		Intent i = new Intent(mContext, KPNSMessageService.class);
		i.setAction(mContext.getPackageName() + ".kpns.START_SERVICE");
		i.putExtra("disconnceted_pps_server", true);
		PendingIntent sender = PendingIntent.getService(mContext, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		
		AlarmManager mgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 20000, sender);
	}

	// Service Restart Stop Receive
	private void setRestartAlramUnRegister(){
		KPNSLog.debug('i', "setRestartAlramUnRegister called");
		
		// Built with the same component, action, extra and request code as
		// setRestartAlarmRegister; the service's restartMessageService uses the same shape too.
		Intent i = new Intent(mContext, KPNSMessageService.class);
		i.setAction(mContext.getPackageName() + ".kpns.START_SERVICE");
		i.putExtra("disconnceted_pps_server", true);

		PendingIntent sender = PendingIntent.getService(mContext, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		mgr.cancel(sender);
	}
	
	/**
	 * Static so a later broadcast, handled by a different receiver object, can still cancel the
	 * pending countdown.
	 */
	private static CountDownTimer mCdt = null;
}
