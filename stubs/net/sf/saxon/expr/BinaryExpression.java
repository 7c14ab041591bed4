// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import java.util.List;

import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's expression of two operands and an operator, numbered as in
 * {@link net.sf.saxon.expr.parser.Token}.
 */
public abstract class BinaryExpression extends Expression {

  private final Operand lhs;
  private final int operator;
  private final Operand rhs;

  /**
   * @param lhs      The first operand.
   * @param operator The operator.
   * @param rhs      The second operand.
   */
  protected BinaryExpression(Expression lhs, int operator, Expression rhs) {
    this.lhs = new Operand(this, lhs);
    this.operator = operator;
    this.rhs = new Operand(this, rhs);
  }

  /**
   * @return The first operand.
   */
  public Expression getLhsExpression() {
    return lhs.getChildExpression();
  }

  /**
   * @return The second operand.
   */
  public Expression getRhsExpression() {
    return rhs.getChildExpression();
  }

  /**
   * @return The operator.
   */
  public int getOperator() {
    return operator;
  }

  @Override
  public Iterable<Operand> operands() {
    return List.of(lhs, rhs);
  }

  @Override
  public void export(ExpressionPresenter out) throws XPathException {
    out.startElement(getExpressionName());
    out.emitAttribute("op", String.valueOf(operator));
    getLhsExpression().export(out);
    getRhsExpression().export(out);
    out.endElement();
  }
}
