/*
 * Adjunct for the context item expression: it unifies with any source of the same class and
 * returns its own expression unchanged.
 */
package com.welromex.ee.expr;

import com.welromex.ee.optim.RewriteContext;

import net.sf.saxon.expr.Expression;

/**
 * ContextItemExpressionADJ
 *
 */


public class ContextItemExpressionADJ extends ExpressionADJ {

    /**
     * ContextItemExpressionADJ
     *
     * @param e expression
     */
    public ContextItemExpressionADJ(Expression e) {
        super(e);
    }


    @Override
    public Expression unify (ExpressionADJ source, RewriteContext rc) {
        // There are no operands to compare, so the class match is the whole test, and rc is not
        // used.
        if (sameClass(source)) {
            return expr;
        }
        return null;
    }

}
