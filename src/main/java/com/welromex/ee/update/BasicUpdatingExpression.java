package com.welromex.ee.update;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.PendingUpdateList;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.trans.XPathException;

/**
 * Base class of the updating expressions of the XQuery update facility
 */
public abstract class BasicUpdatingExpression extends Expression {

    @Override
    public boolean isUpdatingExpression() {
        return true;
    }

    /**
     * Add the updates of this expression to the pending update list, through its update elaborator
     *
     * @param context the dynamic context
     * @param pul     the pending update list
     * @throws XPathException if a dynamic error occurs
     */
    @Override
    public void evaluatePendingUpdates(XPathContext context, PendingUpdateList pul) throws XPathException {
        makeElaborator().elaborateForUpdate().registerUpdates(context, pul);
    }
}
