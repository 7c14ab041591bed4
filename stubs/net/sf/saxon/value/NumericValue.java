// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.value;

/**
 * Stand-in for the engine's numeric value.
 */
public abstract class NumericValue extends AtomicValue {

  /**
   * @param value The string value.
   */
  protected NumericValue(String value) {
    super(value);
  }

  /**
   * @return The value as a double.
   */
  public abstract double getDoubleValue();

  public long longValue() {
    return (long) getDoubleValue();
  }

  /**
   * @param scale The number of decimal places kept.
   * @return The value rounded half up, as fn:round does.
   */
  public NumericValue round(int scale) {
    double factor = Math.pow(10, scale);
    return new DoubleValue(Math.floor(getDoubleValue() * factor + 0.5) / factor);
  }
}
