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
   * @param lhs A new first operand.
   */
  public void setLhsExpression(Expression lhs) {
    this.lhs.setChildExpression(lhs);
  }

  /**
   * @param rhs A new second operand.
   */
  public void setRhsExpression(Expression rhs) {
    this.rhs.setChildExpression(rhs);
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

  /**
   * Two such expressions are equal if they are of the same class, with the same operator and equal operands.
   */
  @Override
  public boolean equals(Object obj) {
    return obj != null && obj.getClass() == getClass() && ((BinaryExpression) obj).operator == operator
        && ((BinaryExpression) obj).getLhsExpression().equals(getLhsExpression())
        && ((BinaryExpression) obj).getRhsExpression().equals(getRhsExpression());
  }

  @Override
  public int hashCode() {
    return getLhsExpression().hashCode() * 31 + getRhsExpression().hashCode() + operator;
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
