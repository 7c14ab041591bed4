// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.pattern.AnyNodeTest;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.pattern.NodeTestPattern;
import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.AxisIterator;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.Type;
import net.sf.saxon.value.SequenceExtent;

/**
 * Stand-in for the engine's axis step, such as child::para or @x, from the context node: the child,
 * attribute, parent, preceding-sibling and self axes.
 */
public class AxisExpression extends Expression {

  /** The names of the axes, by number. */
  public static final String[] AXIS_NAMES = AxisInfo.axisName;
  /** The self axis. */
  public static final int SELF = 12;

  private final int axis;
  private final NodeTest test;

  /**
   * @param axis The axis, as in {@link AxisInfo}.
   * @param test The test of the nodes, or <code>null</code> for any node.
   */
  public AxisExpression(int axis, NodeTest test) {
    this.axis = axis;
    this.test = test;
  }

  /**
   * @return The axis.
   */
  public byte getAxis() {
    return (byte) axis;
  }

  /**
   * Two axis steps are equal if they have the same axis and equal node tests.
   */
  @Override
  public boolean equals(Object obj) {
    return obj instanceof AxisExpression && ((AxisExpression) obj).axis == axis
        && java.util.Objects.equals(((AxisExpression) obj).test, test);
  }

  @Override
  public int hashCode() {
    return axis * 31 + (test == null ? 0 : test.hashCode());
  }

  /**
   * @return The test of the nodes, or <code>null</code> for any node.
   */
  public NodeTest getNodeTest() {
    return test;
  }

  @Override
  public ItemType getItemType() {
    return test == null ? AnyNodeTest.getInstance() : test;
  }

  @Override
  public int computeCardinality() {
    return axis == AxisInfo.PARENT || axis == SELF ? StaticProperty.ALLOWS_ZERO_OR_ONE : super.computeCardinality();
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new AxisExpression(axis, test);
  }

  @Override
  public void export(ExpressionPresenter out) throws XPathException {
    out.startElement("axis");
    out.emitAttribute("name", AXIS_NAMES[axis]);
    out.emitAttribute("nodeTest", getItemType().toExportString());
    out.endElement();
  }

  @Override
  public SequenceIterator<? extends Item> iterate(XPathContext context) throws XPathException {
    Item item = context.getCurrentIterator() == null ? null : context.getCurrentIterator().current();
    if (!(item instanceof NodeInfo)) {
      throw new XPathException("The context item for an axis step is not a node", item == null ? "XPDY0002" : "XPTY0020");
    }
    List<NodeInfo> nodes = new ArrayList<>();
    if (axis == SELF) {
      nodes.add((NodeInfo) item);
    } else if (axis == AxisInfo.PRECEDING_SIBLING) {
      NodeInfo parent = ((NodeInfo) item).getNodeKind() == Type.ATTRIBUTE ? null : ((NodeInfo) item).getParent();
      AxisIterator siblings = parent == null ? () -> null : parent.iterateAxis(AxisInfo.CHILD);
      for (NodeInfo node; (node = siblings.next()) != null && !node.isSameNodeInfo((NodeInfo) item);) {
        nodes.add(0, node);
      }
    } else {
      SequenceIterator<NodeInfo> all = ((NodeInfo) item).iterateAxis(axis);
      for (NodeInfo node; (node = all.next()) != null;) {
        nodes.add(node);
      }
    }
    nodes.removeIf(node -> test != null && !test.matches(node, null));
    return SequenceExtent.makeSequenceExtent(nodes).iterate();
  }

  @Override
  public int getDependencies() {
    return StaticProperty.DEPENDS_ON_CONTEXT_ITEM;
  }

  /**
   * @return The nodes of the step, as a streamed pass meets them: those its node test matches.
   */
  @Override
  public Pattern toStreamingPattern(Configuration config) {
    return new NodeTestPattern(getNodeTest());
  }
}
