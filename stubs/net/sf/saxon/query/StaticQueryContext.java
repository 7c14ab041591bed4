// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.query;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.parser.Loc;
import net.sf.saxon.lib.ErrorReporter;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.trans.XmlProcessingException;

import org.basex.io.IO;
import org.basex.query.QueryException;
import org.basex.query.value.item.QNm;

import static org.basex.util.Token.string;

/**
 * Stand-in for the engine's static context of a query: compiles query text with BaseX.
 */
public class StaticQueryContext {

  private final Configuration config;
  private ErrorReporter errorReporter;
  private String baseURI;

  /**
   * @param config        The configuration.
   * @param errorReporter The reporter of static errors, or <code>null</code>.
   */
  public StaticQueryContext(Configuration config, ErrorReporter errorReporter) {
    this.config = config;
    this.errorReporter = errorReporter;
  }

  /**
   * @return The configuration.
   */
  public Configuration getConfiguration() {
    return config;
  }

  /**
   * @return The reporter of static errors, or <code>null</code>.
   */
  public ErrorReporter getErrorReporter() {
    return errorReporter;
  }

  /**
   * @param reporter The reporter of static errors.
   */
  public void setErrorReporter(ErrorReporter reporter) {
    this.errorReporter = reporter;
  }

  /**
   * @param baseURI The base URI of the query, against which its relative URIs resolve.
   */
  public void setBaseURI(String baseURI) {
    this.baseURI = baseURI;
  }

  /**
   * BaseX has no schema-aware queries, so this has no effect.
   *
   * @param aware <code>true</code> for a schema-aware query.
   */
  public void setSchemaAware(boolean aware) {
  }

  /**
   * Compiles a query. A static error is reported to the error reporter, then thrown.
   *
   * @param query The query text.
   * @return The compiled query.
   * @throws XPathException The static error, with the system ID, line and column where it stands.
   */
  public XQueryExpression compileQuery(String query) throws XPathException {
    try {
      return new XQueryExpression(query, baseURI, config);
    } catch (QueryException e) {
      XPathException error = toXPathException(e, baseURI);
      if (errorReporter != null) {
        errorReporter.report(new XmlProcessingException(error));
      }
      throw error;
    }
  }

  /**
   * @param e       An error that BaseX raised.
   * @param baseURI The base URI of the main query.
   * @return The error with its code, and its location, where the main query is named by its base URI.
   */
  static XPathException toXPathException(QueryException e, String baseURI) {
    String message = e.getMessage();
    // BaseX puts the location on a first line of its own.
    if (message.startsWith("Stopped at ")) {
      message = message.substring(message.indexOf('\n') + 1);
    }
    String file = e.file();
    String systemId = file == null || baseURI != null && IO.get(baseURI).path().equals(file) ? baseURI : IO.get(file).url();
    XPathException error = new XPathException(message, null, new Loc(systemId, e.line(), e.column()));
    QNm code = e.qname();
    error.setErrorCodeQName(new StructuredQName(string(code.prefix()), string(code.uri()), string(code.local())));
    return error;
  }
}
