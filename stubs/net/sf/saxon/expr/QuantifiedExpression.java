// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.ExpressionTool;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.value.BooleanValue;

/**
 * Stand-in for the engine's some and every expressions: whether the condition holds for some, or
 * every, item of the sequence bound to the variable.
 */
public class QuantifiedExpression extends ForExpression {

  private final boolean every;

  /**
   * @param every     <code>true</code> for every, <code>false</code> for some.
   * @param name      The name of the variable.
   * @param sequence  The sequence.
   * @param condition The condition, which sees the variable.
   */
  public QuantifiedExpression(boolean every, StructuredQName name, Expression sequence, Expression condition) {
    super(name, sequence, condition);
    this.every = every;
  }

  @Override
  public ItemType getItemType() {
    return BuiltInAtomicType.BOOLEAN;
  }

  @Override
  public int computeCardinality() {
    return StaticProperty.EXACTLY_ONE;
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    QuantifiedExpression copy = new QuantifiedExpression(every, name, sequenceOp.getChildExpression().copy(rebindings),
        actionOp.getChildExpression().copy(rebindings));
    copy.setSlotNumber(getLocalSlotNumber());
    return copy;
  }

  @Override
  public void export(ExpressionPresenter out) throws XPathException {
    out.startElement(every ? "every" : "some");
    out.emitAttribute("var", name);
    out.emitAttribute("slot", String.valueOf(getLocalSlotNumber()));
    sequenceOp.getChildExpression().export(out);
    actionOp.getChildExpression().export(out);
    out.endElement();
  }

  @Override
  public SequenceIterator<? extends Item> iterate(XPathContext context) throws XPathException {
    SequenceIterator<? extends Item> sequence = sequenceOp.getChildExpression().iterate(context);
    for (Item value; (value = sequence.next()) != null;) {
      context.setLocalVariable(getLocalSlotNumber(), value);
      if (ExpressionTool.effectiveBooleanValue(actionOp.getChildExpression().iterate(context)) != every) {
        return BooleanValue.get(!every).iterate();
      }
    }
    return BooleanValue.get(every).iterate();
  }
}
