package com.welromex.functions.xslt3;

import net.sf.saxon.expr.Callable;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.functions.SystemFunction;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.AnyURIValue;
import net.sf.saxon.value.EmptySequence;

/**
 * The function fn:current-output-uri()
 */


public class CurrentOutputUri extends SystemFunction implements Callable {

    /**
     * Determine the special properties of this function.
     *
     * @param arguments the actual arguments supplied in a call to the function
     * @return the special properties, as a bit-slice
     */
    @Override
    public int getSpecialProperties(Expression[] arguments) {
        return super.getSpecialProperties(arguments) | 0x1000000;
    }

    public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
        String uri = context.getCurrentOutputUri();
        // A null URI becomes the empty sequence. This matches the zero-or-one result cardinality
        // registered for current-output-uri.
        return uri == null ? EmptySequence.getInstance() : new AnyURIValue(uri);
    }
}
