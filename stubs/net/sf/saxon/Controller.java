// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon;

import net.sf.saxon.event.Builder;
import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.om.DocumentPool;
import net.sf.saxon.lib.ErrorReporter;
import net.sf.saxon.lib.Logger;
import net.sf.saxon.om.Item;
import net.sf.saxon.s9api.Location;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.trans.XmlProcessingException;
import net.sf.saxon.tree.linked.LinkedTreeBuilder;

/**
 * Stand-in for the engine's controller of one run.
 */
public class Controller {

  private final Configuration config;
  private final DocumentPool documentPool = new DocumentPool();
  private Item globalContextItem;
  private Logger traceFunctionDestination;

  /**
   * @param config The configuration.
   */
  public Controller(Configuration config) {
    this.config = config;
  }

  /**
   * @return The configuration.
   */
  public Configuration getConfiguration() {
    return config;
  }

  /**
   * @return A new outermost context of the run.
   */
  public XPathContextMajor newXPathContext() {
    return new XPathContextMajor(this);
  }

  /**
   * @return New settings for a pipeline of the run.
   */
  public PipelineConfiguration makePipelineConfiguration() {
    return new PipelineConfiguration(config);
  }

  /**
   * @return A builder of a new tree: a linked tree, whose nodes can be navigated as it is built.
   */
  public Builder makeBuilder() {
    return new LinkedTreeBuilder(makePipelineConfiguration());
  }

  /**
   * Reports a warning to the configuration's error reporter, or else to the standard error stream.
   *
   * @param message   The message.
   * @param errorCode The error code, or <code>null</code>.
   * @param location  Where, or <code>null</code>.
   */
  public void warning(String message, String errorCode, Location location) {
    ErrorReporter reporter = config.makeErrorReporter();
    if (reporter == null) {
      System.err.println("Warning: " + message);
    } else {
      XmlProcessingException warning = new XmlProcessingException(new XPathException(message, errorCode, location));
      warning.setWarning(true);
      reporter.report(warning);
    }
  }

  public DocumentPool getDocumentPool() {
    return documentPool;
  }

  /**
   * @param item The global context item of the run, or <code>null</code>.
   */
  public void setGlobalContextItem(Item item) {
    this.globalContextItem = item;
  }

  /**
   * @return The global context item of the run, or <code>null</code>.
   */
  public Item getGlobalContextItem() {
    return globalContextItem;
  }

  /**
   * @return <code>false</code>: the stand-in has no trace listener.
   */
  public boolean isTracing() {
    return false;
  }

  /**
   * @return Where fn:trace writes, or <code>null</code> for nowhere.
   */
  public Logger getTraceFunctionDestination() {
    return traceFunctionDestination;
  }

  public void setTraceFunctionDestination(Logger destination) {
    this.traceFunctionDestination = destination;
  }
}
