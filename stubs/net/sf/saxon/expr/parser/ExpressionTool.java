// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.parser;

import java.util.Arrays;

import net.sf.saxon.expr.Binding;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Literal;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.RetainedStaticContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.AnyURIValue;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.NumericValue;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.VariableReference;

/**
 * Stand-in for the engine's utilities on expression trees.
 */
public final class ExpressionTool {

  private ExpressionTool() {
  }

  /**
   * @param items A sequence.
   * @return Its effective boolean value, as fn:boolean gives it.
   * @throws XPathException FORG0006 for a sequence that has none.
   */
  public static boolean effectiveBooleanValue(SequenceIterator<? extends Item> items) throws XPathException {
    Item first = items.next();
    if (first == null) {
      return false;
    }
    if (first instanceof NodeInfo) {
      return true;
    }
    if (items.next() == null) {
      if (first instanceof BooleanValue) {
        return ((BooleanValue) first).getBooleanValue();
      }
      if (first instanceof NumericValue) {
        double value = ((NumericValue) first).getDoubleValue();
        return value != 0 && !Double.isNaN(value);
      }
      if (first instanceof StringValue || first instanceof AnyURIValue) {
        return !first.getStringValue().isEmpty();
      }
    }
    throw new XPathException("Effective boolean value is not defined for this sequence", "FORG0006");
  }

  /**
   * @param expression   An expression.
   * @param staticContext The static context kept for run time, given to the expression and every
   *                     subexpression that has none.
   */
  public static void setDeepRetainedStaticContext(Expression expression, RetainedStaticContext staticContext) {
    if (expression.getRetainedStaticContext() == null) {
      expression.setRetainedStaticContext(staticContext);
    }
    for (Operand operand : expression.operands()) {
      setDeepRetainedStaticContext(operand.getChildExpression(), staticContext);
    }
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

  /**
   * @param expression An expression.
   * @param context    The dynamic context.
   * @return Its value, read now.
   * @throws XPathException A dynamic error.
   */
  public static Sequence eagerEvaluate(Expression expression, XPathContext context) throws XPathException {
    return SequenceTool.toGroundedValue(expression.iterate(context));
  }
}
