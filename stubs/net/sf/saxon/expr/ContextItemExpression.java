// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's expression ".", the context item.
 */
public class ContextItemExpression extends Expression {

  @Override
  public int computeCardinality() {
    return StaticProperty.EXACTLY_ONE;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof ContextItemExpression;
  }

  @Override
  public int hashCode() {
    return 7;
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    // The copy keeps no location of this expression, unlike the engine's copy, which carries the
    // location and the static context item information over.
    return new ContextItemExpression();
  }

  @Override
  public void export(ExpressionPresenter out) throws XPathException {
    out.startElement("dot");
    out.endElement();
  }

  @Override
  public SequenceIterator<? extends Item> iterate(XPathContext context) throws XPathException {
    if (context.getCurrentIterator() == null || context.getCurrentIterator().current() == null) {
      throw new XPathException("The context item is absent", "XPDY0002");
    }
    return context.getCurrentIterator().current().iterate();
  }

  @Override
  public int getDependencies() {
    return StaticProperty.DEPENDS_ON_CONTEXT_ITEM;
  }
}
