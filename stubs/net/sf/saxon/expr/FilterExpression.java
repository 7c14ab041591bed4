// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.ExpressionTool;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.expr.parser.Token;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.UncheckedXPathException;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.value.NumericValue;

/**
 * Stand-in for the engine's filter E[P]: the items of E for which P holds, a number P meaning the
 * position.
 */
public class FilterExpression extends BinaryExpression {

  /**
   * @param base   The items filtered.
   * @param filter The predicate.
   */
  public FilterExpression(Expression base, Expression filter) {
    super(base, Token.FILTER, filter);
  }

  /**
   * @return The items filtered.
   */
  public Expression getBase() {
    return getLhsExpression();
  }

  /**
   * @return The predicate.
   */
  public Expression getFilter() {
    return getRhsExpression();
  }

  @Override
  public ItemType getItemType() {
    return getBase().getItemType();
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new FilterExpression(getBase().copy(rebindings), getFilter().copy(rebindings));
  }

  @Override
  public void export(ExpressionPresenter out) throws XPathException {
    out.startElement("filter");
    getBase().export(out);
    getFilter().export(out);
    out.endElement();
  }

  @Override
  public SequenceIterator<? extends Item> iterate(XPathContext context) throws XPathException {
    XPathContextMinor focus = context.newMinorContext();
    focus.trackFocus(getBase().iterate(context));
    return () -> {
      try {
        for (Item item; (item = focus.getCurrentIterator().next()) != null;) {
          GroundedValue<?> value = SequenceTool.toGroundedValue(getFilter().iterate(focus));
          boolean keep = value.getLength() == 1 && value.head() instanceof NumericValue
              ? ((NumericValue) value.head()).getDoubleValue() == focus.getCurrentIterator().position()
              : ExpressionTool.effectiveBooleanValue(value.iterate());
          if (keep) {
            return item;
          }
        }
        return null;
      } catch (XPathException e) {
        throw new UncheckedXPathException(e);
      }
    };
  }
}
