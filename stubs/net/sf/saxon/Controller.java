// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon;

import net.sf.saxon.om.DocumentPool;
import net.sf.saxon.om.Item;

/**
 * Stand-in for the engine's controller of one run.
 */
public class Controller {

  private final DocumentPool documentPool = new DocumentPool();
  private Item globalContextItem;

  /**
   * @return The documents of the run.
   */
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
