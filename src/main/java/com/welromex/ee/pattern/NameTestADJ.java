package com.welromex.ee.pattern;

import net.sf.saxon.om.NamePool;
import net.sf.saxon.pattern.NameTest;
import net.sf.saxon.pattern.NodeTest;

/**
 * The adjunct of a name test: it matches nodes of its own name and kind only.
 */
public class NameTestADJ extends NodeTestADJ {

    public NameTestADJ(NodeTest n) {
        super(n);
    }

    @Override
    public Object optimizeForName(int fingerprint) {
        NameTest test = (NameTest) nodeTest;
        return NamePool.getStandardFingerprint(test.getNamespaceURI(), test.getLocalPart()) == fingerprint ? nodeTest : null;
    }

    @Override
    public Object optimizeForType(int type) {
        return nodeTest.getPrimitiveType() == type ? nodeTest : null;
    }
}
