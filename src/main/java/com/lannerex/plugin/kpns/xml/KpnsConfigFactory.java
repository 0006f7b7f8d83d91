/*
 * Entry point whose newInstance always returns the DOM-backed factory; subclasses turn an XML
 * stream into a configuration.
 */
package com.lannerex.plugin.kpns.xml;

import java.io.InputStream;

public abstract class KpnsConfigFactory {
  public static KpnsConfigFactory newInstance(){
    return new DomKpnsConfigFactory();
  }

  public abstract AxKpnsConfig parse(InputStream is) throws Exception;
}
