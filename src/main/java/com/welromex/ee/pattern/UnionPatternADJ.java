/*
 * Optimizes a union pattern by optimizing both sides through their adjuncts, inherited from
 * VennPatternADJ, and merging the results. Index lookups pool the indexations found on either
 * side.
 */
package com.welromex.ee.pattern;

import com.welromex.ee.pattern.preconditions.IndexDefn;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.saxon.expr.OrExpression;
import net.sf.saxon.pattern.BooleanExpressionPattern;
import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.pattern.UnionPattern;
import net.sf.saxon.pattern.UniversalPattern;

public class UnionPatternADJ extends VennPatternADJ {

	public UnionPatternADJ(Pattern p) {
		super( p);
	}

	@Override
	public Pattern optimizeForName(int i) {
		Pattern p1p = p1ADJ.optimizeForName( i);
		Pattern p2p = p2ADJ.optimizeForName( i);
		// A side that cannot match is dropped: if only p1 gives null, the p2 result is returned
		// alone, and if both give null the result is null.
		if( p1p == null)
			return p2p;
		if( p2p == null)
			return p1p;
		return copyLocationInfo( new UnionPattern( p1p, p2p));
	}

	@Override
	public Pattern optimizeForType( int i) {
		Pattern p1p = p1ADJ.optimizeForType( i);
		Pattern p2p = p2ADJ.optimizeForType( i);
		if( p1p == null)
			return p2p;
		if( p2p == null)
			return p1p;
		return copyLocationInfo( new UnionPattern( p1p, p2p));
	}

	@Override
	public Pattern optimizePattern() {
		Pattern p1p = p1ADJ.optimizePattern();
		Pattern p2p = p2ADJ.optimizePattern();
		// Either side being universal makes the whole union universal, and two boolean sides
		// combine with or. Any other mix stays a union of the optimized sides.
		if( p1p instanceof UniversalPattern || p2p instanceof UniversalPattern)
			return new UniversalPattern(); // never give Universal a context
		if( p1p instanceof BooleanExpressionPattern && p2p instanceof BooleanExpressionPattern)
			return copyLocationInfo( new BooleanExpressionPattern(
				new OrExpression( 
						((BooleanExpressionPattern)p1p).getExpression(),
						((BooleanExpressionPattern)p2p).getExpression())));
		else return copyLocationInfo( new UnionPattern( p1p, p2p));
	}

	@Override
	public Set<IndexDefn.Indexation> index(List<IndexDefn> idfl) {
		Set<IndexDefn.Indexation> result = new HashSet<>();
		Set<IndexDefn.Indexation> p1I = p1ADJ.index( idfl);
		Set<IndexDefn.Indexation> p2I = p2ADJ.index( idfl);
		// Indexations from both sides are pooled, and a null from either side is skipped, so the
		// result is never null.
		if( p1I != null)
			result.addAll( p1I);
		if( p2I != null)
			result.addAll( p2I);
		return result;
	}
}
