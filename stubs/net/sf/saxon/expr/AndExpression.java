// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import java.util.Collection;

import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.expr.parser.Token;

/**
 * Stand-in for the engine's and expression.
 */
public class AndExpression extends BooleanExpression {

  /**
   * @param lhs The first operand.
   * @param rhs The second operand.
   */
  public AndExpression(Expression lhs, Expression rhs) {
    super(lhs, Token.AND, rhs);
  }

  /**
   * @param conditions Conditions.
   * @return Their conjunction, or <code>null</code> for none.
   */
  public static Expression distribute(Collection<Expression> conditions) {
    Expression result = null;
    for (Expression condition : conditions) {
      result = result == null ? condition : new AndExpression(result, condition);
    }
    return result;
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new AndExpression(getLhsExpression().copy(rebindings), getRhsExpression().copy(rebindings));
  }

  @Override
  public String getExpressionName() {
    return "and";
  }
}
