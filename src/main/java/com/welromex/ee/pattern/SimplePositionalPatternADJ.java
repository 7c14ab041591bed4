/*
 * Optimizes a pattern that matches a node test at a fixed position by turning it into a boolean
 * expression pattern built from that position and node test.
 */
package com.welromex.ee.pattern;

import net.sf.saxon.expr.AxisExpression;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.FilterExpression;
import net.sf.saxon.expr.Literal;
import net.sf.saxon.pattern.BooleanExpressionPattern;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.pattern.SimplePositionalPattern;
import net.sf.saxon.value.Int64Value;

public class SimplePositionalPatternADJ extends PatternADJ {

	int position;
	NodeTest nodeTest;
	NodeTestADJ nodeTestADJ;

	public SimplePositionalPatternADJ(Pattern p) {
		super( p);
		SimplePositionalPattern sp = (SimplePositionalPattern)p;
		nodeTest = sp.getNodeTest();
		position = sp.getPosition();
		nodeTestADJ = getNodeTestAdjunct( nodeTest);
	}

	@Override
	public Pattern optimizeForName(int i) {
		// The node test adjunct's result is only checked for null, which means the test cannot
		// match and no pattern is produced; otherwise the original node test is used.
		Object o = nodeTestADJ.optimizeForName( i);
		if( o == null)
			return null;
		return optimizePosition();
	}

	@Override
	public Pattern optimizeForType(int i) {
		Object o = nodeTestADJ.optimizeForType( i);
		if( o == null)
			return null;
		return optimizePosition();
	}

	private Pattern optimizePosition() {
		// The position becomes an integer literal that is passed to
		// GeneralPositionalPatternADJ.makePosition together with the node test.
		Expression pe = GeneralPositionalPatternADJ.makePosition( Literal.makeLiteral(new Int64Value(position)), nodeTest);
		return copyLocationInfo( new BooleanExpressionPattern( pe));
	}
	
	@Override
	public Pattern applyAxis(byte axis) {
		Expression pe = GeneralPositionalPatternADJ.makePosition( Literal.makeLiteral(new Int64Value(position)), nodeTest);
		// Selects axis::test and filters it by the same position expression.
		FilterExpression filter = new FilterExpression( new AxisExpression(axis, nodeTest), pe);
		return copyLocationInfo( new BooleanExpressionPattern( filter));
	}
}
