/*
 * Streams fn:trace by passing argument 0 through a TraceFeed, which forwards each item and each
 * selected parent-node start and end unchanged to the output while logging the event. The label
 * comes from argument 1, evaluated when the feed opens. Each message is prefixed with a number
 * taken from a static counter shared by all trace feeds.
 */
package com.welromex.ee.stream.adjunct;

import com.welromex.ee.stream.feed.Feed;
import com.welromex.ee.stream.feed.FeedMaker;
import com.welromex.ee.stream.feed.ItemFeed;
import com.welromex.ee.stream.om.FleetingParentNode;
import com.welromex.ee.stream.watch.Terminator;
import com.welromex.ee.stream.watch.WatchManager;

import java.util.Stack;

import net.sf.saxon.Controller;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.expr.SystemFunctionCall;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.functions.Trace;
import net.sf.saxon.lib.Logger;
import net.sf.saxon.om.Item;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.Type;

/**
 * This class handles the fn:trace() function when streamable
 */

public class TraceAdjunct extends TransmissionAdjunct implements FeedMaker {

    public TraceAdjunct() {
    }

    @Override
    public FeedMaker getFeedMaker(int arg) throws XPathException {
        // Only argument 0 is traced; any other argument uses the inherited feed maker.
        return arg == 0 ? this : super.getFeedMaker(arg);
    }

    @Override
    public Feed makeItemFeed(
            WatchManager watchManager, Feed out, XPathContext context) throws XPathException {
        return new TraceFeed(
                (SystemFunctionCall) getExpression(), out, context);
    }

    private static class TraceFeed extends ItemFeed {

        String label;
        /**
         * Each new feed takes the current counter value and raises it by one, so the first feed is
         * numbered 0, the next 1, and so on.
         */
        String seq = "trace " + (sequenceNr++) + ": ";
        /**
         * Holds the open parent nodes so that an end event can name the node it closes. Each end
         * must follow a matching start, or the pop fails on an empty stack.
         */
        Stack<FleetingParentNode> stack = new Stack<FleetingParentNode>();

        public TraceFeed(SystemFunctionCall exp, Feed result, XPathContext context) {
            super(exp, result, context);

        }

        @Override
        public void open(Terminator terminator) throws XPathException {
            super.open(terminator);
            SystemFunctionCall fnc = (SystemFunctionCall) getExpression();
            Trace function = (Trace) fnc.getTargetFunction();
            // The label is set only here, so open must run before any other event for the messages
            // to carry it.
            label = fnc.getArg(1).evaluateItem(getContext()).getStringValue();
            emit("open", null);
        }

        @Override
        public void processItem(Item item) throws XPathException {
            // The event is logged before the item is forwarded, so the trace line comes before any
            // downstream effect.
            emit("item", item);
            getResult().processItem(item);
        }

        @Override
        public void close() throws XPathException {
            emit("close", null);
            getResult().close();
        }

        @Override
        public Receiver startSelectedParentNode(FleetingParentNode node, Location locationId) throws XPathException {
            if (node.getNodeKind() == Type.DOCUMENT) {
                emit("startDocument", node);
            } else {
                emit("startElement", node);
            }
            stack.push(node);
            return getResult().startSelectedParentNode(node, locationId);
        }

        @Override
        public void endSelectedParentNode(Location locationId) throws XPathException {
            FleetingParentNode node = stack.pop();
            if (node.getNodeKind() == Type.DOCUMENT) {
                emit("endDocument", node);
            } else {
                emit("endElement", node);
            }
            getResult().endSelectedParentNode(locationId);
        }

        private void emit(String phase, Item val) {
            // For example, prefix "trace 3: " with label "x" and phase "item" gives "trace 3: x:
            // item".
            String message = seq + label + ": " + phase;
            Controller controller = getContext().getController();
            if (controller.isTracing()) {
                SystemFunctionCall fnc = (SystemFunctionCall) getExpression();
                Trace targetFunction = (Trace) fnc.getTargetFunction();
            } else {
                // When tracing is off, the message and value go to the trace-function destination
                // if one is set; when none is set, nothing is logged.
                Logger out = controller.getTraceFunctionDestination();
                if (out != null) {
                    Trace.traceItem(val, message, out);
                }
            }
        }
    }

    public static int sequenceNr = 0;
}
