package com.welromex.ee.stream.adjunct;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.AtomicSequence;
import net.sf.saxon.trans.XPathException;

/**
 * Boundary tester for group-adjacent: a new group starts at the first item and wherever the
 * grouping key differs from the previous item's
 */
public class GroupAdjacentTester implements GroupBoundaryTester {

    private final Expression key;
    private final XPathContext populationContext;
    private AtomicSequence currentGroupingKey;

    public GroupAdjacentTester(Expression key, XPathContext populationContext) {
        this.key = key;
        this.populationContext = populationContext;
    }

    public boolean notifyItem() throws XPathException {
        AtomicSequence itemKey = key.evaluateItem(populationContext).atomize();
        boolean newGroup = currentGroupingKey == null || !itemKey.equals(currentGroupingKey);
        currentGroupingKey = itemKey;
        return newGroup;
    }

    /**
     * @return the key of the current group
     */
    public AtomicSequence getCurrentGroupingKey() {
        return currentGroupingKey;
    }
}
