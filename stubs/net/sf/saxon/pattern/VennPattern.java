// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import java.util.List;

import net.sf.saxon.expr.Operand;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;

/**
 * Stand-in for the engine's union, intersection and difference of two patterns.
 */
public abstract class VennPattern extends Pattern {

  private final Operand lhs;
  private final Operand rhs;

  /**
   * @param lhs The first pattern.
   * @param rhs The second pattern.
   */
  protected VennPattern(Pattern lhs, Pattern rhs) {
    this.lhs = new Operand(this, lhs);
    this.rhs = new Operand(this, rhs);
  }

  /**
   * @return The first pattern.
   */
  public Pattern getLHS() {
    return (Pattern) lhs.getChildExpression();
  }

  /**
   * @return The second pattern.
   */
  public Pattern getRHS() {
    return (Pattern) rhs.getChildExpression();
  }

  @Override
  public Iterable<Operand> operands() {
    return List.of(lhs, rhs);
  }

  @Override
  public void export(ExpressionPresenter out) throws XPathException {
    out.startElement("p.venn");
    out.emitAttribute("op", getExpressionName());
    getLHS().export(out);
    getRHS().export(out);
    out.endElement();
  }
}
