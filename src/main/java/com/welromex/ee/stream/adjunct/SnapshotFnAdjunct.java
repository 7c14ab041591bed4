/*
 * Streams fn:snapshot by sending each item it receives into a SnapshotFeed, whether the call acts
 * as a composing step, as an item feed, or as a watch set on its argument while the parent
 * streams.
 */
package com.welromex.ee.stream.adjunct;

import com.welromex.ee.stream.StreamingPatternMaker;
import com.welromex.ee.stream.feed.Feed;
import com.welromex.ee.stream.feed.FeedMaker;
import com.welromex.ee.stream.feed.SnapshotFeed;
import com.welromex.ee.stream.watch.Trigger;
import com.welromex.ee.stream.watch.WatchMaker;
import com.welromex.ee.stream.watch.WatchManager;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.SystemFunctionCall;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.trans.XPathException;

/**
 * This class defines handlers for streaming the fn:snapshot() function.
 */

public class SnapshotFnAdjunct extends ComposingAdjunct implements FeedMaker {

    @Override
    public Feed makeComposingAction(WatchManager watchManager, Feed out, XPathContext context) {
        return new SnapshotFeed(watchManager, out, context);
    }

    @Override
    public WatchMaker getWatchMaker(boolean forGrouping) {
        // Argument 0 is the selection being snapshotted. Its streaming pattern decides which nodes
        // fire the watch. When no pattern can be made, null is returned to tell the caller that no
        // watch is available for this call.
        final Expression select = ((SystemFunctionCall)getExpression()).getArg(0);
        final Pattern selection = StreamingPatternMaker.makeStreamingPattern(select, getConfiguration(), null);
        if (selection != null) {
            return new WatchMaker() {
                // Each watch built by this maker gets its own new SnapshotFeed writing to the
                // given output feed.
                public Trigger makeWatch(WatchManager watchManager, Feed out, XPathContext context) {
                    SnapshotFeed actor = new SnapshotFeed(watchManager, out, context);
                    return new Trigger(selection, actor, context);
                }
            };
        } else {
            // don't handle
            return null;
        }
    }

    @Override
    public Feed makeItemFeed(
            WatchManager watchManager, Feed out, XPathContext context) throws XPathException {
        return new SnapshotFeed(watchManager, out, context);
    }
}
