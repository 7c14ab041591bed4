/*
 * Treats a local variable reference in a pattern as a capture slot in the RewriteContext. unify
 * binds the slot, and interpolateVariables substitutes the bound expression.
 */
package com.welromex.ee.expr;

import com.welromex.ee.optim.RewriteContext;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.LocalVariableReference;
import net.sf.saxon.expr.parser.RebindingMap;

public class VariableReferenceADJ extends ExpressionADJ {
    /**
     * Used as the index into rc.slots.
     */
    int slotNo;

    public VariableReferenceADJ(Expression e) {
        super(e);
        slotNo = ((LocalVariableReference) e).getBinding().getLocalSlotNumber();
    }

    @Override
    public Expression unify(ExpressionADJ source, RewriteContext rc) {
        // The first binding is kept; later sources for the same slot are not compared with it, and
        // unify still succeeds.
        if (rc.slots[slotNo] == null) {
            rc.slots[slotNo] = source.expr;
        }
        return expr;
    }

    @Override
    public Expression interpolateVariables(RewriteContext rc) {
        // The slot must already have been bound by unify. Each use gets its own copy of the
        // captured expression.
        return rc.slots[slotNo].copy(new RebindingMap());
    }

}
