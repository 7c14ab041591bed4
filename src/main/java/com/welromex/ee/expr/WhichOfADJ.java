/*
 * Has the wrapped WhichOf compute and store the preconditions of each choice, then returns the
 * operand-level preconditions inherited from ExpressionADJ.
 */
package com.welromex.ee.expr;

import com.welromex.ee.pattern.PatternOptimizationEE;

import java.util.Set;

import net.sf.saxon.expr.Expression;

public class WhichOfADJ extends ExpressionADJ {
	
	public WhichOfADJ(Expression e) {
		super(e);
	}
	
    @Override
    public Set<Expression> getPreconditions(PatternOptimizationEE patternOptimization) {
        WhichOf w = (WhichOf) expr;
        // Must run before getPreconditionGroups or export, because both read the preconditions
        // stored here.
        for (WhichOf.ChoiceExpression c : w.choices) {
            c.findPreconditions(patternOptimization);
        }
        return getOperandPreconditions(patternOptimization);
    }

}
