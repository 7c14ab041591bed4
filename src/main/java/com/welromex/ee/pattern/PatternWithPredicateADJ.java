/*
 * Optimizes a pattern with a predicate by combining what its base pattern's adjunct and its
 * predicate's expression adjunct produce. Name and type optimization narrow the base and
 * re-optimize the predicate for a node context, and the predicate field keeps that re-optimized
 * form for later calls. Precondition evaluation, rewrite processing, unification against rewrite
 * sources and index lookup each delegate to both parts and combine the answers.
 */
package com.welromex.ee.pattern;

import com.welromex.ee.expr.ExpressionADJ;
import com.welromex.ee.optim.RewriteContext;
import com.welromex.ee.pattern.preconditions.IndexDefn;
import com.welromex.ee.pattern.preconditions.RealPreconditions;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.saxon.expr.AndExpression;
import net.sf.saxon.expr.AxisExpression;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.FilterExpression;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.pattern.BooleanExpressionPattern;
import net.sf.saxon.pattern.NodeTestPattern;
import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.pattern.PatternWithPredicate;
import net.sf.saxon.pattern.UniversalPattern;
import net.sf.saxon.type.Type;

public class PatternWithPredicateADJ extends PatternADJ {

	Pattern basePattern;
	PatternADJ basePatternADJ;
    Expression predicate;
    ExpressionADJ predicateADJ;

	public PatternWithPredicateADJ(Pattern p) {
		super( p);
		PatternWithPredicate pp = (PatternWithPredicate)p;
		basePattern = pp.getBasePattern();
		basePatternADJ = getPatternAdjunct( basePattern);
	    predicate = pp.getPredicate();
	    predicateADJ = getExpressionAdjunct( predicate);
	}

	@Override
	public Pattern optimizeForName(int i) {
		Pattern o = basePatternADJ.optimizeForName( i);
		if( o == null)
			return null;
	    // Reassigns the field, so optimizePattern and applyAxis called afterwards use the
	    // predicate optimized for a node context item.
	    predicate = predicateADJ.optimizeForContextType( new ContextItemStaticInfo( Type.NODE_TYPE, false));
		return copyLocationInfo( new PatternWithPredicate( o, predicate));
	}

	@Override
	public Pattern optimizeForType(int i) {
		Pattern o = basePatternADJ.optimizeForType( i);
		if( o == null)
			return null;
	    predicate = predicateADJ.optimizeForContextType( new ContextItemStaticInfo( Type.NODE_TYPE, false));
		return copyLocationInfo( new PatternWithPredicate( o, predicate));
	}

	@Override
	public Pattern optimizePattern() {
		Pattern o = basePatternADJ.optimizePattern();
		Pattern result = pattern;
		BooleanExpressionPattern bp = null;
		// A universal base leaves only the predicate as the test, and a boolean base is joined to
		// it with and: base B and predicate P give B and P. Any other base result keeps the
		// original pattern.
		if( o instanceof UniversalPattern)
			bp = new BooleanExpressionPattern( predicate);
         else if( o instanceof BooleanExpressionPattern)
			 bp = new BooleanExpressionPattern( new AndExpression(((BooleanExpressionPattern)o).getExpression(), predicate));
        if ( bp != null) {
			return copyLocationInfo( bp);
        }
		return result;
	}

	@Override
	public Pattern applyAxis(byte axis) {
		// Only a plain node-test base can be moved onto an axis, giving axis::test[predicate]; any
		// other base returns the pattern unchanged.
		if( basePattern instanceof NodeTestPattern) {
			return copyLocationInfo( new BooleanExpressionPattern(
					new FilterExpression( 
						new AxisExpression(axis,  ((NodeTestPattern)basePattern).getNodeTest()), 
					predicate)));
		}
		return pattern;
	}

	@Override
	public Pattern evaluateAgainstBoolean(Expression t, PatternOptimizationEE patternOptimizationEE) {
	    Expression newPredicate = predicateADJ.evaluateAgainstBoolean( t, patternOptimizationEE);
	    // Identity comparison: getting the same expression object back means nothing was
	    // simplified, so the original pattern is kept.
	    if( newPredicate == predicate)
	    	return pattern;
	    // A predicate that evaluates to true is dropped, which leaves just the base pattern.
	    if( RealPreconditions.isTrue( newPredicate))
	    	return basePattern;
	    PatternWithPredicate n = new PatternWithPredicate( basePattern, newPredicate);
	    // The rebuilt pattern takes the retained static context of the original.
	    n.setRetainedStaticContext( getRetainedStaticContext());
	    return n;
	}

	@Override
	public Set<Expression> getPreconditions(PatternOptimizationEE patternOptimization) {
		// The predicate takes only the definitions whose pattern holds for the base's nodes.
		Set<Expression> pre = basePatternADJ.getPreconditions( patternOptimization);
		// The predicate's preconditions are added into the set that the base returned.
		pre.addAll( predicateADJ.getPreconditions( patternOptimization.forNodesOf( basePattern)));
		return pre;
	}

	@Override
	public Adjunct processRewrites(PatternOptimizationEE patternOptimization) {
		Adjunct b= basePatternADJ.processRewrites( patternOptimization);
		Adjunct p= predicateADJ.processRewrites( patternOptimization);
		// Null from both parts means no rewrite applied. Otherwise the changed adjuncts replace
		// the old ones and a fresh adjunct is built for the combined pattern.
		if( b==null && p==null)
			return null;
		if( b!=null)
			basePatternADJ = (PatternADJ)b;
		if( p!=null)
			predicateADJ = (ExpressionADJ)p;
		return updated();
	}
	
	public Adjunct updated() {
		// Uses the current pattern and expression of the two adjuncts, so it reflects rewrites
		// already stored in the fields.
		PatternWithPredicate n = new PatternWithPredicate( basePatternADJ.pattern, predicateADJ.expr);
		return Adjunct.getPatternAdjunct( n);
	}
	
	@Override
	public Pattern unify(PatternADJ source, RewriteContext rc) {
		if( source instanceof PatternWithPredicateADJ) {
			PatternWithPredicateADJ sa = (PatternWithPredicateADJ)source;
			// Base and predicate must both unify under the same rewrite context; a failure in
			// either, or a source of another kind, gives null.
			if( basePatternADJ.unify( sa.basePatternADJ, rc) == null)
				return null;
			if( predicateADJ.unify(sa.predicateADJ, rc) == null)
				return null;
			return pattern;
		}
		return null;
	}
	
	@Override
	public Set<RewriteContext> unifyingBindings(PatternADJ source, RewriteContext rc) {
		if( source instanceof PatternWithPredicateADJ) {
			PatternWithPredicateADJ sa = (PatternWithPredicateADJ)source;
			Set<RewriteContext> br = basePatternADJ.unifyingBindings( sa.basePatternADJ, rc);
			if( br == null)
				return null;
			Set<RewriteContext> pr = predicateADJ.unifyingBindings(sa.predicateADJ, rc);
			if( pr == null)
				return null;
			// The result is the union of both parts' bindings, added into the set returned for the
			// base.
			br.addAll(pr);
			return br;
		}
		return null;
	}

	@Override
	public Set<IndexDefn.Indexation> index(List<IndexDefn> idfl) {
		Set<IndexDefn.Indexation> result = new HashSet<>();
		for( IndexDefn idf : idfl) {
			// Each index definition tests this whole pattern, and null means it does not apply.
			// With no matches the result is an empty set rather than null.
			Set<IndexDefn.Indexation> p = idf.unifyIndex( this);
			if( p != null)
				result.addAll( p);
		}
		return result;
	}
}
