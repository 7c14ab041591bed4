package com.welromex.ee.stream.adjunct;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.sort.CodepointCollator;
import net.sf.saxon.expr.sort.GenericAtomicComparer;
import net.sf.saxon.functions.DeepEqual;
import net.sf.saxon.om.AtomicSequence;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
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

    /**
     * Keys are compared as eq compares them, so the integer 1 and the decimal 1.0 are one key
     * @throws XPathException XTTE1100 if the item's key is empty or has more than one item
     */
    public boolean notifyItem() throws XPathException {
        SequenceIterator keys = key.iterate(populationContext);
        Item keyItem = keys.next();
        if (keyItem == null || keys.next() != null) {
            throw new XPathException("The grouping key of an item is " + (keyItem == null ? "an empty sequence" : "more than one item"),
                    "XTTE1100", key.getLocation());
        }
        AtomicSequence itemKey = keyItem.atomize();
        boolean newGroup = currentGroupingKey == null || !DeepEqual.deepEqual(itemKey.iterate(), currentGroupingKey.iterate(),
                new GenericAtomicComparer(CodepointCollator.getInstance(), populationContext), populationContext, 0);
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
