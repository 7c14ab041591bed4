// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.lib;

import javax.xml.stream.XMLStreamWriter;

import net.sf.saxon.Configuration;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.EmptySequence;

/**
 * Stand-in for the engine's base of validation report writers; the report itself is left to the subclass.
 */
public abstract class InvalidityReportGenerator {

  private final Configuration config;

  /**
   * @param config The configuration.
   */
  protected InvalidityReportGenerator(Configuration config) {
    this.config = config;
  }

  /**
   * @return The configuration.
   */
  public Configuration getConfiguration() {
    return config;
  }

  /**
   * @param receiver Where the report goes.
   */
  public abstract void setReceiver(Receiver receiver);

  /**
   * @param id The system ID of the document validated.
   */
  public abstract void setSystemId(String id);

  /**
   * @param name The schema document.
   */
  public abstract void setSchemaName(String name);

  /**
   * @return The number of errors.
   */
  public abstract int getErrorCount();

  /**
   * @return The number of warnings.
   */
  public abstract int getWarningCount();

  /**
   * @param version The XSD version.
   */
  public abstract void setXsdVersion(String version);

  /**
   * @return The writer of the report.
   */
  public abstract XMLStreamWriter getWriter();

  /**
   * @param failure A validation failure.
   * @throws XPathException If writing fails.
   */
  public abstract void reportInvalidity(Invalidity failure) throws XPathException;

  /**
   * @param systemId The system ID of the document validated.
   * @throws XPathException If writing fails.
   */
  public abstract void startReporting(String systemId) throws XPathException;

  /**
   * @return The result of the base writer, which builds no document: the empty sequence.
   * @throws XPathException If writing fails.
   */
  public Sequence endReporting() throws XPathException {
    return EmptySequence.getInstance();
  }

  /**
   * @throws XPathException If writing fails.
   */
  public abstract void createMetaData() throws XPathException;
}
