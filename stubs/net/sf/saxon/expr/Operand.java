// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.value.SequenceType;

/**
 * Stand-in for the engine's operand: the link between an expression and one of its children.
 */
public class Operand {

  private final Expression parentExpression;
  private Expression childExpression;
  private OperandRole role = OperandRole.NAVIGATE;

  /**
   * @param parentExpression The expression the operand belongs to.
   * @param childExpression  The child.
   */
  public Operand(Expression parentExpression, Expression childExpression) {
    this.parentExpression = parentExpression;
    setChildExpression(childExpression);
  }

  /**
   * @param parentExpression The expression the operand belongs to.
   * @param childExpression  The child.
   * @param role             How the parent uses the child: the stand-in does not read it.
   */
  public Operand(Expression parentExpression, Expression childExpression, OperandRole role) {
    this(parentExpression, childExpression);
    this.role = role;
  }

  /**
   * @return The child.
   */
  public Expression getChildExpression() {
    return childExpression;
  }

  /**
   * @param childExpression A new child, which replaces the old one.
   */
  public void setChildExpression(Expression childExpression) {
    this.childExpression = childExpression;
    childExpression.setParentExpression(parentExpression);
  }

  public void setOperandRole(OperandRole role) {
    this.role = role;
  }

  public OperandUsage getUsage() {
    return role.getUsage();
  }

  public boolean hasSameFocus() {
    return role.hasSameFocus();
  }

  public boolean isEvaluatedRepeatedly() {
    return role.isEvaluatedRepeatedly();
  }

  public SequenceType getRequiredType() {
    return role.getRequiredType();
  }
}
