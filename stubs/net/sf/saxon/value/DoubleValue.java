// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.value;

import net.sf.saxon.type.UType;

/**
 * Stand-in for the engine's xs:double value.
 */
public final class DoubleValue extends NumericValue {

  private final double value;

  /**
   * @param value The number.
   */
  public DoubleValue(double value) {
    super(value == Math.rint(value) && Math.abs(value) < 1e15 ? Long.toString((long) value) : Double.toString(value));
    this.value = value;
  }

  /**
   * @return The number, its fraction dropped.
   */
  public long longValue() {
    return (long) value;
  }

  @Override
  public double getDoubleValue() {
    return value;
  }

  @Override
  public UType getUType() {
    return UType.DOUBLE;
  }
}
