// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.value;

import net.sf.saxon.expr.sort.AtomicMatchKey;
import net.sf.saxon.type.UType;

/**
 * Stand-in for the engine's xs:untypedAtomic value: a string value of its own type.
 */
public final class UntypedAtomicValue extends StringValue {

  /**
   * @param value The string.
   */
  public UntypedAtomicValue(String value) {
    super(value);
  }

  /**
   * @return The key of the string of the same value, as an untyped value compares as a string.
   */
  @Override
  public AtomicMatchKey asMapKey() {
    return new StringValue(getStringValue());
  }

  @Override
  public UType getUType() {
    return UType.UNTYPED_ATOMIC;
  }
}
