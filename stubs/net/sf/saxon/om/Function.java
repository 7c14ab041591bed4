// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's function item.
 */
public interface Function extends Item {

  /**
   * @param context   The dynamic context.
   * @param arguments The arguments.
   * @return The result.
   * @throws XPathException A dynamic error.
   */
  Sequence<?> call(XPathContext context, Sequence[] arguments) throws XPathException;

  /**
   * @return Never: a function has no string value.
   */
  @Override
  default String getStringValue() {
    throw new UnsupportedOperationException("A function has no string value");
  }
}
