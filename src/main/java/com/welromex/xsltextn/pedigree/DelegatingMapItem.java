package com.welromex.xsltextn.pedigree;

import net.sf.saxon.ma.map.KeyValuePair;
import net.sf.saxon.ma.map.MapItem;
import net.sf.saxon.ma.map.MapType;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.tree.iter.AtomicIterator;
import net.sf.saxon.type.AtomicType;
import net.sf.saxon.type.TypeHierarchy;
import net.sf.saxon.type.UType;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.SequenceType;

/**
 * A DelegatingMapItem is an implementation of MapItem that wraps another MapItem and delegates
 * all the methods to the wrapped object. By default the behaviour is exactly as that of the wrapped object, but
 * any desired changes can be obtained by overriding the appropriate methods.
 */

public abstract class DelegatingMapItem implements MapItem {

    /**
     * The wrapped map. Only the constructor sets it, and every method not overridden here forwards
     * to it.
     */
    private MapItem base;

    public DelegatingMapItem(MapItem base) {
        this.base = base;
    }

    /**
     * Retrieve a value from the Map, given a key
     *
     * @param key the key of the entry to be retrieved
     * @return the corresponding value, as delivered by the wrapped map
     */
    @Override
    public GroundedValue<? extends Item> get(AtomicValue key) {
        return base.get(key);
    }

    /**
     * Get the number of entries in the Map
     */
    @Override
    public int size() {
        return base.size();
    }

    /**
     * Ask whether the map is empty
     */
    @Override
    public boolean isEmpty() {
        return base.isEmpty();
    }

    /**
     * Get an iterator over the keys within this map
     *
     * @return an iterator over the keys
     */
    @Override
    public AtomicIterator keys() {
        return base.keys();
    }

    /**
     * Get an Iterable containing the {@link KeyValuePair} instances representing the entries in the map.
     */
    @Override
    public Iterable<KeyValuePair> keyValuePairs() {
        return base.keyValuePairs();
    }


    /**
     * Like remove, this returns the new map built by the wrapped map, so the result is no longer a
     * wrapper. A subclass that must keep its behaviour across updates has to override both
     * methods.
     */
    @Override
    public MapItem addEntry(AtomicValue key, GroundedValue<? extends Item> value) {
        return base.addEntry(key, value);
    }

    /**
     * Remove an entry from the Map
     *
     * @param key the key of the entry to be removed
     * @return a map in which the requested entry has been removed
     */
    @Override
    public MapItem remove(AtomicValue key) {
        return base.remove(key);
    }

    /**
     * Ask whether the map conforms to a given map type: this means that for every entry, the value
     * conforms to a given sequence type
     *
     * @param keyType    the required type of keys in the map
     * @param valueType  the required type of the values
     * @param th         the type hierarchy
     * @return true if the map conforms to this type, that is, if all the keys conform to {@code keyType}
     * and all the values conform to {@code valueType}
     */
    @Override
    public boolean conforms(AtomicType keyType, SequenceType valueType, TypeHierarchy th) {
        return base.conforms(keyType, valueType, th);
    }

    /**
     * Get the item type of this map
     *
     * @param th the type hierarchy
     * @return a map item type
     */
    @Override
    public MapType getItemType(TypeHierarchy th) {
        return base.getItemType(th);
    }

    /**
     * Get a UType indicating which kinds of item are possible types of keys in this map
     */
    @Override
    public UType getKeyUType() {
        return base.getKeyUType();
    }


    /**
     * Exposes the wrapped map so that a caller can wrap it again without nesting one wrapper
     * inside another.
     */
    public MapItem getBaseItem() {
        return base;
    }

    /**
     * Delegated so that a wrapped map prints exactly as the map it wraps.
     */
    @Override
    public String toString() {
        return base.toString();
    }

}
