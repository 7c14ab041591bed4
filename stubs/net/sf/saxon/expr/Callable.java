// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's callable function.
 */
public interface Callable {

  /**
   * @param context   The dynamic context.
   * @param arguments The arguments.
   * @return The result.
   * @throws XPathException A dynamic error.
   */
  Sequence<?> call(XPathContext context, Sequence[] arguments) throws XPathException;
}
