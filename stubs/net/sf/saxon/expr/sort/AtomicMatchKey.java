// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.expr.sort;

import net.sf.saxon.value.AtomicValue;

/**
 * Stand-in for the engine's key of an atomic value in a map of values that are equal when they compare equal.
 */
public interface AtomicMatchKey {

  /**
   * @return The value of the key.
   */
  AtomicValue asAtomic();
}
