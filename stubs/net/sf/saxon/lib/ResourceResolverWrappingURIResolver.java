// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.lib;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;

import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's resource resolver that asks a JAXP URI resolver.
 */
public class ResourceResolverWrappingURIResolver implements ResourceResolver {

  private final URIResolver uriResolver;

  /**
   * @param uriResolver The wrapped URI resolver.
   */
  public ResourceResolverWrappingURIResolver(URIResolver uriResolver) {
    this.uriResolver = uriResolver;
  }

  /**
   * @return The wrapped URI resolver.
   */
  public URIResolver getWrappedURIResolver() {
    return uriResolver;
  }

  @Override
  public Source resolve(String href, String base) throws XPathException {
    try {
      return uriResolver.resolve(href, base);
    } catch (XPathException e) {
      throw e;
    } catch (TransformerException e) {
      throw new XPathException(e.getMessage(), e);
    }
  }
}
