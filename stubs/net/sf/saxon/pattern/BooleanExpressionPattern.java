// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import java.util.List;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's pattern that matches an item for which an expression holds, with the item as the focus.
 */
public class BooleanExpressionPattern extends Pattern {

  private final Operand expression;

  /**
   * @param expression The expression.
   */
  public BooleanExpressionPattern(Expression expression) {
    this.expression = new Operand(this, expression);
  }

  /**
   * @return The expression.
   */
  public Expression getExpression() {
    return expression.getChildExpression();
  }

  @Override
  public Iterable<Operand> operands() {
    return List.of(expression);
  }

  @Override
  public boolean matches(Item item, XPathContext context) throws XPathException {
    return holds(item, context, getExpression());
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new BooleanExpressionPattern(getExpression().copy(rebindings));
  }

  @Override
  public void export(ExpressionPresenter out) throws XPathException {
    out.startElement("p.booleanExp");
    getExpression().export(out);
    out.endElement();
  }
}
