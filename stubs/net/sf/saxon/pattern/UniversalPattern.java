// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's pattern that every item matches.
 */
public class UniversalPattern extends Pattern {

  @Override
  public boolean matches(Item item, XPathContext context) {
    return true;
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new UniversalPattern();
  }

  @Override
  public void export(ExpressionPresenter out) throws XPathException {
    out.startElement("p.any");
    out.endElement();
  }
}
