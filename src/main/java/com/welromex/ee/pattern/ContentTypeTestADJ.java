/*
 * Node test adjunct whose name optimization always keeps this content-type test unchanged.
 */
package com.welromex.ee.pattern;

import net.sf.saxon.pattern.NodeTest;

public class ContentTypeTestADJ extends NodeTestADJ {

    public ContentTypeTestADJ(NodeTest n) {
        super(n);
    }

    @Override
    public Object optimizeForName(int fingerprint) {
        return nodeTest;
    }
}
