// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.instruct;

import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's requirement of a package on the global context item.
 */
public abstract class GlobalContextRequirement {

  /**
   * @param presenter Where the package is written.
   * @throws XPathException If writing fails.
   */
  public abstract void export(ExpressionPresenter presenter) throws XPathException;
}
