/*
 * check tests an item against the condition in a given context, and show describes the condition.
 */
package com.welromex.ee.pattern.preconditions;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.trans.XPathException;

public interface ConditionState {

    public boolean check(Item item, XPathContext context) throws XPathException;
    public String show();
}
