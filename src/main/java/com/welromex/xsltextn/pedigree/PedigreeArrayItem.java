/*
 * Wraps an array so that members read through get, members, remove or subArray come back, when
 * they are maps or arrays, with a Pedigree naming this array as container and the member's
 * position as index. The array's own Pedigree defaults to the shared root. Inherited operations
 * such as put, concat and insert return the wrapped array's result with no pedigree.
 */
package com.welromex.xsltextn.pedigree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.saxon.ma.arrays.ArrayItem;
import net.sf.saxon.ma.arrays.SimpleArrayItem;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.trans.XPathException;

/**
 * PedigreeArrayItem is a wrapper for an array, and retains information about the
 * location of the array item within the value from which it was obtained.
 */

public class PedigreeArrayItem extends DelegatingArrayItem implements PedigreeValue {

    Pedigree pedigree;

    public PedigreeArrayItem(ArrayItem base) {
        this(base, Pedigree.PEDIGREE_ROOT);
    }

    public PedigreeArrayItem(ArrayItem base, Pedigree pedigree) {
        super(base);
        this.pedigree = pedigree;
    }

    @Override
    public GroundedValue<? extends Item> get(int index) throws XPathException {
        GroundedValue<? extends Item> value = super.get(index);
        // The index is recorded as passed, so get(2) yields a child whose pedigree index is 2.
        Pedigree ped = new Pedigree(this, index);
        return ped.makePedigreeValue(value);
    }

    @Override
    public ArrayItem remove(int index) {
        List<GroundedValue<? extends Item>> list = new ArrayList<>(arrayLength()-1);
        int i = 0;
        // Survivors keep their positions in this array, so removing index 1 from four members
        // labels them 0, 2 and 3. The result is a plain SimpleArrayItem with no pedigree of its
        // own.
        for (GroundedValue<? extends Item> seq : super.remove(index).members()) {
            if (i == index) {
                i++; // skip the position of the removed member
            }
            Pedigree ped = new Pedigree(this, i++);
            list.add(ped.makePedigreeValue(seq));
        }
        return new SimpleArrayItem(list);
    }

    @Override
    public ArrayItem subArray(int start, int end) {
        List<GroundedValue<? extends Item>> list = new ArrayList<>(end-start);
        int index = start;
        for (GroundedValue<? extends Item> seq : super.subArray(start, end).members()) {
            // Positions count from start, so subArray(2, 4) labels its two members 2 and 3.
            Pedigree ped = new Pedigree(this, index++);
            list.add(ped.makePedigreeValue(seq));
        }
        return new SimpleArrayItem(list);
    }

    @Override
    public Iterable<GroundedValue<? extends Item>> members() {
        // The base iterator is fetched when members() is called, and each next() labels its member
        // with a position counted from 0.
        Iterator<GroundedValue<? extends Item>> base = super.members().iterator();
        return new Iterable<GroundedValue<? extends Item>>() {
            @Override
            public Iterator<GroundedValue<? extends Item>> iterator() {
                return new Iterator<GroundedValue<? extends Item>>() {
                    int index = 0;

                    @Override
                    public boolean hasNext() {
                        return base.hasNext();
                    }

                    @Override
                    public GroundedValue<? extends Item> next() {
                        GroundedValue val = base.next();
                        Pedigree ped = new Pedigree(PedigreeArrayItem.this, index++);
                        return ped.makePedigreeValue(val);
                    }
                };
            }
        };
    }

    @Override
    public Pedigree getPedigree() {
        return pedigree;
    }
}
