// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.elab;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's evaluation of an expression to an iterator.
 */
public interface PullEvaluator {

  /**
   * @param context The dynamic context.
   * @return The items of the value.
   * @throws XPathException A dynamic error.
   */
  SequenceIterator<? extends Item> iterate(XPathContext context) throws XPathException;
}
