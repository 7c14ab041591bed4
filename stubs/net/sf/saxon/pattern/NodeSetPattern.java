// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import java.util.List;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's pattern that matches the items an expression selects.
 */
public class NodeSetPattern extends Pattern {

  private final Operand selection;

  /**
   * @param selection The expression.
   */
  public NodeSetPattern(Expression selection) {
    this.selection = new Operand(this, selection);
  }

  @Override
  public Iterable<Operand> operands() {
    return List.of(selection);
  }

  @Override
  public boolean matches(Item item, XPathContext context) throws XPathException {
    SequenceIterator<? extends Item> items = selection.getChildExpression().iterate(context);
    for (Item selected; (selected = items.next()) != null;) {
      if (selected.equals(item)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new NodeSetPattern(selection.getChildExpression().copy(rebindings));
  }

  @Override
  public void export(ExpressionPresenter out) throws XPathException {
    out.startElement("p.nodeSet");
    selection.getChildExpression().export(out);
    out.endElement();
  }
}
