/*
 * Wraps a map so that values read through get or keyValuePairs that are maps or arrays come back
 * with a Pedigree naming this map as container and the entry's key, while other values pass
 * through unchanged. Without a given pedigree the map itself gets the shared root pedigree.
 * Members such as keys, size and addEntry go straight to the wrapped map.
 */
package com.welromex.xsltextn.pedigree;

import java.util.Iterator;

import net.sf.saxon.ma.arrays.ArrayItem;
import net.sf.saxon.ma.map.KeyValuePair;
import net.sf.saxon.ma.map.MapItem;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.value.AtomicValue;

/**
 * PedigreeMapItem is a wrapper for a map, and retains information about the
 * location of the map item within the value from which it was obtained.
 */

public class PedigreeMapItem extends DelegatingMapItem implements MapItem, PedigreeValue {

    private Pedigree pedigree;

    public PedigreeMapItem(MapItem base) {
        this(base, Pedigree.PEDIGREE_ROOT);
    }

    public PedigreeMapItem(MapItem base, Pedigree pedigree) {
        super(base);
        this.pedigree = pedigree;
    }

    @Override
    public GroundedValue<? extends Item> get(AtomicValue key) {
        // Unlike makePedigreeValue, a value that is already a PedigreeArrayItem or PedigreeMapItem
        // is not unwrapped here, so it gets a second wrapper around the first.
        GroundedValue<? extends Item> value = super.get(key);
        if (value instanceof ArrayItem) {
            Pedigree ped = new Pedigree(this, key);
            return new PedigreeArrayItem((ArrayItem)value, ped);
        } else if (value instanceof MapItem) {
            Pedigree ped = new Pedigree(this, key);
            return new PedigreeMapItem((MapItem)value, ped);
        } else {
            return value;
        }
    }

    @Override
    public Iterable<KeyValuePair> keyValuePairs() {
        Iterator<KeyValuePair> base = super.keyValuePairs().iterator();
        return new Iterable<KeyValuePair>() {
            @Override
            public Iterator<KeyValuePair> iterator() {
                return new Iterator<KeyValuePair>() {
                    @Override
                    public boolean hasNext() {
                        return base.hasNext();
                    }

                    @Override
                    public KeyValuePair next() {
                        KeyValuePair val = base.next();
                        // The key is kept as is and only the value passes through
                        // makePedigreeValue, so a pair whose value is atomic is rebuilt with the
                        // same value.
                        Pedigree ped = new Pedigree(PedigreeMapItem.this, val.key);
                        GroundedValue newValue = ped.makePedigreeValue(val.value);
                        return new KeyValuePair(val.key, newValue);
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
