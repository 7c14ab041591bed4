// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.instruct;

import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's call left for the caller to make, so the stack does not grow.
 */
public interface TailCall {

  /**
   * @return The next tail call, or <code>null</code>.
   * @throws XPathException A dynamic error.
   */
  TailCall processLeavingTail() throws XPathException;
}
