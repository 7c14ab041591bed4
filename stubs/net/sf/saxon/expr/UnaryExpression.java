// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import java.util.List;

import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;

/**
 * Stand-in for the engine's expression of one operand that passes the operand's value on, checked
 * or converted; a subclass that changes the value says how.
 */
public abstract class UnaryExpression extends Expression {

  private final Operand base;

  /**
   * @param base The operand.
   */
  protected UnaryExpression(Expression base) {
    this.base = new Operand(this, base);
  }

  /**
   * @return The operand.
   */
  public Expression getBaseExpression() {
    return base.getChildExpression();
  }

  /**
   * @param base A new operand.
   */
  public void setBaseExpression(Expression base) {
    this.base.setChildExpression(base);
  }

  @Override
  public Iterable<Operand> operands() {
    return List.of(base);
  }

  @Override
  public ItemType getItemType() {
    return getBaseExpression().getItemType();
  }

  /**
   * @param base The operand of the copy.
   * @return A new expression of this class over the operand.
   */
  protected abstract UnaryExpression make(Expression base);

  @Override
  public Expression copy(RebindingMap rebindings) {
    return make(getBaseExpression().copy(rebindings));
  }

  @Override
  public SequenceIterator<? extends Item> iterate(XPathContext context) throws XPathException {
    return getBaseExpression().iterate(context);
  }

  @Override
  public boolean equals(Object obj) {
    return obj != null && obj.getClass() == getClass() && ((UnaryExpression) obj).getBaseExpression().equals(getBaseExpression());
  }

  @Override
  public int hashCode() {
    return getBaseExpression().hashCode() ^ getClass().hashCode();
  }

  @Override
  public void export(ExpressionPresenter out) throws XPathException {
    out.startElement(getExpressionName());
    getBaseExpression().export(out);
    out.endElement();
  }
}
