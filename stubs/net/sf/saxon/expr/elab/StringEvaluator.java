// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.elab;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's evaluation of an expression to a string.
 */
public interface StringEvaluator {

  /**
   * @param context The dynamic context.
   * @return The string.
   * @throws XPathException A dynamic error.
   */
  String eval(XPathContext context) throws XPathException;
}
