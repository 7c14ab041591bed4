// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import java.util.List;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.AxisIterator;
import net.sf.saxon.value.NumericValue;

/**
 * Stand-in for the engine's pattern test[position]: a node the test matches, at that position among
 * its parent's children that the test matches.
 */
public class GeneralPositionalPattern extends Pattern {

  private final NodeTest test;
  private final Operand position;

  /**
   * @param test     The node test.
   * @param position The position, from 1.
   */
  public GeneralPositionalPattern(NodeTest test, Expression position) {
    this.test = test;
    this.position = new Operand(this, position);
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
  public Expression getPositionExpr() {
    return position.getChildExpression();
  }

  @Override
  public Iterable<Operand> operands() {
    return List.of(position);
  }

  /**
   * @param node A node.
   * @param test A test.
   * @return The position of the node among its parent's children that the test matches, from 1.
   */
  static int positionOf(NodeInfo node, NodeTest test) {
    if (node.getParent() == null) {
      return 1;
    }
    int count = 0;
    AxisIterator siblings = node.getParent().iterateAxis(AxisInfo.CHILD, test);
    for (NodeInfo sibling; (sibling = siblings.next()) != null;) {
      count++;
      if (sibling.isSameNodeInfo(node)) {
        return count;
      }
    }
    return -1;
  }

  @Override
  public boolean matches(Item item, XPathContext context) throws XPathException {
    Item value = getPositionExpr().evaluateItem(context);
    return item instanceof NodeInfo && test.matches(item, null) && value instanceof NumericValue
        && ((NumericValue) value).getDoubleValue() == positionOf((NodeInfo) item, test);
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new GeneralPositionalPattern(test, getPositionExpr().copy(rebindings));
  }

  @Override
  public void export(ExpressionPresenter out) throws XPathException {
    out.startElement("p.genPos");
    out.emitAttribute("test", test.toExportString());
    getPositionExpr().export(out);
    out.endElement();
  }
}
