// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import java.util.List;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;

/**
 * Stand-in for the engine's pattern P[E]: an item that matches P and for which E holds, with the
 * item as the focus.
 */
public class PatternWithPredicate extends Pattern {

  private final Operand basePattern;
  private final Operand predicate;

  /**
   * @param basePattern The pattern.
   * @param predicate   The predicate.
   */
  public PatternWithPredicate(Pattern basePattern, Expression predicate) {
    this.basePattern = new Operand(this, basePattern);
    this.predicate = new Operand(this, predicate);
  }

  /**
   * @return The pattern.
   */
  public Pattern getBasePattern() {
    return (Pattern) basePattern.getChildExpression();
  }

  /**
   * @return The predicate.
   */
  public Expression getPredicate() {
    return predicate.getChildExpression();
  }

  @Override
  public Iterable<Operand> operands() {
    return List.of(basePattern, predicate);
  }

  @Override
  public ItemType getItemType() {
    return getBasePattern().getItemType();
  }

  @Override
  public boolean matches(Item item, XPathContext context) throws XPathException {
    if (!getBasePattern().matches(item, context)) {
      return false;
    }
    return holds(item, context, getPredicate());
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new PatternWithPredicate((Pattern) getBasePattern().copy(rebindings), getPredicate().copy(rebindings));
  }

  @Override
  public void export(ExpressionPresenter out) throws XPathException {
    out.startElement("p.withPredicate");
    getBasePattern().export(out);
    getPredicate().export(out);
    out.endElement();
  }
}
