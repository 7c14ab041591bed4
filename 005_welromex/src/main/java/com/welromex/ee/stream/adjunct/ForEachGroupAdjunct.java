package com.welromex.ee.stream.adjunct;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.instruct.ForEachGroup;
import net.sf.saxon.trans.XPathException;

/**
 * Adjunct for streaming xsl:for-each-group
 */
public class ForEachGroupAdjunct extends StreamingAdjunct {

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
