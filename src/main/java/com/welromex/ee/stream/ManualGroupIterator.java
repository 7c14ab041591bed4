package com.welromex.ee.stream;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.sort.GroupIterator;
import net.sf.saxon.om.AtomicSequence;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.tree.iter.ManualIterator;

/**
 * A group iterator whose current item, position and grouping key are set by hand, as a streamed
 * grouping sees each group's items one at a time.
 */
public class ManualGroupIterator extends ManualIterator implements GroupIterator {

    private AtomicSequence currentGroupingKey;

    public ManualGroupIterator(Item item, int position) {
        super(item, position);
    }

    public void setCurrentGroupingKey(AtomicSequence key) {
        currentGroupingKey = key;
    }

    @Override
    public AtomicSequence getCurrentGroupingKey() {
        return currentGroupingKey;
    }

    /**
     * Only the current item of the group is known here: the others have been passed or are still
     * to come.
     */
    @Override
    public SequenceIterator<? extends Item> iterateCurrentGroup() {
        return current() == null ? () -> null : current().iterate();
    }

    @Override
    public ManualGroupIterator getSnapShot(XPathContext context) {
        ManualGroupIterator snapshot = new ManualGroupIterator(current(), position());
        snapshot.setCurrentGroupingKey(currentGroupingKey);
        return snapshot;
    }
}
