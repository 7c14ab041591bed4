package com.welromex.ee.expr;

import com.welromex.ee.pattern.PatternOptimizationEE;

import java.util.Set;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.ItemChecker;

/**
 * Expression is a simple binary expression - proxy for Saxon ComparisonExpression, ArithmeticExpression,
 * Boolean and More
 *
 */
public class SlashExpressionADJ extends BinaryExpressionADJ {



    /**
     * SlashExpressionADJ
     *
     * @param e expression
     */
    public SlashExpressionADJ(Expression e) {
        super(e);
    }

    /**
     * getPreconditions
     *
     * @param patternOptimization patternOptimization
     * @return preconditions
     */

    @Override
    public Set<Expression> getPreconditions (PatternOptimizationEE patternOptimization) {
        // When the start is only an item check, preconditions come from the step on the right.
        // Otherwise only the left side contributes, and the right side's preconditions are
        // ignored.
        Expression select = lhs;
        if ( select instanceof ItemChecker) {
            return rhsADJ.getPreconditions(patternOptimization);
        }
        return lhsADJ.getPreconditions(patternOptimization);
    }

}
