// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.functions;

import net.sf.saxon.expr.Expression;

/**
 * Stand-in for the engine's base of built-in functions.
 */
public abstract class SystemFunction {

  /**
   * @param arguments The arguments of a call.
   * @return The special properties of the call's result, as bits: none for a function in general.
   */
  public int getSpecialProperties(Expression[] arguments) {
    return 0;
  }
}
