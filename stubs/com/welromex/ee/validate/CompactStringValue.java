// Stand-in for the project's validator, which this repository does not hold: a string value held compactly.
package com.welromex.ee.validate;

import net.sf.saxon.type.UType;
import net.sf.saxon.value.AtomicValue;

/**
 * Stand-in for a string value that the validator holds compactly: a string, keyed as one.
 */
public final class CompactStringValue extends AtomicValue {

  /**
   * @param value The string.
   */
  public CompactStringValue(String value) {
    super(value);
  }

  @Override
  public UType getUType() {
    return UType.STRING;
  }
}
