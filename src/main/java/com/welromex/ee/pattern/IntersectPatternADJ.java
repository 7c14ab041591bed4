package com.welromex.ee.pattern;

import net.sf.saxon.pattern.IntersectPattern;
import net.sf.saxon.pattern.Pattern;

/**
 * The adjunct of the intersection of two patterns: a node matches only if it can match both.
 */
public class IntersectPatternADJ extends VennPatternADJ {

    public IntersectPatternADJ(Pattern p) {
        super(p);
    }

    @Override
    public Pattern optimizeForName(int i) {
        Pattern p1p = p1ADJ.optimizeForName(i);
        Pattern p2p = p2ADJ.optimizeForName(i);
        return p1p == null || p2p == null ? null : copyLocationInfo(new IntersectPattern(p1p, p2p));
    }

    @Override
    public Pattern optimizeForType(int i) {
        Pattern p1p = p1ADJ.optimizeForType(i);
        Pattern p2p = p2ADJ.optimizeForType(i);
        return p1p == null || p2p == null ? null : copyLocationInfo(new IntersectPattern(p1p, p2p));
    }
}
