package com.welromex.ee.expr;

import net.sf.saxon.expr.Expression;

/**
 * Expression is a simple binary expression - proxy for Saxon ComparisonExpression, ArithmeticExpression,
 * Boolean and More
 *
 */
public class BooleanExpressionADJ extends BinaryExpressionADJ {


    /**
     * BooleanExpressionADJ
     *
     * @param e expression
     */
    public BooleanExpressionADJ(Expression e) {
        // Adds no behaviour; unification, preconditions and rewrites all come from
        // BinaryExpressionADJ.
        super(e);
    }
}
