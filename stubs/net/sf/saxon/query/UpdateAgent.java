// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.query;

import net.sf.saxon.Controller;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's callback for each document that an updating query changed.
 */
public interface UpdateAgent {

  /**
   * @param node       The root of the changed document.
   * @param controller The controller of the run.
   * @throws XPathException If handling the document fails.
   */
  void update(NodeInfo node, Controller controller) throws XPathException;
}
