/*
 * Adjunct for a cast; important() passes through to baseADJ, so unification and rebinding see the
 * operand rather than the cast.
 */
package com.welromex.ee.expr;

import net.sf.saxon.expr.Expression;

/**
 * Expression is a CastExpression.
 *
 */
public class CastExpressionADJ extends UnaryExpressionADJ {

    public CastExpressionADJ(Expression e) {
        super(e);
    }

    public ExpressionADJ important() {
        return baseADJ.important();
    }

}
