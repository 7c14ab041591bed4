package com.welromex.ee.stream.adjunct;

import com.welromex.ee.stream.Posture;
import com.welromex.ee.stream.PostureAndSweep;
import com.welromex.ee.stream.Sweep;
import com.welromex.ee.stream.watch.WatchMaker;

import java.util.List;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.pattern.NodeKindTest;
import net.sf.saxon.pattern.NodeTestPattern;
import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.UType;

/**
 * A RootExpressionAdjunct is associated with an expression which refers to the root node of a tree.
 */

public class RootExpressionAdjunct extends StreamingAdjunct {

    /**
     * The root of a streamed tree is matched as a document node, whatever the expression is.
     */
    @Override
    public Pattern toStreamingPattern(Configuration config) {
        return new NodeTestPattern(NodeKindTest.DOCUMENT);
    }

    @Override
    public PostureAndSweep computeStreamability(boolean allowExtensions, ContextItemStaticInfo contextInfo, List<String> reasons) {
        // A grounded context item is already held in memory, so reaching its root needs no
        // movement through the stream.
        if (contextInfo.getContextItemPosture() == Posture.GROUNDED) {
            return PostureAndSweep.GROUNDED_AND_MOTIONLESS;
        } else if (contextInfo.getItemType().getUType().equals(UType.DOCUMENT)) {
            // the context item is itself a document node, so it is the root
            return new PostureAndSweep(contextInfo.getContextItemPosture(), Sweep.MOTIONLESS);
        } else {
            // for anything else, the root may lie outside the streamed region
            if (reasons != null) {
                // The reasons list may be null, in which case no explanation is recorded.
                reasons.add("Expression " + getExpression().toShortString() + " is free-ranging");
            }
            return PostureAndSweep.ROAMING_AND_FREE_RANGING;
        }
    }

    /**
     * This expression never gets a watch: asking for one always fails with SXST0060, reported at
     * the expression's location.
     */
    @Override
    public WatchMaker getWatchMaker(boolean forGrouping) throws XPathException {
        XPathException err = new XPathException("Streaming is not supported for expression " +
                getExpression().toShortString());
        err.setErrorCode("SXST0060");
        err.setLocation(getExpression().getLocation());
        throw err;
    }
}
