/*
 * Wraps the KPNS system controller for the plugin: one process-wide instance holds a context, and
 * each call fetches the controller for that context and forwards to it. startService loads the
 * bundled XML config and pushes its values into KPNSConfig and the service start extras, while
 * registerDevice polls until the controller reports a device id. Library failures become AxError
 * with a fixed message, and details are logged only when debug logging is on.
 */
package com.lannerex.plugin.kpns;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.lannerex.api.AxError;
import com.lannerex.api.AxLog;
import com.lannerex.plugin.kpns.xml.AxKpnsConfig;
import com.lannerex.plugin.kpns.xml.KpnsConfigFactory;
import com.eltarix.kpns.manager.KPNSConfig;
import com.eltarix.kpns.manager.KPNSSystemController;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;

public class AxKpns {
  private static final Log L = AxLog.getLog(AxKpns.class);

  /**
   * Service Configuration file location
   */
  public static final String PATH_KPNS_CONFIG = "ax_www/kpns/config.xml";

  /**
   * Singleton instance of {@link AxKpns}
   */
  private static AxKpns INSTANCE;

  /**
   * Application context
   */
  private Context context;

  /**
   * Default Constructor
   * 
   * @param context
   */
  private AxKpns(Context context) {
    this.context = context;
  }

  /**
   * Gets a current singleton instance of {@link AxKpns}
   * 
   * @param context
   * @return
   */
  public static final AxKpns getInstance(Context context) {
    // The context from the first call is kept for the life of the process and later arguments are
    // ignored, so pass a long-lived context such as the application context.
    if (INSTANCE == null) {
      INSTANCE = new AxKpns(context);
    }
    return INSTANCE;
  }

  /**
   * Registers the device.
   * 
   * @return deviceId
   * @throws AxError
   */
  public String registerDevice() throws AxError {
    try {
      KPNSSystemController sc = KPNSSystemController.getInstance(this.context);
      // Any id other than the sentinel "NotExist" ends polling, including null, because equals on
      // the sentinel then returns false.
      String latestDeviceID = "NotExist";

      // Polls for the device id up to 10 times, 500ms apart
      int i;
      for (i = 0; i < 10; i++) {
        if (!latestDeviceID.equals(sc.getKPNSDeviceId())) {
          break;
        } else {
          // Every miss sleeps, including the tenth, so a device that never gets an id blocks the
          // caller for 10 × 500 ms = 5 seconds before failing.
          Thread.sleep(500);
        }
      }

      // With no device id after the last poll, registration fails; otherwise the device is
      // registered below.
      if(i==10){
        // This AxError is caught by the catch below, so callers see the "while registering device"
        // message instead.
        throw new AxError(0, "An unknown error has occured.");
      }

      // Registration is attempted only once an id has been seen, and the returned id is read again
      // after the register call.
      KPNSSystemController.getInstance(this.context).kpnsDeviceRegister(true);

      return sc.getKPNSDeviceId();
    } catch (Exception e) {
      if (L.isDebugEnabled()) {
        L.error(e);
      }
      // Any failure ends here with a generic message, including the timeout above and an
      // interrupted sleep, and the cause is not attached.
      throw new AxError(0,
          "An unknown error has occurred while registering device.");
    }
  }

  /**
   * Unregisters the device
   * 
   * @throws AxError
   */
  public void unregisterDevice() {
    // AxError is thrown here without a throws clause, so it is unchecked. The group methods below
    // wrap and rethrow failures the same way.
    try {
      KPNSSystemController.getInstance(this.context).kpnsDeviceUnRegister(true);
    } catch (Exception e) {
      if (L.isDebugEnabled()) {
        L.error(e);
      }
      throw new AxError(0,
          "An unknown error has occurred while unregistering device.");
    }
  }

  /**
   * Registers a group
   * 
   * @param groupName
   *          group name
   * @throws AxError
   */
  public void registerGroup(String groupName) throws AxError {
    try {
      KPNSSystemController.getInstance(this.context).kpnsGroupRegister(groupName);
    } catch (Exception e) {
      if (L.isDebugEnabled()) {
        L.error(e);
      }
      throw new AxError(0,
          "An unknown error has occurred while registering group.");
    }
  }

  /**
   * Unregisters a group
   * 
   * @param groupName
   *          group name
   * @throws AxError
   */
  public void unregisterGroup(String groupName) throws AxError {
    try {
      KPNSSystemController.getInstance(this.context).kpnsGroupUnRegister(groupName);
    } catch (Exception e) {
      if (L.isDebugEnabled()) {
        L.error(e);
      }
      throw new AxError(0,
          "An unknown error has occurred while unregistering group.");
    }
  }

  /**
   * Starts KpnsService
   * 
   * @throws AxError
   */
  public void startService() throws AxError {
    // getAxKpnsConfig returns null when the config asset is missing or unparsable.
    AxKpnsConfig kpnsConfig = this.getAxKpnsConfig();
    if (kpnsConfig == null) {
      throw new AxError(0, "An unknown error has occurred while reading the KPNS config.");
    }
    int appId = kpnsConfig.getId();
    boolean isDebug = kpnsConfig.isDebug();
    String returnType = kpnsConfig.getReturnType();
    int serverType = kpnsConfig.getServerType();
    String version = kpnsConfig.getVersion();

    KPNSConfig.setAppId(appId);
    KPNSConfig.setIsDebugable(isDebug);
    KPNSConfig.setReturnType(returnType);
    KPNSConfig.setServerType(serverType);
    KPNSConfig.setVersion(version);

    String key = kpnsConfig.getKey();
    KPNSConfig.setKeyValue(key);

    Bundle extras = new Bundle();
    // The app id is sent as a decimal string while server_type stays an int; for example, id 1234
    // becomes "1234".
    extras.putString("app_id", Integer.toString(appId));
    extras.putBoolean("is_debug", isDebug);
    extras.putString("return_type", returnType);
    extras.putInt("server_type", serverType);
    extras.putString("aes_key", key);
    extras.putString("version", version);

    KPNSSystemController kpnsToServiceAdapter = KPNSSystemController
        .getInstance(this.context);
    kpnsToServiceAdapter.kpnsServiceStart(extras);
  }

  /**
   * Stops KpnsService
   * 
   * @throws AxError
   */
  public void stopService() throws AxError {
    KPNSSystemController kpnsToServiceAdapter = KPNSSystemController
        .getInstance(this.context);

    // Stopping is skipped when the service is not running, so a repeated call only logs at debug
    // level.
    if (kpnsToServiceAdapter.isServiceOn()) {
      kpnsToServiceAdapter.kpnsServiceStop();

      if (L.isTraceEnabled()) {
        L.trace("KPNS service is stopped.");
      }
    } else {
      if (L.isDebugEnabled()) {
        L.debug("KPNS service is not running.");
      }
    }
  }

  public boolean isItRegist() {
    KPNSSystemController kpnsToServiceAdapter = KPNSSystemController
        .getInstance(this.context);

    // The controller's message-on flag is reported as the registration state.
    return kpnsToServiceAdapter.isKpnsMessageOn();

  }

  /**
   * Parses config.xml of KPNS
   * 
   * @return
   */
  public AxKpnsConfig getAxKpnsConfig() {
    AssetManager asset = this.context.getAssets();
    InputStream in = null;
    AxKpnsConfig kpnsConfig = null;
    try {
      in = asset.open(PATH_KPNS_CONFIG);
      KpnsConfigFactory factory = KpnsConfigFactory.newInstance();
      kpnsConfig = factory.parse(in);
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
        }
      }
    }
    return kpnsConfig;
  }
}
