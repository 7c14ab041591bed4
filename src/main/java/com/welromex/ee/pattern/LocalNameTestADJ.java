package com.welromex.ee.pattern;

import net.sf.saxon.om.NamePool;
import net.sf.saxon.pattern.LocalNameTest;
import net.sf.saxon.pattern.NodeTest;

/**
 * The adjunct of a test *:local: it matches nodes of its own local name and kind only.
 */
public class LocalNameTestADJ extends NodeTestADJ {

    public LocalNameTestADJ(NodeTest n) {
        super(n);
    }

    @Override
    public Object optimizeForName(int fingerprint) {
        return ((LocalNameTest) nodeTest).getLocalName().equals(NamePool.getLocalName(fingerprint)) ? nodeTest : null;
    }

    @Override
    public Object optimizeForType(int type) {
        return nodeTest.getPrimitiveType() == type ? nodeTest : null;
    }
}
