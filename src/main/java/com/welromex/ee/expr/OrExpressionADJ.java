/*
 * Adjunct for an or expression. Preconditions keep what both branches require and join the rest
 * into one or of two combined parts; index lookups and unifying bindings are the union of what the
 * two branches give.
 */
package com.welromex.ee.expr;

import com.welromex.ee.optim.RewriteContext;
import com.welromex.ee.pattern.PatternOptimizationEE;
import com.welromex.ee.pattern.preconditions.IndexDefn;
import com.welromex.ee.pattern.preconditions.RealPreconditions;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.saxon.expr.AndExpression;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.OrExpression;

/**
 * Proxy for Saxon OrExpression
 */
public class OrExpressionADJ extends BooleanExpressionADJ {

    /**
     * OrExpressionADJ
     * @param e expression
     */
    public OrExpressionADJ(Expression e) {
        super(e);
    }

    @Override
    public Set<Expression> getPreconditions (PatternOptimizationEE patternOptimization) {
        Set<Expression> pre = new HashSet<Expression>();
        Set<Expression> lhsPre = lhsADJ.getPreconditions(patternOptimization);
        Set<Expression> rhsPre = rhsADJ.getPreconditions(patternOptimization);


        // Example: left {A, B} and right {A, C} give intersect {A}, with lhsOnly built from {B}
        // and rhsOnly from {C}, so the result is {A, B or C}.
        Set<Expression> intersect = RealPreconditions.intersect(lhsPre, rhsPre);
        Expression lhsOnly = AndExpression.distribute(
            RealPreconditions.except(lhsPre, intersect));
        Expression rhsOnly = AndExpression.distribute(
            RealPreconditions.except(rhsPre, intersect));

        pre.addAll(intersect);
        // When AndExpression.distribute gives null for either side, no or is added and only the
        // shared preconditions remain.
        if (lhsOnly != null && rhsOnly != null) {
            pre.add(new OrExpression(lhsOnly, rhsOnly));
        }
        return pre;
    }



    /**
     * A branch returning null adds nothing, so the result is an empty set rather than null when
     * neither branch indexes.
     */
    public Set<IndexDefn.Indexation> index (List<IndexDefn> idfl) {
        Set<IndexDefn.Indexation> result = new HashSet<IndexDefn.Indexation>();
        Set<IndexDefn.Indexation> p1I = lhsADJ.index(idfl);
        Set<IndexDefn.Indexation> p2I = rhsADJ.index(idfl);
        if (p1I != null) {
            result.addAll(p1I);
        }
        if (p2I != null) {
            result.addAll(p2I);
        }
        return result;
    }

    /**
     * The source is matched against each branch separately, each with its own rc.copy(); the
     * result gathers the bindings from both and is null only when neither branch gives any.
     */
    @Override
    public Set<RewriteContext> unifyingBindings(ExpressionADJ source, RewriteContext rc) {
        Set<RewriteContext> result = new HashSet<RewriteContext>();

        // Unify the operands - consider them both
        Set<RewriteContext> lhs = lhsADJ.unifyingBindings(source, rc.copy());
        Set<RewriteContext> rhs = rhsADJ.unifyingBindings(source, rc.copy());
        if (lhs == null && rhs == null) {
            return null;
        }
        if (lhs != null) {
            result.addAll(lhs);
        }
        if (rhs != null) {
            result.addAll(rhs);
        }
        return result;
    }
}
