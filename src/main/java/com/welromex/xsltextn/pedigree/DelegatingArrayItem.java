package com.welromex.xsltextn.pedigree;

import net.sf.saxon.ma.arrays.AbstractArrayItem;
import net.sf.saxon.ma.arrays.ArrayItem;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.z.IntSet;

/**
 * A DelegatingArrayItem is an implementation of ArrayItem that wraps another ArrayItem and delegates
 * all the methods to the wrapped object. By default the behaviour is exactly as that of the wrapped object, but
 * any desired changes can be obtained by overriding the appropriate methods.
 */

public abstract class DelegatingArrayItem extends AbstractArrayItem {

    /**
     * The wrapped array. Only the constructor sets it, and every method not overridden forwards to
     * it.
     */
    private ArrayItem base;

    public DelegatingArrayItem(ArrayItem base) {
        this.base = base;
    }

    @Override
    public GroundedValue<? extends Item> get(int index) throws XPathException {
        return base.get(index);
    }

    /**
     * Methods that build a new array (put, concat, remove, removeSeveral, subArray, insert) return
     * the wrapped array's own result. That result has none of this wrapper's behaviour unless a
     * subclass overrides the method.
     */
    @Override
    public ArrayItem put(int index, GroundedValue<? extends Item> newValue) throws XPathException {
        return base.put(index, newValue);
    }

    @Override
    public int arrayLength() {
        return base.arrayLength();
    }

    @Override
    public boolean isEmpty() {
        return base.isEmpty();
    }

    @Override
    public Iterable<GroundedValue<? extends Item>> members() {
        return base.members();
    }

    @Override
    public ArrayItem concat(ArrayItem other) {
        return base.concat(other);
    }

    @Override
    public ArrayItem remove(int index) {
        return base.remove(index);
    }

    @Override
    public ArrayItem removeSeveral(IntSet positions) {
        return base.removeSeveral(positions);
    }

    @Override
    public ArrayItem subArray(int start, int end) {
        return base.subArray(start, end);
    }

    @Override
    public ArrayItem insert(int position, GroundedValue<?extends Item> member) {
        return base.insert(position, member);
    }

    /**
     * Exposes the wrapped array so that a caller can wrap it again without nesting one wrapper
     * inside another.
     */
    public ArrayItem getBaseItem() {
        return base;
    }


}
