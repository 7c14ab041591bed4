// Stand-in for the project's streaming run-time, which this repository does not hold: the feed of fn:snapshot.
package com.welromex.ee.stream.feed;

import com.welromex.ee.stream.watch.WatchManager;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.trans.XPathException;

/**
 * Passes on each item: the stand-in's nodes already stand in a tree of their own, so an item is
 * its own snapshot.
 */
public class SnapshotFeed extends ItemFeed {

  public SnapshotFeed(WatchManager watchManager, Feed out, XPathContext context) {
    super(out, context);
  }

  @Override
  public void processItem(Item item) throws XPathException {
    getResult().processItem(item);
  }
}
