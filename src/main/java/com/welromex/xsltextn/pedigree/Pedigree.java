package com.welromex.xsltextn.pedigree;

import net.sf.saxon.ma.arrays.ArrayItem;
import net.sf.saxon.ma.map.MapItem;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.value.AtomicValue;

/**
 * A pedigree is an immutable object recording where a value was obtained from: the containing
 * pedigree value, together with either the integer index of the value within an array, or the
 * key under which it was found in a map. Objects created with an index have no key, and objects
 * created with a key have an index of -1.
 */

public class Pedigree {

    private PedigreeValue container;
    /**
     * Stays -1 when the key constructor is used, so -1 marks a pedigree that records a map key
     * rather than an array position.
     */
    private int index = -1;
    private AtomicValue key;

    /**
     * Pedigree for a top-level value: no container, no key, and index -1.
     */
    public final static Pedigree PEDIGREE_ROOT = new Pedigree(null, null);

    public Pedigree(PedigreeValue container, AtomicValue key) {
        this.container = container;
        this.key = key;
    }

    public Pedigree(PedigreeValue container, int index) {
        this.container = container;
        this.index = index;
    }

    public PedigreeValue getContainer() {
        return container;
    }

    public int getIndex() {
        return index;
    }

    public AtomicValue getKey() {
        return key;
    }

    /**
     * Wrap a (grounded) value as a pedigree value. If the value is a map or an array,
     * the wrapper is a special implementation of the value that retains a reference to the pedigree
     * information. In other cases the value is returned unchanged.
     * @param value the value to be wrapped
     * @return the value, wrapped if appropriate
     */
    public GroundedValue<? extends Item> makePedigreeValue(GroundedValue<? extends Item> value) {
        // An existing pedigree wrapper is unwrapped and its base wrapped again, so the new
        // pedigree replaces the old one instead of stacking. These tests must come before the
        // general ArrayItem and MapItem tests, which would also match a wrapper.
        if (value instanceof PedigreeArrayItem) {
            return new PedigreeArrayItem(((PedigreeArrayItem)value).getBaseItem(), this);
        } else if (value instanceof PedigreeMapItem) {
            return new PedigreeMapItem(((PedigreeMapItem)value).getBaseItem(), this);
        } else if (value instanceof ArrayItem) {
            return new PedigreeArrayItem((ArrayItem)value, this);
        } else if (value instanceof MapItem) {
            return new PedigreeMapItem((MapItem)value, this);
        } else {
            return value;
        }
    }


}
