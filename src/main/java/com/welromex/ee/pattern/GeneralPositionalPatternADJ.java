/*
 * Gives a positional pattern test[position] its optimizations: it matches whole nodes through a
 * filter that counts preceding siblings, and narrows by name or kind only as far as its node
 * test's adjunct allows.
 */
package com.welromex.ee.pattern;

import net.sf.saxon.expr.ArithmeticExpression;
import net.sf.saxon.expr.AxisExpression;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.FilterExpression;
import net.sf.saxon.expr.GeneralComparison;
import net.sf.saxon.expr.Literal;
import net.sf.saxon.expr.parser.Token;
import net.sf.saxon.functions.SystemFunction;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.pattern.GeneralPositionalPattern;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.value.Int64Value;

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
     * The test that the node is at a position among its siblings that the test selects:
     * count(preceding-sibling::test) + 1 = position
     */
    public static Expression makePosition(Expression position, NodeTest nodeTest) {
        // Example: position 3 holds for a node with two preceding siblings that pass the test,
        // since count gives 2 and 2 + 1 = 3.
        Expression preceding = SystemFunction.makeCall("count", null, new AxisExpression(AxisInfo.PRECEDING_SIBLING, nodeTest));
        return new GeneralComparison(new ArithmeticExpression(preceding, "+", Literal.makeLiteral(new Int64Value(1))),
                Token.EQUALS, position);
    }

    @Override
    public Pattern applyAxis(byte axis) {
        GeneralPositionalPattern gpp = (GeneralPositionalPattern) pattern;
        // The axis step is filtered by the sibling-count test.
        return booleanPattern(new FilterExpression(new AxisExpression(axis, gpp.getNodeTest()),
                makePosition(gpp.getPositionExpr(), gpp.getNodeTest())));
    }

    @Override
    public Pattern optimizeForName(int i) {
        // The test's adjunct decides: null when it excludes that name, else the pattern unchanged,
        // never narrowed.
        return nodeTestADJ.optimizeForName(i) == null ? null : pattern;
    }

    @Override
    public Pattern optimizeForType(int i) {
        return nodeTestADJ.optimizeForType(i) == null ? null : pattern;
    }
}
