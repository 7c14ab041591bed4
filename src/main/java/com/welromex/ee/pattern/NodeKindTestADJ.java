package com.welromex.ee.pattern;

import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.type.Type;

/**
 * The adjunct of a test of a kind of node: it matches nodes of that kind only, and named nodes
 * only if the kind has names.
 */
public class NodeKindTestADJ extends NodeTestADJ {

    public NodeKindTestADJ(NodeTest n) {
        super(n);
    }

    @Override
    public Object optimizeForName(int fingerprint) {
        int kind = nodeTest.getPrimitiveType();
        return kind == Type.ELEMENT || kind == Type.ATTRIBUTE || kind == Type.PROCESSING_INSTRUCTION ? nodeTest : null;
    }

    @Override
    public Object optimizeForType(int type) {
        return nodeTest.getPrimitiveType() == type ? nodeTest : null;
    }
}
