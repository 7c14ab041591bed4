// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Literal;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.om.Function;
import net.sf.saxon.trans.SymbolicName;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's library of functions that calls bind to. A library gives the call
 * through one of the two forms of bind; each form hands on to the other.
 */
public interface FunctionLibrary {

  /**
   * @param functionName The name of the function.
   * @param staticArgs   The arguments of the call.
   * @param env          The static context of the call.
   * @return A call of the function with that name and number of arguments, or <code>null</code> if the library has none.
   * @throws XPathException If the call cannot be made.
   */
  default Expression bind(SymbolicName functionName, Expression[] staticArgs, StaticContext env) throws XPathException {
    return bind(new SymbolicName.F(functionName.getComponentName(), staticArgs.length), staticArgs, env, new ArrayList<>());
  }

  /**
   * @param functionName The name and arity of the function.
   * @param staticArgs   The arguments of the call.
   * @param env          The static context of the call.
   * @param reasons      Where the reasons why no call could be made are added.
   * @return A call of the function, or <code>null</code> if the library has none.
   * @throws XPathException If the call cannot be made.
   */
  default Expression bind(SymbolicName.F functionName, Expression[] staticArgs, StaticContext env, List<String> reasons)
      throws XPathException {
    return bind((SymbolicName) functionName, staticArgs, env);
  }

  /**
   * @param functionName The name and arity of a function.
   * @return <code>true</code> if a call of it binds.
   */
  default boolean isAvailable(SymbolicName.F functionName) {
    Expression[] arguments = new Expression[functionName.getArity()];
    Arrays.fill(arguments, Literal.makeEmptySequence());
    try {
      return bind(functionName, arguments, null, new ArrayList<>()) != null;
    } catch (XPathException e) {
      return false;
    }
  }

  /**
   * @param functionName  The name and arity of a function.
   * @param staticContext The static context.
   * @return The function as an item: the stand-in's libraries give none, <code>null</code>.
   * @throws XPathException If it cannot be made.
   */
  default Function getFunctionItem(SymbolicName.F functionName, StaticContext staticContext) throws XPathException {
    return null;
  }

  /**
   * @return A copy of the library.
   */
  FunctionLibrary copy();
}
