// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.lib;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's code of a call of an extension function.
 */
public abstract class ExtensionFunctionCall {

  /**
   * @param context   The dynamic context.
   * @param arguments The arguments.
   * @return The result.
   * @throws XPathException A dynamic error.
   */
  public abstract Sequence call(XPathContext context, Sequence[] arguments) throws XPathException;
}
