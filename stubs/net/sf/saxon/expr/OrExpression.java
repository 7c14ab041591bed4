// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.expr.parser.Token;

/**
 * Stand-in for the engine's or expression.
 */
public class OrExpression extends BooleanExpression {

  /**
   * @param lhs The first operand.
   * @param rhs The second operand.
   */
  public OrExpression(Expression lhs, Expression rhs) {
    super(lhs, Token.OR, rhs);
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new OrExpression(getLhsExpression().copy(rebindings), getRhsExpression().copy(rebindings));
  }

  @Override
  public String getExpressionName() {
    return "or";
  }
}
