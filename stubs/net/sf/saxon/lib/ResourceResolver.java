// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.lib;

import javax.xml.transform.Source;

import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's resolver of resources read by a query, such as doc().
 */
public interface ResourceResolver {

  /**
   * @param href The URI, possibly relative.
   * @param base The base URI.
   * @return The resource, or <code>null</code> to let the engine read it itself.
   * @throws XPathException If the resource cannot be resolved.
   */
  Source resolve(String href, String base) throws XPathException;
}
