// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.functions;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.expr.UserFunctionCall;
import net.sf.saxon.expr.instruct.UserFunction;
import net.sf.saxon.trans.SymbolicName;

/**
 * Stand-in for the engine's library of the functions of a compiled executable: a call binds to
 * the function of its name and number of arguments.
 */
public class ExecutableFunctionLibrary implements FunctionLibrary {

  private final List<UserFunction> functions = new ArrayList<>();

  /**
   * @param function A function of the executable.
   */
  public void addFunction(UserFunction function) {
    functions.add(function);
  }

  @Override
  public Expression bind(SymbolicName.F functionName, Expression[] staticArgs, StaticContext env, List<String> reasons) {
    for (UserFunction function : functions) {
      if (function.getFunctionName().equals(functionName.getComponentName()) && function.getArity() == staticArgs.length) {
        UserFunctionCall call = new UserFunctionCall();
        call.setFunctionName(function.getFunctionName());
        call.setFunction(function);
        call.setArguments(staticArgs);
        return call;
      }
    }
    return null;
  }

  @Override
  public FunctionLibrary copy() {
    ExecutableFunctionLibrary copy = new ExecutableFunctionLibrary();
    copy.functions.addAll(functions);
    return copy;
  }
}
