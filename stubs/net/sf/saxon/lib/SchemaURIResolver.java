// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.lib;

import javax.xml.transform.Source;

import net.sf.saxon.Configuration;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's resolver of the schema documents of an imported namespace.
 */
public interface SchemaURIResolver {

  /**
   * @param config The configuration.
   */
  void setConfiguration(Configuration config);

  /**
   * @param targetNamespace The namespace imported.
   * @param baseURI         The base URI of the import.
   * @param locations       The location hints.
   * @return The schema documents, none if the namespace is loaded already.
   * @throws XPathException If a document cannot be resolved.
   */
  Source[] resolve(String targetNamespace, String baseURI, String[] locations) throws XPathException;
}
