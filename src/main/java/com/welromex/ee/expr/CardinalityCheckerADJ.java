/*
 * Adjunct for a cardinality check; important() passes through to baseADJ, so unification and
 * rebinding look past the check.
 */
package com.welromex.ee.expr;

import net.sf.saxon.expr.Expression;

/**
 * Expression is a CardinalityChecker.
 *
 */
public class CardinalityCheckerADJ extends UnaryExpressionADJ {

    public CardinalityCheckerADJ(Expression e) {
        super(e);
    }

    public ExpressionADJ important() {
        return baseADJ.important();
    }
}
