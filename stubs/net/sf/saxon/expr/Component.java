// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import java.util.Map;

import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's component of a package (template, function, variable, …).
 */
public abstract class Component {

  /**
   * @param presenter      Where the package is written.
   * @param componentIdMap The ids of the components written so far.
   * @throws XPathException If writing fails.
   */
  public abstract void export(ExpressionPresenter presenter, Map<Component, Integer> componentIdMap) throws XPathException;
}
