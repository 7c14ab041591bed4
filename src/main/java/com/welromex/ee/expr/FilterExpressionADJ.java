/*
 * Adjunct for a filter expression, handled as a binary expression whose preconditions come only
 * from its left operand, so none are collected from the right operand.
 */
package com.welromex.ee.expr;

import com.welromex.ee.optim.RewriteContext;
import com.welromex.ee.pattern.PatternOptimizationEE;

import java.util.HashSet;
import java.util.Set;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.om.Item;
import net.sf.saxon.trans.XPathException;

/**
 * Expression is a simple binary expression - proxy for Saxon ComparisonExpression, ArithmeticExpression,
 * Boolean and More
 *
 */
public class FilterExpressionADJ extends BinaryExpressionADJ {


    /**
     * FilterExpressionADJ
     *
     * @param e expression
     */
    public FilterExpressionADJ(Expression e) {
        super(e);
    }

    @Override
    public Set<Expression> getPreconditions (PatternOptimizationEE patternOptimization) {
        Set<Expression> pre = new HashSet<Expression>();
        pre.addAll(lhsADJ.getPreconditions(patternOptimization));
        return pre;
    }

    /**
     * When the left operand is a variable reference that unifies with the source, its bound values
     * are interpolated and the result is evaluated early. An empty item gives null; otherwise,
     * including when evaluation throws, the wrapped expression is returned. The name differs from
     * unify, so the inherited BinaryExpressionADJ unify still applies.
     */
    public Expression ZZunify (ExpressionADJ source, RewriteContext rc) {
        if (lhsADJ instanceof VariableReferenceADJ) {
            if (lhsADJ.unify(source, rc) != null) {
                Expression e = interpolateVariables(rc);
                try {
                    Item item = e.evaluateItem(rc.makeEarlyEvaluationContext());
                    if (item == null) {
                        return null;
                    }
                } catch (XPathException e1) {
                    e1.printStackTrace();
                }
                return expr;
            }
        }
        return null;
    }

}
