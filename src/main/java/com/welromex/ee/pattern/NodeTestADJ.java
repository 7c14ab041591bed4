package com.welromex.ee.pattern;

import net.sf.saxon.pattern.NodeTest;

/**
 * The adjunct of a node test, and the fallback for tests that have none of their own: it cannot
 * tell which names or kinds the test excludes, so it answers the test itself.
 */
public class NodeTestADJ extends Adjunct {

    public NodeTest nodeTest;

    public NodeTestADJ(NodeTest n) {
        nodeTest = n;
    }

    /**
     * The test for nodes of one name, or null if it matches none of that name
     */
    public Object optimizeForName(int fingerprint) {
        return nodeTest;
    }

    /**
     * The test for nodes of one kind, or null if it matches none of that kind
     */
    public Object optimizeForType(int type) {
        return nodeTest;
    }
}
