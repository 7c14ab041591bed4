package com.welromex.ee.pattern;

import com.welromex.ee.optim.RewriteContext;

import java.util.HashSet;
import java.util.Set;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.parser.ExpressionTool;
import net.sf.saxon.expr.parser.RetainedStaticContext;
import net.sf.saxon.pattern.BooleanExpressionPattern;
import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;

/**
 * The adjunct of a pattern, and the fallback for patterns that have none of their own: it knows
 * no way to specialise or rewrite the pattern, so it answers the pattern itself, and finds no
 * preconditions.
 */
public class PatternADJ extends Adjunct {

    public Pattern pattern;

    public PatternADJ(Pattern p) {
        pattern = p;
    }

    /**
     * The pattern for nodes of one name, or null if no node of that name matches
     */
    public Pattern optimizeForName(int fingerprint) {
        return pattern;
    }

    /**
     * The pattern for nodes of one kind, or null if no node of that kind matches
     */
    public Pattern optimizeForType(int type) {
        return pattern;
    }

    /**
     * The pattern rewritten for matching, once its node test has been applied
     */
    public Pattern optimizePattern() {
        return pattern;
    }

    /**
     * Optimize another pattern through its own adjunct
     */
    public Pattern optimizePattern(Pattern p) {
        return getPatternAdjunct(p).optimizePattern();
    }

    /**
     * The pattern as a test of the nodes reached from the context node along an axis
     */
    public Pattern applyAxis(byte axis) {
        return pattern;
    }

    /**
     * The pattern simplified on the knowledge that an expression is true
     */
    public Pattern evaluateAgainstBoolean(Expression t, PatternOptimizationEE patternOptimizationEE) {
        return pattern;
    }

    /**
     * The conditions every node that matches the pattern meets, in a new set the caller may change
     */
    public Set<Expression> getPreconditions(PatternOptimizationEE patternOptimization) {
        return new HashSet<Expression>();
    }

    /**
     * Unify this pattern of a definition with another pattern, binding the definition's variables
     *
     * @return the pattern, or null if they do not unify
     */
    public Pattern unify(PatternADJ source, RewriteContext rc) {
        return null;
    }

    /**
     * The bindings under which this pattern unifies with a pattern of a definition, or null if it does not
     */
    public Set<RewriteContext> unifyingBindings(PatternADJ source, RewriteContext rc) {
        return null;
    }

    public Pattern copyLocationInfo(Pattern p) {
        ExpressionTool.copyLocationInfo(pattern, p);
        if (p.getRetainedStaticContext() == null) {
            p.setRetainedStaticContext(getRetainedStaticContext());
        }
        return p;
    }

    public RetainedStaticContext getRetainedStaticContext() {
        return pattern.getRetainedStaticContext();
    }

    /**
     * A pattern that is a boolean expression over the nodes of an axis
     */
    protected Pattern booleanPattern(Expression e) {
        return copyLocationInfo(new BooleanExpressionPattern(e));
    }

    public void export(ExpressionPresenter out) throws XPathException {
        pattern.export(out);
    }
}
