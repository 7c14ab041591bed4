/*
 * Adapts a single-operand Saxon expression. The constructor caches the base operand and its
 * adjunct, and each operation delegates to that base adjunct. Rebuilding copies the outer
 * expression with a fresh RebindingMap and puts the base's result into the copy, so the kind of
 * wrapper is kept while its operand changes. Unification succeeds only against a source of the
 * same class whose base also unifies.
 */
package com.welromex.ee.expr;

import com.welromex.ee.optim.RewriteContext;
import com.welromex.ee.pattern.PatternOptimizationEE;

import java.util.Set;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.UnaryExpression;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.expr.parser.RebindingMap;

public class UnaryExpressionADJ extends ExpressionADJ {
    Expression base;
    ExpressionADJ baseADJ;

    public UnaryExpressionADJ(Expression e) {
        super(e);
        UnaryExpression u = (UnaryExpression) e;
        base = u.getBaseExpression();
        baseADJ = getExpressionAdjunct(base);
    }

    @Override
    public Set<Expression> getPreconditions(PatternOptimizationEE patternOptimization) {
        // The wrapper contributes no preconditions of its own; only those of the base are
        // reported.
        return baseADJ.getPreconditions(patternOptimization);
    }

    @Override
    public Expression optimizeForContextType(ContextItemStaticInfo contextItemType) {
        // The copy receives the new base, so setBaseExpression is never called on expr itself.
        UnaryExpression n = (UnaryExpression) expr.copy(new RebindingMap());
        n.setBaseExpression(baseADJ.optimizeForContextType(contextItemType));
        return n;
    }

    @Override
    public Expression unify(ExpressionADJ source, RewriteContext rc) {
        if (sameClass(source)) {
            Expression n = baseADJ.unify(((UnaryExpressionADJ) source).baseADJ, rc);
            // A null result from the base means there is no match, and that result is passed on
            // unchanged.
            if (n != null) {
                UnaryExpression u = (UnaryExpression) expr.copy(new RebindingMap());
                u.setBaseExpression(n);
                return u;
            }
        }
        return null;
    }

    @Override
    public Expression interpolateVariables(RewriteContext rc) {
        UnaryExpression n = (UnaryExpression) expr.copy(new RebindingMap());
        n.setBaseExpression(baseADJ.interpolateVariables(rc));
        return n;
    }
}
