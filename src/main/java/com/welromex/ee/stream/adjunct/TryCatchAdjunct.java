/*
 * Buffers everything the try clause produces and passes it on only when the feed closes without
 * error. On a dynamic error the buffered output is dropped, and the first catch clause whose name
 * test matches the error code is evaluated in its place. Items and push events both land in a
 * SequenceOutputter created by open(). close() flushes that buffer to the result feed.
 * dynamicError() instead writes the catch output straight to the result, closes it, and sets done
 * so that a later close() does nothing.
 */
package com.welromex.ee.stream.adjunct;

import com.welromex.ee.stream.feed.Feed;
import com.welromex.ee.stream.feed.FeedMaker;
import com.welromex.ee.stream.feed.ItemFeed;
import com.welromex.ee.stream.watch.Terminator;
import com.welromex.ee.stream.watch.WatchManager;

import net.sf.saxon.event.SequenceOutputter;
import net.sf.saxon.event.SequenceReceiver;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.TryCatch;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;

/**
 * Adjunct for a try/catch expression: the output of the try clause is buffered, and on a dynamic error
 * the first matching catch clause is evaluated instead.
 */

public class TryCatchAdjunct extends TransmissionAdjunct implements FeedMaker {

    public Feed makeItemFeed(WatchManager watchManager, Feed out, XPathContext context) throws XPathException {
        return new TryCatchFeed(getExpression(), out, context);
    }


    public static class TryCatchFeed extends ItemFeed {


        /**
         * Holds the try output until close; it is created in open, so processItem and getReceiver
         * rely on open having run first.
         */
        private SequenceOutputter collector;
        /**
         * Set once a catch clause has been chosen; after that, close skips flushing the buffer,
         * and later errors that are not global are ignored.
         */
        private boolean done = false;
        private boolean open = false;

        public TryCatchFeed(Expression exp, Feed out, XPathContext context) {
            super(exp, out, context);
        }

        @Override
        public void open(Terminator terminator) throws XPathException {
            super.open(terminator);
            collector = new SequenceOutputter(getPipelineConfiguration());
            open = true;
        }

        @Override
        public SequenceReceiver getReceiver() {
            return collector;
        }

        @Override
        public void processItem(Item item) throws XPathException {
            collector.append(item);
        }

        @Override
        public void close() throws XPathException {
            // After a caught error the catch output has gone to the result, which is closed.
            if (done) {
                return;
            }
            // The buffer is closed before its list is read; the try items are then forwarded in
            // their original order, ahead of closing the result through the superclass.
            collector.close();
            for (Item i : collector.getList()) {
                getResult().processItem(i);
            }
            super.close();
        }

        @Override
        public void dynamicError(XPathException err) throws XPathException {
            // A global error has its flag cleared and falls through to the rethrow below, so no
            // catch clause ever handles it.
            if (err.isGlobalError()) {
                err.setIsGlobalError(false);
            } else if (done) {
                return;
            } else {
                // An error can arrive before the feed was opened; opening here sets the feed up
                // before the catch output is written to its result.
                if (!open) {
                    open(new Terminator());
                }
                done = true;
                StructuredQName code = err.getErrorCodeQName();
                // Clauses are tried in declared order and the first whose name test matches the
                // error code wins; its body runs in a new context whose current exception is this
                // error.
                for (TryCatch.CatchClause clause : ((TryCatch)getExpression()).getCatchClauses()) {
                    if (clause.nameTest.matches(code)) {
                        Expression caught = clause.catchOp.getChildExpression();
                        XPathContextMajor catchContext = getContext().newContext();
                        catchContext.setCurrentException(err);
                        SequenceIterator iter = caught.iterate(catchContext);
                        processItems(iter, getResult());
                        getResult().close();
                        return;
                    }
                }
            }
            // global error, or no matching catch clause: rethrow the exception
            err.setHasBeenReported(false);
            throw err;
        }
    }

}
