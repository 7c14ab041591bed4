// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.serialize;

import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's character map of a stylesheet.
 */
public abstract class CharacterMap {

  /**
   * @param presenter Where the package is written.
   * @throws XPathException If writing fails.
   */
  public abstract void export(ExpressionPresenter presenter) throws XPathException;
}
