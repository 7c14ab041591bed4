/*
 * Adjunct for a simple step expression that drops a context-item start when reducing for a context
 * type, and exposes only its step through important() when the start is an item check.
 */
package com.welromex.ee.expr;

import net.sf.saxon.expr.ContextItemExpression;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.ItemChecker;
import net.sf.saxon.expr.SimpleStepExpression;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;

/**
 * Expression is a SimpleStepExpression.
 */
public class SimpleStepExpressionADJ extends SlashExpressionADJ {
    public SimpleStepExpressionADJ(Expression e) {
        super(e);
    }

    public Expression optimizeForContextType(ContextItemStaticInfo contextItemType) {
        Expression start = lhsADJ.optimizeForContextType(contextItemType);

        // A start that reduces to the context item adds nothing, so the step alone is returned;
        // otherwise a new step is built from the reduced start, keeping this expression's
        // location.
        if ( start instanceof ContextItemExpression ) {
            return rhs;
        } else {
            SimpleStepExpression exp = new SimpleStepExpression(start, rhs);
            copyLocationInfo(exp);
            return exp;
        }
    }

    public ExpressionADJ important() {
        // This tests lhs from construction time, not any rewritten lhsADJ.
        if (lhs instanceof ItemChecker) {
            return rhsADJ;
        }
        return this;
    }
}
