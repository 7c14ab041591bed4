// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.expr.elab.Elaborator;
import net.sf.saxon.expr.elab.PullElaborator;
import net.sf.saxon.expr.elab.PullEvaluator;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceTool;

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

  @Override
  public Expression copy(RebindingMap rebindings) {
    Expression[] copies = new Expression[arguments.length];
    for (int i = 0; i < arguments.length; i++) {
      copies[i] = arguments[i].copy(rebindings);
    }
    return new IntegratedFunctionCall(function, copies);
  }

  /**
   * Evaluates the arguments, then calls the function with their values.
   */
  @Override
  public Elaborator getElaborator() {
    return new PullElaborator() {
      @Override
      public PullEvaluator elaborateForPull() {
        return context -> {
          Sequence[] values = new Sequence[arguments.length];
          for (int i = 0; i < arguments.length; i++) {
            values[i] = SequenceTool.toGroundedValue(arguments[i].iterate(context));
          }
          return function.call(context, values).iterate();
        };
      }
    };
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
