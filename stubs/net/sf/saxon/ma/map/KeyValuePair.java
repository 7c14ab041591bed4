// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.ma.map;

import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.value.AtomicValue;

/**
 * Stand-in for the engine's entry of a map.
 */
public class KeyValuePair {

  /** The key. */
  public final AtomicValue key;
  /** The value. */
  public final GroundedValue<? extends Item> value;

  /**
   * @param key   The key.
   * @param value The value.
   */
  public KeyValuePair(AtomicValue key, GroundedValue<? extends Item> value) {
    this.key = key;
    this.value = value;
  }
}
