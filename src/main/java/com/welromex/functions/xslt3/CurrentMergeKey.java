/*
 * Supplies the result of current-merge-key() from the merge group iterator held in the dynamic
 * context, returning that iterator's current grouping key, or raising dynamic error XTDE3510 when
 * there is no iterator or it has no key; call wraps the same result as a lazy sequence.
 */
package com.welromex.functions.xslt3;

import net.sf.saxon.expr.Callable;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.sort.GroupIterator;
import net.sf.saxon.functions.SystemFunction;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.trans.XPathException;

/**
 * Implementation of the current-merge-key() function
 */
public class CurrentMergeKey extends SystemFunction implements Callable {


    public SequenceIterator iterate(XPathContext context) throws XPathException {
        GroupIterator gi = context.getCurrentMergeGroupIterator();
        if (gi != null && gi.hasCurrentGroupingKey()) {
            return gi.getCurrentGroupingKey().iterate();
        } else {
            XPathException err = new XPathException("There is no current merge key", "XTDE3510");
            throw err;
        }
    }

    public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
        // The arguments array is never read, since the function is registered with arity zero.
        return SequenceTool.toLazySequence(iterate(context));
    }

}
