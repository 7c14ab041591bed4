/*
 * Optimizes a pattern that sets current() by optimizing the pattern it wraps through that
 * pattern's adjunct, then rewrapping the result with the source location kept.
 */
package com.welromex.ee.pattern;

import net.sf.saxon.expr.ContextItemExpression;
import net.sf.saxon.expr.LetExpression;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.pattern.BooleanExpressionPattern;
import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.pattern.PatternThatSetsCurrent;
import net.sf.saxon.pattern.UniversalPattern;

public class PatternThatSetsCurrentADJ extends PatternADJ {

	private Pattern wrappedPattern;
	PatternADJ wrappedPatternADJ;

	public PatternThatSetsCurrentADJ(Pattern p) {
		super( p);
		PatternThatSetsCurrent psc = (PatternThatSetsCurrent)p;
		wrappedPattern = psc.getWrappedPattern();
		wrappedPatternADJ = getPatternAdjunct( wrappedPattern);
	}

	@Override
	public Pattern optimizeForName(int i) {
		// A null from the wrapped pattern means it cannot match nodes of this name, and that null
		// is passed on.
		Pattern o = wrappedPatternADJ.optimizeForName( i);
		if( o == null)
			return null;
		return copyLocationInfo( new PatternThatSetsCurrent( o));
	}

	@Override
	public Pattern optimizeForType(int i) {
		Pattern o = wrappedPatternADJ.optimizeForType( i);
		if( o == null)
			return null;
		return copyLocationInfo( new PatternThatSetsCurrent( o));
	}

	@Override
	public Pattern optimizePattern() {
		Pattern o = wrappedPatternADJ.optimizePattern();
		Pattern result = pattern;
		BooleanExpressionPattern p = null;
		// A universal result is returned as it is, with no binding of current().
		if( o instanceof UniversalPattern)
			return o;
		if( o instanceof BooleanExpressionPattern) {
			// Wraps the boolean expression in a let that binds current, in the XPath functions
			// namespace, to the context item in slot 0. References to current() inside the
			// expression then see the matched node.
			LetExpression le = new LetExpression();
			le.setVariableQName( new StructuredQName( "", "http://www.w3.org/2005/xpath-functions", "current"));
			le.setSlotNumber(0);
			le.setSequence( new ContextItemExpression());
			le.setAction( ((BooleanExpressionPattern)o).getExpression());
			p = new BooleanExpressionPattern( le);
		}
		if ( p != null) {
			copyLocationInfo( p);
			return p;
		}
		// Any other result leaves the original pattern in place.
		return result;
	}
}
