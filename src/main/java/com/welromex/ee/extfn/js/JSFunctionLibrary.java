package com.welromex.ee.extfn.js;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.functions.FunctionLibrary;
import net.sf.saxon.trans.SymbolicName;

/**
 * Library of the functions that a stylesheet compiled for JavaScript may call in the browser.
 * Outside the browser it holds none, so no call binds to it.
 */
public class JSFunctionLibrary implements FunctionLibrary {

    @Override
    public Expression bind(SymbolicName functionName, Expression[] staticArgs, StaticContext env) {
        return null;
    }

    @Override
    public FunctionLibrary copy() {
        return new JSFunctionLibrary();
    }
}
