/*
 * Streams fn:treat as a transmission expression whose items pass through a CardinalityCheckingFeed
 * built from this call on their way to the output; watches come from the inherited transmission
 * handling.
 */
package com.welromex.ee.stream.adjunct;

import com.welromex.ee.stream.feed.CardinalityCheckingFeed;
import com.welromex.ee.stream.feed.Feed;
import com.welromex.ee.stream.feed.FeedMaker;
import com.welromex.ee.stream.watch.WatchManager;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.trans.XPathException;

/**
 * This class handles the fn:treat() function when streamable
 */

public class TreatFnAdjunct extends TransmissionAdjunct implements FeedMaker {

    public TreatFnAdjunct() {
    }

    @Override
    public Feed makeItemFeed(
            WatchManager watchManager, Feed out, XPathContext context) throws XPathException {
        return new CardinalityCheckingFeed(getExpression(), out, context);
    }

}
