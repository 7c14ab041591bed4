package com.welromex.ee.expr;

import com.welromex.ee.optim.RewriteContext;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.instruct.Block;

/**
 * Block contains a set of instructions or expressions.
 */

public class BlockADJ extends ExpressionADJ {

    /**
     * @param e expression
     */

    public BlockADJ(Expression e) {
        super(e);
    }

    @Override
    public Expression unify (ExpressionADJ source, RewriteContext rc) {
        // Null when the operand counts differ or any operand fails to unify. Otherwise a new Block
        // holds the unified operands in the same order.
        Expression[] ops = unifyOperands(source, rc);
        if (null == ops) {
            return null;
        }
        return new Block(ops);
    }

    /** Interpolate variables in a ExpressionADJ with their bound values
     *
     * @param rc re-write context with bindings
     * @return the re-bound expression
     */
    @Override
    public Expression interpolateVariables (RewriteContext rc) {
        Expression[] ops = interpolateVariablesOperands(rc);
        // Always builds a new Block, even when no operand changes.
        return new Block(ops);
    }

}
