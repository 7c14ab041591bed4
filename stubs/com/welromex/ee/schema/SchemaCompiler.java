// Stand-in for the project's schema compiler and component model, which this repository does not hold: the schema compiler.
package com.welromex.ee.schema;

import com.welromex.config.EnterpriseConfiguration;

import net.sf.saxon.lib.ErrorReporter;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.trans.XmlProcessingException;
import net.sf.saxon.type.SchemaComponent;

/**
 * Stand-in for the schema compiler: the schema being compiled, the XSD version, and where errors are reported.
 */
public class SchemaCompiler {

  private final EnterpriseConfiguration config;
  private final int languageVersion;
  private final ErrorReporter reporter;
  private final PreparedSchema schema;

  /**
   * @param config          The configuration.
   * @param languageVersion The XSD version, times ten: 10 or 11.
   * @param reporter        Where errors are reported.
   */
  public SchemaCompiler(EnterpriseConfiguration config, int languageVersion, ErrorReporter reporter) {
    this.config = config;
    this.languageVersion = languageVersion;
    this.reporter = reporter;
    this.schema = new PreparedSchema(config);
  }

  /**
   * @return The configuration.
   */
  public EnterpriseConfiguration getConfiguration() {
    return config;
  }

  /**
   * @return The XSD version, times ten.
   */
  public int getLanguageVersion() {
    return languageVersion;
  }

  /**
   * @return The schema being compiled.
   */
  public PreparedSchema getPreparedSchema() {
    return schema;
  }

  /**
   * @param message   An error in the schema.
   * @param component The component it is in, or <code>null</code>.
   */
  public void error(String message, SchemaComponent component) {
    reporter.report(new XmlProcessingException(new XPathException(message)));
  }
}
