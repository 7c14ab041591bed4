// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.functions.registry;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.functions.FunctionLibrary;
import net.sf.saxon.functions.SystemFunction;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.SymbolicName;

/**
 * Stand-in for the engine's set of built-in functions of one namespace: a call binds to those of
 * its namespace that the stand-in implements.
 */
public abstract class BuiltInFunctionSet implements FunctionLibrary {

  /**
   * @return The namespace of the functions.
   */
  public abstract String getNamespace();

  @Override
  public Expression bind(SymbolicName functionName, Expression[] staticArgs, StaticContext env) {
    StructuredQName name = functionName.getComponentName();
    return NamespaceConstant.FN.equals(getNamespace()) && name.getURI().equals(getNamespace()) && env != null
        ? SystemFunction.makeCall(name.getLocalPart(), env.makeRetainedStaticContext(), staticArgs) : null;
  }

  @Override
  public FunctionLibrary copy() {
    return this;
  }
}
