/*
 * Resolves XQuery module imports and location hints by first asking the supplied URI resolver and
 * falling back to Saxon's standard module resolution. The fallback is used when the resolver
 * returns null, returns a source that is not a StreamSource, or throws.
 */
package com.valtevik.saxon.transformer.xquery.module;

import java.net.URISyntaxException;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.functions.ResolveURI;
import net.sf.saxon.lib.StandardModuleURIResolver;
import net.sf.saxon.trans.XPathException;

/**
 * Standard module URI resolver that uses a URI resolver.
 */
public class XQueryModuleURIResolver
    extends StandardModuleURIResolver {
  
  /**
   * The URI resolver.
   */
  private final URIResolver uriResolver;
  
  /**
   * Construct using a URI resolver.
   * 
   * @param uriResolver The URI resolver.
   */
  public XQueryModuleURIResolver(URIResolver uriResolver) {
    this.uriResolver = uriResolver;
  }

  @Override
  protected StreamSource resolveModuleURI(String moduleURI, String baseURI) {
    try {
      // The module URI is resolved against the base URI before the resolver sees it, and null is
      // passed as the resolver's base. A URISyntaxException from that step is swallowed just like
      // a TransformerException from the resolver, so the standard lookup still runs.
      Source source = uriResolver.resolve(ResolveURI.makeAbsolute(moduleURI, baseURI).toString(), null);
      if (source != null) {
        // Only a StreamSource can be returned here, so any other Source type is dropped in favour
        // of the standard lookup.
        return source instanceof StreamSource ? (StreamSource) source : super.resolveModuleURI(moduleURI, baseURI);
      }
    } catch (TransformerException | URISyntaxException e) {
      //We'll try super
    }
    return super.resolveModuleURI(moduleURI, baseURI);
  }

  @Override
  protected StreamSource resolveLocationHint(String baseURI, String locationHint) throws XPathException {
    try {
      // The location hint gets the same treatment as a module URI: it is made absolute against the
      // base and resolved, falling back on failure.
      Source source = uriResolver.resolve(ResolveURI.makeAbsolute(locationHint, baseURI).toString(), null);
      if (source != null) {
        return source instanceof StreamSource ? (StreamSource) source : super.resolveLocationHint(baseURI, locationHint);
      }
    } catch (TransformerException | URISyntaxException e) {
      //We'll try super
    }
    return super.resolveLocationHint(baseURI, locationHint);
  }
}
