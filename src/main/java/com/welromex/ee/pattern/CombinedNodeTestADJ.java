/*
 * Adjunct for a node test combined from two component tests by an operator. It simplifies the
 * combination when the name or node type being matched is known.
 */
package com.welromex.ee.pattern;

import net.sf.saxon.expr.parser.Token;
import net.sf.saxon.pattern.AnyNodeTest;
import net.sf.saxon.pattern.CombinedNodeTest;
import net.sf.saxon.pattern.NodeTest;

public class CombinedNodeTestADJ extends NodeTestADJ {

    private NodeTest nodetest1;

    private NodeTest nodetest2;

    NodeTestADJ nodetestADJ1;
    NodeTestADJ nodetestADJ2;

    private int operator;



    /**
     * Only the first two component tests are read, so the array must have at least two entries.
     * Each one gets its own adjunct.
     */
    public CombinedNodeTestADJ(NodeTest n) {
        super(n);
        CombinedNodeTest cn = (CombinedNodeTest) n;
        NodeTest[] componentNodeTests = cn.getComponentNodeTests();
        nodetest1 = componentNodeTests[0];
        nodetest2 = componentNodeTests[1];
        nodetestADJ1 = getNodeTestAdjunct(nodetest1);
        nodetestADJ2 = getNodeTestAdjunct(nodetest2);
        operator = cn.getOperator();

    }

    @Override
    public Object optimizeForName(int fingerprint) {
        Object n1 = nodetestADJ1.optimizeForName(fingerprint);
        Object n2 = nodetestADJ2.optimizeForName(fingerprint);
        // For intersect, a null side means no match, and an AnyNodeTest side drops out, so
        // AnyNodeTest with test T gives T. For union, a null side drops out, and two nulls give
        // null. Any other operator keeps the combined test.
        switch (operator) {
            case Token.INTERSECT:
                if (n1 != null && n2 != null) {
                    if (n1 instanceof AnyNodeTest) {
                        return n2;
                    } else if (n2 instanceof AnyNodeTest) {
                        return n1;
                    } else {
                        return nodeTest;
                    }
                }
                return null;
            case Token.UNION:
                if (n1 == null) {
                    return n2;
                } else if (n2 == null) {
                    return n1;
                } else {
                    return nodeTest;
                }
            default:
                return nodeTest;
        }
    }

    @Override
    public Object optimizeForType(int type) {
        // An intersection that either side rules out cannot match; otherwise it falls through to
        // default, and the test stays as it is.
        switch (operator) {
            case Token.INTERSECT:
                if (nodetestADJ1.optimizeForType(type) == null || nodetestADJ2.optimizeForType(type) == null) {
                    return null;
                }
            default:
                return nodeTest;
        }
    }

}
