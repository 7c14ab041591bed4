// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.functions;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Stand-in for the engine's URI resolution.
 */
public class ResolveURI {

  /**
   * @param relativeURI The URI to resolve.
   * @param base        The base URI, or <code>null</code>.
   * @return The URI made absolute against the base.
   * @throws URISyntaxException If either is not a valid URI.
   */
  public static URI makeAbsolute(String relativeURI, String base) throws URISyntaxException {
    URI relative = new URI(relativeURI);
    return base == null || relative.isAbsolute() ? relative : new URI(base).resolve(relative);
  }
}
