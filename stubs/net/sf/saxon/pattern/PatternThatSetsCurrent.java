// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.pattern;

import java.util.List;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.flwor.LocalVariableBinding;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;

/**
 * Stand-in for the engine's pattern that uses current(): the item matched is current() in the
 * wrapped pattern; the stand-in's parser makes no calls of current(), so it matches as the wrapped one.
 */
public class PatternThatSetsCurrent extends Pattern {

  private final Operand wrapped;
  private final LocalVariableBinding currentBinding =
      new LocalVariableBinding(new StructuredQName("", "", "current"), SequenceType.SINGLE_ITEM);

  /**
   * @param wrapped The pattern.
   */
  public PatternThatSetsCurrent(Pattern wrapped) {
    this.wrapped = new Operand(this, wrapped);
  }

  /**
   * @return The pattern.
   */
  /**
   * @return The binding that holds the item matched, read by current() in the pattern.
   */
  public LocalVariableBinding getCurrentBinding() {
    return currentBinding;
  }

  public Pattern getWrappedPattern() {
    return (Pattern) wrapped.getChildExpression();
  }

  @Override
  public Iterable<Operand> operands() {
    return List.of(wrapped);
  }

  @Override
  public boolean matches(Item item, XPathContext context) throws XPathException {
    return getWrappedPattern().matches(item, context);
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new PatternThatSetsCurrent((Pattern) getWrappedPattern().copy(rebindings));
  }

  @Override
  public void export(ExpressionPresenter out) throws XPathException {
    out.startElement("p.current");
    getWrappedPattern().export(out);
    out.endElement();
  }
}
