// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr;

import java.util.List;

import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;

/**
 * Stands in a parent expression for its streamed operand: its value is the one the feed of the
 * streamed items gives it, or, until then, the operand's own.
 */
public class ConsumingOperand extends Expression {

  private final Operand operand;
  private Sequence value;

  public ConsumingOperand(Expression subExpression) {
    operand = new Operand(this, subExpression);
  }

  public Operand getOperand() {
    return operand;
  }

  public void setValue(Sequence value) {
    this.value = value;
  }

  @Override
  public Iterable<Operand> operands() {
    return List.of(operand);
  }

  @Override
  public SequenceIterator<? extends Item> iterate(XPathContext context) throws XPathException {
    return value == null ? operand.getChildExpression().iterate(context) : value.iterate();
  }

  @Override
  public Expression copy(RebindingMap rebindings) {
    return new ConsumingOperand(operand.getChildExpression().copy(rebindings));
  }
}
