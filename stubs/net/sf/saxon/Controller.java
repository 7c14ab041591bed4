// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon;

import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.om.DocumentPool;
import net.sf.saxon.om.Item;

/**
 * Stand-in for the engine's controller of one run.
 */
public class Controller {

  private final Configuration config;
  private final DocumentPool documentPool = new DocumentPool();
  private Item globalContextItem;

  /**
   * @return The documents of the run.
   */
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
}
