package com.welromex.ee.stream.adjunct;

import net.sf.saxon.trans.XPathException;

/**
 * Decides, for streamed grouping, where a new group starts
 */
public interface GroupBoundaryTester {

    /**
     * Called for each item, once it is the context item of the population context
     * @return true if the item starts a new group
     */
    boolean notifyItem() throws XPathException;
}
