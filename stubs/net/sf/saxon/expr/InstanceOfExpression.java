// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.SequenceType;

/**
 * Stand-in for the engine's expression "E instance of T": whether the value of its operand is of
 * the sequence type.
 */
public class InstanceOfExpression extends UnaryExpression {

  private final SequenceType targetType;

  /**
   * @param base       The operand.
   * @param targetType The type.
   */
  public InstanceOfExpression(Expression base, SequenceType targetType) {
    super(base);
    this.targetType = targetType;
  }

  @Override
  protected UnaryExpression make(Expression base) {
    return new InstanceOfExpression(base, targetType);
  }

  @Override
  public SequenceIterator<? extends Item> iterate(XPathContext context) throws XPathException {
    return BooleanValue.get(targetType.matches(SequenceTool.toGroundedValue(getBaseExpression().iterate(context)),
        context.getConfiguration().getTypeHierarchy())).iterate();
  }

  @Override
  public String getExpressionName() {
    return "instance";
  }
}
