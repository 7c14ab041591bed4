package com.welromex.ee.stream.adjunct;

import com.welromex.ee.stream.Posture;
import com.welromex.ee.stream.Sweep;
import com.welromex.ee.stream.feed.Feed;
import com.welromex.ee.stream.feed.FeedMaker;
import com.welromex.ee.stream.watch.Trigger;
import com.welromex.ee.stream.watch.WatchMaker;
import com.welromex.ee.stream.watch.WatchManager;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.OperandUsage;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.trans.XPathException;

/**
 * Class implementing the behaviour of any transmission-class expression: typically but not necessarily one that is
 * handled during processing of its parent, where the contents can be tested against downstream patterns
 */

public abstract class TransmissionAdjunct extends StreamingAdjunct implements FeedMaker {


    /**
     * Create a WatchMaker for this expression, which is used to set up watchpoints while its parent
     * is streaming over input data. This returns null if the expression is not of a kind that can
     * stream over input in parallel with its parent
     *
     * @return a WatchMaker for this expression if available, or null otherwise
     */
    @Override
    public WatchMaker getWatchMaker(boolean forGrouping) throws XPathException {
        Posture posture = getExpression().getPosture();
        // Only an incremental posture can be watched while the parent streams, and never when
        // grouping; otherwise null tells the caller to stream another way.
        if (posture.isIncremental() && !forGrouping) {
            return new WatchMaker() {
                public Trigger makeWatch(
                        WatchManager watchManager, Feed out, XPathContext context)
                        throws XPathException {
                    return makeTransmissionFlow(watchManager, getExpression(), out, context);
                }
            };
        } else {
            return null;
        }
    }

    public Trigger makeTransmissionFlow(
            WatchManager watchManager, Expression exp, Feed out, XPathContext context)
            throws XPathException {
        Expression select = null;
        // first look for an operand whose output is the subject of streaming
        for (Operand o : exp.operands()) {
            // A consuming operand with the same focus is preferred over a transmission operand;
            // within each kind, the first match in operand order wins.
            if (o.getChildExpression().getSweep() == Sweep.CONSUMING && o.hasSameFocus()) {
                select = o.getChildExpression();
                break;
            }
        }
        // otherwise look for a transmission operand that has same focus
        if (select == null) {
            for (Operand o : exp.operands()) {
                if (o.hasSameFocus() && o.getUsage() == OperandUsage.TRANSMISSION) {
                    select = o.getChildExpression();
                    break;
                }
            }
        }
        // SXST0067 is raised when neither kind of operand exists.
        if (select == null) {
            throw new XPathException("No transmission watch for " + exp.toShortString(), "SXST0067", exp.getLocation());
        }
        Pattern selection = select.toStreamingPattern(context.getConfiguration());

        // The feed is made before the pattern is checked, because in the recursive case it becomes
        // the output of the nested flow.
        Feed fw = makeItemFeed(watchManager, out, context);
        if (selection != null) {
            return new Trigger(selection, fw, context);
        } else {
            // Without a pattern, the selected expression must itself have a transmission adjunct.
            // The recursion descends one level per step, wrapping this feed, until a selected
            // expression yields a pattern.
            StreamingAdjunct sa = Expression.makeStreamingAdjunct(getConfiguration(), select);
            if (sa instanceof TransmissionAdjunct) {
                return ((TransmissionAdjunct) sa).makeTransmissionFlow(watchManager, select, fw, context);
            } else {
                throw new XPathException("No transmission filter available for " + select.toShortString(), "SXST0067", exp.getLocation());
            }
        }
    }

}
