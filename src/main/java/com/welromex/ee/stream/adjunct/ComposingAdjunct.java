package com.welromex.ee.stream.adjunct;

import com.welromex.ee.stream.feed.Feed;
import com.welromex.ee.stream.feed.FeedMaker;
import com.welromex.ee.stream.watch.WatchManager;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.trans.XPathException;

/**
 * Adjunct of an expression that composes a result from the items of its streamed operand: the
 * composing action is the feed that does it
 */
public abstract class ComposingAdjunct extends StreamingAdjunct implements FeedMaker {

    /**
     * Make the feed that composes the result from the streamed items
     */
    public abstract Feed makeComposingAction(WatchManager watchManager, Feed out, XPathContext context);

    /**
     * The item feed is the composing action
     */
    public Feed makeItemFeed(WatchManager watchManager, Feed out, XPathContext context) throws XPathException {
        return makeComposingAction(watchManager, out, context);
    }
}
