// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.elab;

import net.sf.saxon.expr.PendingUpdateList;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's evaluation of an updating expression: its updates go to a list.
 */
public interface UpdateEvaluator {

  /**
   * @param context The dynamic context.
   * @param pul     The list the updates go to.
   * @throws XPathException A dynamic error.
   */
  void registerUpdates(XPathContext context, PendingUpdateList pul) throws XPathException;
}
