/*
 * Adjunct for an ancestor-qualified pattern, which matches a base pattern and also requires an
 * upper pattern to hold along an upward axis. The constructor splits the pattern into base, upper
 * and axis, and builds an adjunct for each side. Name and type optimizations go to the base and
 * rewrap the result, while optimizePattern and applyAxis turn the upper condition into a
 * predicate, a filter or an intersection. Preconditions and indexations come from the base. The
 * upper side adds preconditions only when it is a node test or a pattern with a predicate.
 */
package com.welromex.ee.pattern;

import com.welromex.ee.pattern.preconditions.IndexDefn;
import com.welromex.ee.pattern.preconditions.RealPreconditions;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.saxon.expr.AxisExpression;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.FilterExpression;
import net.sf.saxon.pattern.AncestorQualifiedPattern;
import net.sf.saxon.pattern.BooleanExpressionPattern;
import net.sf.saxon.pattern.GeneralNodePattern;
import net.sf.saxon.pattern.GeneralPositionalPattern;
import net.sf.saxon.pattern.IntersectPattern;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.pattern.NodeTestPattern;
import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.pattern.PatternWithPredicate;
import net.sf.saxon.pattern.SimplePositionalPattern;

public class AncestorQualifiedPatternADJ extends PatternADJ {
    /**
     * The two patterns and their adjuncts are kept side by side. processRewrites replaces the
     * adjuncts but leaves basePattern and upperPattern as they were built.
     */
    Pattern basePattern;
    Pattern upperPattern;
    PatternADJ basePatternADJ;
    PatternADJ upperPatternADJ;
    byte upwardsAxis;

    public AncestorQualifiedPatternADJ(Pattern p) {
        super(p);
        AncestorQualifiedPattern aqp = (AncestorQualifiedPattern) p;
        basePattern = aqp.getBasePattern();
        basePatternADJ = getPatternAdjunct(basePattern);
        upperPattern = aqp.getUpperPattern();
        upperPatternADJ = getPatternAdjunct(upperPattern);
        upwardsAxis = aqp.getUpwardsAxis();
    }

    @Override
    public Pattern optimizeForName(int fingerprint) {
        return optimizeReduce(basePatternADJ.optimizeForName(fingerprint));
    }

    @Override
    public Pattern optimizeForType(int type) {
        return optimizeReduce(basePatternADJ.optimizeForType(type));
    }

    /**
     * A null from the base means nothing can match the name or type, and it is passed on
     * unchanged. Any other result becomes the new base pattern. That base is wrapped with the
     * unchanged upper pattern and axis, copying this pattern's location info.
     */
    private Pattern optimizeReduce(Object o) {
        if (o == null) {
            return null;
        }
        AncestorQualifiedPattern p = new AncestorQualifiedPattern((Pattern) o, upperPattern, upwardsAxis);
        return copyLocationInfo(p);
    }

    @Override
    public Pattern optimizePattern() {
        // The base is optimized first. A node-test upper then becomes a predicate: a base with
        // upper node test t turns into that base filtered by the step upwardsAxis::t.
        Pattern o = basePatternADJ.optimizePattern();
        if (upperPattern instanceof NodeTestPattern) {
            AxisExpression a = new AxisExpression(upwardsAxis, ((NodeTestPattern) upperPattern).getNodeTest());
            PatternWithPredicate p = new PatternWithPredicate(o, a);
            copyLocationInfo(p);
            return optimizePattern(p);
        } else if (upperPattern instanceof PatternWithPredicate ||
                upperPattern instanceof GeneralPositionalPattern ||
                upperPattern instanceof SimplePositionalPattern ||
                upperPattern instanceof AncestorQualifiedPattern ||
                upperPattern instanceof GeneralNodePattern) {
            // Upper patterns too complex for a single step are applied along the upward axis by
            // their own adjunct and intersected with the optimized base. Any other upper kind
            // leaves the pattern as it was.
            Pattern up = upperPatternADJ.applyAxis(upwardsAxis);
            IntersectPattern p = new IntersectPattern(o, up);
            copyLocationInfo(p);
            return optimizePattern(p);
        } else {
            return pattern;
        }
    }

    @Override
    public Pattern applyAxis(byte axis) {
        Pattern p = pattern;
        // When both sides are plain node tests, the result is the step axis::base filtered by
        // upwardsAxis::upper, wrapped as a boolean expression pattern. The positional branch casts
        // the base adjunct's applyAxis result to BooleanExpressionPattern and throws
        // ClassCastException otherwise. Every other combination returns the pattern itself.
        if (basePattern instanceof NodeTestPattern && upperPattern instanceof NodeTestPattern) {
            AxisExpression ab = new AxisExpression(axis, ((NodeTestPattern) basePattern).getNodeTest());
            AxisExpression au = new AxisExpression(upwardsAxis, ((NodeTestPattern) upperPattern).getNodeTest());
            FilterExpression filter = new FilterExpression(ab, au);
            p = new BooleanExpressionPattern(filter);
        } else if ((basePattern instanceof GeneralPositionalPattern || basePattern instanceof SimplePositionalPattern)
                && upperPattern instanceof NodeTestPattern) {
            // The step selects each node at its position among its siblings that pass the test,
            // before the upward filter is applied.
            Expression s = ((BooleanExpressionPattern) basePatternADJ.applyAxis(axis)).getExpression();
            AxisExpression au = new AxisExpression(upwardsAxis, ((NodeTestPattern) upperPattern).getNodeTest());
            FilterExpression filter = new FilterExpression(s, au);
            p = new BooleanExpressionPattern(filter);
        }
        copyLocationInfo(p);
        return p;
    }

    @Override
    public Pattern evaluateAgainstBoolean(Expression t, PatternOptimizationEE patternOptimizationEE) {
        // If the known boolean is the same upward step with a node test equal to the upper one,
        // that condition already holds. Only the base pattern then remains to be matched; in any
        // other case nothing changes.
        if (t instanceof AxisExpression) {
            AxisExpression a = (AxisExpression) t;
            if (upwardsAxis == a.getAxis()) {
                if (upperPattern instanceof NodeTestPattern &&
                        ((NodeTestPattern) upperPattern).getNodeTest().equals(a.getNodeTest())) {
                    return basePattern;
                }
            }
        }
        return pattern;
    }

    @Override
    public Set<Expression> getPreconditions(PatternOptimizationEE patternOptimization) {
        // The base preconditions are extended in place with the upper condition, and each added
        // expression takes this pattern's retained static context. Other upper kinds add nothing,
        // and a null set from RealPreconditions.applyAxis is skipped.
        Set<Expression> pre = basePatternADJ.getPreconditions(patternOptimization);
        if (upperPattern instanceof NodeTestPattern) {
            NodeTest nt = ((NodeTestPattern) upperPattern).getNodeTest();
            AxisExpression a = new AxisExpression(upwardsAxis, nt);
            a.setRetainedStaticContext(getRetainedStaticContext());
            pre.add(a);
        } else if (upperPattern instanceof PatternWithPredicate) {
            Set<Expression> u = RealPreconditions.applyAxis(upwardsAxis, upperPatternADJ.getPreconditions(patternOptimization));
            if (u != null) {
                for (Expression e : u) {
                    e.setRetainedStaticContext(getRetainedStaticContext());
                }
                pre.addAll(u);
            }
        }
        return pre;
    }

    @Override
    public Adjunct processRewrites(PatternOptimizationEE patternOptimization) {
        // Both children are always rewritten before the check. null is returned only when neither
        // changed. Otherwise the changed adjuncts replace the fields and a new adjunct is built.
        Adjunct b = basePatternADJ.processRewrites(patternOptimization);
        Adjunct u = upperPatternADJ.processRewrites(patternOptimization);
        if (b == null && u == null) {
            return null;
        }
        if (b != null) {
            basePatternADJ = (PatternADJ) b;
        }
        if (u != null) {
            upperPatternADJ = (PatternADJ) u;
        }
        return updated();
    }

    /**
     * Rebuilds the pattern from the current child adjuncts' patterns and the same axis, carrying
     * over the retained static context. It returns whatever adjunct the factory picks for the new
     * pattern.
     */
    public Adjunct updated() {
        AncestorQualifiedPattern n = new AncestorQualifiedPattern(basePatternADJ.pattern, upperPatternADJ.pattern, upwardsAxis);
        n.setRetainedStaticContext(getRetainedStaticContext());
        return Adjunct.getPatternAdjunct(n);
    }

    @Override
    public Set<IndexDefn.Indexation> index(List<IndexDefn> idfl) {
        Set<IndexDefn.Indexation> result = new HashSet<IndexDefn.Indexation>();
        // Only the base contributes indexations, so the upper pattern is never indexed here.
        Set<IndexDefn.Indexation> baseI = basePatternADJ.index(idfl);
        if (baseI != null) {
            result.addAll(baseI);
        }
        return result;
    }


}
