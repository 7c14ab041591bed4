// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.elab;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's evaluation of an expression to one item.
 */
public interface ItemEvaluator {

  /**
   * @param context The dynamic context.
   * @return The item, or <code>null</code> for none.
   * @throws XPathException A dynamic error.
   */
  Item eval(XPathContext context) throws XPathException;
}
