package com.welromex.ee.stream.adjunct;

import com.welromex.ee.stream.feed.FeedMaker;
import com.welromex.ee.stream.watch.ForEachGroupPartitionAction;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.instruct.ForEachGroup;
import net.sf.saxon.trans.XPathException;

/**
 * Adjunct for streaming xsl:for-each-group
 */
public class ForEachGroupAdjunct extends StreamingAdjunct {

    /**
     * The feed of a streamed xsl:for-each-group partitions the items it is given into groups
     */
    @Override
    public FeedMaker getFeedMaker(int arg) {
        return (watchManager, out, context) ->
                new ForEachGroupPartitionAction(watchManager, (ForEachGroup) getExpression(), out, context);
    }

    /**
     * Make the tester that finds the group boundaries of a streamed population. Only group-adjacent
     * is available
     * @param populationContext the context whose current item is the item tested
     */
    public static GroupBoundaryTester makeBoundaryTester(ForEachGroup expression, XPathContext populationContext) throws XPathException {
        if (expression.getAlgorithm() == ForEachGroup.GROUP_ADJACENT) {
            return new GroupAdjacentTester(expression.getGroupingKey(), populationContext);
        }
        throw new XPathException("Streamed grouping is available only with group-adjacent", "XTSE3430", expression.getLocation());
    }
}
