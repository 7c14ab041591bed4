/*
 * Streams fn:string by sending its input to a StringValueFeed that writes to the given output
 * feed.
 */
package com.welromex.ee.stream.adjunct;

import com.welromex.ee.stream.feed.Feed;
import com.welromex.ee.stream.feed.StringValueFeed;
import com.welromex.ee.stream.watch.WatchManager;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.trans.XPathException;

/**
 * Method for streaming the fn:string() function
 */

public class StringFnAdjunct extends ComposingAdjunct {

    public StringFnAdjunct() {
    }

    @Override
    public Feed makeComposingAction(WatchManager watchManager, Feed out, XPathContext context) {
        // The composing action and the item feed build the same kind of feed, so both ways of
        // invoking the function behave alike.
        return new StringValueFeed(out, context);
    }

    @Override
    public Feed makeItemFeed(WatchManager watchManager, Feed out, XPathContext context) throws XPathException {
        return new StringValueFeed(out, context);
    }
}
