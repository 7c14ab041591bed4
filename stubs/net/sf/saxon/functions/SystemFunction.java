// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.functions;

import net.sf.saxon.expr.Callable;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.RetainedStaticContext;

/**
 * Stand-in for the engine's base of built-in functions.
 */
public abstract class SystemFunction implements Callable {

  private RetainedStaticContext retainedStaticContext;

  /**
   * @param retainedStaticContext The static context of the call, kept for run time.
   */
  public void setRetainedStaticContext(RetainedStaticContext retainedStaticContext) {
    this.retainedStaticContext = retainedStaticContext;
  }

  /**
   * @return The static context of the call, kept for run time.
   */
  public RetainedStaticContext getRetainedStaticContext() {
    return retainedStaticContext;
  }

  /**
   * @param arguments The arguments of a call.
   * @return The special properties of the call's result, as bits: none for a function in general.
   */
  public int getSpecialProperties(Expression[] arguments) {
    return 0;
  }
}
