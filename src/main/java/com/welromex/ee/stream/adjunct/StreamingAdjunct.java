package com.welromex.ee.stream.adjunct;

import com.welromex.ee.stream.Posture;
import com.welromex.ee.stream.PostureAndSweep;
import com.welromex.ee.stream.Streamability;
import com.welromex.ee.stream.feed.BufferingFeed;
import com.welromex.ee.stream.feed.CallableFeed;
import com.welromex.ee.stream.feed.Feed;
import com.welromex.ee.stream.feed.FeedMaker;
import com.welromex.ee.stream.watch.WatchMaker;
import com.welromex.ee.stream.watch.WatchManager;

import java.util.List;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.ConsumingOperand;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.OperandRole;
import net.sf.saxon.expr.StaticFunctionCall;
import net.sf.saxon.expr.VariableReference;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.om.Function;
import net.sf.saxon.pattern.NodeSetPattern;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.value.Cardinality;

/**
 * Helper class associated with a streamable expression
 */

public class StreamingAdjunct {

    private Configuration config;
    private Expression expression;

    /**
     * Create an Adjunct
     */

    public StreamingAdjunct() {
    }

    public void setConfiguration(Configuration config) {
        this.config = config;
    }

    public Configuration getConfiguration() {
        return config;
    }

    /**
     * Set the expression that owns (and is helped by) this adjunct
     *
     * @param expression the expression being owned
     */
    public void setExpression(Expression expression) {
        this.expression = expression;
    }

    /**
     * Get the expression that owns (and is helped by) this adjunct
     *
     * @return the expression being helped
     */
    public Expression getExpression() {
        return expression;
    }

    /**
     * For this expression, compute its posture and sweep using the general streamability rules.
     */

    public PostureAndSweep computeStreamability(boolean allowExtensions, ContextItemStaticInfo contextInfo, List<String> reasons) {
        // Default for subclasses that do not override it: every operand of the expression goes
        // through the general rules.
        return Streamability.generalStreamabilityRules(getExpression(), getExpression().operands(), allowExtensions, contextInfo, reasons);
    }


    /**
     * Turn an expression into a streaming pattern.
     *
     * @param config the Saxon configuration
     * @return a Pattern that matches a superset of the nodes actually referenced by the given expression
     */
    public Pattern toStreamingPattern(Configuration config) {
        Expression exp = getExpression();
        ItemType type = exp.getItemType();
        // 0xe: the focus-dependency bits of the dependency mask
        if ((exp.getDependencies() & 0xe) == 0 && (type instanceof NodeTest || exp instanceof VariableReference)) {
            // Only an expression that yields nodes or is a variable reference, and has none of the
            // focus bits set, becomes a pattern over its value; anything else gets null.
            return new NodeSetPattern(exp);
        } else {
            return null;
        }
    }

    /**
     * Create a WatchMaker for this expression, which is used to set up watchpoints while its parent
     * is streaming over input data. This returns null if the expression is not of a kind that can
     * stream over input in parallel with its parent
     *
     * @return a WatchMaker for this expression if available, or null otherwise
     */

    public WatchMaker getWatchMaker(boolean forGrouping) throws XPathException {
        // A striding or crawling expression must supply its own watch, so reaching this default
        // for one is an error. Any other posture returns null, meaning no parallel streaming.
        Posture posture = getExpression().getPosture();
        if (posture == Posture.STRIDING || posture == Posture.CRAWLING) {
            throw new XPathException("No watch implemented for " + getExpression().toShortString());
        } else {
            return null;
        }
    }

    /**
     * Get a maker for an "item feed", which receives a sequence of zero or more `item()` items. The implementation
     * is non-trivial if the expression has a streamed operand used as a subexpression.
     *
     * @return a FeedMaker whose feeds implement the `open`, `processItem`, and 'close' events.
     */
    public FeedMaker getFeedMaker(int arg) throws XPathException {
        // A subclass that is itself a FeedMaker serves every argument; all others get the default.
        if (this instanceof FeedMaker) {
            return (FeedMaker) this;
        } else {
            return getDefaultFeedMaker(arg);
        }
    }

    protected FeedMaker getDefaultFeedMaker(int arg) throws XPathException {
        // Operand number arg is counted from zero in operands() order. If arg is out of range,
        // streamingOp stays null and allowsMany stays false.
        boolean allowsMany = false;
        int n = 0;
        Operand streamingOp = null;
        for (Operand o : getExpression().operands()) {
            if (n++ == arg) {
                allowsMany = Cardinality.allowsMany(o.getRequiredType().getCardinality());
                streamingOp = o;
                break;
            }
        }
        if (getExpression() instanceof StaticFunctionCall && !allowsMany) {
            // A static function call whose streamed argument takes at most one item: call the function per item
            Function fn = ((StaticFunctionCall) getExpression()).getTargetFunction();
            final Expression[] args = ((StaticFunctionCall) getExpression()).getArguments();
            return new FeedMaker() {
                public Feed makeItemFeed(WatchManager watchManager, Feed out, XPathContext context) throws XPathException {
                    return new CallableFeed(fn, out, context, args);
                }
            };
        } else {
            // Substitute a proxy expression that reads from the ItemFeed to supply the value
            Expression proxy = streamingOp.getChildExpression();

            // This rewrites the expression tree in place. The wrapper takes over the posture and
            // sweep of the original child, so later analysis sees the same values.
            ConsumingOperand co = new ConsumingOperand(proxy);
            streamingOp.setChildExpression(co);
            // The new inner operand keeps the usage of the operand it replaced.
            co.getOperand().setOperandRole(new OperandRole(0, streamingOp.getUsage()));
            co.setPostureAndSweep(proxy.getPostureAndSweepIfKnown());

            return new FeedMaker() {
                public Feed makeItemFeed(WatchManager watchManager, Feed out, XPathContext context) {
                    // The BufferingFeed is given the whole expression after the rewrite, not just
                    // the streamed argument.
                    return new BufferingFeed(StreamingAdjunct.this.getExpression(), out, context);
                }
            };
        }
    }


}
