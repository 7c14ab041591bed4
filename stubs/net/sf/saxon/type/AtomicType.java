// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.type;

import net.sf.saxon.value.AtomicValue;

/**
 * Stand-in for the engine's atomic type.
 */
public interface AtomicType {

  /**
   * @param value A value.
   * @param th    The type hierarchy.
   * @return <code>true</code> if the value is of this type.
   */
  boolean matches(AtomicValue value, TypeHierarchy th);
}
