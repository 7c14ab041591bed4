// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.expr.parser.Token;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;

/**
 * Stand-in for the engine's path E1/E2: E2 evaluated with each item of E1 as the focus, the results
 * in that order (the stand-in does not sort or merge duplicate nodes).
 */
public class SlashExpression extends BinaryExpression {

  /**
   * @param start The first step.
   * @param step  The next step.
   */
  public SlashExpression(Expression start, Expression step) {
    super(start, Token.SLASH, step);
  }

  /**
   * @return The first step.
   */
  public Expression getFirstStep() {
    return getLhsExpression();
  }

  /**
   * @return The next step.
   */
  public Expression getRemainingSteps() {
    return getRhsExpression();
  }

  @Override
  public ItemType getItemType() {
    return getRemainingSteps().getItemType();
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new SlashExpression(getFirstStep().copy(rebindings), getRemainingSteps().copy(rebindings));
  }

  @Override
  public void export(ExpressionPresenter out) throws XPathException {
    out.startElement("slash");
    getFirstStep().export(out);
    getRemainingSteps().export(out);
    out.endElement();
  }

  @Override
  public SequenceIterator<? extends Item> iterate(XPathContext context) throws XPathException {
    XPathContextMinor focus = context.newMinorContext();
    focus.trackFocus(getFirstStep().iterate(context));
    return new ContextMappingIterator(focus, getRemainingSteps()::iterate);
  }
}
