// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.ExpressionTool;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.value.BooleanValue;

/**
 * Stand-in for the engine's and and or of the effective boolean values of two operands.
 */
public abstract class BooleanExpression extends BinaryExpression {

  /**
   * @param lhs      The first operand.
   * @param operator and or or.
   * @param rhs      The second operand.
   */
  protected BooleanExpression(Expression lhs, int operator, Expression rhs) {
    super(lhs, operator, rhs);
  }

  @Override
  public ItemType getItemType() {
    return BuiltInAtomicType.BOOLEAN;
  }

  @Override
  protected int computeCardinality() {
    return StaticProperty.EXACTLY_ONE;
  }

  @Override
  public SequenceIterator<? extends Item> iterate(XPathContext context) throws XPathException {
    boolean and = this instanceof AndExpression;
    boolean first = ExpressionTool.effectiveBooleanValue(getLhsExpression().iterate(context));
    return BooleanValue.get(first == and ? ExpressionTool.effectiveBooleanValue(getRhsExpression().iterate(context))
        : first).iterate();
  }
}
