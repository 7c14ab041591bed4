// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.elab;

import net.sf.saxon.event.Outputter;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.instruct.TailCall;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's evaluation of an expression that writes its value to an outputter.
 */
public interface PushEvaluator {

  /**
   * @param output  Where the value is written.
   * @param context The dynamic context.
   * @return A tail call still to be made, or <code>null</code>.
   * @throws XPathException A dynamic error.
   */
  TailCall processLeavingTail(Outputter output, XPathContext context) throws XPathException;
}
