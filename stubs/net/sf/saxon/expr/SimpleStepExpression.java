// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.RebindingMap;

/**
 * Stand-in for the engine's path whose step is an axis step from a single item.
 */
public class SimpleStepExpression extends SlashExpression {

  /**
   * @param start The item the step starts from.
   * @param step  The axis step.
   */
  public SimpleStepExpression(Expression start, Expression step) {
    super(start, step);
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new SimpleStepExpression(getFirstStep().copy(rebindings), getRemainingSteps().copy(rebindings));
  }
}
