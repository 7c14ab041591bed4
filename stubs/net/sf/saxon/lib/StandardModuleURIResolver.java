// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.lib;

import java.net.URISyntaxException;

import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.functions.ResolveURI;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's module resolver: reads each location hint against the base URI.
 */
public class StandardModuleURIResolver implements ModuleURIResolver {

  @Override
  public StreamSource[] resolve(String moduleURI, String baseURI, String[] locations) throws XPathException {
    if (locations.length == 0) {
      StreamSource source = resolveModuleURI(moduleURI, baseURI);
      return source == null ? null : new StreamSource[] {source};
    }
    StreamSource[] sources = new StreamSource[locations.length];
    for (int i = 0; i < locations.length; i++) {
      sources[i] = resolveLocationHint(baseURI, locations[i]);
    }
    return sources;
  }

  /**
   * @param moduleURI The module namespace.
   * @param baseURI   The base URI.
   * @return The module found by its namespace alone; this stand-in knows none, so <code>null</code>.
   */
  protected StreamSource resolveModuleURI(String moduleURI, String baseURI) {
    return null;
  }

  /**
   * @param baseURI      The base URI.
   * @param locationHint The location hint.
   * @return The source at the hint made absolute against the base URI.
   * @throws XPathException If the hint is not a valid URI.
   */
  protected StreamSource resolveLocationHint(String baseURI, String locationHint) throws XPathException {
    try {
      return new StreamSource(ResolveURI.makeAbsolute(locationHint, baseURI).toString());
    } catch (URISyntaxException e) {
      throw new XPathException("Invalid location hint " + locationHint, e);
    }
  }
}
