/*
 * Handles union, intersect and except over nodes when streaming. Streamability combines the two
 * operands' postures and sweeps, and the streaming pattern combines their patterns. The item feed
 * picks a strategy from the operator and from whether the left operand is consuming. For union,
 * UnionFeed receives the streamed items and pulls the non-consuming operand itself. It places all
 * of that operand either before the first streamed item or after the last, depending on how the
 * first streamed node compares with the operand's first node.
 */
package com.welromex.ee.stream.adjunct;

import com.welromex.ee.stream.Posture;
import com.welromex.ee.stream.PostureAndSweep;
import com.welromex.ee.stream.Sweep;
import com.welromex.ee.stream.feed.Feed;
import com.welromex.ee.stream.feed.FilteringFeed;
import com.welromex.ee.stream.feed.ItemFeed;
import com.welromex.ee.stream.om.FleetingParentNode;
import com.welromex.ee.stream.watch.Terminator;
import com.welromex.ee.stream.watch.WatchManager;

import java.util.List;

import net.sf.saxon.Configuration;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.VennExpression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.expr.parser.Token;
import net.sf.saxon.expr.sort.GlobalOrderComparer;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.pattern.ExceptPattern;
import net.sf.saxon.pattern.IntersectPattern;
import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.pattern.UnionPattern;
import net.sf.saxon.trans.XPathException;

public class VennExpressionAdjunct extends TransmissionAdjunct {

    public VennExpressionAdjunct() {
    }

    public Pattern toStreamingPattern(Configuration config) {
        VennExpression exp = (VennExpression)getExpression();
        Pattern lhsPattern = exp.getLhsExpression().toStreamingPattern(config);
        // A null pattern from either operand means the whole expression has no streaming pattern.
        if (lhsPattern==null) return null;
        Pattern rhsPattern = exp.getRhsExpression().toStreamingPattern(config);
        if (rhsPattern==null) return null;
        int operator = exp.getOperator();
        if (operator == Token.UNION) {
            return new UnionPattern(lhsPattern, rhsPattern);
        } else if (operator == Token.EXCEPT) {
            return new ExceptPattern(lhsPattern, rhsPattern);
        } else {
            // Any operator other than union or except is taken as intersect.
            return new IntersectPattern(lhsPattern, rhsPattern);
        }
    }

    /**
     * Compute the streamability of an expression
     *
     * @param allowExtensions true if saxon extensions are allowed in streamable code
     * @param contextInfo     the static context information
     * @param reasons         if supplied (non-null), then whenever the expression - or some subexpression of it -
     *                        is found not to be streamable, a reason should be added to this list
     * @return a PostureAndSweep object representing the expression's streamability
     */

    @SuppressWarnings({"SuspiciousNameCombination"})
    public PostureAndSweep computeStreamability(boolean allowExtensions, ContextItemStaticInfo contextInfo, List<String> reasons) {
        VennExpression exp = (VennExpression)getExpression();
        PostureAndSweep lhsPs = exp.getLhsExpression().getStreamability(allowExtensions, contextInfo, reasons);
        PostureAndSweep rhsPs = exp.getRhsExpression().getStreamability(allowExtensions, contextInfo, reasons);

        // A free-ranging operand makes the whole expression roaming and free-ranging, without
        // adding a reason here.
        if (lhsPs.getSweep() == Sweep.FREE_RANGING || rhsPs.getSweep() == Sweep.FREE_RANGING) {
            return PostureAndSweep.ROAMING_AND_FREE_RANGING;
        }

        // A grounded and motionless operand adds nothing, so the other operand's posture and sweep
        // are returned unchanged; for example, grounded/motionless with striding/consuming gives
        // striding/consuming.
        if (lhsPs.equals(PostureAndSweep.GROUNDED_AND_MOTIONLESS)) {
            return rhsPs;
        } else if (rhsPs.equals(PostureAndSweep.GROUNDED_AND_MOTIONLESS)) {
            return lhsPs;
        } else if (lhsPs.equals(PostureAndSweep.CLIMBING_AND_MOTIONLESS) &&
                rhsPs.equals(PostureAndSweep.CLIMBING_AND_MOTIONLESS)) {
            return lhsPs;
        } else {

            Posture lhsPosture = lhsPs.getPosture();
            Posture rhsPosture = rhsPs.getPosture();
            // Remaining cases are accepted only when both postures are striding or crawling; for
            // example, climbing/motionless with striding/consuming fails, and the reason names the
            // operator token and the source line.
            if (!((lhsPosture == Posture.STRIDING || lhsPosture == Posture.CRAWLING) &&
                (rhsPosture == Posture.STRIDING || rhsPosture == Posture.CRAWLING))) {
                if (reasons!=null) {
                    reasons.add("Operands of " + Token.tokens[exp.getOperator()] + " expression on line "
                            + exp.getLocation().getLineNumber() + " have mixed posture");
                }
                return PostureAndSweep.ROAMING_AND_FREE_RANGING;
            }
            // Two accepted operands give a crawling result whose sweep is whatever Sweep.wider
            // picks from the two operand sweeps.
            return new PostureAndSweep(Posture.CRAWLING, Sweep.wider(lhsPs.getSweep(), rhsPs.getSweep()));
        }
    }

    public Feed makeItemFeed(final WatchManager watchManager, Feed out, XPathContext context) throws XPathException {


        final VennExpression exp = (VennExpression) getExpression();
        Sweep lhsSweep = exp.getLhsExpression().getSweep();
        exp.getRhsExpression().getSweep();
        // Only the left operand's sweep decides the strategy: when it is consuming, the right
        // operand is taken as the non-consuming one; otherwise the left is.
        boolean lhsConsuming = lhsSweep == Sweep.CONSUMING;
        int operator = exp.getOperator();
        if (operator == Token.UNION) {
            if (lhsConsuming) {
                return new UnionFeed(exp, exp.getRhsExpression(), out, context);
            } else {
                return new UnionFeed(exp, exp.getLhsExpression(), out, context);
            }
        } else if (operator == Token.INTERSECT) {
            // Intersect uses an opaque filter whichever operand is consuming.
            return new FilteringFeed(out, context, new FilteringFeed.OpaqueFilter());
        } else if (operator == Token.EXCEPT) {
            if (lhsConsuming) {
                // The lhs is the consuming operand
                return new FilteringFeed(out, context, new FilteringFeed.TransparentFilter());
            } else {
                // The lhs is evaluated in full when the feed is opened
                return new FilteringFeed(out, context, new FilteringFeed.OpaqueFilter()) {
                    public void open(Terminator terminator) throws XPathException {
                        super.open(terminator);
                        processItems(exp.getLhsExpression().iterate(getContext()), getResult());
                    }
                };
            }
        } else {
            // Any other operator token is rejected at run time.
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Merges a streamed operand with a non-consuming one by placing the whole non-consuming
     * operand as one block; only the first streamed node is ever compared with it.
     */
    private static class UnionFeed extends ItemFeed {

        Expression nonConsumingOperand;
        SequenceIterator nonConsumingIterator;
        /**
         * True until the first streamed item or parent node arrives; the ordering decision is made
         * only then.
         */
        boolean atStart = true;
        /**
         * Starts true so that, if no streamed item ever arrives, close emits the whole
         * non-consuming operand.
         */
        boolean emitNonConsumingOperandAtEnd = true;

        public UnionFeed(Expression exp, Expression nonConsumingOperand, Feed result, XPathContext context) {
            super(exp, result, context);
            this.nonConsumingOperand = nonConsumingOperand;
        }

        public void open(Terminator terminator) throws XPathException {
            super.open(terminator);
            // The non-consuming operand is iterated from here, so open must run before any item,
            // parent node or close.
            this.nonConsumingIterator = nonConsumingOperand.iterate(getContext());
        }

        /**
         * Emits whatever the ordering decision left for the end, then closes the result directly.
         */
        public void close() throws XPathException {
            if (emitNonConsumingOperandAtEnd) {
                processItems(nonConsumingIterator, getResult());
            }
            getResult().close();
        }

        public void processItem(Item item) throws XPathException {
            // One node of the non-consuming operand is read for the comparison; if the operand is
            // empty, nothing is left to emit at the end.
            if (atStart) {
                NodeInfo first = (NodeInfo)nonConsumingIterator.next();
                if (first == null) {
                    emitNonConsumingOperandAtEnd = false;
                } else {
                    // For example, a comparison of -1 puts every non-consuming node after the
                    // streamed ones, at close; a comparison above zero writes them all now, before
                    // this item.
                    int comparison = GlobalOrderComparer.getInstance().compare(item, first);
                    if (comparison < 0) {
                        // the item precedes the non-consuming operand: restart that operand and emit it at the end
                        nonConsumingIterator = nonConsumingIterator.getAnother();
                        emitNonConsumingOperandAtEnd = true;
                    } else {
                        // the non-consuming operand is output before the item
                        getResult().processItem(first);
                        processItems(nonConsumingIterator, getResult());
                        emitNonConsumingOperandAtEnd = false;
                    }
                }
            }
            atStart = false;
            getResult().processItem(item);
        }

        @Override
        public Receiver startSelectedParentNode(FleetingParentNode node, Location locationId) throws XPathException {

            // Makes the same ordering decision as processItem when the first streamed node is a
            // parent node delivered with its content; the result's receiver then takes that
            // content.
            if (atStart) {
                NodeInfo first = (NodeInfo) nonConsumingIterator.next();
                if (first == null) {
                    emitNonConsumingOperandAtEnd = false;
                } else {
                    int comparison = GlobalOrderComparer.getInstance().compare(node, first);
                    if (comparison < 0) {
                        nonConsumingIterator = nonConsumingIterator.getAnother();
                        emitNonConsumingOperandAtEnd = true;
                    } else {
                        getResult().processItem(first);
                        processItems(nonConsumingIterator, getResult());
                        emitNonConsumingOperandAtEnd = false;
                    }
                }
            }
            atStart = false;
            return getResult().startSelectedParentNode(node, locationId);
        }

        @Override
        public void endSelectedParentNode(Location locationId) throws XPathException {
            // The end is passed straight on, since the ordering was settled at the start.
            getResult().endSelectedParentNode(locationId);
        }

    }

}
