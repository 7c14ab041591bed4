// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's call of a function: its arguments.
 */
public abstract class FunctionCall extends Expression {

  private final List<Operand> arguments = new ArrayList<>();

  /**
   * @param arguments The arguments.
   */
  protected FunctionCall(Expression[] arguments) {
    for (Expression argument : arguments) {
      this.arguments.add(new Operand(this, argument));
    }
  }

  /**
   * @param i A position, from 0.
   * @return The argument there.
   */
  public Expression getArg(int i) {
    return arguments.get(i).getChildExpression();
  }

  /**
   * @return The number of arguments.
   */
  public int getArity() {
    return arguments.size();
  }

  /**
   * @return The arguments.
   */
  public Expression[] getArguments() {
    Expression[] result = new Expression[arguments.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = getArg(i);
    }
    return result;
  }

  @Override
  public Iterable<Operand> operands() {
    return arguments;
  }
}
