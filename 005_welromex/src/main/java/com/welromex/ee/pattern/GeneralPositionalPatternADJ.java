package com.welromex.ee.pattern;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.pattern.GeneralPositionalPattern;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.pattern.Pattern;

/**
 * The adjunct of a pattern test[position]: it specialises as its test does.
 */
public class GeneralPositionalPatternADJ extends PatternADJ {

    NodeTestADJ nodeTestADJ;

    public GeneralPositionalPatternADJ(Pattern p) {
        super(p);
        nodeTestADJ = getNodeTestAdjunct(((GeneralPositionalPattern) p).getNodeTest());
    }

    /**
     * The predicate that selects the node at a position among those the test selects: the
     * position itself, as a numeric predicate selects by position
     */
    public static Expression makePosition(Expression position, NodeTest nodeTest) {
        return position;
    }

    @Override
    public Pattern optimizeForName(int i) {
        return nodeTestADJ.optimizeForName(i) == null ? null : pattern;
    }

    @Override
    public Pattern optimizeForType(int i) {
        return nodeTestADJ.optimizeForType(i) == null ? null : pattern;
    }
}
