// Stand-in for the XML editor (host) API, written for this project; not the editor itself.
package ro.sync.xml.parser;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Stand-in for the editor's XML reader that resolves through its XML catalogs: a namespace-aware
 * JDK reader; the stand-in has no catalogs.
 */
public class CatalogEnabledXMLReader extends XMLFilterImpl {

  /**
   * @throws ParserConfigurationException If the JDK has no such reader.
   * @throws SAXException If the JDK has no such reader.
   */
  public CatalogEnabledXMLReader() throws ParserConfigurationException, SAXException {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    setParent(factory.newSAXParser().getXMLReader());
  }
}
