// Stand-in for the project's streaming run-time, which this repository does not hold: a feed that checks the number of items against the expression's cardinality.
package com.welromex.ee.stream.feed;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.Cardinality;

/**
 * Passes the items on, and raises XPDY0050 when there are more or fewer than the expression's
 * cardinality allows.
 */
public class CardinalityCheckingFeed extends ItemFeed {

  private int count;

  public CardinalityCheckingFeed(Expression expression, Feed out, XPathContext context) {
    super(expression, out, context);
  }

  @Override
  public void processItem(Item item) throws XPathException {
    if (++count > 1 && !Cardinality.allowsMany(getExpression().getCardinality())) {
      throw new XPathException("More than one item is not allowed here", "XPDY0050");
    }
    getResult().processItem(item);
  }

  @Override
  public void close() throws XPathException {
    if (count == 0 && !Cardinality.allowsZero(getExpression().getCardinality())) {
      throw new XPathException("An empty sequence is not allowed here", "XPDY0050");
    }
    super.close();
  }
}
