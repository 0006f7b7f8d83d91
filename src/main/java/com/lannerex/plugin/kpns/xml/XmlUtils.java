/*
 * Parses XML from a file, stream or input source with one DocumentBuilder that is created lazily
 * and kept in static fields, so every parse call shares it. Also finds direct child elements by
 * tag name.
 */
package com.lannerex.plugin.kpns.xml;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlUtils {
  private static DocumentBuilderFactory documentBuilderFactory = null;
  private static DocumentBuilder documentBuilder = null;

  public static DocumentBuilder newDocumentBuilder() throws Exception{
    if(null == documentBuilder){
      if(null == documentBuilderFactory){
       documentBuilderFactory = DocumentBuilderFactory.newInstance();
       try {
         // Asks the parser to reject any document with a DOCTYPE declaration; when the feature is
         // unsupported the exception is swallowed and the builder is created without that limit.
         documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
       } catch (ParserConfigurationException e) {
         // the platform parser may not support this feature
       }
      }
      documentBuilder = documentBuilderFactory.newDocumentBuilder();
    }
    return documentBuilder;
  }

  public static Document parse(File file) throws Exception {
    DocumentBuilder docBuilder = XmlUtils.newDocumentBuilder();
    return docBuilder.parse(file);
  }

  public static Document parse(InputStream is)  throws Exception{
    return parse(new InputSource(is));
  }

  public static Document parse(InputSource inputSource) throws Exception {
      DocumentBuilder docBuilder = XmlUtils.newDocumentBuilder();
      return docBuilder.parse(inputSource);
  }

  /**
   * Scans only the immediate children, not deeper descendants, returns the first element whose
   * node name matches exactly, and returns null when none does.
   */
  public static Element findElement(Element element, String name) {
    NodeList nl = element.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++) {
      if (nl.item(i).getNodeType() == Node.ELEMENT_NODE
          && nl.item(i).getNodeName().equals(name)) {
        return (Element) nl.item(i);
      }
    }
    return null;

  }
}
