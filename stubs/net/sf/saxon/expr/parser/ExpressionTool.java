// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.parser;

import java.util.Arrays;

import net.sf.saxon.expr.Binding;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.VariableReference;

/**
 * Stand-in for the engine's utilities on expression trees.
 */
public final class ExpressionTool {

  private ExpressionTool() {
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
