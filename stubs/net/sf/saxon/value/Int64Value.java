// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.value;

import java.math.BigInteger;

/**
 * Stand-in for the engine's xs:integer that fits a long.
 */
public final class Int64Value extends IntegerValue {

  /**
   * @param value The number.
   */
  public Int64Value(long value) {
    super(BigInteger.valueOf(value));
  }
}
