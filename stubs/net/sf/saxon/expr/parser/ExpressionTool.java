// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.parser;

import java.util.Arrays;

import net.sf.saxon.expr.Binding;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Literal;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.VariableReference;

/**
 * Stand-in for the engine's utilities on expression trees.
 */
public final class ExpressionTool {

  private ExpressionTool() {
  }

  /**
   * @param from An expression.
   * @param to   Its copy, which takes its location.
   */
  public static void copyLocationInfo(Expression from, Expression to) {
    to.setLocation(from.getLocation());
  }

  /**
   * @param expression An expression.
   * @return <code>true</code> for an updating expression or the empty sequence.
   */
  public static boolean isAllowedInUpdatingContext(Expression expression) {
    return expression.isUpdatingExpression()
        || expression instanceof Literal && ((Literal) expression).getValue().head() == null;
  }

  /**
   * @param expression An expression.
   * @param bindings   Variable bindings.
   * @return <code>true</code> if the expression refers to one of the variables.
   */
  public static boolean dependsOnVariable(Expression expression, Binding[] bindings) {
    if (expression instanceof VariableReference
        && Arrays.asList(bindings).contains(((VariableReference) expression).getBinding())) {
      return true;
    }
    for (Operand operand : expression.operands()) {
      if (dependsOnVariable(operand.getChildExpression(), bindings)) {
        return true;
      }
    }
    return false;
  }
}
