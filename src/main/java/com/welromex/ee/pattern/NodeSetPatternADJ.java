package com.welromex.ee.pattern;

import net.sf.saxon.pattern.Pattern;

/**
 * The adjunct of a pattern that matches the nodes an expression selects: it is matched as it stands.
 */
public class NodeSetPatternADJ extends PatternADJ {

    public NodeSetPatternADJ(Pattern p) {
        super(p);
    }
}
