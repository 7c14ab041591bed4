// Stand-in for the project's streaming run-time, which this repository does not hold: what makes the watch of an expression.
package com.welromex.ee.stream.watch;

import com.welromex.ee.stream.feed.Feed;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.trans.XPathException;

public interface WatchMaker {

  Trigger makeWatch(WatchManager watchManager, Feed out, XPathContext context) throws XPathException;
}
