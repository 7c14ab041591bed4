// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.ma.map;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.AtomicIterator;
import net.sf.saxon.type.AtomicType;
import net.sf.saxon.type.TypeHierarchy;
import net.sf.saxon.type.UType;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.SequenceType;

/**
 * Stand-in for the engine's general map: a copy of a Java map for each new map.
 */
public class HashTrieMap implements MapItem {

  /**
   * Entries keep insertion order, so keys come back in the order they were put; the engine's hash
   * trie gives no such order.
   */
  private final Map<AtomicValue, GroundedValue<? extends Item>> entries;

  /**
   * An empty map.
   */
  public HashTrieMap() {
    this(new LinkedHashMap<>());
  }

  private HashTrieMap(Map<AtomicValue, GroundedValue<? extends Item>> entries) {
    this.entries = entries;
  }

  /**
   * Adds an entry to a map that is being built, before anyone reads it.
   *
   * @param key   A key.
   * @param value Its value.
   */
  public void initialPut(AtomicValue key, GroundedValue<? extends Item> value) {
    entries.put(key, value);
  }

  @Override
  public GroundedValue<? extends Item> get(AtomicValue key) {
    return entries.get(key);
  }

  @Override
  public int size() {
    return entries.size();
  }

  @Override
  public boolean isEmpty() {
    return entries.isEmpty();
  }

  @Override
  public AtomicIterator keys() {
    Iterator<AtomicValue> keys = new ArrayList<>(entries.keySet()).iterator();
    return () -> keys.hasNext() ? keys.next() : null;
  }

  @Override
  public Iterable<KeyValuePair> keyValuePairs() {
    List<KeyValuePair> pairs = new ArrayList<>();
    entries.forEach((key, value) -> pairs.add(new KeyValuePair(key, value)));
    return pairs;
  }

  @Override
  public MapItem addEntry(AtomicValue key, GroundedValue<? extends Item> value) {
    Map<AtomicValue, GroundedValue<? extends Item>> copy = new LinkedHashMap<>(entries);
    copy.put(key, value);
    return new HashTrieMap(copy);
  }

  @Override
  public MapItem remove(AtomicValue key) {
    Map<AtomicValue, GroundedValue<? extends Item>> copy = new LinkedHashMap<>(entries);
    copy.remove(key);
    return new HashTrieMap(copy);
  }

  @Override
  public boolean conforms(AtomicType keyType, SequenceType valueType, TypeHierarchy th) {
    try {
      for (Map.Entry<AtomicValue, GroundedValue<? extends Item>> entry : entries.entrySet()) {
        if (!keyType.matches(entry.getKey(), th) || !valueType.matches(entry.getValue(), th)) {
          return false;
        }
      }
      return true;
    } catch (XPathException e) {
      return false;
    }
  }

  @Override
  public MapType getItemType(TypeHierarchy th) {
    // Only the kinds of the keys go into the type, and th is ignored; the engine's map type also
    // carries a value type.
    return new MapType(getKeyUType());
  }

  @Override
  public UType getKeyUType() {
    UType kinds = UType.VOID;
    for (AtomicValue key : entries.keySet()) {
      kinds = kinds.union(key.getUType());
    }
    return kinds;
  }

  @Override
  public String toString() {
    return "map" + entries;
  }
}
