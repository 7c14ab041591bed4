// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.functions;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.trans.SymbolicName;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's library of functions that calls bind to.
 */
public interface FunctionLibrary {

  /**
   * @param functionName The name of the function.
   * @param staticArgs   The arguments of the call.
   * @param env          The static context of the call.
   * @return A call of the function with that name and number of arguments, or <code>null</code> if the library has none.
   * @throws XPathException If the call cannot be made.
   */
  Expression bind(SymbolicName functionName, Expression[] staticArgs, StaticContext env) throws XPathException;

  /**
   * @return A copy of the library.
   */
  FunctionLibrary copy();
}
