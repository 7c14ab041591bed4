/*
 * Adjunct for an atomizer whose important() passes straight through to baseADJ, so unification
 * ignores the atomizing wrapper.
 */
package com.welromex.ee.expr;

import net.sf.saxon.expr.Expression;

/**
 * Expression is an Atomizer.
 *
 */
public class AtomizerADJ extends UnaryExpressionADJ {

    public AtomizerADJ(Expression e) {
        super(e);
    }

    public ExpressionADJ important() {
        return baseADJ.important();
    }
}
