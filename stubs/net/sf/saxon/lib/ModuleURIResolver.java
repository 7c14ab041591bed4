// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.lib;

import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's resolver of imported library modules.
 */
public interface ModuleURIResolver {

  /**
   * @param moduleURI The module namespace.
   * @param baseURI   The base URI of the importing module.
   * @param locations The location hints, possibly none.
   * @return The module sources, or <code>null</code> when none is found.
   * @throws XPathException If a module cannot be resolved.
   */
  StreamSource[] resolve(String moduleURI, String baseURI, String[] locations) throws XPathException;
}
