/*
 * Answers each configuration getter by looking up a named direct child of the parsed document's
 * root element and reading one attribute from it, so nothing is cached and every call walks the
 * children again. Each getter expects its child element to be present, since findElement returns
 * null when none matches. Absent attributes come back from the DOM as empty strings, which the
 * numeric, boolean and server-type getters turn into defaults.
 */
package com.lannerex.plugin.kpns.xml;

import com.eltarix.kpns.manager.KPNSServerInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DomKpnsConfig implements AxKpnsConfig {

  private final Element rootElement;
  public static final String KPNS = "kpns";
  public static final String VERSION = "version";
  public static final String APP = "app";
  public static final String ID = "id";
  public static final String KEY = "key";
  public static final String PACKAGE = "package";
  public static final String CONFIG = "config";
  public static final String DEBUG = "debug";
  public static final String RETURN_TYPE = "returnType";
  public static final String SERVER = "server";
  public static final String TYPE = "type";
  public static final String SERVER_REAL = "real";
  public static final String SERVER_TEST = "test";
  public static final String SERVER_REAL_AWS = "real_aws";
  public static final String SERVER_DEV = "dev";



  public DomKpnsConfig(Document doc){
    this.rootElement = doc.getDocumentElement();
  }

  @Override
  public String getKPNSVersion() {
    return XmlUtils.findElement(rootElement, KPNS).getAttribute(VERSION);
  }

  @Override
  public int getId() {
    String idStr = XmlUtils.findElement(rootElement, APP).getAttribute(ID);
    // A missing or non-numeric id, such as "" or "abc", leaves this -1 default in place, while
    // "42" yields 42.
    int id = -1;
    try {
      id = Integer.parseInt(idStr);
    } catch (NumberFormatException e) {
      // do nothing
    }
    return id;
  }

  @Override
  public String getVersion() {
   return XmlUtils.findElement(rootElement, APP).getAttribute(VERSION);
  }

  @Override
  public String getKey() {
    return XmlUtils.findElement(rootElement, APP).getAttribute(KEY);

  }

  @Override
  public String getPackage() {
   return XmlUtils.findElement(rootElement, APP).getAttribute(PACKAGE);
  }

  @Override
  public boolean isDebug() {
    String debug = XmlUtils.findElement(rootElement, CONFIG).getAttribute(DEBUG);
    // Only "true" in any letter case gives true; an empty or any other value gives false.
    return Boolean.parseBoolean(debug);
  }

  @Override
  public String getReturnType() {
    return XmlUtils.findElement(rootElement, CONFIG).getAttribute(RETURN_TYPE);
  }

  @Override
  public int getServerType() {
    String serverTypeStr = XmlUtils.findElement(rootElement, SERVER).getAttribute(TYPE);
    // Unknown, empty and "test" values all fall through to the test server constant.
    if(SERVER_REAL.equals(serverTypeStr)){
      return KPNSServerInfo.URL_INFO_REAL_SERVER;
    } else if(SERVER_REAL_AWS.equals(serverTypeStr)){
      return KPNSServerInfo.URL_INFO_REAL_SERVER_AWS;
    } else if(SERVER_DEV.equals(serverTypeStr)){
      return KPNSServerInfo.URL_INFO_DEV_SERVER;
    } else {
      return KPNSServerInfo.URL_INFO_TEST_SERVER;
    }
  }

}
