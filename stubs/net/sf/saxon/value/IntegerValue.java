// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.value;

import java.math.BigDecimal;
import java.math.BigInteger;

import net.sf.saxon.type.UType;

/**
 * Stand-in for the engine's xs:integer value.
 */
public class IntegerValue extends DecimalValue {

  /**
   * @param value The number.
   */
  public IntegerValue(BigInteger value) {
    super(new BigDecimal(value));
  }

  @Override
  public UType getUType() {
    return UType.INTEGER;
  }
}
