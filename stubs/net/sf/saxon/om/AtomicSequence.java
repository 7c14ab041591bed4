// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.om;

import net.sf.saxon.value.AtomicValue;

/**
 * Stand-in for the engine's sequence of atomic values.
 */
public interface AtomicSequence extends GroundedValue<Item>, Iterable<AtomicValue> {

  @Override
  AtomicValue head();

  /**
   * @return The string values of the items, separated by spaces.
   */
  String getStringValue();

  /**
   * @return A key that is equal for values that XML Schema holds equal.
   */
  Comparable<?> getSchemaComparable();
}
