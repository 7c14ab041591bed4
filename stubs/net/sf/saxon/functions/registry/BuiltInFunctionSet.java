// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.functions.registry;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.functions.FunctionLibrary;
import net.sf.saxon.trans.SymbolicName;

/**
 * Stand-in for the engine's set of built-in functions of one namespace; the stand-in implements
 * none of them, so no call binds to it.
 */
public abstract class BuiltInFunctionSet implements FunctionLibrary {

  /**
   * @return The namespace of the functions.
   */
  public abstract String getNamespace();

  @Override
  public Expression bind(SymbolicName functionName, Expression[] staticArgs, StaticContext env) {
    return null;
  }

  @Override
  public FunctionLibrary copy() {
    return this;
  }
}
