// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.value;

import java.math.BigDecimal;

import net.sf.saxon.type.UType;

/**
 * Stand-in for the engine's xs:decimal value.
 */
public class DecimalValue extends NumericValue {

  private final BigDecimal value;

  /**
   * @param value The number.
   */
  public DecimalValue(BigDecimal value) {
    super(value.stripTrailingZeros().toPlainString());
    this.value = value;
  }

  @Override
  public double getDoubleValue() {
    return value.doubleValue();
  }

  @Override
  public UType getUType() {
    return UType.DECIMAL;
  }

  /**
   * @return The number, so an integer and a decimal of the same value are equal.
   */
  @Override
  public Comparable<?> getSchemaComparable() {
    return value.stripTrailingZeros();
  }
}
