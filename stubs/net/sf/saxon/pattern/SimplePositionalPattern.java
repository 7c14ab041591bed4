// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's pattern test[N] with a constant position.
 */
public class SimplePositionalPattern extends Pattern {

  private final NodeTest test;
  private final int position;

  /**
   * @param test     The node test.
   * @param position The position, from 1.
   */
  public SimplePositionalPattern(NodeTest test, int position) {
    this.test = test;
    this.position = position;
  }

  /**
   * @return The node test.
   */
  public NodeTest getNodeTest() {
    return test;
  }

  /**
   * @return The position.
   */
  public int getPosition() {
    return position;
  }

  @Override
  public boolean matches(Item item, XPathContext context) {
    return item instanceof NodeInfo && test.matches(item, null)
        && GeneralPositionalPattern.positionOf((NodeInfo) item, test) == position;
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new SimplePositionalPattern(test, position);
  }

  @Override
  public void export(ExpressionPresenter out) throws XPathException {
    out.startElement("p.simPos");
    out.emitAttribute("test", test.toExportString());
    out.emitAttribute("pos", String.valueOf(position));
    out.endElement();
  }
}
