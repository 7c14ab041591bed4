// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.value;

import net.sf.saxon.type.UType;

/**
 * Stand-in for the engine's xs:string value.
 */
public final class StringValue extends AtomicValue {

  /**
   * @param value The string.
   */
  public StringValue(String value) {
    super(value);
  }

  @Override
  public UType getUType() {
    return UType.STRING;
  }
}
