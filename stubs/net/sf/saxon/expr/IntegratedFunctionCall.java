// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.lib.ExtensionFunctionCall;

/**
 * Stand-in for the engine's call of an extension function: the function and the argument expressions.
 */
public class IntegratedFunctionCall extends Expression {

  private final ExtensionFunctionCall function;
  private final Expression[] arguments;

  /**
   * @param function  The function called.
   * @param arguments The arguments.
   */
  public IntegratedFunctionCall(ExtensionFunctionCall function, Expression[] arguments) {
    this.function = function;
    this.arguments = arguments;
  }

  /**
   * @return The function called.
   */
  public ExtensionFunctionCall getFunction() {
    return function;
  }

  /**
   * @return The arguments.
   */
  public Expression[] getArguments() {
    return arguments;
  }
}
