package net.sf.saxon.expr.sort;

import com.welromex.ee.stream.ManualGroupIterator;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.AtomicSequence;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;

/**
 * A GroupIterator is a sequence iterator that allows control over the grouping of items.
 * To the caller, the GroupIterator looks like an iterator over the items themselves,
 * but it has the additional property that the groups of items are thought of as subsequences,
 * each with a current grouping key.
 */

public interface GroupIterator extends SequenceIterator<Item> {

    /**
     * Get the grouping key of the current group
     *
     * @return the grouping key of the current group
     */

    AtomicSequence getCurrentGroupingKey();

    /**
     * Ask whether there is a current grouping key
     *
     * @return true if the current group has a grouping key
     */

    default boolean hasCurrentGroupingKey() {
        return getCurrentGroupingKey() != null;
    }

    /**
     * Get an iterator over the items forming the current group
     *
     * @return an iterator over the items in the current group
     */

    SequenceIterator<? extends Item> iterateCurrentGroup() throws XPathException;

    /**
     * Get a ManualGroupIterator taking a snapshot of the current state of this GroupIterator.
     *
     * @param context the XPath dynamic context
     * @return a ManualGroupIterator providing a snapshot of the state of this GroupIterator
     */

    ManualGroupIterator getSnapShot(XPathContext context) throws XPathException;
}
