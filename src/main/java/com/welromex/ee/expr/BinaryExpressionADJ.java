/*
 * Adjunct for any Saxon binary expression, holding both operands, their adjuncts and the operator
 * code. unify, interpolateVariables, optimizeForContextType and updated each work on the two
 * operands separately and then set the results on a fresh copy of the wrapped expression, so the
 * wrapped expression itself is left unchanged. processRewrites replaces the operand adjuncts in
 * place and then calls updated() to wrap the rebuilt expression in a new adjunct.
 */
package com.welromex.ee.expr;

import com.welromex.ee.optim.RewriteContext;
import com.welromex.ee.pattern.Adjunct;
import com.welromex.ee.pattern.PatternOptimizationEE;

import java.util.List;
import java.util.Set;

import net.sf.saxon.expr.BinaryExpression;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.expr.parser.RebindingMap;

/**
 * Expression is a simple binary expression - proxy for Saxon ComparisonExpression, ArithmeticExpression,
 * Boolean and More
 *
 */
public class BinaryExpressionADJ extends ExpressionADJ {
    /**
     * lhs and rhs are the operands as they were at construction; processRewrites changes lhsADJ
     * and rhsADJ but never these two fields.
     */
    protected Expression lhs;
    protected Expression rhs;
    protected ExpressionADJ lhsADJ;
    protected ExpressionADJ rhsADJ;
    protected int op;


    /**
     * BinaryExpressionADJ
     *
     * @param e expression
     */
    public BinaryExpressionADJ(Expression e) {
        super(e);
        // The cast throws ClassCastException unless e is a BinaryExpression, so only binary
        // expressions may be passed in.
        BinaryExpression b = (BinaryExpression)e;
        lhs = b.getLhsExpression();
        rhs = b.getRhsExpression();
        op = b.getOperator();
        // The operand adjuncts are built once here and then reused by unify, interpolateVariables
        // and processRewrites.
        lhsADJ = getExpressionAdjunct(lhs);
        rhsADJ = getExpressionAdjunct(rhs);

    }

    /**
     * getPreconditions
     *
     * @param patternOptimization patternOptimization
     * @return preconditions
     */

    @Override
    public Set<Expression> getPreconditions (PatternOptimizationEE patternOptimization) {
        // The preconditions are the union of those found on each operand; the operator itself adds
        // none.
        return getOperandPreconditions(patternOptimization);
    }

    /**
     * optimizeForContext
     *
     * @param contextItemType contextinfo
     * @return optimized expression
     */
    @Override
    public Expression optimizeForContextType (ContextItemStaticInfo contextItemType) {
        // Operands are optimized in the order expr.operands() yields them, so index 0 is set as
        // the left side and index 1 as the right.
        List<Expression> newOps = optimizeOperandsForContextType(contextItemType);
        // The reduced operands go onto a copy, so the wrapped expression stays unchanged.
        BinaryExpression n = (BinaryExpression)expr.copy(new RebindingMap());

        n.setLhsExpression(newOps.get(0));
        n.setRhsExpression(newOps.get(1));
        return n;
    }

    /**
     * unify
     *
     * @param source source
     * @param rc     rewritecontext
     * @return return unification
     */

    @Override
    public Expression unify (ExpressionADJ source, RewriteContext rc) {
        // Both operands are compared on their important() views, so wrappers such as atomizers and
        // cardinality checks are ignored. The right side is only tried if the left succeeds, and
        // the same rc is passed to both. For example, a = b unifies with a source a = c only if b
        // unifies with c; any failure returns null.
        if (sameClass(source)) {
            BinaryExpressionADJ bs = (BinaryExpressionADJ)source;
            Expression left = lhsADJ.important().unify(bs.lhsADJ.important(),rc);
            if (left != null) {
                Expression right = rhsADJ.important().unify(bs.rhsADJ.important(), rc);
                if (right != null) {
                    BinaryExpression b = (BinaryExpression)expr.copy(new RebindingMap());
                    b.setLhsExpression(left);
                    b.setRhsExpression(right);
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * Only the class is checked here. Operand matching is left to unifyOperandBindings, which
     * unifies each source operand against this one's and returns a one-element set holding rc, or
     * null.
     */
    @Override
    public Set<RewriteContext> unifyingBindings (ExpressionADJ source, RewriteContext rc) {
        if (sameClass(source)) {
            return unifyOperandBindings(source, rc);
        }
        return null;
    }


    /** Interpolate variables in a ExpressionADJ with their bound values
     *
     * @param rc rewrite context with bindings
     * @return the interpolated expression
     */
    @Override
    public Expression interpolateVariables (RewriteContext rc) {
        // Each operand adjunct substitutes its own bound values, and the two results are set on a
        // copy of the wrapped expression.
        BinaryExpression n = (BinaryExpression)expr.copy(new RebindingMap());

        n.setLhsExpression(lhsADJ.interpolateVariables(rc));
        n.setRhsExpression(rhsADJ.interpolateVariables(rc));
        return n;
    }

    /**
     * processRewrites
     *
     * @param patternOptimization patternOptimization
     * @return rewritten adjunct or null
     */

    @Override
    public Adjunct processRewrites (PatternOptimizationEE patternOptimization) {
        // Both sides are always rewritten before deciding, so a rewrite on the right is not
        // skipped when the left has none. If both return null, the caller gets null and keeps this
        // adjunct; otherwise only the changed side is replaced.
        ExpressionADJ n1 = (ExpressionADJ)lhsADJ.processRewrites(patternOptimization);
        ExpressionADJ n2 = (ExpressionADJ)rhsADJ.processRewrites(patternOptimization);
        if (n1 == null && n2 == null) {
            return null;
        }
        if (n1 != null) {
            lhsADJ = n1;
        }
        if (n2 != null) {
            rhsADJ = n2;
        }
        return updated();
    }

    /**
     * Obtain the updated expression resulting from process re-writes
     * @return the updated expression
     */

    public Adjunct updated() {
        // The rebuild uses the current operand adjuncts' expressions rather than lhs and rhs,
        // which still hold the operands from construction.
        BinaryExpression n = (BinaryExpression)expr.copy(new RebindingMap());
        n.setLhsExpression(lhsADJ.expr);
        n.setRhsExpression(rhsADJ.expr);
        return Adjunct.getExpressionAdjunct(n);
    }

}
