/*
 * Receives KPNS broadcasts for incoming messages and device-id changes and relays each one to
 * KpnsService, reusing the broadcast's action and copying its extras. Any other action is ignored.
 * Decryption, notification and preference writes happen in the service rather than in onReceive.
 */
package com.lannerex.plugin.kpns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lannerex.api.AxLog;

import org.apache.commons.logging.Log;

public class KpnsReceiver extends BroadcastReceiver {
  public final static Log L = AxLog.getLog(KpnsReceiver.class);

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    if ("com.eltarix.kpns.receiver.intent.RECEIVE_MESSAGE".equals(action)) {
      handleMessage(context, intent);
    } else if ("com.eltarix.kpns.receiver.intent.RECEIVE_DEVICEID".equals(action)) {
      handleDeviceId(context, intent);
    }
  }

  protected void handleMessage(Context context, Intent intent) {
    // A missing trans_id is forwarded as -1.
    int transId = intent.getIntExtra("trans_id", -1);
    String payload = intent.getStringExtra("payload");

    if (L.isDebugEnabled()) {
      L.debug("trans_id = " + transId);
      L.debug("payload = " + payload);
    }

    // KpnsService 호출
    Intent serviceIntent = new Intent(context, KpnsService.class);
    serviceIntent.setAction("com.eltarix.kpns.receiver.intent.RECEIVE_MESSAGE");
    serviceIntent.putExtra("trans_id", transId);
    serviceIntent.putExtra("payload", payload);

    // The explicit component targets KpnsService, which handles the intent on its worker thread.
    context.startService(serviceIntent);
  }

  protected void handleDeviceId(Context context, Intent intent) {
    String did = intent.getStringExtra("did");
    String preDid = intent.getStringExtra("pre_did");

    if (L.isDebugEnabled()) {
      L.debug("did = " + did);
      L.debug("pre_did = " + preDid);
    }

    // KpnsService 호출
    Intent serviceIntent = new Intent(context, KpnsService.class);
    serviceIntent.setAction("com.eltarix.kpns.receiver.intent.RECEIVE_DEVICEID");
    serviceIntent.putExtra("did", did);
    serviceIntent.putExtra("pre_did", preDid);

    context.startService(serviceIntent);
  }
}
