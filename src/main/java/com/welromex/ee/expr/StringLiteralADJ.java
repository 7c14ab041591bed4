/*
 * Adjunct for a string literal that keeps it cast as StringLiteral in sl and inherits
 * ExpressionADJ's unify, which returns null.
 */
package com.welromex.ee.expr;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.StringLiteral;

/**
 * StringLiteral analogue to ConstLiteral
 *
 */
public class StringLiteralADJ extends ExpressionADJ {
    StringLiteral sl;
    public StringLiteralADJ(Expression e) {
        super(e);
        sl = (StringLiteral)e;
    }

}
