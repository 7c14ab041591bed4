package com.welromex.ee.expr;

import com.welromex.ee.pattern.Adjunct;
import com.welromex.ee.pattern.PatternOptimizationEE;
import com.welromex.ee.pattern.preconditions.PreconditionDefn;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.parser.ExpressionVisitor;
import net.sf.saxon.trans.XPathException;

/**
 * Proxy for Saxon ComparisonExpression, ArithmeticExpression,
 * Boolean....
 *
 */
public class ComparisonADJ extends BinaryExpressionADJ {


    /**
     * ComparisonADJ
     *
     * @param e expression
     */
    public ComparisonADJ(Expression e) {
        super(e);
    }

    @Override
    public Set<Expression> getPreconditions (PatternOptimizationEE patternOptimization) {
        // With no precondition definitions, or none that unify, the result is an empty set, never
        // null.
        HashSet<Expression> pre = new HashSet<Expression>();
        Expression r = null;
        List<PreconditionDefn> ps = patternOptimization.preconditionDefnList;
        if (ps.size() > 0) {
            // There is one or more precondition - so this expression may have an opportunity to add a new
            // precondition or to improve an existing one.

            // First construct a reduced description of this expression, then use that rewritten
            // version to search (by unification) for matches.

            Expression reduced = optimizeForContextType(ci);
            // The reduction uses the shared node context ci, so an item check on the context item
            // can drop out before matching.
            ExpressionADJ redAdj = Adjunct.getExpressionAdjunct(reduced);

            for (PreconditionDefn p : ps) {
                // The definition unifies against this expression's reduced form, not the other way
                // round.
                Expression u = p.unify(redAdj);

                // this might be cheaper the other way around?

                if (u != null) {
                    ExpressionVisitor ev = ExpressionVisitor.make(p.context);
                    try {
                        // If the type check fails, the trace is printed and u is not added.
                        u.typeCheck(ev,ci);
                        pre.add(u);
                    } catch (XPathException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (pre.size() > 0) {
                return pre;
            }
        }

        // If we got this far we did not unify with an existing pre-condition.
        if (r != null) {
            pre.add(r);
        }
        return pre;
    }

}
