// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import java.util.List;

import net.sf.saxon.expr.AxisExpression;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;

/**
 * Stand-in for the engine's pattern A/B: a node that matches B whose parent matches A (the
 * stand-in has the parent axis, not the ancestor one of A//B).
 */
public class AncestorQualifiedPattern extends Pattern {

  private final Operand basePattern;
  private final Operand upperPattern;
  private final int upwardsAxis;

  /**
   * @param base        The pattern of the node itself.
   * @param upper       The pattern of its parent.
   * @param upwardsAxis The axis from the node to the one the upper pattern tests: the parent axis.
   */
  public AncestorQualifiedPattern(Pattern base, Pattern upper, int upwardsAxis) {
    this.basePattern = new Operand(this, base);
    this.upperPattern = new Operand(this, upper);
    this.upwardsAxis = upwardsAxis;
  }

  /**
   * @return The pattern of the node itself.
   */
  public Pattern getBasePattern() {
    return (Pattern) basePattern.getChildExpression();
  }

  /**
   * @return The pattern of its parent.
   */
  public Pattern getUpperPattern() {
    return (Pattern) upperPattern.getChildExpression();
  }

  /**
   * @return The axis from the node to the one the upper pattern tests.
   */
  public byte getUpwardsAxis() {
    return (byte) upwardsAxis;
  }

  @Override
  public Iterable<Operand> operands() {
    return List.of(basePattern, upperPattern);
  }

  @Override
  public ItemType getItemType() {
    return getBasePattern().getItemType();
  }

  @Override
  public boolean matches(Item item, XPathContext context) throws XPathException {
    NodeInfo parent = item instanceof NodeInfo ? ((NodeInfo) item).getParent() : null;
    return getBasePattern().matches(item, context) && parent != null && getUpperPattern().matches(parent, context);
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new AncestorQualifiedPattern((Pattern) getBasePattern().copy(rebindings),
        (Pattern) getUpperPattern().copy(rebindings), upwardsAxis);
  }

  @Override
  public void export(ExpressionPresenter out) throws XPathException {
    out.startElement("p.withUpper");
    out.emitAttribute("axis", AxisExpression.AXIS_NAMES[upwardsAxis]);
    getBasePattern().export(out);
    getUpperPattern().export(out);
    out.endElement();
  }
}
