// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's pattern that an item matches if both patterns match.
 */
public class IntersectPattern extends VennPattern {

  /**
   * @param lhs The first pattern.
   * @param rhs The second pattern.
   */
  public IntersectPattern(Pattern lhs, Pattern rhs) {
    super(lhs, rhs);
  }

  @Override
  public String getExpressionName() {
    return "intersect";
  }

  @Override
  public boolean matches(Item item, XPathContext context) throws XPathException {
    return getLHS().matches(item, context) && getRHS().matches(item, context);
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new IntersectPattern((Pattern) getLHS().copy(rebindings), (Pattern) getRHS().copy(rebindings));
  }
}
