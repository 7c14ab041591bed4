// Stand-in for the project's streaming run-time, which this repository does not hold: a feed that calls a function on each streamed item.
package com.welromex.ee.stream.feed;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Function;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.trans.XPathException;

/**
 * Calls the function with each streamed item as its first argument, the other arguments evaluated
 * in the feed's context, and passes on the results.
 */
public class CallableFeed extends ItemFeed {

  private final Function function;
  private final Expression[] arguments;

  public CallableFeed(Function function, Feed out, XPathContext context, Expression[] arguments) {
    super(out, context);
    this.function = function;
    this.arguments = arguments;
  }

  @Override
  public void processItem(Item item) throws XPathException {
    Sequence[] values = new Sequence[arguments.length];
    values[0] = item;
    for (int i = 1; i < values.length; i++) {
      values[i] = SequenceTool.toGroundedValue(arguments[i].iterate(getContext()));
    }
    processItems(function.call(getContext(), values).iterate(), getResult());
  }
}
