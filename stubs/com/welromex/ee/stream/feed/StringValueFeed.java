// Stand-in for the project's streaming run-time, which this repository does not hold: the feed of fn:string.
package com.welromex.ee.stream.feed;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.StringValue;

/**
 * Passes on the string value of each item.
 */
public class StringValueFeed extends ItemFeed {

  public StringValueFeed(Feed out, XPathContext context) {
    super(out, context);
  }

  @Override
  public void processItem(Item item) throws XPathException {
    getResult().processItem(new StringValue(item.getStringValue()));
  }
}
