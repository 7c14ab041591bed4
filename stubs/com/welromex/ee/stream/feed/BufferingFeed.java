// Stand-in for the project's streaming run-time, which this repository does not hold: a feed that holds the streamed items and evaluates its expression at close.
package com.welromex.ee.stream.feed;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.expr.ConsumingOperand;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceExtent;

/**
 * Holds the streamed items; at close they become the value of the expression's consuming operand,
 * and the expression is evaluated and its items passed on.
 */
public class BufferingFeed extends ItemFeed {

  private final List<Item> buffer = new ArrayList<>();

  public BufferingFeed(Expression expression, Feed out, XPathContext context) {
    super(expression, out, context);
  }

  @Override
  public void processItem(Item item) {
    buffer.add(item);
  }

  @Override
  public void close() throws XPathException {
    for (Operand operand : getExpression().operands()) {
      if (operand.getChildExpression() instanceof ConsumingOperand) {
        ((ConsumingOperand) operand.getChildExpression()).setValue(new SequenceExtent(buffer));
      }
    }
    processItems(getExpression().iterate(getContext()), getResult());
    super.close();
  }
}
