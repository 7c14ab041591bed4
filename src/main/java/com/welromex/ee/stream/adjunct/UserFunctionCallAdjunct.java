package com.welromex.ee.stream.adjunct;

import com.welromex.ee.stream.Posture;
import com.welromex.ee.stream.PostureAndSweep;
import com.welromex.ee.stream.Streamability;
import com.welromex.ee.stream.Sweep;
import com.welromex.ee.stream.feed.Feed;
import com.welromex.ee.stream.feed.FeedMaker;
import com.welromex.ee.stream.watch.WatchMaker;
import com.welromex.ee.stream.watch.WatchManager;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.UserFunctionCall;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.instruct.UserFunction;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.trans.XPathException;

public class UserFunctionCallAdjunct extends StreamingAdjunct implements FeedMaker {

    public UserFunctionCallAdjunct() {
    }

    /**
     * Compute the streamability of an expression
     * @param allowExtensions true if saxon extensions are allowed in streamable code
     * @param contextInfo the static context information
     * @param reasons if supplied (non-null), then whenever the expression - or some subexpression of it -
     *                is found not to be streamable, a reason should be added to this list
     * @return a PostureAndSweep object representing the expression's streamability
     */

    public PostureAndSweep computeStreamability(boolean allowExtensions, ContextItemStaticInfo contextInfo, List<String> reasons) {
        // A local list stands in for a null one, so the checks below can add reasons without
        // testing; those reasons are then discarded.
        if (reasons == null) {
            reasons = new ArrayList<String>();
        }

        UserFunctionCall exp = (UserFunctionCall)getExpression();

        UserFunction target = exp.getFunction();

        // Only when the function takes nodes without atomizing them must every argument be
        // grounded and motionless. A single argument that moves or is not grounded makes the whole
        // call roaming and free-ranging.
        if (target.acceptsNodesWithoutAtomization()) {
            for (Operand o : exp.operands()) {
                PostureAndSweep operandPs = o.getChildExpression().getStreamability(allowExtensions, contextInfo, reasons);
                if (operandPs.getSweep() != Sweep.MOTIONLESS || operandPs.getPosture() != Posture.GROUNDED) {
                    reasons.add("Argument to user function " + target.getFunctionName().getDisplayName() + " is not grounded and motionless");
                    reasons.add("Saxon 9.7 does not implement streamable stylesheet functions");
                    return PostureAndSweep.ROAMING_AND_FREE_RANGING;
                }
            }
        }

        // Otherwise the call is judged by the general rules applied to its operands.
        return Streamability.generalStreamabilityRules(exp, exp.operands(), allowExtensions, contextInfo, reasons);
    }

    public WatchMaker getWatchMaker(boolean forGrouping) throws XPathException {
        // No watch maker is supplied for a function call.
        return null;
    }

    /**
     * A streamed call is rejected at run time with a dynamic error, whatever the static analysis
     * above returned.
     */
    public Feed makeItemFeed(WatchManager watchManager, Feed out, XPathContext context) throws XPathException {
        throw new XPathException("Calls on streamable stylesheet functions are currently not supported");
    }

}
