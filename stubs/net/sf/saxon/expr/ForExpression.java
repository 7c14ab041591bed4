// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import java.util.List;

import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.UncheckedXPathException;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.value.SequenceType;

/**
 * Stand-in for the engine's for expression: the action evaluated with the variable bound to each
 * item of the sequence in turn.
 */
public class ForExpression extends Expression implements LocalBinding {

  /** The name of the variable. */
  protected final StructuredQName name;
  /** The sequence. */
  protected final Operand sequenceOp;
  /** The action. */
  protected final Operand actionOp;
  private int slotNumber = -999;

  /**
   * @param name     The name of the variable.
   * @param sequence The sequence.
   * @param action   The action, which sees the variable.
   */
  public ForExpression(StructuredQName name, Expression sequence, Expression action) {
    this.name = name;
    this.sequenceOp = new Operand(this, sequence);
    this.actionOp = new Operand(this, action);
  }

  /**
   * @param action The action, which sees the variable.
   */
  public void setAction(Expression action) {
    actionOp.setChildExpression(action);
  }

  @Override
  public StructuredQName getVariableQName() {
    return name;
  }

  /**
   * @return The type of each value the variable takes: one item of the sequence.
   */
  @Override
  public SequenceType getRequiredType() {
    return SequenceType.makeSequenceType(sequenceOp.getChildExpression().getItemType(), StaticProperty.EXACTLY_ONE);
  }

  @Override
  public int getLocalSlotNumber() {
    return slotNumber;
  }

  @Override
  public void setSlotNumber(int slot) {
    this.slotNumber = slot;
  }

  @Override
  public Iterable<Operand> operands() {
    return List.of(sequenceOp, actionOp);
  }

  @Override
  public ItemType getItemType() {
    return actionOp.getChildExpression().getItemType();
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    ForExpression copy = new ForExpression(name, sequenceOp.getChildExpression().copy(rebindings),
        actionOp.getChildExpression().copy(rebindings));
    copy.setSlotNumber(slotNumber);
    return copy;
  }

  @Override
  public void export(ExpressionPresenter out) throws XPathException {
    out.startElement("for");
    out.emitAttribute("var", name);
    out.emitAttribute("slot", String.valueOf(slotNumber));
    sequenceOp.getChildExpression().export(out);
    actionOp.getChildExpression().export(out);
    out.endElement();
  }

  @Override
  public SequenceIterator<? extends Item> iterate(XPathContext context) throws XPathException {
    SequenceIterator<? extends Item> sequence = sequenceOp.getChildExpression().iterate(context);
    return new SequenceIterator<Item>() {
      private SequenceIterator<? extends Item> current = () -> null;

      @Override
      public Item next() {
        Item item;
        while ((item = current.next()) == null) {
          Item value = sequence.next();
          if (value == null) {
            return null;
          }
          context.setLocalVariable(slotNumber, value);
          try {
            current = actionOp.getChildExpression().iterate(context);
          } catch (XPathException e) {
            throw new UncheckedXPathException(e);
          }
        }
        return item;
      }
    };
  }
}
