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
}
