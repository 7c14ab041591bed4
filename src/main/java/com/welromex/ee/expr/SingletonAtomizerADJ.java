/*
 * Adjunct for a singleton atomizer; important() passes through to baseADJ, so unification looks
 * past the atomizing wrapper.
 */
package com.welromex.ee.expr;

import net.sf.saxon.expr.Expression;

/**
 * Expression is a SingletonAtomizer.
 *
 */
public class SingletonAtomizerADJ extends UnaryExpressionADJ {

    public SingletonAtomizerADJ(Expression e) {
        super(e);
    }

    public ExpressionADJ important() {
        return baseADJ.important();
    }
}
