// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.RebindingMap;

/**
 * Stand-in for the engine's comparison of single values (eq, ne, …): the stand-in compares it as
 * the general comparison of the same operator.
 */
public class ValueComparison extends GeneralComparison {

  /**
   * @param lhs      The first operand.
   * @param operator The operator, eq to le.
   * @param rhs      The second operand.
   */
  public ValueComparison(Expression lhs, int operator, Expression rhs) {
    super(lhs, operator, rhs);
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new ValueComparison(getLhsExpression().copy(rebindings), getOperator(), getRhsExpression().copy(rebindings));
  }
}
