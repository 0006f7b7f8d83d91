/*
 * Exposes KPNS to the runtime as a plugin. execute maps method names to handlers that forward to
 * AxKpns and answer through the plugin context. Activation registers the plugin as an activity
 * listener and starts the KPNS service. When the app is opened from a notification, the resume
 * callback captures the attached payload as the last message, which kpnsReceived hands out once
 * and then clears.
 */
package com.lannerex.plugin.kpns;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lannerex.api.AxError;
import com.lannerex.api.AxLog;
import com.lannerex.api.AxPlugin;
import com.lannerex.api.AxPluginContext;
import com.lannerex.api.AxRuntimeContext;
import com.lannerex.api.activity.ActivityAdapter;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.json.JSONException;
import org.json.JSONObject;

public class KpnsPlugin extends ActivityAdapter implements AxPlugin {

  /**
   * Log
   */
  private static final Log L = AxLog.getLog(KpnsPlugin.class);

  /**
   * Application context
   */
  private Context context;

  /**
   * A runtime context
   */
  private AxRuntimeContext runtimeContext;

  /**
   * A wrapper class of KPNS api
   */
  private AxKpns axKpns;

  /**
   * A lastly received message from KPNS server
   */
  private KpnsMessage lastlyMessage;

  @Override
  public void activate(AxRuntimeContext runtimeContext) {
    this.runtimeContext = runtimeContext;
    // The listener lets onNewIntent and onActivityResume pick up payloads from tapped
    // notifications.
    this.runtimeContext.addActivityListener(this);

    this.axKpns = AxKpns.getInstance(runtimeContext.getActivity()
        .getApplicationContext());

    // Starts Kpns service
    this.axKpns.startService();
  }

  @Override
  public void deactivate(AxRuntimeContext runtimeContext) {
    runtimeContext.removeActivityListener(this);
    // cancelAll needs the runtime context, so it is only usable between activate and deactivate.
    this.runtimeContext = null;
  }

  @Override
  public void execute(AxPluginContext pluginContext) {
    String method = pluginContext.getMethod();

    if ("register".equals(method)) {
      register(pluginContext);
    } else if ("unregister".equals(method)) {
      unregister(pluginContext);
    } else if ("groupRegister".equals(method)) {
      groupRegister(pluginContext);
    } else if ("groupUnregister".equals(method)) {
      groupUnregister(pluginContext);
    } else if ("kpnsReceived".equals(method)) {
      this.kpnsReceived(pluginContext);
    } else if ("isItRegist".equals(method)) {
      this.isItRegist(pluginContext);
    } else if ("setBadgeCount".equals(method)) {
      this.setBadgeCount(pluginContext);
    } else if ("cancelAll".equals(method)) {
      this.cancelAll(pluginContext);
    } else {
      // Unknown names are reported as AxError code 8; for example, "foo" gives "Invalid method
      // name : foo".
      throw new AxError(8, "Invalid method name : "
          + method);
    }
  }

  @Override
  public void onNewIntent(Activity activity, Intent intent) {
    // Replacing the activity's intent lets the following resume see the extras of the newest
    // notification rather than the original launch intent.
    activity.setIntent(intent);
    super.onNewIntent(activity, intent);
  }

  @Override
  public void onActivityResume(Activity activity) {
    Intent intent = activity.getIntent();
    // -1 marks an intent that did not come from a KPNS notification.
    int transId = intent.getIntExtra("trans_id", -1);
    if (transId != -1) {
      String payload = intent.getStringExtra("payload");
      // Removing trans_id means the payload is captured only once, even if the activity resumes
      // again with the same intent.
      intent.removeExtra("trans_id");

      try {
        // The transaction id is not kept and -1 is stored instead. A payload that is not valid
        // JSON is printed and dropped, which leaves the previous message in place.
        this.lastlyMessage = new KpnsMessage(-1, payload);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      super.onActivityResume(activity);
    }
  }

  /**
   * Cancels all notifications shown by the application
   * 
   * @param pluginContext
   */
  public void cancelAll(AxPluginContext pluginContext) {
    NotificationManager notiManager = (NotificationManager) this.runtimeContext.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
    notiManager.cancelAll();

    pluginContext.sendResult();
  }

  /**
   * Registers the device to KPNS server
   * 
   * @param pluginContext
   */
  public void register(AxPluginContext pluginContext) {
    try {
      // The service is started again before registering, and registerDevice may block this thread
      // for up to five seconds while polling.
      this.axKpns.startService();
      pluginContext.sendResult(this.axKpns.registerDevice());
    } catch (AxError e) {
      if (L.isDebugEnabled()) {
        L.debug(e);
      }
      pluginContext.sendError(e);
    }
  }

  /**
   * Unregisters the device from KPNS server
   * 
   * @param pluginContext
   */
  public void unregister(AxPluginContext pluginContext) {
    try {
      this.axKpns.unregisterDevice();
      pluginContext.sendResult(true);
    } catch (AxError e) {
      if (L.isDebugEnabled()) {
        L.debug(e);
      }
      pluginContext.sendError(e);
    }
  }

  /**
   * Registers a group
   * 
   * @param pluginContext
   */
  public void groupRegister(AxPluginContext pluginContext) {
    String groupName = pluginContext.getParamAsString(0);

    try {
      this.axKpns.registerGroup(groupName);
      pluginContext.sendResult(true);
    } catch (AxError e) {
      if (L.isDebugEnabled()) {
        L.debug(e);
      }
      pluginContext.sendError(e);
    }
  }

  /**
   * Unregisters a group
   * 
   * @param pluginContext
   */
  public void groupUnregister(AxPluginContext pluginContext) {
    String groupName = pluginContext.getParamAsString(0);

    try {
      this.axKpns.unregisterGroup(groupName);
      pluginContext.sendResult(true);
    } catch (AxError e) {
      if (L.isDebugEnabled()) {
        L.debug(e);
      }
      pluginContext.sendError(e);
    }
  }

  /**
   * Gets a last message data
   * 
   * @param pluginContext
   */
  public void kpnsReceived(AxPluginContext pluginContext) {
    if (this.lastlyMessage == null) {
      pluginContext.sendResult();
    } else {
      HashMap<String, JSONObject> result = new HashMap<String, JSONObject>();
      result.put("kpns", this.lastlyMessage.getPayload());
      // Clearing it means each captured payload is returned at most once, and later calls get an
      // empty result until another notification is opened.
      this.lastlyMessage = null;

      pluginContext.sendResult(result);
    }
  }

  /**
   * Checks regist state
   * 
   * @param pluginContext
   */
  public void isItRegist(AxPluginContext pluginContext) {
    boolean result = this.axKpns.isItRegist();

    pluginContext.sendResult(result);
  }

  public void setBadgeCount(AxPluginContext pluginContext) {
    // Always fails with AxError code 9.
    throw new AxError(9,
        "\"setBadgeCount()\" is not supported.");
  }
}
