package com.welromex.ee.expr;

import net.sf.saxon.expr.Expression;

/**
 * Expression is an AtomicSequenceConverter. (Represents an embedded dynamic type conversion)
 *
 */
public class AtomicSequenceConverterADJ extends UnaryExpressionADJ {

    public AtomicSequenceConverterADJ(Expression e) {
        super(e);
    }

    /**
     * Unification sees through this conversion to the operand's important adjunct.
     */
    public ExpressionADJ important() {
        return baseADJ.important();
    }
}
