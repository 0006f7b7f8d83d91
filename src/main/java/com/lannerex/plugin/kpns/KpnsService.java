/*
 * Processes intents relayed by KpnsReceiver one at a time on the IntentService worker thread.
 * Message intents are decrypted with the KPNS AES helper, parsed into a KpnsMessage and posted as
 * a notification. Device-id intents store the current and previous ids through KPNSManager.
 */
package com.lannerex.plugin.kpns;

import android.app.IntentService;
import android.content.Intent;

import com.lannerex.api.AxLog;
import com.eltarix.kpns.manager.KPNSManager;
import com.eltarix.kpns.manager.util.KPNSAesUtil;

import org.apache.commons.logging.Log;
import org.json.JSONException;

public class KpnsService extends IntentService {
  private final static Log L = AxLog.getLog(KpnsService.class);

  public KpnsService() {
    super("KpnsService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if ("com.eltarix.kpns.receiver.intent.RECEIVE_MESSAGE".equals(intent.getAction())) {
      int transId = intent.getIntExtra("trans_id", -1);
      String payload = intent.getStringExtra("payload");

      handleMessage(transId, payload);
    } else if ("com.eltarix.kpns.receiver.intent.RECEIVE_DEVICEID"
        .equals(intent.getAction())) {
      String did = intent.getStringExtra("did");
      String preDid = intent.getStringExtra("pre_did");

      handleDeviceId(did, preDid);
    }
  }

  private void handleMessage(int transId, String payload) {
    String jsonString = KPNSAesUtil.getAESDecrypt(this, payload);

    try {
      KpnsMessage notiMessage = new KpnsMessage(transId, jsonString);

      if (L.isDebugEnabled()) {
        L.debug(notiMessage);
      }

      AxNotificationManager.getInstance(this).notify(notiMessage);
    } catch (JSONException e1) {
      if (L.isErrorEnabled()) {
        L.error(e1);
      }
    }
  }

  private void handleDeviceId(String did, String preDid) {
    // The two ids are saved under the labels "DeviceID" and "PreDeviceID".
    KPNSManager.savePreferenceVaildInfo(this, did, "DeviceID");
    KPNSManager.savePreferenceVaildInfo(this, preDid, "PreDeviceID");
  }
}
