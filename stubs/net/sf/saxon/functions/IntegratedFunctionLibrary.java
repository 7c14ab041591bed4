// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.functions;

import java.util.HashMap;
import java.util.Map;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.IntegratedFunctionCall;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.SymbolicName;

/**
 * Stand-in for the engine's library of extension functions registered by their definitions.
 */
public class IntegratedFunctionLibrary implements FunctionLibrary {

  private final Map<StructuredQName, ExtensionFunctionDefinition> functions = new HashMap<>();

  /**
   * @param function A definition; it replaces one of the same name.
   */
  public void registerFunction(ExtensionFunctionDefinition function) {
    functions.put(function.getFunctionQName(), function);
  }

  @Override
  public Expression bind(SymbolicName functionName, Expression[] staticArgs, StaticContext env) {
    ExtensionFunctionDefinition function = functions.get(functionName.getComponentName());
    if (function == null || staticArgs.length < function.getMinimumNumberOfArguments()
        || staticArgs.length > function.getMaximumNumberOfArguments()) {
      return null;
    }
    return new IntegratedFunctionCall(function.makeCallExpression(), staticArgs);
  }

  @Override
  public FunctionLibrary copy() {
    IntegratedFunctionLibrary copy = new IntegratedFunctionLibrary();
    copy.functions.putAll(functions);
    return copy;
  }
}
