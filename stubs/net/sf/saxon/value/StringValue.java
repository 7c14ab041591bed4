// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.value;

import net.sf.saxon.type.AtomicType;
import net.sf.saxon.type.UType;

/**
 * Stand-in for the engine's xs:string value, and the base of xs:untypedAtomic.
 */
public class StringValue extends AtomicValue {

  public static final StringValue EMPTY_STRING = new StringValue("");

  /**
   * @param value The string.
   */
  public StringValue(String value) {
    super(value);
  }

  /**
   * @param value The string.
   * @param type  Its type, one derived from xs:string: the stand-in's strings all compare as xs:string.
   */
  public StringValue(String value, AtomicType type) {
    super(value);
  }

  /**
   * @param value A string.
   * @return Its value.
   */
  public static StringValue bmp(String value) {
    return new StringValue(value);
  }

  @Override
  public UType getUType() {
    return UType.STRING;
  }
}
