// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.RebindingMap;

/**
 * Stand-in for the engine's general comparison under the XPath 2.0 rules: compared here as the one of 3.1.
 */
public class GeneralComparison20 extends GeneralComparison {

  /**
   * @param lhs      The first operand.
   * @param operator The operator.
   * @param rhs      The second operand.
   */
  public GeneralComparison20(Expression lhs, int operator, Expression rhs) {
    super(lhs, operator, rhs);
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new GeneralComparison20(getLhsExpression().copy(rebindings), getOperator(), getRhsExpression().copy(rebindings));
  }
}
