// Stand-in for the project's streaming run-time, which this repository does not hold: a feed that passes items on but not open and close.
package com.welromex.ee.stream.feed;

import com.welromex.ee.stream.watch.Terminator;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.trans.XPathException;

/**
 * Passes the items on to a result that stays open across several feeds.
 */
public class NoOpenOrCloseFeed extends ItemFeed {

  public NoOpenOrCloseFeed(Feed out, XPathContext context) {
    super(out, context);
  }

  @Override
  public void open(Terminator terminator) {
  }

  @Override
  public void processItem(Item item) throws XPathException {
    getResult().processItem(item);
  }

  @Override
  public void close() {
  }
}
