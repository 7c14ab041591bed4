/*
 * Adjunct for an item type check that hands unification and important() to its base operand's
 * adjunct, and drops the check when the context type already satisfies it.
 */
package com.welromex.ee.expr;

import com.welromex.ee.optim.RewriteContext;

import net.sf.saxon.expr.ContextItemExpression;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.Type;

/**
 * ItemCheckerADJ
 *
 */


public class ItemCheckerADJ extends UnaryExpressionADJ {

    /**
     * ItemCheckerADJ
     *
     * @param e expression
     */
    public ItemCheckerADJ(Expression e) {
        super(e);
    }

    @Override
    public Expression optimizeForContextType(ContextItemStaticInfo contextItemType) {
        // The check is dropped only when its base is the context item and either its item type
        // equals the context type or it requires a node and the context type is any node type. For
        // example, with the static ci of node type, a node check reduces to the bare context item.
        if (base instanceof ContextItemExpression ) {
            ItemType it = expr.getItemType();
            ItemType ct = contextItemType.getItemType();

            if (it.equals(ct) ) {
                return base;
            }
            if ( it.equals(Type.NODE_TYPE) && Type.isNodeType(ct) ) {
                return base;
            }
        }
        return expr;
    }

    @Override
    public Expression unify (ExpressionADJ source, RewriteContext rc) {
        return baseADJ.unify(source,rc);
    }

    public ExpressionADJ important() {
            return baseADJ.important();
    }
}
