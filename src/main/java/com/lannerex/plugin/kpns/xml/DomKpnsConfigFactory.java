/*
 * Builds a configuration by parsing the stream into a DOM document and wrapping it in a
 * DomKpnsConfig; parse errors propagate to the caller.
 */
package com.lannerex.plugin.kpns.xml;

import java.io.InputStream;

import org.w3c.dom.Document;

public class DomKpnsConfigFactory extends KpnsConfigFactory {

  public DomKpnsConfigFactory() {

  }

  @Override
  public AxKpnsConfig parse(InputStream is) throws Exception {
    Document doc = XmlUtils.parse(is);
    return new DomKpnsConfig(doc);
  }

}
