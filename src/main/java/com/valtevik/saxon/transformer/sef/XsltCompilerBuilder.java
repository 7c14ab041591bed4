package com.valtevik.saxon.transformer.sef;

import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.lib.ErrorReporter;
import net.sf.saxon.s9api.XsltCompiler;
import net.sf.saxon.trans.XPathException;

/**
 * Builds an XSLT compiler, with the error reporter it reports to, from the compile options.
 */
public final class XsltCompilerBuilder {

  /**
   * The URI resolver, or <code>null</code>.
   */
  private URIResolver uriResolver;
  /**
   * The configuration file, or <code>null</code>.
   */
  private StreamSource configuration;
  /**
   * The error reporter.
   */
  private ErrorReporter errorReporter;
  /**
   * The target.
   */
  private CompileXSLTargets target = CompileXSLTargets.EE;

  /**
   * @param uriResolver The URI resolver.
   * @return This builder.
   */
  public XsltCompilerBuilder uriResolver(URIResolver uriResolver) {
    this.uriResolver = uriResolver;
    return this;
  }

  /**
   * @param configuration The configuration file.
   * @return This builder.
   */
  public XsltCompilerBuilder configuration(StreamSource configuration) {
    this.configuration = configuration;
    return this;
  }

  /**
   * @param errorReporter The error reporter.
   * @return This builder.
   */
  public XsltCompilerBuilder errorReporter(ErrorReporter errorReporter) {
    this.errorReporter = errorReporter;
    return this;
  }

  /**
   * @param target The target.
   * @return This builder.
   */
  public XsltCompilerBuilder target(CompileXSLTargets target) {
    this.target = target;
    return this;
  }

  /**
   * @return The compiler and its error reporter.
   * @throws XPathException If the configuration file cannot be read.
   */
  public XsltCompilerWrapper build() throws XPathException {
    return new XsltCompilerWrapper(
        XsltCompilerUtil.createCompiler(XsltCompilerUtil.createProcessor(uriResolver, configuration), errorReporter, target.name()),
        errorReporter);
  }

  /**
   * An XSLT compiler with the error reporter it reports to.
   */
  public static final class XsltCompilerWrapper {
    /**
     * The compiler.
     */
    private final XsltCompiler compiler;
    /**
     * The error reporter.
     */
    private final ErrorReporter errorReporter;

    /**
     * @param compiler      The compiler.
     * @param errorReporter The error reporter.
     */
    private XsltCompilerWrapper(XsltCompiler compiler, ErrorReporter errorReporter) {
      this.compiler = compiler;
      this.errorReporter = errorReporter;
    }

    /**
     * @return The compiler.
     */
    public XsltCompiler getCompiler() {
      return compiler;
    }

    /**
     * @return The error reporter.
     */
    public ErrorReporter getErrorReporter() {
      return errorReporter;
    }
  }
}
