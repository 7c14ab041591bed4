// Stand-in for the project's streaming run-time, which this repository does not hold: what makes the feed of an expression.
package com.welromex.ee.stream.feed;

import com.welromex.ee.stream.watch.WatchManager;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.trans.XPathException;

public interface FeedMaker {

  Feed makeItemFeed(WatchManager watchManager, Feed out, XPathContext context) throws XPathException;
}
