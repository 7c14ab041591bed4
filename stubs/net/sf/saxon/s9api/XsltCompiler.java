// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.s9api;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.ee.trans.StylesheetPackageEE;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.parser.Loc;
import net.sf.saxon.lib.ErrorReporter;
import net.sf.saxon.lib.StrictErrorListener;
import net.sf.saxon.lib.ResourceResolver;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's XSLT compiler: the JDK's XSLT processor checks the stylesheet.
 */
public class XsltCompiler {

  private final Configuration config;
  private String targetEdition;

  /**
   * @param config The configuration.
   */
  XsltCompiler(Configuration config) {
    this.config = config;
  }

  /**
   * @param reporter The reporter of compile errors; the stand-in throws its first error instead.
   */
  public void setErrorReporter(ErrorReporter reporter) {
  }

  /**
   * @param edition The edition the stylesheet is compiled for.
   */
  public void setTargetEdition(String edition) {
    this.targetEdition = edition;
  }

  /**
   * The JDK compiles every template at once in any case.
   *
   * @param justInTime <code>true</code> to compile templates when first used.
   */
  public void setJustInTimeCompilation(boolean justInTime) {
  }

  /**
   * @param source The stylesheet; what it includes is read through the configuration's resource resolver.
   * @return The compiled stylesheet.
   * @throws SaxonApiException The first compile error, caused by an XPathException with its location.
   */
  public XsltExecutable compile(Source source) throws SaxonApiException {
    TransformerFactory factory = TransformerFactory.newInstance();
    ResourceResolver resolver = config.getResourceResolver();
    if (resolver != null) {
      factory.setURIResolver(resolver::resolve);
    }
    factory.setErrorListener(new StrictErrorListener());
    try {
      factory.newTemplates(source);
      // The Enterprise Edition compiles to a package that it can export.
      return new XsltExecutable(targetEdition, config instanceof EnterpriseConfiguration ? new StylesheetPackageEE(config) : null);
    } catch (TransformerConfigurationException e) {
      TransformerException error = e.getCause() instanceof TransformerException ? (TransformerException) e.getCause() : e;
      String systemId = error.getLocator() == null ? source.getSystemId() : error.getLocator().getSystemId();
      int line = error.getLocator() == null ? -1 : error.getLocator().getLineNumber();
      int column = error.getLocator() == null ? -1 : error.getLocator().getColumnNumber();
      throw new SaxonApiException(new XPathException(error.getMessage(), null, new Loc(systemId, line, column)));
    }
  }
}
