/*
 * Resolves XQuery library modules and location hints. It first asks the wrapped JAXP URIResolver,
 * then falls back to Saxon's standard resolution when that yields nothing usable. Both overrides
 * make the given URI absolute against the base URI and pass it to the resolver with a null base.
 * They keep the result only when it is a StreamSource.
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
 * Resolver for XQuery modules.
 *
 */
public class XQueryModuleURIResolver extends StandardModuleURIResolver {

  /**
   * URI resolver provided by Oxygen
   */
  private final URIResolver uriResolver;

  /**
   * Constructor.
   * 
   * @param uriResolver URI resolver provided by Oxygen
   */
  public XQueryModuleURIResolver(URIResolver uriResolver) {
    this.uriResolver = uriResolver;
  }

  @Override
  protected StreamSource resolveModuleURI(String moduleURI, String baseURI) {
    try {
      // makeAbsolute resolves the module URI against the base, so 'lib.xqm' with base
      // 'file:/q/main.xq' becomes 'file:/q/lib.xqm'. The second argument is null because the URI
      // is already absolute.
      Source source = uriResolver.resolve(ResolveURI
          .makeAbsolute(moduleURI, baseURI).toString(), null);
      if (source != null) {
        if (source instanceof StreamSource) {
          return (StreamSource) source;
        } else {
          // The override must return a StreamSource, so any other Source kind from the resolver is
          // dropped and the standard lookup is used.
          return super.resolveModuleURI(moduleURI, baseURI);
        }
      }
    } catch (TransformerException | URISyntaxException e) {
      // Something went wrong
    }
    // Reached when the resolver returns null or resolution throws. The standard resolver then
    // locates the module itself.
    return super.resolveModuleURI(moduleURI, baseURI);
  }

  @Override
  protected StreamSource resolveLocationHint(String baseURI, String locationHint) throws XPathException {
    try {
      // Same resolution as for module URIs, but applied to the import's location hint.
      Source source = uriResolver.resolve(ResolveURI
          .makeAbsolute(locationHint, baseURI).toString(), null);
      if (source != null) {
        if (source instanceof StreamSource) {
          return (StreamSource) source;
        } else {
          return super.resolveLocationHint(baseURI, locationHint);
        }
      }
    } catch (TransformerException | URISyntaxException e) {
      // Something went wrong
    }
    return super.resolveLocationHint(baseURI, locationHint);
  }
}
