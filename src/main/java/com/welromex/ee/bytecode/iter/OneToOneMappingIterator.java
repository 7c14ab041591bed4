/*
 * Wraps a base iterator and yields one mapped item for each base item, with subclasses supplying
 * map. setSequence must be called before any other method, since all of them read the base.
 * Lookahead and length queries go straight to the base, and getProperties advertises them only
 * when the base has them.
 */
package com.welromex.ee.bytecode.iter;

import net.sf.saxon.expr.LastPositionFinder;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.UncheckedXPathException;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.LookaheadIterator;

/**
  * Abstract iterator implementing one-to-one mapping
 */

public abstract class OneToOneMappingIterator implements SequenceIterator, LookaheadIterator, LastPositionFinder {

	private SequenceIterator base;
	protected XPathContext context;

	public void setSequence(SequenceIterator base, XPathContext context) {
		this.base = base;
		this.context = context;
	}

	public boolean hasNext() {
		// The cast holds only for a base with the LOOKAHEAD property, the same bit getProperties
		// passes through.
		return ((LookaheadIterator)base).hasNext();
	}


    /*@Nullable*/ public Item next() {
    	Item nextSource = base.next();
    	if (nextSource == null) {
    	    return null;
    	}
    	try {
    	    return map(nextSource);
    	} catch (XPathException e) {
    	    // next declares no checked exception, so a mapping failure is rethrown unchecked.
    	    throw new UncheckedXPathException(e);
    	}
    }

    /**
     * Map one item to another.
     * @param item The item to be mapped.
     * @return the item to be returned by the <code>next()</code> method.
     */

    protected abstract Item map(Item item) throws XPathException;

    public void close() {
    	base.close();
    }

    public SequenceIterator getAnother() throws XPathException {
        try {
            OneToOneMappingIterator another = (OneToOneMappingIterator)getClass().newInstance();
            // The copy runs over a fresh copy of the base from its start and shares the context;
            // other subclass fields come only from the no-argument constructor.
            another.setSequence(base.getAnother(), context);
            return another;
        } catch (InstantiationException e) {
            throw new XPathException(e);
        } catch (IllegalAccessException e) {
            throw new XPathException(e);
        }
    }

    public int getLength() throws XPathException {
        return ((LastPositionFinder) base).getLength();
    }

    public int getProperties() {
      // Keeps just these two bits of the base's flags; a base with LOOKAHEAD and other bits yields
      // LOOKAHEAD alone.
      return base.getProperties() & (LAST_POSITION_FINDER | LOOKAHEAD);
    }

}
