// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon;

import net.sf.saxon.om.DocumentPool;

/**
 * Stand-in for the engine's controller of one run.
 */
public class Controller {

  private final DocumentPool documentPool = new DocumentPool();

  /**
   * @return The documents of the run.
   */
  public DocumentPool getDocumentPool() {
    return documentPool;
  }
}
