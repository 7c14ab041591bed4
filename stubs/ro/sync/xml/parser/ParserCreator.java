// Stand-in for the XML editor (host) API, written for this project; not the editor itself.
package ro.sync.xml.parser;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.SAXException;

/**
 * Stand-in for the editor's factory of parsers that use its XML catalogs.
 */
public class ParserCreator {

  /**
   * @param source A source.
   * @return A SAX source read by the catalog-enabled reader for a stream or SAX source, a DOM source
   *         as it is, or <code>null</code> for any other kind.
   */
  public static Source createCatalogSource(Source source) {
    if (source instanceof DOMSource) {
      return source;
    }
    if (!(source instanceof StreamSource || source instanceof SAXSource)) {
      return null;
    }
    SAXSource saxSource = source instanceof SAXSource
        ? (SAXSource) source : new SAXSource(SAXSource.sourceToInputSource(source));
    if (saxSource.getXMLReader() == null) {
      try {
        saxSource.setXMLReader(new CatalogEnabledXMLReader());
      } catch (ParserConfigurationException | SAXException e) {
        return null;
      }
    }
    return saxSource;
  }
}
