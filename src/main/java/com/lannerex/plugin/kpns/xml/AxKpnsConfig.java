/*
 * Read-only view of the push-service settings: app identifiers, key, package, debug flag, return
 * type and server selector.
 */
package com.lannerex.plugin.kpns.xml;

public interface AxKpnsConfig {
  public String getKPNSVersion();

  public int getId();

  public String getVersion();

  public String getKey();

  public String getPackage();

  public boolean isDebug();

  public String getReturnType();

  public int getServerType();

}
