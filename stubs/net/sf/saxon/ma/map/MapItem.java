// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.ma.map;

import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.tree.iter.AtomicIterator;
import net.sf.saxon.type.AtomicType;
import net.sf.saxon.type.TypeHierarchy;
import net.sf.saxon.type.UType;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.SequenceType;

/**
 * Stand-in for the engine's map: an immutable map from atomic keys to values.
 */
public interface MapItem extends Item {

  /**
   * @return Never: a map has no string value.
   */
  @Override
  default String getStringValue() {
    throw new UnsupportedOperationException("A map has no string value");
  }

  /**
   * @param key A key.
   * @return Its value, or <code>null</code> if the map has no such key.
   */
  GroundedValue<? extends Item> get(AtomicValue key);

  /**
   * @return The number of entries.
   */
  int size();

  /**
   * @return <code>true</code> if the map has no entry.
   */
  boolean isEmpty();

  /**
   * @return The keys.
   */
  AtomicIterator keys();

  /**
   * @return The entries.
   */
  Iterable<KeyValuePair> keyValuePairs();

  /**
   * @param key   A key.
   * @param value Its value.
   * @return A new map with the entry added or replaced.
   */
  MapItem addEntry(AtomicValue key, GroundedValue<? extends Item> value);

  /**
   * @param key A key.
   * @return A new map without the entry.
   */
  MapItem remove(AtomicValue key);

  /**
   * @param keyType   The required type of the keys.
   * @param valueType The required type of the values.
   * @param th        The type hierarchy.
   * @return <code>true</code> if every key and value is of its type.
   */
  boolean conforms(AtomicType keyType, SequenceType valueType, TypeHierarchy th);

  /**
   * @param th The type hierarchy.
   * @return The type of the map.
   */
  MapType getItemType(TypeHierarchy th);

  /**
   * @return The kinds of its keys.
   */
  UType getKeyUType();
}
