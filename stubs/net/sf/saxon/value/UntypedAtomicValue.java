// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.value;

import net.sf.saxon.type.UType;

/**
 * Stand-in for the engine's xs:untypedAtomic value.
 */
public final class UntypedAtomicValue extends AtomicValue {

  /**
   * @param value The string.
   */
  public UntypedAtomicValue(String value) {
    super(value);
  }

  @Override
  public UType getUType() {
    return UType.UNTYPED_ATOMIC;
  }
}
