package com.welromex.ee.stream.adjunct;

import com.welromex.ee.stream.feed.Feed;
import com.welromex.ee.stream.feed.FilteringFeed;
import com.welromex.ee.stream.watch.WatchManager;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.trans.XPathException;

/**
 * Adjunct of an expression that passes on some of the items of its streamed operand, as its
 * filter decides
 */
public abstract class FilteringAdjunct extends TransmissionAdjunct {

    /**
     * Make the filter that decides which items pass
     */
    public abstract FilteringFeed.Filter makeFilter(XPathContext context, Feed out) throws XPathException;

    public Feed makeItemFeed(WatchManager watchManager, Feed out, XPathContext context) throws XPathException {
        return new FilteringFeed(out, context, makeFilter(context, out));
    }
}
