// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;

/**
 * Stand-in for the engine's pattern that is a node test.
 */
public class NodeTestPattern extends Pattern {

  private final NodeTest test;

  /**
   * @param test The node test.
   */
  public NodeTestPattern(NodeTest test) {
    this.test = test;
  }

  /**
   * @return The node test.
   */
  public NodeTest getNodeTest() {
    return test;
  }

  @Override
  public ItemType getItemType() {
    return test;
  }

  @Override
  public boolean matches(Item item, XPathContext context) {
    return test.matches(item, null);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof NodeTestPattern && ((NodeTestPattern) obj).test.equals(test);
  }

  @Override
  public int hashCode() {
    return test.hashCode();
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new NodeTestPattern(test);
  }

  @Override
  public void export(ExpressionPresenter out) throws XPathException {
    out.startElement("p.nodeTest");
    out.emitAttribute("test", test.toExportString());
    out.endElement();
  }
}
